/*
 * Base for command results, holding a status given at construction that can be changed later, plus
 * a command id that stays null until setCommandId assigns it.
 */
package com.ca.cdd.plugins.shared.async.responses;

import com.ca.cdd.plugins.shared.async.CommandStatus;

public abstract class CommandResponse {

	private String commandId;
	private CommandStatus commandStatus;

	public CommandResponse(CommandStatus commandStatus) {
		this.commandStatus = commandStatus;
	}

	public CommandStatus getCommandStatus() {
		return commandStatus;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public void setCommandStatus(CommandStatus commandStatus) {
		this.commandStatus = commandStatus;
	}
}
