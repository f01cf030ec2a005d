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
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.eclipse.jgit.diff.DiffEntry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SvnJobsTest {

    @TempDir
    Path dir;
    private String url;

    private static void svn(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }

    private static void write(Path file, String content) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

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
        CloneResponse trunk = checkout(url, "/trunk");
        assertEquals(CommandStatus.FINISHED, trunk.getCommandStatus());
        assertTrue(new File(trunk.getCloneLocation(), "src/a.txt").isFile());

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
    void diffListsOnlyModifiedFilesSinceARevision() throws Exception {
        String workingCopy = checkout(url, "trunk").getCloneLocation();
        long before = System.currentTimeMillis();
        write(new File(workingCopy, "src/a.txt").toPath(), "changed");
        write(new File(workingCopy, "new.txt").toPath(), "new");
        svn("svn", "add", "-q", workingCopy + "/new.txt");
        svn("svn", "rm", "-q", workingCopy + "/d.txt");
        svn("svn", "commit", "-q", "-m", "two", workingCopy);

        DiffResponse diff = RepositoryUtils.svnDiff(Collections.emptyMap(), workingCopy, "1");
        List<DiffEntryWithModifiedDate> entries = diff.getDiffEntries();
        assertEquals(1, entries.size());
        assertEquals(DiffEntry.ChangeType.MODIFY, entries.get(0).getDiffEntry().getChangeType());
        assertEquals("src/a.txt", entries.get(0).getDiffEntry().getNewPath());
        long modified = entries.get(0).getModificationDate();
        assertTrue(modified >= before - 1000 && modified <= System.currentTimeMillis(), String.valueOf(modified));
        assertEquals("2", diff.getNewCommitId());

        DiffResponse fromNull = RepositoryUtils.svnDiff(Collections.emptyMap(), workingCopy, null);
        assertTrue(fromNull.getDiffEntries().isEmpty());
        assertEquals("2", fromNull.getNewCommitId());

        assertThrows(LastCommitNotFoundException.class,
                () -> RepositoryUtils.svnDiff(Collections.emptyMap(), workingCopy, "99"));
    }
}
