// Stand-in for the platform SDK's TaskServiceTemplateHolder: a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

import java.util.List;

public class TaskServiceTemplateHolder extends PluginServiceTemplateHolder {
    private List<ParameterHolder> inputParameters;
    private List<ParameterHolder> outputParameters;

    public List<ParameterHolder> getInputParameters() {
        return inputParameters;
    }

    public void setInputParameters(List<ParameterHolder> inputParameters) {
        this.inputParameters = inputParameters;
    }

    public List<ParameterHolder> getOutputParameters() {
        return outputParameters;
    }

    public void setOutputParameters(List<ParameterHolder> outputParameters) {
        this.outputParameters = outputParameters;
    }
}
