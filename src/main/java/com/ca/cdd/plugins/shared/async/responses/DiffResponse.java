/*
 * Result of a diff: the changed entries with their dates, and the head id read during the diff,
 * which is a git commit hash or an svn revision.
 */
package com.ca.cdd.plugins.shared.async.responses;

import java.util.List;

public class DiffResponse {

    private List<DiffEntryWithModifiedDate> diffEntries;
    private String newCommitId;

    /**
     * Leaves both fields null, unlike the constructor used by the diff methods.
     */
    public DiffResponse() {
    }

    /**
     * When no previous id was given, gitDiff passes an empty list here together with the current
     * head id.
     */
    public DiffResponse(List<DiffEntryWithModifiedDate> diffEntries, String newCommitId) {
        this.diffEntries = diffEntries;
        this.newCommitId = newCommitId;
    }

    public List<DiffEntryWithModifiedDate> getDiffEntries() {
        return diffEntries;
    }

    public void setDiffEntries(List<DiffEntryWithModifiedDate> diffEntries) {
        this.diffEntries = diffEntries;
    }

    public String getNewCommitId() {
        return newCommitId;
    }

    public void setNewCommitId(String newCommitId) {
        this.newCommitId = newCommitId;
    }
}
