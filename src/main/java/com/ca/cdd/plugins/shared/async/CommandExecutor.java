/*
 * Starts clone and checkout jobs on daemon threads and serves their status to pollers. One call
 * path covers both: a null command id creates a notifier, registers the creator's RUNNING
 * response, starts the job and returns that response with its new id. A later call with that id
 * reads the latest response, which the job's thread has replaced through the same notifier. State
 * is one map shared by the singleton, every notifier and every job thread.
 */
package com.ca.cdd.plugins.shared.async;

import com.ca.cdd.plugins.shared.async.creators.GitCommandCreator;
import com.ca.cdd.plugins.shared.async.creators.SvnCommandCreator;
import com.ca.cdd.plugins.shared.async.responses.CloneResponse;
import com.ca.cdd.plugins.shared.async.responses.CommandResponse;

import java.util.concurrent.ConcurrentHashMap;

public class CommandExecutor {
    /**
     * Single instance, so every caller shares one response map.
     */
    private static CommandExecutor commandExecutor = new CommandExecutor();
    /**
     * Keyed by notifier UUID; written by job threads and read or removed by pollers on other
     * threads, hence the concurrent map.
     */
    private ConcurrentHashMap<String, CommandResponse> responses = new ConcurrentHashMap<>();

    public static CommandExecutor getInstance() {
        return commandExecutor;
    }

    /**
     * A null commandId starts a checkout; a non-null one polls the earlier command, and the other
     * arguments are then unused.
     */
    public CloneResponse svnCheckout(String repositoryUrl, String branchPath, String username, String password,
                                     String commandId, String executorId) {
        return executeCommand(new SvnCommandCreator(repositoryUrl, branchPath, username, password, executorId)
                , commandId);
    }

    /**
     * Same start-or-poll contract as svnCheckout.
     */
    public CloneResponse gitClone(String gitUrl, String username, String password, String branch, String commandId
            , String executorId) {
        return executeCommand(new GitCommandCreator(gitUrl, username, password, branch, executorId), commandId);
    }

    public <T extends CommandResponse> T executeCommand(CommandCreator creator, String commandId) {
        if (commandId == null) {
            // Registering the RUNNING response before the thread starts ensures a poll made right
            // after this returns finds an entry.
            CommandNotifier commandNotifier = new CommandNotifier(responses);
            CommandResponse commandResponse = commandNotifier.updateResponse(creator.createResponseForRunning());
            executeCommand(creator.create(commandNotifier));
            // Unchecked cast: T must match the creator's response type or the caller's assignment
            // fails. This object keeps its RUNNING status, because later updates store new
            // objects.
            return (T) commandResponse;
        } else {
            // An unknown or already removed id yields null.
            CommandResponse commandResponse = responses.get(commandId);
            // A FAILED or FINISHED response is removed on its first read, so it is reported once
            // and the next poll gets null.
            removeResponseIfFinished(commandResponse);
            return (T) commandResponse;
        }

    }

    private void removeResponseIfFinished(CommandResponse commandResponse) {
        if (commandResponse == null) {
            return;
        }
        CommandStatus commandStatus = commandResponse.getCommandStatus();
        if (CommandStatus.FAILED.equals(commandStatus) || CommandStatus.FINISHED.equals(commandStatus)) {
            responses.remove(commandResponse.getCommandId());
        }
    }

    /**
     * Daemon threads, so unfinished jobs do not keep the JVM alive.
     */
    private void executeCommand(Runnable runnable) {
        Thread t = new Thread(runnable);
        t.setDaemon(true);
        t.start();
    }
}
