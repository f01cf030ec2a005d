/*
 * Carries a command status with a message and a clone location; only the three-argument
 * constructor sets the location, and the two-argument form leaves it null.
 */
package com.ca.cdd.plugins.shared.async.responses;

import com.ca.cdd.plugins.shared.async.CommandStatus;

public class CloneResponse extends CommandResponse {

	private String msg;
	private String cloneLocation;

	public CloneResponse(CommandStatus commandStatus, String msg) {
		super(commandStatus);
		this.msg = msg;
	}

	public CloneResponse(CommandStatus commandStatus, String msg, String cloneLocation) {
		super(commandStatus);
		this.msg = msg;
		this.cloneLocation = cloneLocation;
	}

	public String getMessage() {
		return msg;
	}

	public void setMessage(String error) {
		this.msg = error;
	}

	public String getCloneLocation() {
		return cloneLocation;
	}
}
