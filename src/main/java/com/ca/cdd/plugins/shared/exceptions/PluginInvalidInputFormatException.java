/*
 * Invalid-input exception whose message also states the format the value should have.
 */
package com.ca.cdd.plugins.shared.exceptions;

/**
 * Exception indicating input value is incorrectly formatted
 */
public class PluginInvalidInputFormatException extends PluginInvalidInputException {

    public PluginInvalidInputFormatException(String property, String value, String requiredFormat) {
        // Calls the parent's message constructor, reusing the BAD_FORMATTED_VALUE reason text.
        super(String.format("Property [%s] got invalid value [%s]. Reason: %s. Required format is: [%s]",
                property, value, InvalidationReason.BAD_FORMATTED_VALUE.getMessage(), requiredFormat));
    }

}
