/*
 * Factory pairing a command with the RUNNING response registered before that command starts.
 */
package com.ca.cdd.plugins.shared.async;

import com.ca.cdd.plugins.shared.async.responses.CommandResponse;

public interface CommandCreator {
    Command create(CommandNotifier commandNotifier);
    CommandResponse createResponseForRunning();
}
