/*
 * Ties one job to one map entry: the id is a random UUID fixed at construction, and each
 * updateResponse stamps that id on the given response and replaces the entry. The last update
 * wins, and the same object is returned so the caller can read its id.
 */
package com.ca.cdd.plugins.shared.async;

import com.ca.cdd.plugins.shared.async.responses.CommandResponse;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandNotifier {
    private static final Logger logger = LoggerFactory.getLogger(CommandNotifier.class);
    private String commandId;
    private ConcurrentHashMap<String, CommandResponse> responses;


    public CommandNotifier(ConcurrentHashMap<String, CommandResponse> responses) {
        this.commandId = UUID.randomUUID().toString();
        this.responses = responses;
    }

    public String getCommandId() {
        return commandId;
    }

    public CommandResponse updateResponse(CommandResponse response) {
        logger.debug("start update command id= '{}' with status = '{}'", commandId, response.getCommandStatus());
        response.setCommandId(commandId);
        // Overwrites the previous response for this id rather than merging with it.
        responses.put(commandId, response);
        logger.debug("command id= '{}' status = '{}' was updated", commandId, response.getCommandStatus());
        return response;
    }
}
