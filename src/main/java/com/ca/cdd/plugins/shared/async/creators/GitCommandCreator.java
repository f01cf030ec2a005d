/*
 * Holds the settings for a git clone and, on request, builds a GitCloneCommand wired to the
 * caller's notifier, plus the response reported while that command runs.
 */
package com.ca.cdd.plugins.shared.async.creators;

import com.ca.cdd.plugins.shared.async.Command;
import com.ca.cdd.plugins.shared.async.CommandCreator;
import com.ca.cdd.plugins.shared.async.CommandNotifier;
import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.async.commands.GitCloneCommand;
import com.ca.cdd.plugins.shared.async.responses.CloneResponse;
import com.ca.cdd.plugins.shared.async.responses.CommandResponse;

public class GitCommandCreator implements CommandCreator {

    private final String gitUrl;
    private final String username;
    private final String password;
    private final String branch;
    private final String executorId;

    public GitCommandCreator(String gitUrl, String username, String password, String branch, String executorId) {
        this.gitUrl = gitUrl;
        this.username = username;
        this.password = password;
        this.branch = branch;
        this.executorId = executorId;
    }

    /**
     * Each call builds a new command from the same stored settings; the notifier is the only
     * per-call input.
     */
    @Override
    public Command create(CommandNotifier notifier) {
        return new GitCloneCommand(gitUrl, username, password, branch, notifier, executorId);
    }

    /**
     * Returns a CloneResponse with status RUNNING, message "Running" and no clone location.
     */
    @Override
    public CommandResponse createResponseForRunning() {
        return new CloneResponse(CommandStatus.RUNNING, "Running");
    }
}
