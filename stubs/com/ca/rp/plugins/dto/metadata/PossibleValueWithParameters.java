// Stand-in for the platform SDK's PossibleValueWithParameters: a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

import java.util.List;

public class PossibleValueWithParameters extends PossibleValue {
    private List<ParameterHolder> parameters;

    public List<ParameterHolder> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterHolder> parameters) {
        this.parameters = parameters;
    }
}
