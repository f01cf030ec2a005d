package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.async.responses.DiffEntrySvn;
import com.ca.cdd.plugins.shared.async.responses.DiffEntryWithModifiedDate;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.XmlEntityNotFoundException;

import java.io.StringReader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds the svn info and diff commands and reads their --xml output.
 */
public class SvnUtils {

    private SvnUtils() {
    }

    /**
     * svn info [--username U --password-from-stdin] folder -r HEAD --xml
     */
    public static List<String> buildSvnInfoCommand(String folder, String username, String password) {
        List<String> commands = buildCommand("info", username, password);
        commands.addAll(Arrays.asList(folder, "-r", "HEAD", "--xml"));
        return commands;
    }

    /**
     * svn diff [--username U --password-from-stdin] folder -r lastRevisionId:HEAD --summarize --xml --depth depth
     */
    public static List<String> buildSvnDiffCommand(String folder, String username, String password,
                                                   String lastRevisionId, String depth) {
        List<String> commands = buildCommand("diff", username, password);
        commands.addAll(Arrays.asList(folder, "-r", lastRevisionId + ":HEAD", "--summarize", "--xml", "--depth", depth));
        return commands;
    }

    // Credentials are added only when both are non-empty, as in RepositoryUtils.buildSvnLsCommand;
    // the password then goes to svn's stdin through RepositoryUtils.writePassword.
    private static List<String> buildCommand(String command, String username, String password) {
        List<String> commands = new ArrayList<>(Arrays.asList("svn", command));
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            commands.addAll(Arrays.asList("--username", username, "--password-from-stdin"));
        }
        return commands;
    }

    /**
     * The revision attribute of the entry in svn info --xml output.
     */
    public static String parseHead(String infoXml) throws XmlEntityNotFoundException {
        String revision = getFirstElement(parse(infoXml), "entry").getAttribute("revision");
        if (revision.isEmpty()) {
            throw new XmlEntityNotFoundException("entry/@revision");
        }
        return revision;
    }

    /**
     * One entry for each modified file of svn diff --summarize --xml output, with its path relative
     * to the folder and no date yet. Added and deleted paths are left out.
     */
    public static List<DiffEntryWithModifiedDate> parseDiffEntries(String folder, String diffXml) throws XmlEntityNotFoundException {
        NodeList paths = getFirstElement(parse(diffXml), "paths").getElementsByTagName("path");
        String rootFolder = getRootFolder(folder);
        List<DiffEntryWithModifiedDate> entries = new ArrayList<>();
        for (int i = 0; i < paths.getLength(); i++) {
            Element path = (Element) paths.item(i);
            if ("modified".equals(path.getAttribute("item")) && "file".equals(path.getAttribute("kind"))) {
                String relativePath = StringUtils.removeStart(path.getTextContent(), rootFolder);
                entries.add(new DiffEntryWithModifiedDate(new DiffEntrySvn(ChangeType.MODIFY, relativePath), null));
            }
        }
        return entries;
    }

    /**
     * The folder ending in exactly one "/", e.g. "/home/u/projects/42/" for "/home/u/projects/42".
     */
    public static String getRootFolder(String folder) {
        return StringUtils.stripEnd(folder, "/") + "/";
    }

    /**
     * The commit date of the entry in svn list --xml output, in milliseconds since the epoch.
     */
    public static Long parseDate(String listXml) throws XmlEntityNotFoundException {
        Element commit = getFirstElement(parse(listXml), "commit");
        NodeList dates = commit.getElementsByTagName("date");
        if (dates.getLength() == 0) {
            throw new XmlEntityNotFoundException("commit/date");
        }
        return Instant.parse(dates.item(0).getTextContent().trim()).toEpochMilli();
    }

    private static Element getFirstElement(Document document, String name) throws XmlEntityNotFoundException {
        NodeList elements = document.getElementsByTagName(name);
        if (elements.getLength() == 0) {
            throw new XmlEntityNotFoundException(name);
        }
        return (Element) elements.item(0);
    }

    private static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new GenericPluginException("Failed to parse svn xml output due to: " + e.getMessage());
        }
    }
}
