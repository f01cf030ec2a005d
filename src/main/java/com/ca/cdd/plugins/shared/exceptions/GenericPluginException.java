package com.ca.cdd.plugins.shared.exceptions;

/**
 * A general purpose plugin exception, to be extended by specific exceptions
 */
public class GenericPluginException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; plugin-specific exceptions extend this class.
     */
    public GenericPluginException(String message) {
        super(message);
    }
}
