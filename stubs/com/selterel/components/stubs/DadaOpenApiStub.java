/*
 * A stand-in for Dada's open API, for tests and tries: not Dada's server. It checks the app key and
 * the signature of each request and keeps shops and orders in memory. Start it with
 * mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.selterel.components.stubs.DadaOpenApiStub -Dexec.args="PORT APP_KEY APP_SECRET"
 */
package com.selterel.components.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DadaOpenApiStub {

    static final List<Map<String, Object>> CANCEL_REASONS = List.of(Map.of("id", 1, "reason", "没有配送员接单"),
            Map.of("id", 2, "reason", "配送员没来取货"), Map.of("id", 10000, "reason", "其他"));
    static final List<Map<String, Object>> COMPLAINT_REASONS = List.of(Map.of("id", 1, "reason", "配送员未到店取货"),
            Map.of("id", 2, "reason", "配送员态度不好"), Map.of("id", 3, "reason", "货品损坏"));
    static final List<Map<String, Object>> CITIES = List.of(Map.of("cityCode", "021", "cityName", "上海"),
            Map.of("cityCode", "010", "cityName", "北京"));
    static final Map<Integer, String> STATUS_NAMES = Map.of(1, "待接单", 2, "待取货", 3, "配送中", 4, "已完成", 5, "已取消");

    private final ObjectMapper om = new ObjectMapper();
    private final String appKey;
    private final String appSecret;
    private final Map<Object, Map<String, Object>> shops = new HashMap<>();
    private final Map<Object, Map<String, Object>> orders = new HashMap<>();
    private final HttpServer server;

    public DadaOpenApiStub(int port, String appKey, String appSecret) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Dada open-API stand-in at " + new DadaOpenApiStub(Integer.parseInt(args[0]), args[1], args[2]).url());
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object result = route(exchange.getRequestURI().getPath(), om.readValue(exchange.getRequestBody(), TreeMap.class));
            answer.putAll(Map.of("status", "success", "code", 0, "msg", "成功"));
            answer.put("result", result);
        } catch (Exception e) {
            answer.putAll(Map.of("status", "fail", "code", e instanceof Refused ? ((Refused) e).code : 2000, "msg", String.valueOf(e.getMessage())));
        }
        byte[] bytes = om.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private Object route(String path, TreeMap<String, Object> envelope) throws Exception {
        require(appKey.equals(envelope.get("app_key")), 2001, "unknown app_key");
        StringBuilder signed = new StringBuilder(appSecret);
        envelope.forEach((key, value) -> signed.append(key.equals("signature") ? "" : key + value));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.append(appSecret).toString().getBytes(StandardCharsets.UTF_8));
        require(String.format("%032X", new BigInteger(1, md5)).equals(envelope.get("signature")), 2002, "signature mismatch");

        String text = (String) envelope.get("body");
        Object body = text == null || text.isEmpty() ? null : om.readValue(text, Object.class);
        Map<String, Object> fields = body instanceof Map ? (Map<String, Object>) body : new HashMap<>();
        switch (path) {
            case "/api/shop/add":
                return addShops((List<Map<String, Object>>) body);
            case "/api/shop/detail":
                return found(shops, fields.get("origin_shop_id"), "shop");
            case "/api/shop/update": {
                Map<String, Object> shop = found(shops, fields.get("origin_shop_id"), "shop");
                Object newId = fields.get("new_shop_id") == null ? fields.get("origin_shop_id") : fields.get("new_shop_id");
                shops.remove(fields.get("origin_shop_id"));
                shop.putAll(fields);
                shop.remove("new_shop_id");
                shop.put("origin_shop_id", newId);
                shops.put(newId, shop);
                return null;
            }
            case "/api/order/queryDeliverFee":
                // Only a distance is answered here, with no fee; the real service also quotes the
                // delivery fee.
                return Map.of("distance", distance(fields));
            case "/api/order/addOrder": {
                Map<String, Object> result = Map.of("distance", distance(fields));
                require(!orders.containsKey(fields.get("origin_id")), 2105, "order exists: " + fields.get("origin_id"));
                // Orders stay at status 1 until cancelled here; on the real service couriers move
                // them through the later statuses.
                fields.put("status", 1);
                orders.put(fields.get("origin_id"), fields);
                return result;
            }
            case "/api/order/reAddOrder": {
                Map<String, Object> result = Map.of("distance", distance(fields));
                Map<String, Object> order = found(orders, fields.get("origin_id"), "order");
                require(order.get("status").equals(5), 2106, "order is not cancelled");
                order.put("status", 1);
                return result;
            }
            case "/api/order/status/query": {
                Map<String, Object> order = found(orders, fields.get("order_id"), "order");
                return Map.of("orderId", fields.get("order_id"), "statusCode", order.get("status"),
                        "statusMsg", STATUS_NAMES.get(order.get("status")));
            }
            case "/api/order/formalCancel": {
                Map<String, Object> order = found(orders, fields.get("order_id"), "order");
                require(!order.get("status").equals(5), 2107, "order is cancelled already");
                order.put("status", 5);
                // The deduct fee is always 0 here; the real service can charge one when a courier
                // has already taken the order.
                return Map.of("deduct_fee", 0);
            }
            case "/api/complaint/dada": {
                Map<String, Object> order = found(orders, fields.get("order_id"), "order");
                require(COMPLAINT_REASONS.stream().anyMatch(r -> r.get("id").equals(fields.get("reason_id"))), 2108, "unknown reason_id");
                ((List<Object>) order.computeIfAbsent("complaints", k -> new ArrayList<>())).add(fields.get("reason_id"));
                return null;
            }
            case "/api/order/cancel/reasons":
                return CANCEL_REASONS;
            case "/api/complaint/reasons":
                return COMPLAINT_REASONS;
            case "/api/cityCode/list":
                // Only two cities are listed here, unlike the real service's full list.
                return CITIES;
            default:
                throw new Refused(2404, "unknown api " + path);
        }
    }

    private Map<String, Object> addShops(List<Map<String, Object>> list) {
        List<Object> added = new ArrayList<>();
        List<Object> failed = new ArrayList<>();
        for (Map<String, Object> shop : list) {
            Object id = shop.get("origin_shop_id");
            if (id == null || shops.containsKey(id)) {
                failed.add(Map.of("shopNo", String.valueOf(id), "msg", "shop exists or has no id"));
            } else {
                shop.put("status", 1);
                shops.put(id, shop);
                added.add(shop);
            }
        }
        return Map.of("success", added.size(), "successList", added, "failedList", failed);
    }

    /** The great-circle distance in metres from the order's shop to its receiver. */
    private long distance(Map<String, Object> order) {
        Map<String, Object> shop = found(shops, order.get("shop_no"), "shop");
        double lat1 = Math.toRadians(number(shop.get("lat"))), lat2 = Math.toRadians(number(order.get("receiver_lat")));
        double dLat = lat2 - lat1, dLng = Math.toRadians(number(order.get("receiver_lng")) - number(shop.get("lng")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static double number(Object value) {
        return ((Number) value).doubleValue();
    }

    private static Map<String, Object> found(Map<Object, Map<String, Object>> store, Object id, String what) {
        require(store.containsKey(id), 2003, "unknown " + what + ": " + id);
        return store.get(id);
    }

    private static void require(boolean condition, int code, String msg) {
        if (!condition) {
            throw new Refused(code, msg);
        }
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
