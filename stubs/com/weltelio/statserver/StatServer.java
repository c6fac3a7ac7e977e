/*
 * Stand-in for the WelteLio stat server (WelteLio.URL, path /stat/4), which can't be had.
 * It accepts the SDK's session POSTs at /stat/4, keeps what each carried (sid and uid from the
 * Cookie header, the events body) and answers 200; other methods get 405. The app reaches it via
 * the JVM's http.proxyHost=127.0.0.1 / http.proxyPort=port(), so the request keeps its path.
 */
package com.weltelio.statserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatServer {

    /**
     * One received session POST.
     */
    public static final class Received {
        public final String sid;
        public final String uid;
        public final String events;

        Received(String sid, String uid, String events) {
            this.sid = sid;
            this.uid = uid;
            this.events = events;
        }
    }

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts serving on 127.0.0.1 at the given port (0 picks a free one).
     */
    public StatServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stat/4", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * A copy of what was received so far, in arrival order.
     */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            received.add(new Received(cookieValue(cookie, "sid"), cookieValue(cookie, "uid"), body));
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } finally {
            exchange.close();
        }
    }

    /**
     * Value of name in a "a=1; b=2" cookie header, or null.
     */
    private static String cookieValue(String cookie, String name) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    /**
     * Runs the stand-in on its own: java com.weltelio.statserver.StatServer [port]
     */
    public static void main(String[] args) throws IOException {
        StatServer statServer = new StatServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stat server on 127.0.0.1:" + statServer.port());
    }
}
