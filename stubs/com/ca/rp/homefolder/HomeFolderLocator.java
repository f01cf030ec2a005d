// Stand-in for the platform's HomeFolderLocator, not shipped in the jar: the home folder is the one
// named by the system property "<projectName>.home" (e.g. -Dcdd.home=DIR), or null when it is unset.
package com.ca.rp.homefolder;

import org.slf4j.Logger;

public class HomeFolderLocator {
    private final String projectName;

    public HomeFolderLocator(String projectName) {
        this.projectName = projectName;
    }

    /**
     * The logger and the flag are the platform's; this stand-in does not use them.
     */
    public String getHomeFolderLocation(Logger logger, boolean logLocation) {
        return System.getProperty(projectName + ".home");
    }
}
