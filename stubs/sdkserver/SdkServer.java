// Stand-in for the game company's SDK server (a game's server is not rebuilt): answers the hwsdk
// handlers' form POSTs under its address with {"code":..,"message":..,"data":..}, code 1 for success.
// Users and orders live in memory. Standalone: java stubs/sdkserver/SdkServer.java [port] (18093).
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {
    private static final Pattern TOKEN = Pattern.compile("\\s*\\{.*\"purchaseToken\"\\s*:\\s*\"([^\"]+)\".*}\\s*", Pattern.DOTALL);

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Map<String, String>> users = new HashMap<>(); // userId -> type -> nickname
    private final Map<String, Map<String, String>> orders = new HashMap<>(); // orderId -> its values
    private final Set<String> rewarded = new HashSet<>(); // purchase tokens given a pre-registration reward
    private int nextId = 10000;

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SdkServer start(int port) throws IOException {
        return new SdkServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18093;
        start(port);
        System.out.println("SdkServer on http://localhost:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** The form values of each request to path (e.g. "pay/google"), in order. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        System.out.println("SdkServer " + exchange.getRequestMethod() + " /" + path + " " + form);
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
        if (path.equals("help.html")) {
            send(exchange, 200, "text/html", "<html><body><h1>Help</h1></body></html>");
            return;
        }
        String userId = form.get("userId");
        String type = form.get("type");
        Map<String, String> bindings = users.get(userId);
        String answer;
        switch (path) {
            case "help/url":
                answer = ok(quote("http://" + exchange.getRequestHeaders().getFirst("Host") + "/help.html"));
                break;
            case "log":
                answer = ok("null");
                break;
            case "pay/createOrder":
                String orderId = "O" + (++nextId);
                orders.put(orderId, form);
                answer = ok("{\"orderId\":" + quote(orderId) + "}");
                break;
            case "pay/google":
                answer = token(form) == null ? error(13001, "bad purchase data") : ok("null");
                break;
            case "pay/preRegister":
                String token = token(form);
                answer = token == null ? error(13001, "bad purchase data")
                        : rewarded.add(token) ? ok("null") : error(13006, "already received");
                break;
            case "user/newAccount":
                userId = String.valueOf(++nextId);
                users.put(userId, new LinkedHashMap<>());
                answer = ok(user(userId));
                break;
            case "user/bind":
                if (bindings == null) {
                    answer = error(12001, "unknown user");
                } else if (bindings.containsKey(type)) {
                    answer = error(12002, type + " already bound");
                } else {
                    bindings.put(type, form.get("nickname"));
                    answer = ok(user(userId));
                }
                break;
            case "user/unbind":
                if (bindings == null) {
                    answer = error(12001, "unknown user");
                } else if (bindings.remove(type) == null) {
                    answer = error(12003, type + " not bound");
                } else {
                    answer = ok(user(userId));
                }
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer);
    }

    private static String token(Map<String, String> form) {
        Matcher m = TOKEN.matcher(String.valueOf(form.get("purchaseData")));
        return m.matches() ? m.group(1) : null;
    }

    private String user(String userId) {
        StringBuilder infos = new StringBuilder();
        for (Map.Entry<String, String> b : users.get(userId).entrySet()) {
            infos.append(infos.length() > 0 ? "," : "").append("{\"type\":").append(quote(b.getKey()))
                    .append(",\"nickname\":").append(quote(b.getValue())).append('}');
        }
        return "{\"userId\":" + quote(userId) + ",\"dsfInfos\":[" + infos + "]}";
    }

    private static String ok(String data) {
        return "{\"code\":1,\"message\":\"ok\",\"data\":" + data + "}";
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + quote(message) + ",\"data\":null}";
    }

    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
