/*
 * Unchecked plugin exception that embeds the given reason in a fixed revision-diff message.
 */
package com.ca.cdd.plugins.shared.exceptions;

public class PluginDiffException extends GenericPluginException {

    public PluginDiffException(String reason) {
        super(String.format("Failed to diff between revisions due to : %s", reason));
    }

}
