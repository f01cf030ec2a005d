/*
 * Clones a Git repository with JGit into a directory derived from the executor id, on the thread
 * the executor starts, and reports the result through the notifier. Credentials are attached only
 * when both username and password are non-empty. A given branch is requested for the clone and
 * then checked to exist among local branches. Success stores FINISHED with the clone location.
 * Transport failures store a message from GitExceptionHandler, and other failures store the
 * exception text as FAILED. The GitAPIException path also rethrows after storing its status.
 */
package com.ca.cdd.plugins.shared.async.commands;

import com.ca.cdd.plugins.shared.SharedConstants;
import com.ca.cdd.plugins.shared.async.Command;
import com.ca.cdd.plugins.shared.async.CommandNotifier;
import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.async.responses.CloneResponse;
import com.ca.cdd.plugins.shared.async.utils.GitExceptionHandler;
import com.ca.cdd.plugins.shared.async.utils.RepositoryUtils;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingEndpointItemException;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitCloneCommand extends Command {
    private static final Logger logger = LoggerFactory.getLogger(GitCloneCommand.class);


    private String gitUrl;
    private String username;
    private String password;
    /**
     * Computed once at construction so the success response can report the same path that was
     * cloned into.
     */
    private String cloneLocation;
    private String branch;

    public GitCloneCommand(String gitUrl, String username, String password, String branch
            , CommandNotifier commandNotifier, String executorId) {
        super(commandNotifier);
        this.gitUrl = gitUrl;
        this.username = username;
        this.password = password;
        this.cloneLocation = RepositoryUtils.buildCloneLocation(executorId);
        this.branch = branch;
    }

    @Override
    public void run() {
        try {
            CloneCommand command = Git.cloneRepository()
                    .setURI(gitUrl)
                    .setDirectory(new File(cloneLocation));

            // If either value is empty the clone runs without credentials.
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
                command.setCredentialsProvider(new UsernamePasswordCredentialsProvider(username, password));
            }

            if (StringUtils.isNotEmpty(branch)) {
                command.setBranch(branch);
            }
            // try-with-resources closes the repository handle; the branch check runs while it is
            // still open.
            try (Git git = command.call()) {
                if (StringUtils.isNotEmpty(branch)) {
                    validateBranch(git);
                }
            }
            // Reached only when the clone and, for a given branch, the branch check succeed.
            getCommandNotifier().updateResponse(new CloneResponse(CommandStatus.FINISHED, "Success", cloneLocation));

        } catch (TransportException ex) {
            // TransportException is a GitAPIException subclass, so this handler has to stay ahead
            // of the next one to get the tailored message.
            logger.error("Failed to connect to git due to = '{}'", ex.getMessage(), ex);
            String message = GitExceptionHandler.getTransportExceptionMessage(ex);
            getCommandNotifier().updateResponse(new CloneResponse(CommandStatus.FAILED, message));
        } catch (GitAPIException e) {
            logger.error("Failed to execute git clone command due to = '{}'", e.getMessage(), e);
            getCommandNotifier().updateResponse(new CloneResponse(CommandStatus.FAILED, e.getMessage()));
            // The FAILED status is already stored, so pollers see it even though this exception
            // ends the thread.
            throw new RuntimeException("Failed to connect to git repository due to = " + e.getMessage());
        } catch (Exception ex) {
            // Catches runtime failures, including the branch check's exception if it is not a
            // GitAPIException.
            logger.error("Failed to execute git clone command due to = '{}'", ex.getMessage(), ex);
            getCommandNotifier().updateResponse(new CloneResponse(CommandStatus.FAILED, ex.getMessage()));
        }
    }

    /**
     * With no options, branchList lists local branches only. For branch "dev", it looks for a ref
     * named exactly "refs/heads/dev" and throws with the BRANCH key and the name as given if none
     * matches.
     */
    private void validateBranch(Git git) throws GitAPIException {
        List<Ref> branches = git.branchList().call();
        String fullBranchName = getFullBranchName(branch);
        boolean branchExist = branches.stream().anyMatch(ref -> ref.getName().equals(fullBranchName));
        if (!branchExist) {
            throw new PluginMissingEndpointItemException(SharedConstants.BRANCH, branch);
        }
    }

    /**
     * Called only with a non-empty name. "feature/x" becomes "refs/heads/feature/x", and
     * "refs/heads/main" is returned unchanged.
     */
    private String getFullBranchName(String branch) {
        if (branch.startsWith("refs/heads/")) {
            return branch;
        }
        return "refs/heads/" + branch;
    }


}
