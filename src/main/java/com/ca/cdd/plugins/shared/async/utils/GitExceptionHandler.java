/*
 * Turns a JGit TransportException into a readable connection-failure message. It walks the
 * exception's cause chain and looks up the exact class of each throwable in a fixed handler map.
 * The first match supplies the text; otherwise the exception's own message is used.
 */
package com.ca.cdd.plugins.shared.async.utils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.errors.NoRemoteRepositoryException;

public class GitExceptionHandler {

	/**
	 * Keyed by exact class: the lookup uses getClass(), so a subclass of a registered type finds
	 * no handler.
	 */
	private static Map<Class, TransportExceptionHandler> handlers;

	static {
		handlers = new HashMap<>();

		handlers.put(NoRemoteRepositoryException.class, new NoRemoteRepositoryExceptionHandler());
		handlers.put(UnknownHostException.class, new UnknownHostExceptionHandle());
	}

	/**
	 * For example, a cause chain ending in an UnknownHostException with message h yields "Failed
	 * to connect to git repository due to: host [h] is unknown".
	 */
	public static String getTransportExceptionMessage(TransportException ex) {
		String message = innerHandleTransportException(ex);

		if (StringUtils.isEmpty(message)) {
			message = ex.getMessage();
		}

		return "Failed to connect to git repository due to: " + message;
	}

	/**
	 * Walks the cause chain and returns the message of the first registered handler, or null.
	 */
	private static String innerHandleTransportException(Throwable ex) {
		// Each key maps to a handler for that same class, so the throwable passed to the raw-typed
		// handler matches the handler's parameter type.
		TransportExceptionHandler<Throwable> handler = handlers.get(ex.getClass());

		if (handler != null)
			return handler.getMessage(ex);

		Throwable cause = ex.getCause();

		if (cause != null) {
			return innerHandleTransportException(cause);
		}

		return null;
	}

	private interface TransportExceptionHandler<T extends Throwable> {

		String getMessage(T ex);
	}

	public static class NoRemoteRepositoryExceptionHandler implements TransportExceptionHandler<NoRemoteRepositoryException> {

		@Override
		public String getMessage(NoRemoteRepositoryException ex) {
			return "Remote repository not found";
		}
	}

	public static class UnknownHostExceptionHandle implements TransportExceptionHandler<UnknownHostException> {

		@Override
		public String getMessage(UnknownHostException ex) {
			return "host [" + ex.getMessage() + "] is unknown";
		}
	}
}
