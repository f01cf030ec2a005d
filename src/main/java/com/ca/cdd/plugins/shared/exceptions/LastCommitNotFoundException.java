/*
 * Unchecked plugin exception that wraps the given reason in a fixed message prefix.
 */
package com.ca.cdd.plugins.shared.exceptions;

public class LastCommitNotFoundException extends GenericPluginException {

    public LastCommitNotFoundException(String reason) {
        super(String.format("Failed to commit id : %s", reason));
    }
}
