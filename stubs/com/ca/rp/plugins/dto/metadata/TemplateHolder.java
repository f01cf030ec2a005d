// Stand-in for the platform SDK's TemplateHolder: a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

public class TemplateHolder {
    private String name;
    private String serviceType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
