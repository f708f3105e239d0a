// Stand-in for the SDK's own server (a game's server, which can't be had here). It serves on
// 127.0.0.1:8765 what the SDK asks of it: sign-in, charge, order check, user totals, the report
// ping and record callback, the event log, and the agreement and privacy pages. It answers from
// what it is sent and keeps users, paid orders, totals and events in memory.
// Run it alone with: java stubs/server/sdkserver/SdkServer.java
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SdkServer {
    public static final int PORT = 8765;
    /** Each event posted to the event log, as its form fields. */
    public static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, User> usersByOpenId = new HashMap<>();
    private static final Map<String, User> usersByToken = new HashMap<>();
    private static final Map<String, Order> paidOrders = new HashMap<>();
    private static final Map<String, String> recordOrders = new HashMap<>();
    private static HttpServer server;

    static class User {
        final String id;
        final int regDate = today();
        int charge;
        int chargeOnRegDay;

        User(String id) {
            this.id = id;
        }
    }

    static class Order {
        final String id;
        final int amount;
        final String productId;

        Order(String id, int amount, String productId) {
            this.id = id;
            this.amount = amount;
            this.productId = productId;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    /** Starts the server once; when another one already holds the port, that one serves. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.out.println("SDK server: port " + PORT + " is taken, using the server there");
            return;
        }
        server.createContext("/", SdkServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("SDK server stand-in on http://127.0.0.1:" + PORT);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
        form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply;
        String type = "application/json; charset=utf-8";
        synchronized (SdkServer.class) {
            if (path.equals("/user/login")) {
                reply = login(form);
            } else if (path.equals("/payment/pay/charge")) {
                reply = charge(form);
            } else if (path.equals("/payment/pay/checkorder")) {
                Order order = paidOrders.get(form.get("orderId"));
                reply = order == null ? "{\"result\":202,\"msg\":\"not paid\"}" : "{\"result\":200,\"data\":{\"data\":" + quote("{\"payment\":\"ysdk\",\"amount\":" + order.amount
                        + ",\"orderId\":" + quote(order.id) + ",\"productId\":" + quote(order.productId) + "}") + "}}";
            } else if (path.equals("/Adm/IData/API/tfuserdata")) {
                User user = usersByToken.get(form.get("accessToken"));
                reply = user == null ? "{\"result\":401,\"msg\":\"unknown accessToken\"}" : "{\"result\":200,\"data\":{\"Charge\":" + user.charge
                        + ",\"Charge1\":" + user.chargeOnRegDay + ",\"RegDate\":" + user.regDate + "}}";
            } else if (path.equals("/v1/ping")) {
                reply = report(form);
            } else if (path.startsWith("/v1/api/callback/")) {
                String orderId = recordOrders.get(path.substring("/v1/api/callback/".length()));
                reply = orderId == null || !orderId.equals(form.get("ext_orderId")) ? "{\"result\":404,\"msg\":\"no such record\"}"
                        : "{\"result\":200,\"extData\":{\"confirmed\":" + quote(orderId) + "}}";
            } else if (path.equals("/log/event")) {
                events.add(form);
                reply = "{\"result\":200}";
            } else if (path.equals("/v3/uc/agreement") || path.equals("/v3/uc/Privacy")) {
                String title = path.endsWith("agreement") ? "服务协议" : "隐私政策";
                type = "text/html; charset=utf-8";
                reply = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                        + "</h1><p>渠道 " + form.get("channelId") + "</p></body></html>";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A new open id registers a user (regFlag 1); every sign-in gets a new access token. */
    private static String login(Map<String, String> form) {
        String openId = form.get("openId");
        if (openId == null || openId.isEmpty()) {
            return "{\"result\":400,\"msg\":\"openId missing\"}";
        }
        User user = usersByOpenId.get(openId);
        int regFlag = user == null ? 1 : 0;
        if (user == null) {
            user = new User("u" + (10000 + usersByOpenId.size()));
            usersByOpenId.put(openId, user);
        }
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        return "{\"result\":200,\"data\":{\"userId\":" + quote(user.id) + ",\"accessToken\":" + quote(token) + ",\"regFlag\":" + regFlag + "}}";
    }

    /** Marks the order paid once and adds it to its user's totals. */
    private static String charge(Map<String, String> form) {
        User user = usersByToken.get(form.get("accessToken"));
        String orderId = form.get("orderId");
        if (user == null || orderId == null) {
            return "{\"result\":401,\"msg\":\"unknown accessToken or order\"}";
        }
        int amount = Integer.parseInt(form.getOrDefault("amount", "0"));
        if (paidOrders.putIfAbsent(orderId, new Order(orderId, amount, form.getOrDefault("extension", ""))) == null) {
            user.charge += amount;
            if (user.regDate == today()) {
                user.chargeOnRegDay += amount;
            }
        }
        return "{\"result\":200,\"data\":{\"orderId\":" + quote(orderId) + "}}";
    }

    /** A ping answers with extData; a paySuc report also opens a record for its order. */
    private static String report(Map<String, String> form) {
        String extData = "\"extData\":{\"lastReport\":" + quote(form.get("optTime")) + "}";
        int amount = Integer.parseInt(form.getOrDefault("amount", "0"));
        if (amount <= 0) {
            return "{\"result\":200," + extData + "}";
        }
        String recordId = "r" + (recordOrders.size() + 1);
        recordOrders.put(recordId, form.get("orderId"));
        return "{\"result\":200," + extData + ",\"data\":{\"amount\":" + amount + ",\"orderId\":" + quote(form.get("orderId"))
                + ",\"recordId\":" + quote(recordId) + "}}";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static int today() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }
}
