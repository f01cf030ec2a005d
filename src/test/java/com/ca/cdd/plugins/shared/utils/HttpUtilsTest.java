/*
 * The tests run HttpUtils' GET helpers against an in-process JDK HttpServer on a free loopback
 * port, with one context per response case. Each handler records the Authorization and
 * Private-Token headers it received into the shared received map. Each request overwrites those
 * values, so a test reads them right after its own request. The last test uses a raw socket
 * instead, to see whether the client closes the connection.
 */
package com.ca.cdd.plugins.shared.utils;

import com.ca.cdd.plugins.shared.exceptions.PluginConnectionException;
import com.ca.cdd.plugins.shared.exceptions.PluginNonJsonException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import org.apache.http.client.HttpResponseException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpUtilsTest {

    private static HttpServer server;
    private static String base;
    /**
     * ConcurrentHashMap is used because handlers write on the server's threads while tests read on
     * the test thread.
     */
    private static final Map<String, String> received = new ConcurrentHashMap<>();

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 selects the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/object", exchange -> reply(exchange, 200, "{\"id\":7}"));
        server.createContext("/array", exchange -> reply(exchange, 200, "[{\"id\":1},{\"id\":2}]"));
        server.createContext("/denied", exchange -> reply(exchange, 401, "{}"));
        server.createContext("/broken", exchange -> reply(exchange, 500, "{}"));
        server.createContext("/text", exchange -> reply(exchange, 200, "plain text"));
        server.createContext("/empty", exchange -> reply(exchange, 200, "[]"));
        server.start();
        // The base URL uses the port actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // "none" stands in for a missing header because ConcurrentHashMap rejects null values.
        received.put("Authorization", authorization == null ? "none" : authorization);
        String token = exchange.getRequestHeaders().getFirst("Private-Token");
        received.put("Private-Token", token == null ? "none" : token);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact body length is sent as Content-Length before the body is written.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void getReturnsJsonWithCredentialsAndHeadersSent() throws Throwable {
        JSONObject object = HttpUtils.executeGetSingleObject(base + "/object", "user", "secret",
                Collections.singletonMap("Private-Token", "t0k"));
        // json-simple parses integers as Long, hence 7L.
        assertEquals(7L, object.get("id"));
        // Basic authentication sends "Basic " plus the Base64 of "user:secret".
        String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, received.get("Authorization"));
        assertEquals("t0k", received.get("Private-Token"));

        // Null credentials send no Authorization header, which is recorded as "none".
        JSONArray array = HttpUtils.executeGetMultipleObjects(base + "/array", null, null, null);
        assertEquals(2, array.size());
        assertEquals("none", received.get("Authorization"));
        // Asking for a single object from an array body returns its first element, here the one
        // with id 1.
        assertEquals(1L, HttpUtils.executeGetSingleObject(base + "/array", null, null).get("id"));
    }

    @Test
    void badStatusesAndNonJsonBodiesThrow() {
        PluginConnectionException denied = assertThrows(PluginConnectionException.class,
                () -> HttpUtils.executeGetSingleObject(base + "/denied", null, null));
        // A 401 maps to PluginConnectionException with reason "Not authorized", while a 500
        // surfaces as HttpResponseException carrying the status.
        assertEquals("Failed accessing URL: [" + base + "/denied]. Reason: Not authorized", denied.getMessage());
        HttpResponseException broken = assertThrows(HttpResponseException.class,
                () -> HttpUtils.executeGetSingleObject(base + "/broken", null, null));
        assertEquals(500, broken.getStatusCode());
        // Plain text, an empty array for a single object, and an object where an array is expected
        // each raise PluginNonJsonException.
        assertThrows(PluginNonJsonException.class, () -> HttpUtils.executeGetSingleObject(base + "/text", null, null));
        assertThrows(PluginNonJsonException.class, () -> HttpUtils.executeGetSingleObject(base + "/empty", null, null));
        assertThrows(PluginNonJsonException.class, () -> HttpUtils.executeGetMultipleObjects(base + "/object", null, null, null));
    }

    @Test
    void connectionIsClosedOnceTheCallReturns() throws Throwable {
        // A raw socket with backlog 1 lets the test write the exact response bytes and then watch
        // the connection.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Replies to one request, then gives what the next read sees: -1 once the client has
            // closed the connection.
            FutureTask<Integer> afterReply = new FutureTask<>(() -> {
                try (Socket socket = listener.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Skips the request line and headers up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) {
                    }
                    // A Content-Length of 2 tells the client the body ends after "{}" without the
                    // server closing.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
                    // If the client keeps the connection open, the read below times out after 5 s,
                    // so get fails instead of hanging.
                    socket.setSoTimeout(5000);
                    return in.read();
                }
            });
            new Thread(afterReply).start();
            // The body "{}" parses to an empty JSON object.
            assertTrue(HttpUtils.executeGetSingleObject("http://127.0.0.1:" + listener.getLocalPort() + "/", null, null).isEmpty());
            // -1 means the client closed its side once the call returned.
            assertEquals(-1, afterReply.get());
        }
    }
}
