package com.dorronex.stub.server;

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
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend server, which can't be had here. A small working replacement on the
 * JDK's HTTP server, bound to 127.0.0.1 on a free port, keeping all state in memory (see Store, Api,
 * Orders). It answers every endpoint the app calls under baseUrl + "/v1" with HTTP 200 and a JSON
 * envelope {code, msg, data}, takes the avatar upload at /common/fileUpload, and serves the web pages
 * and images the app opens (data files from stubs/server-data on the test class path).
 * <p>
 * It reads the app's Authorization header ("system|" or "custom|user|&lt;accessId&gt;|" followed by the
 * AES text of the whole token) and knows the user from it; a user endpoint answers code 403 when the
 * header doesn't carry a logged-in user's token. SMS codes it makes are logged and kept for a run to
 * read with {@link #smsCode}. The billing services are not here and answer unpaid, so no billing notice
 * arrives: a recharge stays unpaid.
 */
public final class BackendServer {
    static final SecretKeySpec KEY = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES");

    private final HttpServer http;
    private final Store store = new Store();
    private final Api api;
    private final String baseUrl;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        api = new Api(store, baseUrl);
        http.createContext("/", this::handle);
    }

    /** Starts a fresh server (seed state) on a free loopback port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        log("listening on " + server.baseUrl);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:&lt;port&gt;", without trailing slash or /v1: the value for the app's base URL. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The last SMS code sent to this phone number, or null. */
    public synchronized String smsCode(String phone) {
        String[] sent = store.smsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** The id (accessId) of the user with this phone number, or 0. */
    public synchronized int userId(String phone) {
        Store.User user = store.userByPhone(phone);
        return user == null ? 0 : user.id;
    }

    /** Starts a session for this user as a login would (for a run that begins with a saved login); returns its token. */
    public synchronized String loginToken(String phone) {
        return (String) api.token(store.userByPhone(phone)).get("token");
    }

    /** Makes a WeChat auth code that the WeChat service would exchange for this openId (once). */
    public synchronized void wechatCode(String authCode, String openId) {
        store.wechatCodes.put(authCode, openId);
    }

    /** Moves the server's clock on (booking hold, fees, leave window all follow it). */
    public synchronized void advanceTime(long millis) {
        store.clockOffset += millis;
    }

    /** The user status code the app would read from /user/{id}/status, or null for an unknown phone. */
    public synchronized String status(String phone) {
        Store.User user = store.userByPhone(phone);
        return user == null ? null : api.orders.status(user);
    }

    public synchronized double balance(String phone) {
        return store.userByPhone(phone).balance;
    }

    /** This user's recharges, oldest first, each as "isDirect bankType amount paid|unpaid". */
    public synchronized java.util.List<String> recharges(String phone) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Store.Recharge r : store.recharges.values()) {
            if (r.user == store.userByPhone(phone)) out.add(r.isDirect + " " + r.bankType + " " + r.amount + (r.paid ? " paid" : " unpaid"));
        }
        return out;
    }

    /** The text a park's gate QR code holds: B64(AES(JSON {"nid","sid"})), as QRScanActivity decodes it. */
    public synchronized String gateQr(long parkId, boolean enter) {
        Store.Park park = store.parks.get(parkId);
        Map<String, Object> code = Store.obj("nid", String.valueOf(parkId), "sid", enter ? park.gateIn : park.gateOut);
        return encrypt(Store.GSON.toJson(code));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/v1/") || path.equals("/common/fileUpload")) {
                Object[] reply;
                synchronized (this) {
                    reply = api.call(ex.getRequestMethod(), path.startsWith("/v1/") ? path.substring(3) : path, query,
                            body, ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Authorization"));
                }
                log(ex.getRequestMethod() + " " + path + " -> " + reply[0] + (reply[0].equals(200) ? "" : " " + reply[1]));
                Map<String, Object> envelope = Store.obj("code", reply[0], "msg", reply[1]);
                envelope.put("data", reply[2] != null ? reply[2] : new JsonObject());
                send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path, query);
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Web pages and images from the class path under /web; uploads from memory. HTML pages get {{name}} filled from the query. */
    private void serveFile(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = store.uploads.get(path);
        }
        if (bytes == null && !path.contains("..")) {
            InputStream in = BackendServer.class.getResourceAsStream("/web" + path);
            if (in != null) bytes = readAll(in);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.endsWith(".html")) {
            String html = new String(bytes, StandardCharsets.UTF_8);
            for (String key : new String[]{"phone", "code"}) {
                String value = query.containsKey(key) ? query.get(key) : "";
                html = html.replace("{{" + key + "}}", value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
            }
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            boolean png = bytes.length > 1 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
            send(ex, 200, png ? "image/png" : "image/jpeg", bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static JsonObject parseJson(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    /** AES/ECB/PKCS5Padding (the same bytes as the app's PKCS7Padding), standard Base64. */
    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts the app's AES text (Base64.DEFAULT, line breaks or not); null when it isn't one. */
    static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
