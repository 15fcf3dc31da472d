// Stands in for the shop's back-office server: a small local HTTP API for the retailer app,
// with its state seeded from seed.json and kept in memory.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiStubServer {
    private static final String[] DEVICE_FIELDS = {"id", "name", "mobile", "imei", "imei2", "model", "serial_no",
            "os_version", "emi_duration", "added_date", "updated_date", "profile_img", "is_lock", "is_deleted"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final String seedPath;
    private JsonArray shops;

    private ApiStubServer(HttpServer server, String seedPath) {
        this.server = server;
        this.seedPath = seedPath;
    }

    public static ApiStubServer start(int port, String seedPath) throws IOException {
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiStubServer s = new ApiStubServer(hs, seedPath);
        s.load();
        hs.createContext("/", s::handle);
        hs.start();
        return s;
    }

    public synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, args.length > 1 ? args[1] : "stubs/apistub/seed.json");
        System.out.println("API stub listening on http://127.0.0.1:" + port + "/api/");
    }

    private synchronized void load() throws IOException {
        shops = JsonParser.parseString(Files.readString(Path.of(seedPath), UTF_8))
                .getAsJsonObject().getAsJsonArray("shops");
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject r = null;
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> f = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            synchronized (this) {
                try {
                    r = route(ex.getRequestURI().getPath(), f);
                } catch (Fail e) {
                    r = e.body;
                }
            }
        }
        if (r == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = r.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            f.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return f;
    }

    private JsonObject route(String path, Map<String, String> f) {
        switch (path) {
            case "/api/login": {
                JsonObject s = find("mobile", f.get("mobile"));
                if (s == null || !str(s, "password").equals(f.get("password"))) {
                    return msg(406, "Invalid mobile number or password");
                }
                byte[] t = new byte[24];
                RANDOM.nextBytes(t);
                String token = HexFormat.of().formatHex(t);
                s.addProperty("token", token);
                JsonObject o = withKeys(s, "id", "first_name", "last_name", "mobile", "email", "affilicant_id",
                        "bypass_mail");
                o.addProperty("login_token", token);
                return withData(msg(200, "Login successful"), "data", o);
            }
            case "/api/register": {
                if (find("mobile", f.get("mobile")) != null) return msg(406, "Mobile number already registered");
                int id = 0;
                for (JsonElement e : shops) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
                JsonObject s = new JsonObject();
                s.addProperty("id", id + 1);
                for (String k : new String[]{"shop_name", "first_name", "last_name", "email", "mobile", "password",
                        "address", "city", "state", "pincode"}) {
                    s.addProperty(k, f.getOrDefault(k, ""));
                }
                s.addProperty("is_active", "0");
                s.addProperty("is_deleted", "0");
                s.addProperty("available_keys", 0);
                s.addProperty("affilicant_id", "");
                s.addProperty("bypass_mail", "0");
                s.addProperty("device_token", "");
                s.addProperty("app_version", "");
                s.add("devices", new JsonArray());
                shops.add(s);
                return msg(200, "Registration successful, wait for approval");
            }
            case "/api/update_retailer_data": {
                JsonObject s = auth(f, true);
                String[][] map = {{"device_token", "device_token"}, {"app_version", "app_version"},
                        {"affiliation_id", "affilicant_id"}, {"email", "email"}};
                for (String[] m : map) {
                    String v = f.get(m[0]);
                    if (v != null && !v.isEmpty()) s.addProperty(m[1], v);
                }
                JsonObject r = withData(msg(200, "Success"), "shop",
                        withKeys(s, "id", "first_name", "last_name", "shop_name", "email", "mobile", "address"));
                int lock = 0, unlock = 0, all = 0;
                for (JsonElement e : s.getAsJsonArray("devices")) {
                    JsonObject d = e.getAsJsonObject();
                    all++;
                    if (str(d, "is_deleted").equals("0")) {
                        if (str(d, "is_lock").equals("1")) lock++;
                        if (str(d, "is_lock").equals("0")) unlock++;
                    }
                }
                r.addProperty("lock", lock);
                r.addProperty("unlock", unlock);
                r.addProperty("all", all);
                return r;
            }
            case "/api/users": {
                JsonObject s = auth(f, true);
                String lock = f.getOrDefault("is_lock", ""), del = f.getOrDefault("is_deleted", "");
                String search = f.getOrDefault("search", "").toLowerCase();
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : s.getAsJsonArray("devices")) {
                    JsonObject d = e.getAsJsonObject();
                    if (!lock.isEmpty() && !str(d, "is_lock").equals(lock)) continue;
                    if (!del.isEmpty() && !str(d, "is_deleted").equals(del)) continue;
                    if (!search.isEmpty() && !str(d, "name").toLowerCase().contains(search)
                            && !str(d, "imei").contains(search)) continue;
                    list.add(d);
                }
                if (list.isEmpty()) return msg(406, "No users found");
                String order = f.getOrDefault("order_by", "");
                if (!order.isEmpty()) {
                    String key = order.replaceAll("([A-Z])", "_$1").toLowerCase();
                    list.sort(Comparator.comparing(d -> str(d, key)));
                }
                JsonArray data = new JsonArray();
                for (JsonObject d : list) data.add(pick(d, DEVICE_FIELDS));
                JsonObject r = msg(200, "Success");
                r.add("data", data);
                return r;
            }
            case "/api/available_keys":
                return withData(msg(200, "Success"), "data", withKeys(auth(f, true)));
            case "/api/profile":
                return withData(msg(200, "Success"), "data", withKeys(auth(f, true), "first_name", "last_name",
                        "shop_name", "email", "mobile", "address"));
            case "/api/change_password": {
                JsonObject s = find("id", f.get("retailer_id"));
                if (s == null) return msg(406, "User not found");
                if (!str(s, "password").equals(f.get("current_password"))) {
                    return msg(406, "Current password is wrong");
                }
                s.addProperty("password", f.getOrDefault("new_password", ""));
                return msg(200, "Password changed successfully");
            }
            case "/api/approvals":
                return withData(msg(200, "Success"), "data", pick(auth(f, false), "is_active", "is_deleted"));
            case "/admin/approve": {
                JsonObject s = find("mobile", f.get("mobile"));
                if (s == null) return msg(406, "User not found");
                s.addProperty("is_active", "1");
                s.addProperty("is_deleted", "0");
                return msg(200, "Shop approved");
            }
            default:
                return null;
        }
    }

    /** Token check: 401 unless retailer_id's current token matches; with active, 403 for a waiting or deleted shop. */
    private JsonObject auth(Map<String, String> f, boolean active) {
        JsonObject s = find("id", f.get("retailer_id"));
        if (s == null || !s.has("token") || !str(s, "token").equals(f.get("token"))) {
            throw new Fail(msg(401, "Session expired, please login again"));
        }
        if (active && (!str(s, "is_active").equals("1") || str(s, "is_deleted").equals("1"))) {
            throw new Fail(msg(403, "Your account is waiting for approval"));
        }
        return s;
    }

    private JsonObject find(String field, String value) {
        if (value == null) return null;
        for (JsonElement e : shops) {
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(src, k));
        return o;
    }

    /** The shop's fields under those keys, with its available keys as login_key, as the app reads them. */
    private static JsonObject withKeys(JsonObject shop, String... keys) {
        JsonObject o = pick(shop, keys);
        o.addProperty("login_key", str(shop, "available_keys"));
        return o;
    }

    private static JsonObject msg(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject withData(JsonObject r, String name, JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item);
        r.add(name, a);
        return r;
    }

    private static class Fail extends RuntimeException {
        final JsonObject body;

        Fail(JsonObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }
}
