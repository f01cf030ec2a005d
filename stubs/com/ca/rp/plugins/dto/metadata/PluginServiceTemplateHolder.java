// Stand-in for the platform SDK's PluginServiceTemplateHolder: a plain data holder, not shipped in the jar.
package com.ca.rp.plugins.dto.metadata;

public class PluginServiceTemplateHolder extends TemplateHolder {
    private Object uniqueId;
    private String url;

    public Object getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Object uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
