// Stands in for the mall and estate API servers (not reachable here): a small HTTP server on a loopback port
// that answers every endpoint the app calls, computed from the request and the data in stubs/server/data.
package com.dorreria.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MallServer {
    /** The key the app signs with (com.jjl.app.config.BaseHttpConfig.APP_SECRET). */
    static final String APP_SECRET = com.jjl.app.config.BaseHttpConfig.APP_SECRET;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static MallServer shared;

    /** Every table of the data files, by name; routes read and change them. */
    public final JsonObject data = new JsonObject();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private volatile int active;
    private volatile long lastAnswer = System.currentTimeMillis();

    public interface Handler {
        Object handle(Request request);
    }

    /** Answered as an envelope with this code and message. */
    public static final class ApiError extends RuntimeException {
        final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The one server of this JVM, started on first use; `mall.server` points at it. */
    public static synchronized MallServer shared() {
        if (shared == null) {
            shared = new MallServer();
            System.setProperty("mall.server", shared.url());
        }
        return shared;
    }

    private MallServer() {
        try {
            loadData();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Routes.register(this);
        http.createContext("/", this::serve);
        http.start();
    }

    HttpServer http() {
        return http;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** True when no request is being answered and none was for the given quiet time. */
    public boolean isQuiet(long millis) {
        return active == 0 && System.currentTimeMillis() - lastAnswer > millis;
    }

    /** Puts the data files back as they are on disk, undoing every change requests made. */
    public synchronized void reset() {
        for (String key : new ArrayList<>(data.keySet())) data.remove(key);
        try {
            loadData();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadData() throws IOException {
        File[] files = new File("stubs/server/data").listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("stubs/server/data not found from " + new File(".").getAbsolutePath());
        for (File file : files) {
            JsonObject tables = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : tables.entrySet()) data.add(e.getKey(), e.getValue());
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public JsonArray table(String name) {
        return data.getAsJsonArray(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        active++;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            JsonObject envelope = new JsonObject();
            Handler handler = routes.get(path);
            try {
                if (handler == null) throw new ApiError("404", "接口不存在: " + path);
                Request request = new Request(this, exchange, raw);
                Object result;
                synchronized (this) {
                    result = handler.handle(request);
                }
                envelope.addProperty("code", "200");
                envelope.addProperty("message", "成功");
                envelope.add("data", result == null ? JsonNull.INSTANCE : GSON.toJsonTree(result));
            } catch (ApiError e) {
                envelope.addProperty("code", e.code);
                envelope.addProperty("message", e.getMessage());
            }
            byte[] out = envelope.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            lastAnswer = System.currentTimeMillis();
            active--;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String hmac(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body)) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: its JSON body (checked against its signature, when it has one), query and member. */
    public static final class Request {
        public final MallServer server;
        public final JsonObject body;
        public final HttpExchange exchange;
        public final byte[] raw;

        Request(MallServer server, HttpExchange exchange, byte[] raw) {
            this.server = server;
            this.exchange = exchange;
            this.raw = raw;
            String sign = query("sign");
            if (sign != null && !sign.equals(hmac(raw))) throw new ApiError("403", "签名错误");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonElement parsed = raw.length == 0 || (type != null && type.startsWith("multipart"))
                    ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        public String query(String name) {
            String q = exchange.getRequestURI().getRawQuery();
            if (q == null) return null;
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) return pair.substring(eq + 1);
            }
            return null;
        }

        /** The string value of a body field; null when absent, JSON null or empty. */
        public String str(String name) {
            JsonElement e = body.get(name);
            if (e == null || e.isJsonNull()) return null;
            String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return s.isEmpty() ? null : s;
        }

        public int integer(String name, int fallback) {
            String s = str(name);
            try {
                return s == null ? fallback : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public Double number(String name) {
            String s = str(name);
            try {
                return s == null ? null : Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The member whose token was sent; "not logged in" for none or an unknown one. */
        public JsonObject member() {
            JsonObject member = memberOrNull();
            if (member == null) throw new ApiError("401", "请先登录");
            return member;
        }

        public JsonObject memberOrNull() {
            String token = str("token");
            return token == null ? null : find(server.table("members"), "token", token);
        }
    }

    // ---- helpers shared by the routes ----

    public static JsonObject find(JsonArray table, String field, String value) {
        if (table == null || value == null) return null;
        for (JsonElement e : table) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(text(o, field))) return o;
        }
        return null;
    }

    public static List<JsonObject> filter(JsonArray table, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        if (table != null) for (JsonElement e : table) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    /** A field as text, or null. */
    public static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double num(JsonObject o, String field) {
        String s = text(o, field);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Comparator<JsonObject> byNumber(String field) {
        return Comparator.comparingDouble(o -> num(o, field));
    }

    /** One page as BaseBean.Page reads it: the `page`/`pageSize` slice, the total and the page size. */
    public static JsonObject page(List<JsonObject> all, Request request) {
        int size = Math.max(1, request.integer("pageSize", 10));
        int page = Math.max(1, request.integer("page", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
        JsonObject out = new JsonObject();
        out.add("items", items);
        out.addProperty("total", all.size());
        out.addProperty("pageSize", size);
        return out;
    }

    public static JsonArray array(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }
}
