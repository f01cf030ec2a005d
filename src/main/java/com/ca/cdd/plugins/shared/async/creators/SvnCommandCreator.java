/*
 * Holds the settings for an svn checkout and builds a SvnCheckoutCommand on request, together with
 * the response reported while it runs.
 */
package com.ca.cdd.plugins.shared.async.creators;

import com.ca.cdd.plugins.shared.async.Command;
import com.ca.cdd.plugins.shared.async.CommandCreator;
import com.ca.cdd.plugins.shared.async.CommandNotifier;
import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.async.commands.SvnCheckoutCommand;
import com.ca.cdd.plugins.shared.async.responses.CloneResponse;
import com.ca.cdd.plugins.shared.async.responses.CommandResponse;

public class SvnCommandCreator implements CommandCreator {

	private final String repositoryUrl;
	private final String branchPath;
	private final String username;
	private final String password;
	private final String executorId;

	public SvnCommandCreator(String repositoryUrl, String branchPath, String username, String password, String executorId) {
		this.repositoryUrl = repositoryUrl;
		this.branchPath = branchPath;
		this.username = username;
		this.password = password;
		this.executorId = executorId;
	}

	/**
	 * Each call returns a new command over the stored repository URL, branch path and credentials,
	 * tied to the given notifier.
	 */
	@Override
	public Command create(CommandNotifier notifier) {
		return new SvnCheckoutCommand(repositoryUrl, branchPath, username, password, notifier, executorId);
	}

	/**
	 * Uses the same CloneResponse as git, with RUNNING status, message "Running" and a null clone
	 * location.
	 */
	@Override
	public CommandResponse createResponseForRunning() {
		return new CloneResponse(CommandStatus.RUNNING, "Running");
	}
}
