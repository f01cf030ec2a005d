/*
 * Unchecked plugin exception that passes its message through unchanged.
 */
package com.ca.cdd.plugins.shared.exceptions;

public class PluginJsonPathException extends GenericPluginException {
    public PluginJsonPathException(String msg) {
        super(msg);
    }
}
