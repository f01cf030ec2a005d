// Stand-in for the platform SDK's PluginEndpointTemplateHolder: a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

import java.util.List;

public class PluginEndpointTemplateHolder extends TemplateHolder {
    private List<ParameterHolder> parameters;

    public List<ParameterHolder> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterHolder> parameters) {
        this.parameters = parameters;
    }
}
