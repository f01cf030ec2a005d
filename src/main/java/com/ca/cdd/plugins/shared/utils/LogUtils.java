/*
 * Moves a Logback rolling file appender named FILE-LOG into a new folder while the program runs.
 * changeLogLocation first makes sure the folder exists and is writable, and leaves logging
 * untouched if either check fails. It then scans the appenders of each logger in the context. For
 * a matching appender whose file is not already at the target, it stops the appender and its
 * policies, points it at the same file name inside the new folder, and restarts them.
 */
package com.ca.cdd.plugins.shared.utils;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.RollingPolicy;
import ch.qos.logback.core.rolling.TriggeringPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {

    private static final Logger log = LoggerFactory.getLogger(LogUtils.class);

    /**
     * Keeps the current file name, so a log at /a/app.log moved to /b ends up at /b/app.log.
     */
    public static void changeLogLocation(Path newLogFolderPath) {
        // Short-circuit order matters: write permission is probed only after the folder exists or
        // has been created.
        if (!checkAndCreateLogFolder(newLogFolderPath) || !checkWritePermission(newLogFolderPath)) {
            return;
        }
        // The cast requires Logback to be the SLF4J binding; with any other binding it throws
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        for (ch.qos.logback.classic.Logger logger : loggerContext.getLoggerList()) {
            for (Iterator<Appender<ILoggingEvent>> appenders = logger.iteratorForAppenders(); appenders.hasNext(); ) {
                Appender<ILoggingEvent> appender = appenders.next();
                if (appender instanceof RollingFileAppender && "FILE-LOG".equals(appender.getName())) {
                    RollingFileAppender<ILoggingEvent> rollingFileAppender = (RollingFileAppender) appender;
                    File currentLogFile = new File(rollingFileAppender.getFile());
                    String currentLogFileName = currentLogFile.getName();
                    Path newLogFilePath = Paths.get(newLogFolderPath.toString(), currentLogFileName);
                    // File.compareTo compares path names, so an appender already writing to the
                    // target path is left running untouched.
                    if (currentLogFile.compareTo(newLogFilePath.toFile()) != 0) {
                        log.info("Home folder is '{}'. Switching from '{}' log file to '{}' log file.", newLogFolderPath, currentLogFile.getAbsolutePath(), newLogFilePath.toString());
                        // The appender is stopped before its policies and restarted after them,
                        // with the file changed while all are stopped. The rolling policy is
                        // assumed non-null; the triggering policy is checked for null.
                        rollingFileAppender.stop();
                        RollingPolicy rollingPolicy = rollingFileAppender.getRollingPolicy();
                        TriggeringPolicy<ILoggingEvent> triggeringPolicy = rollingFileAppender.getTriggeringPolicy();
                        rollingPolicy.stop();
                        if (triggeringPolicy != null)
                            triggeringPolicy.stop();
                        rollingFileAppender.setFile(newLogFilePath.toString());
                        if (triggeringPolicy != null)
                            triggeringPolicy.start();
                        rollingPolicy.start();
                        rollingFileAppender.start();
                        log.info("Home folder is '{}'. Switching from '{}' log file to '{}' log file.", newLogFolderPath, currentLogFile.getAbsolutePath(), newLogFilePath.toString());
                        // This break leaves only the current logger's appender loop; the remaining
                        // loggers are still scanned.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Tests write access by creating and deleting a temporary file in the folder. Any IOException
     * is logged and yields false.
     */
    private static boolean checkWritePermission(Path newLogFolderPath) {
        try {
            log.info("Checking write permission inside {}", newLogFolderPath);
            Path tmpPath = Files.createTempFile(newLogFolderPath, "deleteTmpFile", ".txt");
            Files.delete(tmpPath);
            return true;
        } catch (IOException e) {
            log.error("Failed to create log file at '{}'.", newLogFolderPath, e);
        }
        return false;
    }

    /**
     * Creates the folder and any missing parents. A path that already exists returns true without
     * checking that it is a directory.
     */
    private static boolean checkAndCreateLogFolder(Path newLogFolderPath) {
        try {
            if (!newLogFolderPath.toFile().exists()) {
                log.info("log folder does not exists at path {} ,trying to create it...", newLogFolderPath);
                Files.createDirectories(newLogFolderPath);
            }
            return true;
        } catch (IOException e) {
            log.error("Failed to create log folder at '{}'. Using current existing logs folder .", newLogFolderPath, e);
        }
        return false;
    }
}
