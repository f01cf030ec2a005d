/*
 * Static helpers for git and svn repositories: connectivity tests, svn command lines, clone paths,
 * and diffs between a stored revision and the current head. Git work runs in process through JGit.
 * Svn work starts the svn client as a child process, hands it the password on stdin and drains its
 * output and error streams on daemon threads into consumers. Each svn run waits with a timeout,
 * joins its error reader, and then checks the exit code. Failures leave as GenericPluginException,
 * PluginDiffException or LastCommitNotFoundException.
 */
package com.ca.cdd.plugins.shared.async.utils;

import com.ca.cdd.plugins.shared.async.StreamHandler;
import com.ca.cdd.plugins.shared.async.consumers.LogConsumer;
import com.ca.cdd.plugins.shared.async.consumers.StringConsumer;
import com.ca.cdd.plugins.shared.async.responses.DiffEntryWithModifiedDate;
import com.ca.cdd.plugins.shared.async.responses.DiffResponse;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.LastCommitNotFoundException;
import com.ca.cdd.plugins.shared.exceptions.PluginDiffException;
import com.ca.cdd.plugins.shared.utils.SvnUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.NotSupportedException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryUtils {

    private static final Logger logger = LoggerFactory.getLogger(RepositoryUtils.class);

    /**
     * Runs an ls-remote against the URL with a 60-second timeout and discards the refs; a normal
     * return means the connection worked, and any failure becomes GenericPluginException.
     */
    public static void testConnection(String gitUrl, String username, String password) {
        logger.info("Start Git test connectivity to url = '{}' with user = '{}'", gitUrl, username);

        try {
            LsRemoteCommand remoteCommand = Git.lsRemoteRepository()
                    .setRemote(gitUrl)
                    .setTimeout(60);

            // Credentials are attached only when both are non-empty; otherwise the remote is
            // contacted without them.
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
                remoteCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(username, password));
            }

            remoteCommand.call();
        } catch (TransportException e) {
            // TransportException is caught before its supertype GitAPIException, so that causes
            // such as an unknown host get a short explanation.
            logger.error("Failed to connect to git repository due to = '{}'", e.getMessage(), e);
            String message = GitExceptionHandler.getTransportExceptionMessage(e);

            throw new GenericPluginException(message);
        } catch (GitAPIException e) {
            logger.error("Failed to connect to git repository due to = '{}'", e.getMessage(), e);
            throw new GenericPluginException(e.getMessage());
        } catch (JGitInternalException ex) {
            // JGitInternalException is unchecked; when its cause is a NotSupportedException, that
            // cause's message is used as the more specific text.
            logger.error("Failed to connect to git repository due to = '{}' ", ex.getMessage(), ex);
            if (ex.getCause() instanceof NotSupportedException) {
                throw new GenericPluginException(ex.getCause().getMessage());
            } else {
                throw new GenericPluginException(ex.getMessage());
            }
        }
    }

    /**
     * Checks svn reachability by running svn ls with depth empty on the URL, and fails with the
     * collected stderr if svn exits non-zero.
     */
    public static void testSvnConnection(String svnUrl, String username, String password) {
        logger.info("Start Svn test connectivity to url = '{}' with user = '{}'", svnUrl, username);

        try {
            // With credentials u and p this gives: svn ls --username u --password-from-stdin <url>
            // --depth empty.
            List<String> arguments = buildSvnLsCommand(svnUrl, username, password, "empty", false);

            ProcessBuilder processBuilder = new ProcessBuilder()
                    .command(arguments);

            Process process = processBuilder.start();
            writePassword(process, username, password);
            StringConsumer errorConsumer = new StringConsumer();
            // Standard output is only logged at INFO, while the error text is kept so it can
            // become the exception message.
            LogConsumer logConsumer = new LogConsumer(LogConsumer.LogLevel.INFO);

            Thread errorReader = submitRunnable(new StreamHandler(process.getErrorStream(), errorConsumer), "error-consumer");
            submitRunnable(new StreamHandler(process.getInputStream(), logConsumer), "output-consumer");

            // Waits at most 60 seconds; svn still running then is stopped.
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new GenericPluginException("Connectivity test timed out");
            }
            // The error text is complete only once its reader has reached the end of the stream.
            errorReader.join();

            if (process.exitValue() != 0) {
                logger.error("Connectivity test failed to url = '{}' due to = '{}'", svnUrl,
                        errorConsumer.getResult());
                throw new GenericPluginException(errorConsumer.getResult());
            } else {
                logger.info("Svn test connectivity to url = '{}' with user = '{}' ended successfully", svnUrl,
                        username);
            }
        } catch (InterruptedException | IOException ex) {
            // Interruption, or a failure to start svn (for example when it is not on the PATH),
            // ends in a generic message; the cause is only logged.
            logger.error("Connectivity test failed to url = '{}' due to = '{}'", svnUrl, ex.getMessage(), ex);
            throw new GenericPluginException("Connectivity test failed");
        }
    }

    /**
     * Starts the runnable on a named daemon thread, so a blocked reader cannot keep the JVM alive,
     * and returns the thread for callers that must join it.
     */
    private static Thread submitRunnable(Runnable runnable, String name) {
        Thread t = new Thread(runnable);
        t.setName(name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Hands the password to svn on its stdin, for the "--password-from-stdin" option that the
     * command builders add when both credentials are non-empty, so that it never shows on the
     * command line. Stdin is closed in every case.
     */
    public static void writePassword(Process process, String username, String password) throws IOException {
        try (OutputStream stdin = process.getOutputStream()) {
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
                stdin.write(password.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Builds the argument list for svn ls. Credential options appear only when both username and
     * password are non-empty, the same condition under which writePassword writes the password.
     * --xml goes last when requested.
     */
    public static List<String> buildSvnLsCommand(String svnUrl, String username, String password, String depth, boolean outAsXml) {
        List<String> commands = new ArrayList<>();
        commands.add("svn");
        commands.add("ls");

        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            commands.add("--username");
            commands.add(username);
            commands.add("--password-from-stdin");
        }

        commands.add(svnUrl);
        commands.add("--depth");
        commands.add(depth);

        if (outAsXml) {
            commands.add("--xml");
        }

        return commands;
    }

    /**
     * Places clones under the user's home directory, always with forward slashes: home /home/a and
     * executor e1 give /home/a/projects/e1.
     */
    public static String buildCloneLocation(String executorId) {
        return System.getProperty("user.home") + "/projects/" + executorId;
    }

    /**
     * Opens the .git folder under the project root and records the HEAD commit id. When
     * lastCommitId is given, it diffs the old commit's tree against HEAD's tree and keeps only
     * modified files, each with a commit time.
     */
    public static DiffResponse gitDiff(String projectRootFolder, String lastCommitId) {
        // Declared before the try so that the missing-commit message can name the head if it was
        // already resolved.
        String newCommitId = "";
        try {
            logger.debug("[START] run() diff command");
            try (Repository repository = new FileRepository(projectRootFolder + "/.git")) {
                ObjectId head = repository.resolve("HEAD");
                List<DiffEntryWithModifiedDate> diffEntryWithModifiedDates = new LinkedList<>();

                // resolve returns null when HEAD cannot be resolved, for example in a repository
                // with no commits; the resulting NullPointerException ends up as
                // PluginDiffException.
                newCommitId = head.getName();
                logger.debug("New commit id is : " + newCommitId);

                // With no last commit the result is an empty list with the current head id.
                if (lastCommitId != null) {
                    // A malformed id fails here with an unchecked exception and becomes
                    // PluginDiffException. A well-formed id that is absent from the repository
                    // fails later, in getTreeParser, with MissingObjectException.
                    ObjectId oldHead = ObjectId.fromString(lastCommitId);

                    logger.debug("Printing diff between tree: " + oldHead + " and " + head);
                    CanonicalTreeParser oldTreeIter = getTreeParser(repository, oldHead);
                    CanonicalTreeParser newTreeIter = getTreeParser(repository, head);
                    try (Git git = new Git(repository)) {
                        List<DiffEntry> diffs = git.diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).call();
                        for (DiffEntry entry : diffs) {
                            // Added, deleted, renamed and copied files are dropped; only MODIFY
                            // entries reach the response.
                            if (entry.getChangeType() == DiffEntry.ChangeType.MODIFY) {
                                DiffEntryWithModifiedDate diffEntryWithModifiedDate =
                                        new DiffEntryWithModifiedDate(entry, getLastModifiedDate(git, entry));

                                diffEntryWithModifiedDates.add(diffEntryWithModifiedDate);
                                logger.info("Entry: " + entry + " LastModifiedDate : " + diffEntryWithModifiedDate.getModificationDate());
                            }
                        }
                    }
                }

                logger.debug("[DONE] run() diff command");
                return new DiffResponse(diffEntryWithModifiedDates, newCommitId);
            }
        } catch (MissingObjectException ex) {
            // Raised when parsing lastCommitId finds no such object locally; the new message
            // carries both the old and the new id.
            logger.error("Failed to find last commit: [{}]", lastCommitId, ex);
            throw new LastCommitNotFoundException(lastCommitId + " and new commit is " + newCommitId);

        } catch (Exception ex) {
            // Any other failure, from JGit or at runtime, keeps only its message inside
            // PluginDiffException.
            logger.error("Failed to diff between revisions due to = '{}'", ex.getMessage(), ex);
            throw new PluginDiffException(ex.getMessage());
        }
    }

    /**
     * Runs a log from HEAD limited to the entry's new path and takes the first commit returned,
     * converting its commit time from seconds to milliseconds (1000 becomes 1000000). An empty log
     * makes next() throw NoSuchElementException.
     */
    private static long getLastModifiedDate(Git git, DiffEntry diffEntry) throws GitAPIException {
        Iterable<RevCommit> commits =
                git.log().addPath(diffEntry.getNewPath()).call();

        return TimeUnit.SECONDS.toMillis(commits.iterator().next().getCommitTime());
    }

    /**
     * Parses the commit to find its root tree and returns a parser over that tree for the diff to
     * walk; a missing commit surfaces here as MissingObjectException.
     */
    private static CanonicalTreeParser getTreeParser(Repository repository, AnyObjectId commitId) throws IOException {
        try (RevWalk walk = new RevWalk(repository)) {
            RevCommit commit = walk.parseCommit(commitId);
            ObjectId treeId = commit.getTree().getId();
            try (ObjectReader reader = repository.newObjectReader()) {
                return new CanonicalTreeParser(null, reader, treeId);
            }
        }
    }

    /**
     * Runs svn info on the working copy to read the head revision. When a last revision is given,
     * it then runs svn diff from that revision, plus one svn ls per changed entry to fill in each
     * entry's modification date.
     */
    public static DiffResponse svnDiff(Map<String, String> endpointProperties, String projectRootFolder, String lastRevisionId) {
        String newRevisionId = null;
        // Stays an empty immutable list when no last revision is given.
        List<DiffEntryWithModifiedDate> diffEntriesWithDate = Collections.emptyList();

        try {
            String xmlOutput = executeCommand(endpointProperties, projectRootFolder, lastRevisionId, "info");

            // Read first, so the result carries the current revision even when lastRevisionId is
            // null.
            newRevisionId = SvnUtils.parseHead(xmlOutput);

            logger.debug("New svn revision id is: [{}]", newRevisionId);

            if (lastRevisionId != null) {
                logger.debug("Printing svn diff between tree: [{}] and [{}]", lastRevisionId, newRevisionId);

                xmlOutput = executeCommand(endpointProperties, projectRootFolder, lastRevisionId, "diff");

                diffEntriesWithDate = SvnUtils.parseDiffEntries(projectRootFolder, xmlOutput);

                // Each entry starts one more svn process with its own four-minute limit, so run
                // time grows with the number of changed files.
                for (int i = 0; i < diffEntriesWithDate.size(); i++) {
                    DiffEntryWithModifiedDate entryDateSvn = diffEntriesWithDate.get(i);
                    // The root folder returned by SvnUtils is joined directly to the entry's new
                    // path, with no separator added here.
                    xmlOutput = executeCommand(
                            endpointProperties,
                            SvnUtils.getRootFolder(projectRootFolder) + entryDateSvn.getDiffEntry().getNewPath(),
                            lastRevisionId,
                            "list");

                    entryDateSvn.setModificationDate(SvnUtils.parseDate(xmlOutput));
                }
            }

            logger.debug("[DONE] run() diff command");
            return new DiffResponse(diffEntriesWithDate, newRevisionId);
        } catch (LastCommitNotFoundException ex) {
            // executeCommand raises this when svn reports the last revision as missing; it is
            // rethrown with the head revision appended, which is null if the failure came before
            // the head was read.
            logger.error("Error: Failed to find last commit(revision): [{}]", lastRevisionId, ex);
            throw new LastCommitNotFoundException(lastRevisionId + " and new commit is " + newRevisionId);
        } catch (Exception ex) {
            logger.error("Failed to diff between revisions due to = '{}'", ex.getMessage(), ex);
            throw new PluginDiffException(ex.getMessage());
        }
    }

    /**
     * Runs one svn subcommand on the given path and returns its standard output. "diff" gives a
     * recursive diff from lastRevisionId, "list" an XML ls with depth immediates, and any other
     * value gives info.
     */
    private static String executeCommand(
            Map<String, String> endpointProperties,
            String projectRootFolder,
            String lastRevisionId,
            String commandType) {

        List<String> commands = null;
        // Credentials come from the endpoint map under svnUsername and svnPassword; a missing key
        // gives null, which counts as empty, so no credential options are added.
        String username = endpointProperties.get("svnUsername");
        String password = endpointProperties.get("svnPassword");

        try {
            switch (commandType) {
                case "diff":
                    commands = SvnUtils.buildSvnDiffCommand(projectRootFolder, username, password, lastRevisionId, "infinity");
                    break;
                case "list":
                    commands = buildSvnLsCommand(projectRootFolder, username, password, "immediates", true);
                    break;
                default:
                    commands = SvnUtils.buildSvnInfoCommand(projectRootFolder, username, password);
            }

            ProcessBuilder processBuilder = new ProcessBuilder()
                .command(commands);

            Process process = processBuilder.start();
            writePassword(process, username, password);
            // Both streams are read while svn runs, so that a full pipe cannot block it.
            StringConsumer outputConsumer = new StringConsumer();
            StringConsumer errorConsumer = new StringConsumer();
            Thread outputReader = submitRunnable(new StreamHandler(process.getInputStream(), outputConsumer), "output-consumer");
            Thread errorReader = submitRunnable(new StreamHandler(process.getErrorStream(), errorConsumer), "error-consumer");
            // Waits at most four minutes; svn still running then is stopped.
            if (!process.waitFor(4, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                throw new GenericPluginException("Timed out after four minutes");
            }
            // Both readers are joined so that the collected output and error text are complete
            // before they are used.
            outputReader.join();
            errorReader.join();

            // A non-zero exit throws with the command type, path, exit code and stderr in the
            // message, which the catch below then searches.
            if (process.exitValue() != 0) {
                String errorString = errorConsumer.getResult();
                logger.error("Process execution failed with code '{}'; error = '{}'", process.exitValue(), errorString);
                throw new GenericPluginException(String.format("[%s] Command execution failed for '%s'. Error code: %d; Error: %s",
                    commandType, projectRootFolder, process.exitValue(), errorString));
            }

            return outputConsumer.getResult();
        } catch (Exception ex) {
            // This catch also receives the GenericPluginException thrown above, so svn's stderr
            // ends up inside this message as well.
            String errorMessage = String.format("[%s] Command failed for '%s'. Error message: %s",
                commandType, projectRootFolder, ex.getMessage());

            logger.error(errorMessage);

            // Only when this text contains "No such revision " followed by lastRevisionId (for
            // example "No such revision 42" for id 42) does the caller see
            // LastCommitNotFoundException; every other failure caught here becomes
            // GenericPluginException.
            if (errorMessage.contains("No such revision " + lastRevisionId)) {
                throw new LastCommitNotFoundException("No such revision " + lastRevisionId);
            }

            throw new GenericPluginException(errorMessage);
        }
    }

}
