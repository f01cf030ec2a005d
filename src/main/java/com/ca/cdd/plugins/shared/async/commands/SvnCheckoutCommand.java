/*
 * Checks out trunk or a named branch by running the svn command-line client as a child process,
 * reporting the result through the notifier. It creates the target directory, starts svn there,
 * hands the process and credentials to RepositoryUtils.writePassword, and drains stderr into a
 * string and stdout into the debug log on daemon threads. It then waits up to four minutes and
 * checks the exit code. Success stores FINISHED with the checkout location. A nonzero exit or any
 * other runtime failure ends with FAILED carrying the collected stderr text. IOException or
 * InterruptedException stores a fixed FAILED message and rethrows.
 */
package com.ca.cdd.plugins.shared.async.commands;

import com.ca.cdd.plugins.shared.async.Command;
import com.ca.cdd.plugins.shared.async.CommandNotifier;
import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.async.StreamHandler;
import com.ca.cdd.plugins.shared.async.consumers.LogConsumer;
import com.ca.cdd.plugins.shared.async.consumers.StringConsumer;
import com.ca.cdd.plugins.shared.async.responses.CloneResponse;
import com.ca.cdd.plugins.shared.async.utils.RepositoryUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvnCheckoutCommand extends Command {

    private static final Logger logger = LoggerFactory.getLogger(SvnCheckoutCommand.class);
    /**
     * Split on the space into two arguments when the command list is built.
     */
    private static final String CHECKOUT_COMMAND = "svn checkout";
    private final String repositoryUrl;
    private final String branchPath;
    private final String cloneLocation;
    private final String username;
    private final String password;
    /**
     * Collects svn's stderr; its result becomes the FAILED message in the generic catch.
     */
    private StringConsumer errorConsumer = new StringConsumer();
    /**
     * svn's stdout goes to the debug log only.
     */
    private LogConsumer outputStreamConsumer = new LogConsumer(LogConsumer.LogLevel.DEBUG);

    public SvnCheckoutCommand(String repositoryUrl, String branchPath, String username, String password,
                              CommandNotifier commandNotifier, String executorId) {
        super(commandNotifier);
        this.repositoryUrl = repositoryUrl;
        this.branchPath = branchPath;
        this.cloneLocation = RepositoryUtils.buildCloneLocation(executorId);
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        try {
            // Must exist before start, because the same path is also the process's working
            // directory, and ProcessBuilder.start fails on a missing one.
            createDirectoryIfNotExist(cloneLocation);
            ProcessBuilder processBuilder = createProcessBuilder();
            Process process = processBuilder.start();
            // Pairs with --password-from-stdin, which is added only when both username and
            // password are non-empty, so the password never appears on the command line.
            RepositoryUtils.writePassword(process, username, password);

            // Reading both pipes concurrently keeps svn from blocking on a full pipe buffer. Only
            // the stderr thread is kept, because its text is needed afterwards.
            Thread errorReader = submitRunnable(new StreamHandler(process.getErrorStream(), errorConsumer), "error-consumer");
            submitRunnable(new StreamHandler(process.getInputStream(), outputStreamConsumer), "output-consumer");

            // Waits at most four minutes for svn to end; svn still running then is stopped, and
            // the generic catch below records FAILED.
            if (!process.waitFor(4, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                throw new RuntimeException("svn checkout timed out");
            }
            // The error text is complete only once its reader has reached the end of the stream.
            errorReader.join();
            int exitValue = process.exitValue();
            if (exitValue != 0) {
                // This fixed message is short-lived: the RuntimeException below lands in the
                // generic catch, which overwrites it with the stderr text.
                getCommandNotifier().updateResponse(new CloneResponse(CommandStatus.FAILED, "Failed to run svn checkout"));
                throw new RuntimeException("Failed to run svn checkout");
            }
            getCommandNotifier().updateResponse(new CloneResponse(CommandStatus.FINISHED, "Success", cloneLocation));
        } catch (IOException | InterruptedException e) {
            // Reached when, for example, the process fails to start or the wait or join is
            // interrupted.
            getCommandNotifier().updateResponse(new CloneResponse(CommandStatus.FAILED, "Failed to run svn checkout"));
            logger.error("Failed to run svn checkout due to = '{}'", e.getMessage(), e);
            throw new RuntimeException("Failed to run svn command");
        } catch (Exception ex) {
            // Also reached when directory creation fails; svn has not run then, so the stderr
            // collector holds no svn output.
            getCommandNotifier().updateResponse(new CloneResponse(CommandStatus.FAILED, errorConsumer.getResult()));
            logger.error("Failed to run svn checkout due to = '{}'", ex.getMessage(), ex);
        }
    }

    /**
     * A creation failure is logged and rethrown unchecked, so run's generic catch records FAILED.
     */
    private void createDirectoryIfNotExist(String cloneLocation) {
        Path path = Paths.get(cloneLocation);
        if (!Files.exists(path))
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                logger.error("Failed to create directory in location = '{}'", cloneLocation, e);
                throw new RuntimeException("Failed to create directory");
            }
    }

    private ProcessBuilder createProcessBuilder() {
        return new ProcessBuilder().
                command(buildCheckoutCommand(username, password, repositoryUrl, branchPath, cloneLocation)).
                directory(new File(cloneLocation));
    }

    /**
     * With credentials, the list is [svn, checkout, --username, u1, --password-from-stdin, url,
     * location]; without them, the three credential entries are left out.
     */
    private static List<String> buildCheckoutCommand(String username,
                                                     String password,
                                                     String repositoryUrl,
                                                     String branchPath,
                                                     String cloneLocation) {
        List<String> commands = new ArrayList<>(Arrays.asList(CHECKOUT_COMMAND.split(" ")));
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            commands.add("--username");
            commands.add(username);
            commands.add("--password-from-stdin");
        }
        commands.add(buildUrl(repositoryUrl, branchPath));
        commands.add(cloneLocation);
        return commands;
    }

    /**
     * Exact, case-sensitive match: only "trunk" counts as the main branch.
     */
    private static boolean isMainBranch(String branch) {
        return "trunk".equals(branch);
    }

    // "trunk" is appended directly; any other name is resolved under "branches/"
    private static String buildUrl(String repositoryUrl, String branchPath) {
        // Base "base" with "/trunk" gives "base/trunk", and "release" gives
        // "base/branches/release". Only one leading slash is removed from the branch, and the URL
        // gets at most one added slash.
        String url = repositoryUrl;
        String branch = branchPath;
        if (!repositoryUrl.endsWith("/")) {
            url = url + "/";
        }
        if (branchPath.startsWith("/")) {
            branch = branch.substring(1, branchPath.length());
        }
        return isMainBranch(branch) ?
                String.format("%s%s", url, branch) :
                String.format("%s%s/%s", url, "branches", branch);
    }

    /**
     * Named daemon thread, returned so the caller can join it.
     */
    private Thread submitRunnable(Runnable runnable, String name) {
        Thread t = new Thread(runnable);
        t.setName(name);
        t.setDaemon(true);
        t.start();
        return t;
    }


}
