/*
 * Forwards each accepted string to an SLF4J logger at the level fixed at construction, so that
 * streamed process output ends up in the application log.
 */
package com.ca.cdd.plugins.shared.async.consumers;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogConsumer implements Consumer<String> {

	private static final Logger logger = LoggerFactory.getLogger(LogConsumer.class);

	private LogLevel logLevel;

	public LogConsumer(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public void accept(String message) {
		// INFO has no case of its own and is logged by the default branch.
		switch (logLevel) {
			case ERROR:
				logger.error(message);
				break;
			case WARNING:
				logger.warn(message);
				break;
			case DEBUG:
				logger.debug(message);
				break;
			default:
				logger.info(message);
				break;
		}
	}

	public enum LogLevel {
		ERROR,
		INFO,
		WARNING,
		DEBUG
	}
}
