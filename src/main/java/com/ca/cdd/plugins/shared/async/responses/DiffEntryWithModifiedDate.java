/*
 * Pairs one changed entry with a modification time; gitDiff sets it at construction in epoch
 * milliseconds, while svnDiff fills it in afterwards through the setter.
 */
package com.ca.cdd.plugins.shared.async.responses;

import org.eclipse.jgit.diff.DiffEntry;

public class DiffEntryWithModifiedDate {

    private DiffEntry diffEntry;
    /**
     * In gitDiff this is the commit time of the first commit that the log returns for the entry's
     * new path.
     */
    private Long modificationDate;

    public DiffEntryWithModifiedDate(DiffEntry diffEntry, Long modificationDate) {
        this.diffEntry = diffEntry;
        this.modificationDate = modificationDate;
    }

    public DiffEntry getDiffEntry() {
        return diffEntry;
    }

    public void setDiffEntry(DiffEntry diffEntry) {
        this.diffEntry = diffEntry;
    }

    public Long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Long modificationDate) {
        this.modificationDate = modificationDate;
    }
}
