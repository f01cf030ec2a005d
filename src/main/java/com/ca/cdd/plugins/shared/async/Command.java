/*
 * Base for a background job that runs on its own thread and reports its outcome through the
 * notifier it is built with.
 */
package com.ca.cdd.plugins.shared.async;

public abstract class Command implements Runnable {
    private final CommandNotifier commandNotifier;

    protected Command(CommandNotifier commandNotifier) {
        this.commandNotifier = commandNotifier;
    }

    public CommandNotifier getCommandNotifier() {
        return commandNotifier;
    }
}
