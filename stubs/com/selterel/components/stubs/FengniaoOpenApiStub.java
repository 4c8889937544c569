/*
 * A stand-in for Fengniao's open API, for tests and tries: not Fengniao's server. It issues access
 * tokens, checks the signature of each request and keeps orders in memory. Start it with
 * mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.selterel.components.stubs.FengniaoOpenApiStub -Dexec.args="PORT APP_ID APP_SECRET"
 */
package com.selterel.components.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FengniaoOpenApiStub {

    private final ObjectMapper om = new ObjectMapper();
    private final String appId;
    private final String appSecret;
    private final Set<String> tokens = new HashSet<>();
    private final Map<Object, Map<String, Object>> orders = new HashMap<>();
    private final HttpServer server;

    public FengniaoOpenApiStub(int port, String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Fengniao open-API stand-in at " + new FengniaoOpenApiStub(Integer.parseInt(args[0]), args[1], args[2]).url());
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer;
        try {
            String path = exchange.getRequestURI().getPath();
            answer = path.equals("/get_access_token") ? token(query(exchange.getRequestURI().getRawQuery()))
                    : order(path, om.readValue(exchange.getRequestBody(), Map.class));
        } catch (Exception e) {
            answer = answer("500", String.valueOf(e.getMessage()), null);
        }
        byte[] bytes = om.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Map<String, Object> token(Map<String, String> query) throws Exception {
        String signed = URLEncoder.encode("app_id=" + appId + "&salt=" + query.get("salt") + "&secret_key=" + appSecret, StandardCharsets.UTF_8);
        if (!appId.equals(query.get("app_id")) || !md5(signed).equals(query.get("signature"))) {
            return answer("403", "app or signature refused", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens kept here never expire or get removed, though expire_time is reported; the real
        // service stops accepting a token once it expires.
        tokens.add(token);
        return answer("200", "success", Map.of("app_id", appId, "access_token", token,
                "expire_time", System.currentTimeMillis() + 24 * 3600 * 1000L));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> order(String path, Map<String, Object> body) throws Exception {
        Object data = body.get("data");
        // /order sends data URL-encoded already; /order/query sends it as an object, signed as URL-encoded JSON
        String signedData = data instanceof String ? (String) data : URLEncoder.encode(om.writeValueAsString(data), StandardCharsets.UTF_8);
        boolean signed = false;
        for (String token : tokens) {
            signed |= md5("app_id=" + appId + "&access_token=" + token + "&data=" + signedData + "&salt=" + body.get("salt")).equals(body.get("signature"));
        }
        if (!appId.equals(body.get("app_id")) || !signed) {
            return answer("403", "app, token or signature refused", null);
        }
        if (path.equals("/order")) {
            Map<String, Object> order = om.readValue(URLDecoder.decode(signedData, StandardCharsets.UTF_8), Map.class);
            if (order.get("partner_order_code") == null) {
                return answer("400", "partner_order_code is missing", null);
            }
            // Orders stay at status 1 here; on the real service couriers move them on.
            order.put("order_status", 1);
            orders.put(order.get("partner_order_code"), order);
            return answer("200", "success", null);
        }
        if (path.equals("/order/query")) {
            Map<String, Object> order = orders.get(((Map<String, Object>) data).get("partner_order_code"));
            return order == null ? answer("404", "order not found", null) : answer("200", "success", order);
        }
        // Only order creation and query are served; every other endpoint answers 404 here.
        return answer("404", "unknown api " + path, null);
    }

    private static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String md5(String str) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
