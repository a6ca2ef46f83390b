/*
 * Stand-in for the app's server (api.vendor.example) and the other hosts the app names (the AGPS
 * provider, the share pages), which cannot be had here. One HTTP server on 127.0.0.1; start() points
 * the JVM's http.proxyHost/http.proxyPort at it, so every plain-HTTP request of the app (OkHttp 2
 * and HttpURLConnection) reaches it with the host named in the code unchanged. It keeps accounts
 * (login cookie "session"), devices, push tokens and messages, the profile and head pictures, and
 * the health records the app uploads, and pages them back by the cursor the sync calls pass. It
 * answers device features, latest firmware, band files and the AGPS file from what it holds (tests
 * give them), in the JSON keys the app's parsers read.
 */
package com.lanriren.peers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ServerPeer {

    public static final String ROOT = "http://api.vendor.example/";

    /** Health record kinds, by path: the key that identifies a record besides the device. */
    private static final String[][] KINDS = {{"heart-rates", "time"}, {"blood-pressures", "time"},
            {"blood-oxygens", "time"}, {"fatigues", "time"}, {"timing-heart-rates", "date"}};

    /** One account's data. */
    public static class Account {
        public final int id;
        public final String password;
        public final JSONObject profile = new JSONObject();
        public final List<JSONObject> devices = new ArrayList<>();
        public final List<String> pushTokens = new ArrayList<>();
        public final List<JSONObject> pendingMessages = new ArrayList<>();
        public final Map<String, List<JSONObject>> records = new HashMap<>();
        public final List<JSONObject> realRates = new ArrayList<>();
        public long lastUpdateTime;

        Account(int id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, Integer> mFailures = new HashMap<>();
    private final Map<String, JSONArray> mFeatures = new HashMap<>();
    private final Map<String, JSONObject> mFirmware = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private byte[] mAgps;
    private JSONArray mWeather = new JSONArray();
    private int mNextId = 1;

    private ServerPeer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server and routes the JVM's plain-HTTP traffic to it. */
    public static ServerPeer start() throws IOException {
        ServerPeer peer = new ServerPeer();
        peer.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(peer.port()));
        return peer;
    }

    /** Stops answering; the proxy setting stays, so later requests find nobody (unreachable). */
    public void stop() {
        mServer.stop(0);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    // ---------------- test API ----------------

    /** Requests whose path starts with the prefix are answered with this HTTP code. */
    public synchronized void failPath(String pathPrefix, int code) {
        mFailures.put(pathPrefix, code);
    }

    public synchronized void clearFailures() {
        mFailures.clear();
    }

    /** The account, or null; its lists are what the server stored. */
    public synchronized Account account(String name) {
        return mAccounts.get(name);
    }

    /** Stored records of one kind ("heart-rates", "blood-pressures", ..., "real-rates"). */
    public synchronized List<JSONObject> records(String account, String kind) {
        Account a = mAccounts.get(account);
        if (a == null) return new ArrayList<>();
        return new ArrayList<>("real-rates".equals(kind) ? a.realRates : list(a, kind));
    }

    /** Adds a record as another phone of the account would have uploaded it. */
    public synchronized void addRecord(String account, String kind, JSONObject record) throws JSONException {
        Account a = accountFor(account, "");
        if ("real-rates".equals(kind)) storeRealRate(a, record);
        else store(a, kind, record);
    }

    public synchronized void addPushMessage(String account, String title, String content, String path) throws JSONException {
        accountFor(account, "").pendingMessages.add(new JSONObject().put("title", title).put("content", content).put("path", path));
    }

    /** The features ([{"key", "options"}]) the server lists for a band's hardware version. */
    public synchronized void setDeviceFeatures(String product, JSONArray features) {
        mFeatures.put(product, features);
    }

    /** Holds a firmware file as the latest for a hardware version. */
    public synchronized void setFirmware(String hwVersion, String version, String limit, String desc, byte[] file) throws JSONException {
        String name = "firmware-" + hwVersion + "-" + version + ".zip";
        mFiles.put(name, file);
        mFirmware.put(hwVersion, new JSONObject().put("version", version).put("limit", limit).put("desc", desc)
                .put("date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()))
                .put("download-url", ROOT + "files/" + name));
    }

    /** Holds a band file that /device-files lists and /files/{name} serves. */
    public synchronized void putFile(String name, byte[] content) {
        mFiles.put(name, content);
    }

    /** The forecast by day ([{"type", "low", "high"}], today first) that /weather-forecast answers. */
    public synchronized void setWeatherForecast(JSONArray days) {
        mWeather = days;
    }

    public synchronized void setAgps(byte[] content) {
        mAgps = content;
    }

    public synchronized byte[] image(String name) {
        return mImages.get(name);
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Object[] reply;
            synchronized (this) {
                reply = route(ex, ex.getRequestMethod(), path, query, body);
            }
            byte[] bytes = reply[1] instanceof byte[] ? (byte[]) reply[1] : String.valueOf(reply[1]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply[1] instanceof byte[] ? "application/octet-stream"
                    : String.valueOf(reply[1]).startsWith("<") ? "text/html" : "application/json");
            ex.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            byte[] bytes = message(e.toString()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private Object[] route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) throws Exception {
        for (Map.Entry<String, Integer> f : mFailures.entrySet()) {
            if (path.startsWith(f.getKey())) return r(f.getValue(), message("injected failure"));
        }
        String text = new String(body, StandardCharsets.UTF_8);
        // hosts and paths that need no login
        if (path.equals("/GetOfflineData.ashx")) return mAgps == null ? r(404, message("no AGPS data")) : r(200, mAgps);
        if (path.startsWith("/apps/heyband/share/")) return r(200, "<html><body>" + path + "?" + q + "</body></html>");
        if (path.equals("/") && method.equals("POST")) return r(200, new JSONObject().put("time", System.currentTimeMillis()));
        if (path.equals("/login")) return login(ex, new JSONObject(text));
        if (path.equals("/weather-forecast")) return r(200, mWeather);
        if (path.equals("/device-features")) {
            JSONArray features = mFeatures.get(q.get("product"));
            return r(200, features == null ? new JSONArray() : features);
        }
        if (path.equals("/firmware/latest")) {
            JSONObject firmware = mFirmware.get(q.get("hardware-version"));
            return firmware == null ? r(404, message("no firmware for " + q.get("hardware-version"))) : r(200, firmware);
        }
        if (path.equals("/device-files")) {
            JSONArray files = new JSONArray();
            for (String name : q.getOrDefault("names", "").split(",")) {
                if (mFiles.containsKey(name)) files.put(new JSONObject().put("file-name", name).put("url", ROOT + "files/" + name));
            }
            return r(200, files);
        }
        if (path.startsWith("/files/") || path.startsWith("/images/")) {
            String name = path.substring(path.indexOf('/', 1) + 1);
            byte[] file = path.startsWith("/files/") ? mFiles.get(name) : mImages.get(name);
            return file == null ? r(404, message("no file " + name)) : r(200, file);
        }
        // the rest belongs to the signed-in account
        Account a = signedIn(ex);
        if (a == null) return r(401, message("not logged in"));
        if (path.equals("/devices")) {
            if (method.equals("GET")) return r(200, new JSONArray(a.devices));
            Map<String, String> form = parse(text);
            removeDevice(a, form.get("device-id"));
            JSONObject device = new JSONObject();
            for (Map.Entry<String, String> e : form.entrySet()) device.put(e.getKey(), e.getValue());
            a.devices.add(device);
            return r(200, device);
        }
        if (path.startsWith("/devices/")) {
            String id = path.substring("/devices/".length());
            if (method.equals("DELETE")) return removeDevice(a, id) != null ? r(200, message("deleted")) : r(404, message("no device " + id));
            JSONObject device = removeDevice(a, id);
            if (device == null) return r(404, message("no device " + id));
            for (Map.Entry<String, String> e : parse(text).entrySet()) device.put(e.getKey(), e.getValue());
            a.devices.add(device);
            return r(200, device);
        }
        if (path.equals("/push-tokens")) {
            String token = parse(text).get("token");
            if (!a.pushTokens.contains(token)) a.pushTokens.add(token);
            return r(200, message("ok"));
        }
        if (path.equals("/push-messages")) {
            JSONArray messages = new JSONArray(a.pendingMessages);
            a.pendingMessages.clear();
            return r(200, messages);
        }
        if (path.equals("/user")) {
            JSONObject update = new JSONObject(text);
            for (java.util.Iterator<String> it = update.keys(); it.hasNext(); ) {
                String key = it.next();
                a.profile.put(key, update.get(key));
            }
            return r(200, a.profile);
        }
        if (path.equals("/user/head-pic")) {
            String name = a.id + "-" + UUID.randomUUID() + ".jpg";
            mImages.put(name, multipartFile(ex.getRequestHeaders().getFirst("Content-Type"), body));
            a.profile.put("head-pic-url", ROOT + "images/" + name);
            return r(200, new JSONObject().put("head-pic-url", ROOT + "images/" + name));
        }
        if (path.equals("/real-rates")) {
            if (method.equals("POST")) return r(200, storeRealRate(a, new JSONObject(text)));
            long last = Long.parseLong(q.getOrDefault("last-time", "0"));
            return r(200, page(a.realRates, "update-time", last, Integer.parseInt(q.getOrDefault("size", "100"))));
        }
        String kind = path.substring(1);
        if (list(a, kind) != null) {
            if (method.equals("POST")) {
                JSONArray data = new JSONObject(text).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) store(a, kind, data.getJSONObject(i));
                return r(200, new JSONObject().put("count", data.length()));
            }
            long last = Long.parseLong(q.getOrDefault("last-id", "0"));
            return r(200, page(list(a, kind), "id", last, Integer.parseInt(q.getOrDefault("size", "100"))));
        }
        return r(404, message("no such path " + path));
    }

    private static Object[] r(int code, Object body) {
        return new Object[]{code, body};
    }

    private static String message(String text) {
        return "{\"message\":" + JSONObject.quote(text) + "}";
    }

    private Object[] login(HttpExchange ex, JSONObject body) throws JSONException {
        String name = body.optString("account");
        String password = body.optString("password");
        Account a = mAccounts.get(name);
        if (name.isEmpty() || a != null && !a.password.equals(password)) return r(401, message("wrong account or password"));
        a = accountFor(name, password);
        String session = UUID.randomUUID().toString();
        mSessions.put(session, name);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        return r(200, new JSONObject(a.profile.toString()).put("user-id", a.id).put("account", name));
    }

    private Account accountFor(String name, String password) {
        Account a = mAccounts.get(name);
        if (a == null) {
            a = new Account(mAccounts.size() + 1, password);
            mAccounts.put(name, a);
        }
        return a;
    }

    private Account signedIn(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session") && mSessions.containsKey(kv[1])) {
                    return mAccounts.get(mSessions.get(kv[1]));
                }
            }
        }
        return null;
    }

    private static List<JSONObject> list(Account a, String kind) {
        for (String[] k : KINDS) {
            if (k[0].equals(kind)) {
                if (!a.records.containsKey(kind)) a.records.put(kind, new ArrayList<JSONObject>());
                return a.records.get(kind);
            }
        }
        return null;
    }

    /** A record of the same device and time (or date) replaces the stored one and keeps its id. */
    private void store(Account a, String kind, JSONObject record) throws JSONException {
        String key = KINDS[0][1];
        for (String[] k : KINDS) if (k[0].equals(kind)) key = k[1];
        List<JSONObject> records = list(a, kind);
        for (int i = 0; i < records.size(); i++) {
            JSONObject old = records.get(i);
            if (old.optString("device-id").equals(record.optString("device-id")) && old.optString(key).equals(record.optString(key))) {
                records.set(i, record.put("id", old.getLong("id")));
                return;
            }
        }
        records.add(record.put("id", mNextId++));
    }

    /** Real rates page by update time, which the server sets and keeps rising. */
    private JSONObject storeRealRate(Account a, JSONObject record) throws JSONException {
        a.lastUpdateTime = Math.max(System.currentTimeMillis(), a.lastUpdateTime + 1);
        record.put("update-time", a.lastUpdateTime);
        for (int i = 0; i < a.realRates.size(); i++) {
            JSONObject old = a.realRates.get(i);
            if (old.optString("device-id").equals(record.optString("device-id")) && old.optLong("start-time") == record.optLong("start-time")) {
                a.realRates.remove(i);
                break;
            }
        }
        a.realRates.add(record);
        return record;
    }

    /** Records whose cursor field is above last, in cursor order, at most size. */
    private static JSONArray page(List<JSONObject> records, String cursor, long last, int size) {
        List<JSONObject> sorted = new ArrayList<>(records);
        sorted.sort((x, y) -> Long.compare(x.optLong(cursor), y.optLong(cursor)));
        JSONArray page = new JSONArray();
        for (JSONObject record : sorted) {
            if (record.optLong(cursor) > last && page.length() < size) page.put(record);
        }
        return page;
    }

    private static JSONObject removeDevice(Account a, String id) {
        for (int i = 0; i < a.devices.size(); i++) {
            if (a.devices.get(i).optString("device-id").equals(id)) return a.devices.remove(i);
        }
        return null;
    }

    /** The first part's content of a multipart/form-data body. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int start = latin.indexOf("\r\n\r\n", latin.indexOf(boundary)) + 4;
        int end = latin.indexOf("\r\n" + boundary, start);
        return java.util.Arrays.copyOfRange(body, start, end);
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
