/*
 * Tokens live only in this process's map, so a restarted server hands out new ones; the form
 * fields other than distinct_id are only printed.
 */
package com.selvodex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's device activation server, which can't be had. POST /active takes the
 * form that MyApplication.submitDeviceActive sends, records the activation and answers the
 * device token: a new random token for a new distinct_id, the same token when that id comes
 * again. A POST without distinct_id gets 400.
 * Start it on this machine with: java stubs/com/selvodex/server/ActivationServer.java PORT
 */
public class ActivationServer {
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/active", ActivationServer::active);
        server.start();
        return server;
    }

    private static void active(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String distinctId = form.get("distinct_id");
        int status = 400;
        String answer = "distinct_id missing";
        if (distinctId != null && !distinctId.isEmpty()) {
            status = 200;
            answer = tokens.computeIfAbsent(distinctId, id -> UUID.randomUUID().toString());
            System.out.println("activation " + form + " -> token " + answer);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
