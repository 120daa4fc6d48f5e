// Stand-in for the store back end and the web-control (licence) server; see the class comment.
package com.mivitix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the two servers the app talks to, on a loopback port: the store back end
 * (B + "index.php?route=...") and the web-control server (W + "api/app/check"). Answers are
 * computed from stubs/catalogue.json and the requests. Both licence checks always refuse, and
 * every card is unpaid unless a test's own call to {@link #addValidCard} has set it.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.mivitix.stub.StubBackend -Dstub.port=PORT
 */
public final class StubBackend {

    private final HttpServer server;
    private final JsonObject catalogue;
    private final List<JsonObject> apps = new ArrayList<>();
    private final Map<String, List<Integer>> shares = new HashMap<>();
    private final Map<String, Set<Integer>> unlocked = new HashMap<>();
    private final Map<String, String> expiry = new HashMap<>();
    private final Map<Integer, byte[]> apks = new HashMap<>();
    private final Map<String, Integer> validCards = new HashMap<>();
    private final Gson gson = new Gson();
    private int nextShare = 100000;
    private static StubBackend shared;

    public StubBackend(int port, String cataloguePath) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(cataloguePath)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("apps")) apps.add(e.getAsJsonObject());
        for (JsonElement e : catalogue.getAsJsonArray("shares")) {
            List<Integer> ids = new ArrayList<>();
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("app_ids")) ids.add(id.getAsInt());
            shares.put(e.getAsJsonObject().get("code").getAsString(), ids);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8080"));
        StubBackend stub = new StubBackend(port, args.length > 1 ? args[1] : "stubs/catalogue.json");
        System.out.println("stand-in back end at " + stub.baseUrl());
    }

    /** One instance per JVM on a free loopback port, with the app's two base-URL settings pointed at it. */
    public static synchronized StubBackend shared() throws IOException {
        if (shared == null) {
            shared = new StubBackend(0, "stubs/catalogue.json");
            System.setProperty("appstore.base_url", shared.baseUrl());
            System.setProperty("appstore.webcontrol_url", shared.baseUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Only a test's own call makes a card valid; it then adds that many days to the device. */
    public synchronized void addValidCard(String code, int days) {
        validCards.put(code, days);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String device = ex.getRequestHeaders().getFirst("X-Device-Id");
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5, 11)));
            } else if (path.endsWith("api/app/check")) {
                JsonObject data = new JsonObject();
                data.addProperty("allowed", false);
                data.addProperty("disabled", true);
                data.addProperty("expire_time", "");
                data.addProperty("message", "本设备未获得使用许可（替身服务器）");
                JsonObject out = new JsonObject();
                out.addProperty("code", 200);
                out.addProperty("msg", "ok");
                out.add("data", data);
                send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("index.php")) {
                route(ex, q.getOrDefault("route", ""), q, device == null ? "" : device, body);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void route(HttpExchange ex, String route, Map<String, String> q, String device,
                                    byte[] body) throws IOException {
        String base = baseUrl(); // the legacy path may send another Host header: ignored
        switch (route) {
            case "config": {
                JsonObject d = new JsonObject();
                for (String k : new String[]{"site_name", "app_id", "notice"}) d.add(k, catalogue.get(k));
                ok(ex, d);
                return;
            }
            case "categories": {
                JsonArray list = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("categories")) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.add("id", c.get("id"));
                    o.add("name", c.get("name"));
                    o.addProperty("icon", base + "img/" + c.get("color").getAsString() + ".png");
                    list.add(o);
                }
                ok(ex, list);
                return;
            }
            case "apps": {
                String type = q.getOrDefault("type", "all");
                int category = intOf(q.get("category_id"), 0);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject a : apps) {
                    boolean inType = "home".equals(type) ? flag(a, "is_home_featured")
                            : "latest".equals(type) ? flag(a, "is_latest")
                            : "recommend".equals(type) ? flag(a, "is_recommend") : true;
                    if (inType && (category == 0 || a.get("category_id").getAsInt() == category)) found.add(a);
                }
                if ("ranking".equals(type)) {
                    found.sort(Comparator.comparingInt((JsonObject a) -> a.get("download_count").getAsInt()).reversed());
                }
                int page = Math.max(1, intOf(q.get("page"), 1));
                int limit = Math.max(1, intOf(q.get("limit"), 20));
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
                    list.add(appInfo(found.get(i), base, device));
                }
                JsonObject d = new JsonObject();
                d.add("list", list);
                d.addProperty("page", page);
                ok(ex, d);
                return;
            }
            case "search": {
                String term = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                JsonArray list = new JsonArray();
                for (JsonObject a : apps) {
                    if (!term.isEmpty() && a.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
                        list.add(appInfo(a, base, device));
                    }
                }
                JsonObject d = new JsonObject();
                d.add("list", list);
                ok(ex, d);
                return;
            }
            case "app/detail": {
                JsonObject a = app(intOf(q.get("id"), -1));
                if (a == null) fail(ex, 404, "应用不存在");
                else ok(ex, appInfo(a, base, device));
                return;
            }
            case "download/count": {
                JsonObject a = app(intOf(q.get("id"), -1));
                if (a == null) {
                    fail(ex, 404, "应用不存在");
                    return;
                }
                a.addProperty("download_count", a.get("download_count").getAsInt() + 1);
                ok(ex, null);
                return;
            }
            case "download/apk": {
                JsonObject a = app(intOf(q.get("id"), -1));
                if (a == null) {
                    fail(ex, 404, "应用不存在");
                } else if (!isUnlocked(a, device)) {
                    fail(ex, 403, "需要分享码解锁");
                } else {
                    send(ex, 200, "application/vnd.android.package-archive", apk(a));
                }
                return;
            }
            case "version/check": {
                JsonObject store = catalogue.getAsJsonObject("store");
                int newest = store.get("version_code").getAsInt();
                JsonObject d = new JsonObject();
                d.addProperty("has_update", newest > intOf(q.get("version_code"), 0));
                d.addProperty("force_update", false);
                d.add("new_version_name", store.get("version_name"));
                d.addProperty("new_version_code", newest);
                d.add("update_content", store.get("update_content"));
                d.addProperty("download_url", "");
                d.addProperty("old_version_name", q.getOrDefault("version_name", ""));
                d.addProperty("old_version_code", intOf(q.get("version_code"), 0));
                ok(ex, d);
                return;
            }
            case "download/update": {
                send(ex, 200, "application/vnd.android.package-archive", apk(catalogue.getAsJsonObject("store")));
                return;
            }
            case "share/upload": {
                shareUpload(ex, body, base);
                return;
            }
            case "share/verify": {
                String code = jsonField(body, "code");
                List<Integer> ids = shares.get(code);
                if (ids == null) {
                    fail(ex, 1, "分享码不存在或已失效");
                    return;
                }
                JsonArray list = new JsonArray();
                for (int id : ids) {
                    unlocked.computeIfAbsent(device, k -> new HashSet<>()).add(id);
                    JsonObject a = app(id);
                    if (a != null) list.add(appInfo(a, base, device));
                }
                JsonObject d = new JsonObject();
                d.addProperty("message", "已解锁 " + list.size() + " 个应用");
                d.add("apps", list);
                ok(ex, d);
                return;
            }
            case "card/redeem": {
                String code = jsonField(body, "code");
                Integer days = validCards.remove(code);
                if (days == null) {
                    fail(ex, 1, "卡密无效或未付款");
                    return;
                }
                String until = LocalDate.now().plusDays(days).toString();
                expiry.put(device, until);
                JsonObject d = new JsonObject();
                d.addProperty("card_type", "days_" + days);
                d.addProperty("card_type_label", days + "天卡");
                d.addProperty("expire_at", until);
                d.addProperty("message", "续费成功，到期时间 " + until);
                ok(ex, d);
                return;
            }
            case "device/auth": {
                JsonObject d = new JsonObject();
                d.addProperty("device_id", device);
                d.addProperty("auth_status", "expired");
                d.addProperty("auth_status_label", "未授权");
                d.addProperty("expire_at", expiry.getOrDefault(device, "2026-01-01"));
                d.addProperty("authorized_at", "");
                d.addProperty("last_seen_at", LocalDate.now().toString());
                d.addProperty("online", true);
                ok(ex, d);
                return;
            }
            default:
                fail(ex, 404, "unknown route " + route);
        }
    }

    private void shareUpload(HttpExchange ex, byte[] body, String base) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            fail(ex, 400, "需要 multipart 请求");
            return;
        }
        Map<String, byte[]> parts = multipart(body, type.substring(at + 9).replace("\"", ""));
        if (!parts.containsKey("apk") || !parts.containsKey("package_name")) {
            fail(ex, 400, "缺少安装包");
            return;
        }
        int id = apps.stream().mapToInt(a -> a.get("id").getAsInt()).max().orElse(0) + 1;
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("category_id", 0);
        a.addProperty("name", text(parts, "name", "分享应用"));
        a.addProperty("package_name", text(parts, "package_name", ""));
        a.addProperty("version_name", text(parts, "version_name", ""));
        a.addProperty("version_code", intOf(text(parts, "version_code", "0"), 0));
        a.addProperty("color", "95A5A6");
        a.addProperty("description", "用户分享");
        a.addProperty("download_count", 0);
        a.addProperty("require_share_code", 1);
        apps.add(a);
        apks.put(id, parts.get("apk"));
        String code = String.valueOf(nextShare++);
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        shares.put(code, ids);
        JsonObject d = new JsonObject();
        d.addProperty("share_code", code);
        d.addProperty("app_id", id);
        d.addProperty("message", "分享成功，分享码：" + code);
        ok(ex, d);
    }

    private JsonObject appInfo(JsonObject a, String base, String device) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "category_id", "name", "description", "package_name", "version_name",
                "version_code", "download_count"}) {
            o.add(k, a.get(k));
        }
        for (String k : new String[]{"require_share_code", "is_recommend", "is_latest", "is_push", "is_home_featured"}) {
            o.addProperty(k, flag(a, k) ? 1 : 0);
        }
        String color = a.get("color").getAsString();
        o.addProperty("icon", base + "img/" + color + ".png");
        o.addProperty("cover", base + "img/" + color + ".png");
        JsonArray shots = new JsonArray();
        shots.add(base + "img/" + color + ".png");
        shots.add(base + "img/34495E.png");
        o.add("screenshots", shots);
        int size = apk(a).length;
        o.addProperty("size_bytes", size);
        o.addProperty("size", String.format(Locale.ROOT, "%.1f KB", size / 1024.0));
        o.addProperty("apk_url", base + "index.php?route=download/apk&id=" + a.get("id").getAsInt());
        o.addProperty("unlocked", isUnlocked(a, device));
        return o;
    }

    private boolean isUnlocked(JsonObject a, String device) {
        return !flag(a, "require_share_code")
                || unlocked.getOrDefault(device, new HashSet<>()).contains(a.get("id").getAsInt());
    }

    private JsonObject app(int id) {
        for (JsonObject a : apps) if (a.get("id").getAsInt() == id) return a;
        return null;
    }

    /** An uploaded APK as it came, or a real ZIP made once for the catalogue entry. */
    private byte[] apk(JsonObject a) {
        JsonElement id = a.get("id");
        if (id != null && apks.containsKey(id.getAsInt())) return apks.get(id.getAsInt());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"" + a.get("package_name").getAsString() + "\" android:versionCode=\""
                        + a.get("version_code").getAsInt() + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[2048]);
            }
            if (id != null) apks.put(id.getAsInt(), bytes.toByteArray());
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void ok(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("msg", "ok");
        out.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void fail(HttpExchange ex, int code, String msg) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        int status = code == 403 ? 403 : code == 404 ? 404 : 200;
        send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String key, String fallback) {
        byte[] v = parts.get(key);
        return v == null ? fallback : new String(v, StandardCharsets.UTF_8);
    }

    private static String jsonField(byte[] body, String key) {
        try {
            JsonElement v = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get(key);
            return v == null || v.isJsonNull() ? "" : v.getAsString().trim();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static boolean flag(JsonObject a, String key) {
        return a.has(key) && a.get(key).getAsInt() == 1;
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException ignored) {
                // malformed pairs are skipped
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 48x48 PNG of one colour (RRGGBB). */
    private static byte[] png(String hex) throws IOException {
        int rgb = Integer.parseInt(hex, 16);
        int size = 48;
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int p = y * (size * 3 + 1) + 1 + x * 3;
                raw[p] = (byte) (rgb >> 16);
                raw[p + 1] = (byte) (rgb >> 8);
                raw[p + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
