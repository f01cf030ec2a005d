/*
 * Performs HTTP GET requests with optional basic authentication and extra headers, and parses the
 * response body as a JSON object or array. Each public method builds an HttpGet and hands it to
 * executeHttpCall. That method adds and logs the headers, builds a new client for the call, and
 * sets up a basic-auth context only when a username or password is given. It then checks the
 * status code, buffers the body and closes the client. A 401 or an unknown host becomes
 * PluginConnectionException; any status other than 200, 201 or 202 becomes HttpResponseException.
 */
package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.exceptions.PluginConnectionException;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtils {

	private static final Logger logger = LoggerFactory.getLogger(HttpUtils.class);
	/**
	 * Only these three codes pass validateResponseCodeIsOk, so a 204 or any other 2xx status is
	 * treated as a failure.
	 */
	private static final List<Integer> GoodStatuses = Arrays.asList(200, 202, 201);// 200 ok, 202-accepted, 201 created.
	private static final String AUTHORIZATION = "Authorization";
	/**
	 * Values of headers with this name or AUTHORIZATION are masked when addHeaders logs them;
	 * names are compared ignoring case.
	 */
	private static final String PRIVATE_TOKEN = "Private-Token";

	/**
	 * Registering a BasicScheme for the host in the auth cache makes the client send credentials
	 * with the first request, without waiting for a 401 challenge.
	 */
	private static AuthCache createAuthCache(HttpHost httpHost) {
		AuthCache authCache = new BasicAuthCache();
		BasicScheme basicAuth = new BasicScheme();
		authCache.put(httpHost, basicAuth);
		return authCache;
	}

	/**
	 * Returns null when both username and password are null or empty, and callers read null as "no
	 * authentication". If only one is given, the other is passed through unchanged.
	 */
	private static CredentialsProvider createCredentialsProvider(HttpHost httpHost, String username, String password) {
		CredentialsProvider credProvider = null;
		if (StringUtils.isNotEmpty(username) || StringUtils.isNotEmpty(password)) {
			credProvider = new BasicCredentialsProvider();
			credProvider.setCredentials(new AuthScope(httpHost), new UsernamePasswordCredentials(username, password));
		}
		return credProvider;
	}

	/**
	 * A null context lets client.execute use the client's defaults, so no credentials are sent.
	 */
	private static HttpClientContext createClientContext(CredentialsProvider credentialsProvider, HttpHost httpHost) {
		HttpClientContext httpClientContext = null;
		if (credentialsProvider != null) {
			httpClientContext = HttpClientContext.create();
			httpClientContext.setAuthCache(createAuthCache(httpHost));
			httpClientContext.setCredentialsProvider(credentialsProvider);
		}
		return httpClientContext;
	}

	/**
	 * A new client is built for every request; executeHttpCall closes it in its finally block.
	 */
	private static CloseableHttpClient getHttpClient() {
		try {
			return HttpClients.custom().build();
		} catch (Exception ex) {
			logger.error("Failed to create http client due to '{}'", ex.getMessage(), ex);
			throw new RuntimeException("Failed to create http client");
		}
	}

	/**
	 * The 401 check comes first so that unauthorized calls get their own exception reason rather
	 * than the generic HttpResponseException.
	 */
	private static void validateResponseCodeIsOk(HttpResponse response, String url) throws IOException {
		int responseStatusCode = response.getStatusLine().getStatusCode();
		if (responseStatusCode == HttpStatus.SC_UNAUTHORIZED) {
			throw new PluginConnectionException(url, PluginConnectionException.ConnectionErrorReason.UNAUTHORIZED);
		}

		if (!GoodStatuses.contains(responseStatusCode)) {
			logger.error("Failed to connect to source control status = '{}'", responseStatusCode, response.getStatusLine().getReasonPhrase());
			throw new HttpResponseException(responseStatusCode, "Failed to communicate with source control server [http status " + responseStatusCode + " " + response.getStatusLine().getReasonPhrase() + "]");
		}
	}

	/**
	 * Headers are added first, so the log lists every header on the request, including any set
	 * before this call. A null map adds and logs nothing.
	 */
	private static void addHeaders(HttpMessage httpRequestWrapper, Map<String, String> headers) {
		if (headers != null) {
			headers.forEach(httpRequestWrapper::addHeader);

			Stream.of(httpRequestWrapper.getAllHeaders())
					.map(header -> {
						if (header.getName().equalsIgnoreCase(AUTHORIZATION) || header.getName().equalsIgnoreCase(PRIVATE_TOKEN)) {
							return header.getName() + ": *****";
						} else {
							return header.getName() + ": " + header.getValue();
						}
					})
					.forEach(headerString -> logger.info("Header: {}", headerString));
		}
	}

	private static HttpResponse executeHttpCall(HttpUriRequest request, String username, String password, Map<String, String> headers) throws Throwable {
		URI requestUri = request.getURI();
		logger.info("Execute '{}' request to url '{}'", request.getMethod(), requestUri.toASCIIString());
		addHeaders(request, headers);
		CloseableHttpClient client = getHttpClient();
		// The host, port and scheme come from the request URI, and the credentials are scoped to
		// exactly that host. The port is -1 when the URI has none.
		HttpHost httpHost = new HttpHost(requestUri.getHost(),
				requestUri.getPort(),
				requestUri.getScheme());
		CredentialsProvider credentialsProvider = createCredentialsProvider(httpHost, username, password);
		HttpClientContext httpClientContext = createClientContext(credentialsProvider, httpHost);

		try {
			HttpResponse response = client.execute(request, httpClientContext);
			// The status is checked before logging. The entity is read into memory, so callers
			// can parse it after the client is closed.
			validateResponseCodeIsOk(response, requestUri.toASCIIString());
			logger.info("Response '{}'", response.getStatusLine());
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} catch (UnknownHostException e) {
			logger.error("Unknown host '{}'", e.getMessage());
			throw new PluginConnectionException(requestUri.toASCIIString(), PluginConnectionException.ConnectionErrorReason.UNKNOWN_HOST);
		} catch (ClientProtocolException e) {
			// A protocol exception with an empty message but a cause rethrows the cause itself,
			// which is why these methods declare Throwable.
			if (StringUtils.isEmpty(e.getMessage()) && e.getCause() != null) {
				throw e.getCause();
			}

			throw e;
		} finally {
			// The client is closed even on success; the response stays readable only because its
			// entity was buffered above.
			client.close();
		}
	}

	private static HttpResponse executeGet(String url, String username, String password, Map<String, String> headers) throws Throwable {
		HttpGet httpGet = new HttpGet(url);
		return executeHttpCall(httpGet, username, password, headers);
	}

	/**
	 * jsonObjectFromInputStream also accepts a top-level array and returns its first object, so
	 * list endpoints can be used here too.
	 */
	public static JSONObject executeGetSingleObject(String url, String username, String password, Map<String, String> headers) throws Throwable {
		HttpResponse response = executeGet(url, username, password, headers);
		return JsonUtils.jsonObjectFromInputStream(response.getEntity().getContent());
	}

	public static JSONObject executeGetSingleObject(String url, String username, String password) throws Throwable {
		return executeGetSingleObject(url, username, password, Collections.emptyMap());
	}

	/**
	 * The body must be a JSON array; an object body raises PluginNonJsonException.
	 */
	public static JSONArray executeGetMultipleObjects(String url, String username, String password, Map<String, String> headers) throws Throwable {
		HttpResponse response = executeGet(url, username, password, headers);
		return JsonUtils.jsonArrayFromInputStream(response.getEntity().getContent());
	}
}
