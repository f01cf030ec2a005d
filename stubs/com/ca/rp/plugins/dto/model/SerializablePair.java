// Stand-in for the platform SDK's SerializablePair: a plain key and value holder, not shipped in the jar.
package com.ca.rp.plugins.dto.model;

import java.io.Serializable;

public class SerializablePair implements Serializable {
    private final Object key;
    private final Object value;

    public SerializablePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
