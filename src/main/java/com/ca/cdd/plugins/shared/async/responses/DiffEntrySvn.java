package com.ca.cdd.plugins.shared.async.responses;

import org.eclipse.jgit.diff.DiffEntry;

/**
 * DiffEntry built from an svn change, carrying only the change type and the new path.
 */
public class DiffEntrySvn extends DiffEntry {
	/**
	 * Only the new path and change type are set; all other DiffEntry fields keep their defaults.
	 */
	public DiffEntrySvn(ChangeType changeType, String filePath) {
		 newPath = filePath;
		 this.changeType = changeType;
	}
}
