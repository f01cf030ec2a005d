/*
 * Unchecked exception carrying only a message, outside the plugin exception hierarchy.
 */
package com.ca.cdd.plugins.shared.profiles;

public class ManifestException extends RuntimeException {

    public ManifestException(String message) {
        super(message);
    }
}
