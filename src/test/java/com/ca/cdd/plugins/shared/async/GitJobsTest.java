/*
 * The git paths of CommandExecutor and RepositoryUtils are tested against a real repository that
 * JUnit creates fresh in a temporary directory for each test. Tests create it with JGit and commit
 * through the commit helper. They clone from the local path, using awaitEnd to poll until the
 * command ends, and check connection test messages and diffs since a commit. awaitEnd is
 * package-visible so SvnJobsTest polls svn checkouts the same way.
 */
package com.ca.cdd.plugins.shared.async;

import com.ca.cdd.plugins.shared.async.responses.CloneResponse;
import com.ca.cdd.plugins.shared.async.responses.DiffEntryWithModifiedDate;
import com.ca.cdd.plugins.shared.async.responses.DiffResponse;
import com.ca.cdd.plugins.shared.async.utils.RepositoryUtils;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.LastCommitNotFoundException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GitJobsTest {

    /**
     * JUnit injects a new empty directory per test and deletes it afterwards.
     */
    @TempDir
    Path repository;

    /**
     * Polls every 50 ms by the started command's id and returns the first non-RUNNING response; it
     * must not poll again, since a finished id then yields null.
     */
    static CloneResponse awaitEnd(CloneResponse started) throws InterruptedException {
        CloneResponse response = started;
        while (response.getCommandStatus() == CommandStatus.RUNNING) {
            Thread.sleep(50);
            response = CommandExecutor.getInstance().executeCommand(null, started.getCommandId());
        }
        return response;
    }

    /**
     * Writes the file at the repository root, stages only that path and commits it with the file
     * name as message; the returned commit gives ids and times to compare.
     */
    private RevCommit commit(Git git, String file, String content) throws Exception {
        Files.write(repository.resolve(file), content.getBytes(StandardCharsets.UTF_8));
        git.add().addFilepattern(file).call();
        return git.commit().setMessage(file).call();
    }

    /**
     * A random UUID makes the last argument differ for each clone within one test.
     */
    private CloneResponse clone(String branch) throws InterruptedException {
        return awaitEnd(CommandExecutor.getInstance().gitClone(repository.toString(), null, null, branch, null,
                UUID.randomUUID().toString()));
    }

    @Test
    void cloneIsPolledByIdUntilItEnds() throws Exception {
        // Setting the initial branch to "main" makes clone("main") independent of git's configured
        // default branch name.
        try (Git git = Git.init().setDirectory(repository.toFile()).setInitialBranch("main").call()) {
            commit(git, "a.txt", "a");
            git.tag().setName("v1").call();
        }

        CloneResponse onBranch = clone("main");
        assertEquals(CommandStatus.FINISHED, onBranch.getCommandStatus());
        assertTrue(new File(onBranch.getCloneLocation(), "a.txt").isFile());
        // Once the finished result has been returned, the command id no longer resolves.
        assertNull(CommandExecutor.getInstance().executeCommand(null, onBranch.getCommandId()));

        CloneResponse withoutBranch = clone(null);
        assertEquals(CommandStatus.FINISHED, withoutBranch.getCommandStatus());
        assertTrue(new File(withoutBranch.getCloneLocation(), "a.txt").isFile());

        CloneResponse onTag = clone("v1");
        // The tag "v1" exists, yet cloning with it fails with PluginMissingEndpointItemException's
        // message for item "branch".
        assertEquals(CommandStatus.FAILED, onTag.getCommandStatus());
        assertEquals("Endpoint item [branch] with value [v1] is missing", onTag.getMessage());
    }

    @Test
    void connectionTestReportsMissingRepositoryAndUnknownHost() throws Exception {
        // A repository with no commits still passes the connection test.
        Git.init().setDirectory(repository.toFile()).call().close();
        RepositoryUtils.testConnection(repository.toString(), null, null);

        GenericPluginException missing = assertThrows(GenericPluginException.class,
                () -> RepositoryUtils.testConnection(repository.resolve("missing").toString(), null, null));
        assertEquals("Failed to connect to git repository due to: Remote repository not found", missing.getMessage());

        GenericPluginException unknownHost = assertThrows(GenericPluginException.class,
                () -> RepositoryUtils.testConnection("https://unknown.invalid/repo.git", "user", "secret"));
        assertEquals("Failed to connect to git repository due to: host [unknown.invalid] is unknown",
                unknownHost.getMessage());
    }

    @Test
    void diffListsOnlyModifiedFilesSinceACommit() throws Exception {
        try (Git git = Git.init().setDirectory(repository.toFile()).call()) {
            RevCommit first = commit(git, "a.txt", "a");
            // a.txt changes between first and last, and b.txt is only added afterwards, so a diff
            // since first has one modified entry.
            RevCommit last = commit(git, "a.txt", "changed");
            commit(git, "b.txt", "added");
            String head = git.getRepository().resolve("HEAD").getName();

            DiffResponse diff = RepositoryUtils.gitDiff(repository.toString(), first.getName());
            List<DiffEntryWithModifiedDate> entries = diff.getDiffEntries();
            assertEquals(1, entries.size());
            assertEquals(DiffEntry.ChangeType.MODIFY, entries.get(0).getDiffEntry().getChangeType());
            assertEquals("a.txt", entries.get(0).getDiffEntry().getNewPath());
            // Commit time is in seconds and the entry date in milliseconds, e.g. 1000 s becomes
            // 1000000 ms.
            assertEquals(last.getCommitTime() * 1000L, entries.get(0).getModificationDate());
            assertEquals(head, diff.getNewCommitId());

            // With no last commit there are no entries, but HEAD is still reported.
            DiffResponse fromNull = RepositoryUtils.gitDiff(repository.toString(), null);
            assertTrue(fromNull.getDiffEntries().isEmpty());
            assertEquals(head, fromNull.getNewCommitId());

            // A well-formed 40-hex id that is absent from the repository raises
            // LastCommitNotFoundException.
            assertThrows(LastCommitNotFoundException.class, () -> RepositoryUtils.gitDiff(repository.toString(),
                    "0123456789abcdef0123456789abcdef01234567"));
        }
    }
}
