/*
 * Each request is handled under the object's lock: its form body is URL-decoded into a key-sorted
 * map, and the sign is recomputed as lowercase MD5 hex of the sorted key=value& pairs plus
 * key=appKey with spaces stripped. An order stays false until its one accepted token check sets it
 * true.
 */
package com.zensatra.unitesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the SDK's own server, on 127.0.0.1 at a free port. It checks each request's sign
 * with the app key, gives each recharge a new order number, and accepts one token check for an
 * order it issued with a non-blank token. Anything else gets a non-zero code and a message.
 */
public class SdkServer {
    private final HttpServer server;
    private final String appKey;
    private final Map<String, Boolean> orders = new HashMap<>();
    private int nextOrder = 1;

    public SdkServer(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String sign = params.remove("sign");
        String reply;
        if (sign == null || !sign.equals(sign(params))) {
            reply = "{\"code\":1,\"msg\":\"bad sign\"}";
        } else if (exchange.getRequestURI().getPath().equals("/recharge")) {
            String orderNo = "JZ" + System.currentTimeMillis() + nextOrder++;
            orders.put(orderNo, false);
            reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"order_no\":\"" + orderNo + "\"}}";
        } else if (exchange.getRequestURI().getPath().equals("/recharge/check_token")
                && Boolean.FALSE.equals(orders.get(params.get("order_no")))
                && !params.getOrDefault("purchase_token", "").trim().isEmpty()) {
            orders.put(params.get("order_no"), true);
            reply = "{\"code\":0,\"msg\":\"ok\"}";
        } else {
            reply = "{\"code\":2,\"msg\":\"refused\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String sign(Map<String, String> sorted) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().replace(" ", "").getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
