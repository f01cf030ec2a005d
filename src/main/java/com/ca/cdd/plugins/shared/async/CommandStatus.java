/*
 * Lifecycle of a job; the executor treats FAILED and FINISHED as terminal and drops them once
 * read.
 */
package com.ca.cdd.plugins.shared.async;

public enum CommandStatus {
    RUNNING, FAILED, FINISHED
}
