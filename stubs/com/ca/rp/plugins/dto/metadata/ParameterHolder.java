// Stand-in for the platform SDK's ParameterHolder: a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

import java.util.List;

/**
 * Holds one parameter's metadata in mutable fields; description, type and the mutual-exclusion
 * flag can be set but have no getters here.
 */
public class ParameterHolder {
    private Object uniqueId;
    private String name;
    private String displayName;
    private String description;
    private String type;
    private String defaultValue;
    private boolean isOptional;
    private boolean isMutuallyExclusiveValues;
    private List<PossibleValue> possibleValues;

    public Object getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Object uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getIsOptional() {
        return isOptional;
    }

    public void setIsOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    public void setIsMutuallyExclusiveValues(boolean isMutuallyExclusiveValues) {
        this.isMutuallyExclusiveValues = isMutuallyExclusiveValues;
    }

    public List<PossibleValue> getPossibleValues() {
        return possibleValues;
    }

    public void setPossibleValues(List<PossibleValue> possibleValues) {
        this.possibleValues = possibleValues;
    }
}
