/*
 * Unchecked plugin exception whose message wraps the missing property's name in square brackets.
 */
package com.ca.cdd.plugins.shared.exceptions;

/**
 * Missing input exception.
 */
public class PluginMissingInputException extends GenericPluginException {
    public PluginMissingInputException(String missingProperty) {
        super(String.format("Property [%s] is missing", missingProperty));
    }
}
