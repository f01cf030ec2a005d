/*
 * Plugin exception for failed URL access, built from a URL and one of two reasons whose text is
 * appended to the message.
 */
package com.ca.cdd.plugins.shared.exceptions;

import java.net.URI;

/**
 * Plugin exception indicating failure to connect to plugin URL.
 */
public class PluginConnectionException extends GenericPluginException {

    public enum ConnectionErrorReason {

        UNKNOWN_HOST("Host is unknown"), UNAUTHORIZED("Not authorized");

        private String message;

        ConnectionErrorReason(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * URI form keeps only scheme and host, so path, port and query never reach the message.
     */
    public PluginConnectionException(URI url, ConnectionErrorReason reason) {
        super(String.format("Failed accessing URL: [%s://%s]. Reason: %s", url.getScheme(), url.getHost(), reason.getMessage()));
    }

    /**
     * String form is printed verbatim.
     */
    public PluginConnectionException(String url, ConnectionErrorReason reason) {
        super(String.format("Failed accessing URL: [%s]. Reason: %s", url, reason.getMessage()));
    }
}
