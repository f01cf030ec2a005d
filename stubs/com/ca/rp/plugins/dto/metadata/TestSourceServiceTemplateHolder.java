// Stand-in for the platform SDK's TestSourceServiceTemplateHolder: a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

import java.util.List;

/**
 * Holds import and execution parameter lists, each null until set.
 */
public class TestSourceServiceTemplateHolder extends PluginServiceTemplateHolder {
    private List<ParameterHolder> importParameters;
    private List<ParameterHolder> executionParameters;

    public List<ParameterHolder> getImportParameters() {
        return importParameters;
    }

    public void setImportParameters(List<ParameterHolder> importParameters) {
        this.importParameters = importParameters;
    }

    public List<ParameterHolder> getExecutionParameters() {
        return executionParameters;
    }

    public void setExecutionParameters(List<ParameterHolder> executionParameters) {
        this.executionParameters = executionParameters;
    }
}
