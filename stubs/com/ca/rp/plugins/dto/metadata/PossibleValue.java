// Stand-in for the platform SDK's PossibleValue (one option of a selector): a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

public class PossibleValue {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
