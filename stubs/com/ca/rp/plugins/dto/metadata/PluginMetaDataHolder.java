// Stand-in for the platform SDK's PluginMetaDataHolder (a plugin's manifest): a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

import java.util.List;

public class PluginMetaDataHolder {
    private List<PluginServiceTemplateHolder> services;
    private PluginEndpointTemplateHolder endpointTemplate;

    public List<PluginServiceTemplateHolder> getServices() {
        return services;
    }

    public void setServices(List<PluginServiceTemplateHolder> services) {
        this.services = services;
    }

    public PluginEndpointTemplateHolder getEndpointTemplate() {
        return endpointTemplate;
    }

    public void setEndpointTemplate(PluginEndpointTemplateHolder endpointTemplate) {
        this.endpointTemplate = endpointTemplate;
    }
}
