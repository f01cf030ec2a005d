/*
 * Plugin exception for values that are not JSON or for failed JSON extraction.
 */
package com.ca.cdd.plugins.shared.exceptions;

import java.util.Objects;

public class PluginNonJsonException extends GenericPluginException {

    /**
     * Objects.toString prints a null value as the text null.
     */
    public PluginNonJsonException(Object value) {
        super(String.format("Object [%s] is not a valid Json object", Objects.toString(value)));
    }

    public PluginNonJsonException(Exception e) {
        super(String.format("Failed extracting Json object; [%s]", e.getLocalizedMessage()));
    }
}
