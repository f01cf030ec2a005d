package com.ca.cdd.plugins.shared.async;

import com.ca.cdd.plugins.shared.async.responses.CloneResponse;
import com.ca.cdd.plugins.shared.async.responses.DiffEntryWithModifiedDate;
import com.ca.cdd.plugins.shared.async.responses.DiffResponse;
import com.ca.cdd.plugins.shared.async.utils.RepositoryUtils;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.LastCommitNotFoundException;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.eclipse.jgit.diff.DiffEntry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SvnJobsTest {

    @TempDir
    Path dir;
    private String url;

    /**
     * Merges stderr into stdout and reads all output before waitFor, so a verbose command cannot
     * block on a full pipe; a non-zero exit fails the test with that output as message.
     */
    private static void svn(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }

    private static void write(Path file, String content) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A random UUID makes the last argument distinct for each checkout.
     */
    private static CloneResponse checkout(String url, String branch) throws InterruptedException {
        return GitJobsTest.awaitEnd(CommandExecutor.getInstance().svnCheckout(url, branch, null, null, null,
                UUID.randomUUID().toString()));
    }

    /**
     * Revision 1 of trunk holds src/a.txt and d.txt.
     */
    @BeforeEach
    void createRepository() throws Exception {
        svn("svnadmin", "create", dir.resolve("repo").toString());
        url = "file://" + dir.resolve("repo");
        write(dir.resolve("import/src/a.txt"), "a");
        write(dir.resolve("import/d.txt"), "d");
        svn("svn", "import", "-q", "-m", "init", dir.resolve("import").toString(), url + "/trunk");
    }

    @Test
    void checkoutOfTrunkAndOfAMissingBranch() throws Exception {
        // A branch given with a leading slash, "/trunk", resolves to trunk.
        CloneResponse trunk = checkout(url, "/trunk");
        assertEquals(CommandStatus.FINISHED, trunk.getCommandStatus());
        assertTrue(new File(trunk.getCloneLocation(), "src/a.txt").isFile());

        // A branch name other than trunk is looked up under branches/; the message containing url
        // + "/branches/nope" shows that the trailing slash on the URL is not doubled.
        CloneResponse missing = checkout(url + "/", "nope");
        assertEquals(CommandStatus.FAILED, missing.getCommandStatus());
        assertTrue(missing.getMessage().contains(url + "/branches/nope"), missing.getMessage());
    }

    @Test
    void connectionTestReportsSvnError() {
        RepositoryUtils.testSvnConnection(url + "/trunk", null, null);

        GenericPluginException missing = assertThrows(GenericPluginException.class,
                () -> RepositoryUtils.testSvnConnection(url + "/missing", null, null));
        assertTrue(missing.getMessage().contains("Path '/missing' not found"), missing.getMessage());
    }

    @Test
    void credentialsReachSvnserveOnStdinAndNotOnTheCommandLine() throws Exception {
        // Anonymous access is denied and users come from passwd, so every request to svnserve must
        // carry valid credentials.
        write(dir.resolve("repo/conf/svnserve.conf"), "[general]\nanon-access = none\npassword-db = passwd\n");
        write(dir.resolve("repo/conf/passwd"), "[users]\nalice = s3cret\n");
        int port;
        // Binding port 0 yields a free port, which is released again so svnserve can listen on it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // svnserve -d returns once it listens, and runs on in the background until killed.
        Path pidFile = dir.resolve("svnserve.pid");
        svn("svnserve", "-d", "-r", dir.toString(), "--listen-host", "127.0.0.1", "--listen-port", String.valueOf(port),
                "--pid-file", pidFile.toString());
        try {
            String served = "svn://127.0.0.1:" + port + "/repo";
            // The built command must not contain the password, since SvnUtils adds
            // --password-from-stdin instead.
            assertFalse(RepositoryUtils.buildSvnLsCommand(served, "alice", "s3cret", "empty", false).contains("s3cret"));
            assertThrows(GenericPluginException.class, () -> RepositoryUtils.testSvnConnection(served, "alice", "wrong"));
            RepositoryUtils.testSvnConnection(served, "alice", "s3cret");

            CloneResponse trunk = GitJobsTest.awaitEnd(CommandExecutor.getInstance().svnCheckout(served, "trunk",
                    "alice", "s3cret", null, UUID.randomUUID().toString()));
            assertEquals(CommandStatus.FINISHED, trunk.getCommandStatus(), trunk.getMessage());
            Map<String, String> credentials = new HashMap<>();
            credentials.put("svnUsername", "alice");
            credentials.put("svnPassword", "s3cret");
            // svnDiff reads credentials from the keys svnUsername and svnPassword; with no commit
            // after revision 1, the new commit id is "1".
            assertEquals("1", RepositoryUtils.svnDiff(credentials, trunk.getCloneLocation(), "1").getNewCommitId());
        } finally {
            // Killing the daemon in finally stops it even when an assertion above fails.
            svn("kill", new String(Files.readAllBytes(pidFile), StandardCharsets.UTF_8).trim());
        }
    }

    /**
     * The many added files make svn's diff output larger than a pipe holds.
     */
    @Test
    void diffListsOnlyModifiedFilesSinceARevision() throws Exception {
        // The working copy of trunk is at revision 1, which is the base for the diff below.
        String workingCopy = checkout(url, "trunk").getCloneLocation();
        // The modification date must fall between one second before this time and the assertion.
        long before = System.currentTimeMillis();
        write(new File(workingCopy, "src/a.txt").toPath(), "changed");
        // There are 600 added files with long names, none of which appear in the entries because
        // additions are left out.
        for (int i = 0; i < 600; i++) {
            write(new File(workingCopy, "new/added-file-number-" + i + ".txt").toPath(), "new");
        }
        svn("svn", "add", "-q", workingCopy + "/new");
        // d.txt is deleted in the same commit and is also left out, leaving only src/a.txt.
        svn("svn", "rm", "-q", workingCopy + "/d.txt");
        svn("svn", "commit", "-q", "-m", "two", workingCopy);

        // The empty map means no credentials are sent.
        DiffResponse diff = RepositoryUtils.svnDiff(Collections.emptyMap(), workingCopy, "1");
        List<DiffEntryWithModifiedDate> entries = diff.getDiffEntries();
        assertEquals(1, entries.size());
        assertEquals(DiffEntry.ChangeType.MODIFY, entries.get(0).getDiffEntry().getChangeType());
        assertEquals("src/a.txt", entries.get(0).getDiffEntry().getNewPath());
        long modified = entries.get(0).getModificationDate();
        assertTrue(modified >= before - 1000 && modified <= System.currentTimeMillis(), String.valueOf(modified));
        // The single commit makes revision 2 the head.
        assertEquals("2", diff.getNewCommitId());

        // With no last revision there are no entries, but the head is still reported.
        DiffResponse fromNull = RepositoryUtils.svnDiff(Collections.emptyMap(), workingCopy, null);
        assertTrue(fromNull.getDiffEntries().isEmpty());
        assertEquals("2", fromNull.getNewCommitId());

        // Revision 99 is past the head, which raises LastCommitNotFoundException.
        assertThrows(LastCommitNotFoundException.class,
                () -> RepositoryUtils.svnDiff(Collections.emptyMap(), workingCopy, "99"));
    }
}
