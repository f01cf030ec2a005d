package com.ca.cdd.plugins.shared.exceptions;

/**
 * Message reads "Endpoint item [name] with value [value] is missing".
 */
public class PluginMissingEndpointItemException extends GenericPluginException {

    public PluginMissingEndpointItemException(String item, String value) {
        super(String.format("Endpoint item [%s] with value [%s] is missing", item, value));
    }
}
