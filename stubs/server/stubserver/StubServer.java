/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement on the
 * JDK's com.sun.net.httpserver, on loopback only, state in memory (Store), seeded from seed.json
 * beside this file. It serves, under the base address the app's BaseClient reads (system property
 * post.server):
 *   api/v1/<path>, api/v2/<path>  form POSTs → one flat JSON object {code, message, payload ...};
 *                                  a call with a uid is checked: sign = MD5(uid + timestamp + open_key)
 *   upload                        multipart uploads of the com.qiniu replacement (token checked)
 *   files/<key>                   the uploaded (and seeded) files, whole or by Range
 *   pay/notify                    the payment service's notice of a paid charge (TradeApi)
 *   im/...                        the relay of the io.rong replacement (ImRelay)
 *   web/<name>.html               the web pages the seed links to
 * and, as an HTTP proxy (http.proxyHost/http.proxyPort point at it), the courier's parcel query.
 * Each area's endpoints live in their own file (CoreApi, AccountApi, ProductApi, SocialApi,
 * PublishApi, TeamApi, TradeApi ...), registered in the constructor below. Every request and every
 * SMS code is logged to stdout and to target/stub-server.log.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    /** An endpoint: reads the call, returns the reply (Call.ok() plus payload), or throws Call.fail. */
    public interface Handler {
        Map<String, Object> handle(Call c) throws Exception;
    }

    public static final String V1 = "v1", V2 = "v2", BOTH = "v1,v2";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String LOG_FILE = "target/stub-server.log";

    private final HttpServer http;
    private final String base;
    final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final String accessKey = "stub-access-key";
    private final String secretKey = Store.token();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(readSeed(), base);
        CoreApi.register(this);
        AccountApi.register(this);
        ProductApi.register(this);
        SocialApi.register(this);
        PublishApi.register(this);
        TeamApi.register(this);
        TradeApi.register(this);
        ImRelay.register(this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.start();
        log("stub server listening at " + base);
    }

    /** Starts a server on loopback, {@code port} 0 = any free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /**
     * For the runs: if post.server is not set, starts a server on a free port and points post.server
     * and the HTTP proxy settings at it; if it is set (another sandbox's copy of this class
     * started one), leaves everything as it is.
     */
    public static synchronized void ensureStarted() {
        if (System.getProperty("post.server") != null) return;
        try {
            StubServer s = start(0);
            System.setProperty("post.server", s.baseUrl());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** java stubserver.StubServer [port]: runs the server alone, for a look with curl. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public String baseUrl() {
        return base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers an endpoint under one or both api bases ({@link #V1}, {@link #V2}, {@link #BOTH}). */
    public void on(String bases, String path, Handler h) {
        for (String b : bases.split(",")) routes.put("api/" + b + "/" + path, h);
    }

    /** Registers an endpoint directly under the base address (the IM relay). */
    void onRoot(String path, Handler h) {
        routes.put(path, h);
    }

    // ---- the request loop ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host != null && !host.equals("127.0.0.1") && !host.equals("localhost")) {
                proxy(ex, uri);
                return;
            }
            String path = URLDecoder.decode(uri.getRawPath(), "UTF-8").replaceFirst("^/+", "");
            if (path.equals("upload")) {
                upload(ex);
            } else if (path.startsWith("files/")) {
                file(ex, path.substring("files/".length()));
            } else if (path.startsWith("web/") && path.endsWith(".html")) {
                page(ex, path.substring(4, path.length() - 5));
            } else {
                api(ex, path);
            }
        } catch (Exception e) {
            log("ERROR " + ex.getRequestURI() + " " + e);
            e.printStackTrace();
            send(ex, 500, "application/json", json(reply(500, String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        Handler h = routes.get(path);
        Map<String, String> params = params(ex);
        if (h == null) {
            log(ex.getRequestMethod() + " /" + path + " " + params + " -> 404 no such endpoint");
            send(ex, 404, "application/json", json(reply(404, "no such endpoint: " + path)));
            return;
        }
        Map<String, Object> out;
        synchronized (store) {
            try {
                Store.User viewer = path.startsWith("api/") ? signer(path, params) : null;
                Call call = new Call(store, base, params, viewer);
                TradeApi.settle(call);
                out = h.handle(call);
            } catch (Call.Failure f) {
                out = reply(f.code, f.getMessage());
            }
        }
        log(ex.getRequestMethod() + " /" + path + " " + params + " -> " + out.get("code"));
        send(ex, 200, "application/json; charset=utf-8", json(out));
    }

    /**
     * The user a call with a uid is made for, once its sign checks out. A call without uid is
     * anonymous (null). A sign made with a token that a login elsewhere replaced answers -4, any
     * other mismatch (logged out, unknown user, wrong key) -2. A logout signed with a replaced
     * token is accepted (code 0) and ends only that token, so the replaced device can log out.
     */
    private Store.User signer(String path, Map<String, String> params) {
        String uid = params.get("uid");
        if (uid == null || uid.isEmpty()) return null;
        Store.User u = store.user(uid);
        String ts = params.get("timestamp") == null ? "" : params.get("timestamp");
        String sign = params.get("sign") == null ? "" : params.get("sign");
        if (u != null && !u.apiToken.isEmpty() && md5(uid + ts + u.apiToken).equalsIgnoreCase(sign)) return u;
        if (u != null) {
            for (String old : u.supersededTokens) {
                if (md5(uid + ts + old).equalsIgnoreCase(sign)) {
                    if (path.endsWith("/user/logout")) {
                        u.supersededTokens.remove(old);
                        throw Call.fail(0, "success");
                    }
                    throw Call.fail(-4, "您的账号已在其他设备登录，请重新登录");
                }
            }
        }
        throw Call.fail(-2, "登录已失效，请重新登录");
    }

    static Map<String, Object> reply(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message == null ? "" : message);
        return m;
    }

    // ---- uploads and files ----

    /** An upload token in the Qiniu form access_key:sign:base64url(putPolicy JSON). */
    String uploadToken(String bucket) {
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("scope", bucket);
        policy.put("deadline", Store.now() + 3600);
        String encoded = base64Url(json(policy));
        return accessKey + ":" + base64Url(hmac(encoded)) + ":" + encoded;
    }

    /** The bucket a token grants, or null when the token is forged, malformed or expired. */
    private String tokenScope(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(accessKey)) return null;
        if (!parts[1].equals(base64Url(hmac(parts[2])))) return null;
        Map<String, Object> policy = Store.map(Store.plain(com.google.gson.JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8))));
        if (Long.parseLong(Store.str(policy.get("deadline"))) < Store.now()) return null;
        // The whole scope string is returned as the bucket, and the upload's key is never checked
        // against it. Qiniu, by contrast, reads a scope of the form "bucket:key" as a grant for
        // that one key only.
        return Store.str(policy.get("scope"));
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, Object[]> parts = multipart(ex);
        String token = parts.containsKey("token") ? text(parts.get("token")) : null;
        String scope = tokenScope(token);
        if (scope == null) {
            log("POST /upload -> 401 bad token");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("error", "bad token");
            send(ex, 401, "application/json", json(m));
            return;
        }
        Object[] file = parts.get("file");
        if (file == null) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("error", "file is empty");
            send(ex, 400, "application/json", json(m));
            return;
        }
        byte[] bytes = (byte[]) file[1];
        String hash = etag(bytes);
        String key = parts.containsKey("key") ? text(parts.get("key")) : "";
        if (key.isEmpty()) key = hash;
        String type = (String) file[0];
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) type = sniff(bytes);
        synchronized (store) {
            // An existing key is overwritten without complaint. Qiniu refuses to overwrite a key
            // whose stored content differs (error 614) when the token's scope names only the
            // bucket.
            store.files.put(key, new Object[]{type, bytes});
        }
        log("POST /upload " + scope + " " + key + " (" + bytes.length + " bytes, " + type + ") -> 200");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", key);
        m.put("hash", hash);
        send(ex, 200, "application/json", json(m));
    }

    private void file(HttpExchange ex, String key) throws IOException {
        Object[] f;
        synchronized (store) {
            f = store.files.get(key);
        }
        if (f == null) {
            log(ex.getRequestMethod() + " /files/" + key + " -> 404");
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = (byte[]) f[1];
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // One range "a-b", "a-" or "-n" (the last n bytes), as the multi-thread downloader asks.
            String[] ab = range.substring(6).split(",")[0].trim().split("-", 2);
            long len = body.length, start, end;
            try {
                start = ab[0].isEmpty() ? len - Long.parseLong(ab[1]) : Long.parseLong(ab[0]);
                end = ab[0].isEmpty() || ab[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(ab[1]));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                start = len;
                end = -1;
            }
            if (start < 0 || start > end) {
                log(ex.getRequestMethod() + " /files/" + key + " " + range + " -> 416");
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            send(ex, 206, (String) f[0], java.util.Arrays.copyOfRange(body, (int) start, (int) end + 1));
            return;
        }
        send(ex, 200, (String) f[0], body);
    }

    private void page(HttpExchange ex, String name) throws IOException {
        Map<String, Object> p = Store.map(Store.map(store.seed.get("pages")).get(name));
        log("GET /web/" + name + ".html -> " + (p.isEmpty() ? 404 : 200));
        if (p.isEmpty()) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.get("title")
                + "</title></head><body><h1>" + p.get("title") + "</h1>" + p.get("body") + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- the courier's parcel query, answered as a proxy ----

    private void proxy(HttpExchange ex, URI uri) throws IOException {
        Map<String, String> q = params(ex);
        if (!"www.kuaidi100.com".equals(uri.getHost()) || !"/query".equals(uri.getPath())) {
            log("PROXY " + uri + " -> 502");
            send(ex, 502, "text/plain", "no route to host".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String company = q.get("type") == null ? "" : q.get("type");
        String number = q.get("postid") == null ? "" : q.get("postid");
        Map<String, Object> m = new LinkedHashMap<>();
        Store.Parcel parcel;
        List<Map<String, Object>> data = new ArrayList<>();
        synchronized (store) {
            parcel = store.parcels.get(company + ":" + number);
            if (parcel != null) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (Object[] e : parcel.events) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("time", f.format(new Date((Long) e[0] * 1000)));
                    row.put("ftime", row.get("time"));
                    row.put("context", e[1]);
                    data.add(0, row);
                }
            }
        }
        if (parcel == null) {
            m.put("message", "快递公司参数异常：单号不存在或者已经过期");
            m.put("status", "201");
        } else {
            m.put("message", "ok");
            m.put("status", "200");
        }
        m.put("nu", number);
        m.put("com", company);
        m.put("state", "0");
        m.put("data", data);
        log("PROXY " + uri + " -> " + m.get("status"));
        send(ex, 200, "application/json; charset=utf-8", json(m));
    }

    // ---- helpers ----

    /** Query and form-body params, UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), out);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            decodeForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), out);
        }
        return out;
    }

    private static void decodeForm(String form, Map<String, String> out) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            out.put(k, v);
        }
    }

    /** multipart/form-data parts by name: {content type, bytes}. */
    private static Map<String, Object[]> multipart(HttpExchange ex) throws IOException {
        Map<String, Object[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = null, partType = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int n = line.indexOf("name=\"");
                    if (n >= 0) name = line.substring(n + 6, line.indexOf('"', n + 6));
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            if (name != null) parts.put(name, new Object[]{partType, data});
            pos = next;
        }
        return parts;
    }

    private static String text(Object[] part) {
        return new String((byte[]) part[1], StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String sniff(byte[] b) {
        if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 12 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') return "video/mp4";
        return "application/octet-stream";
    }

    /** The Qiniu-style hash of a small file: base64url(0x16 + SHA-1). */
    private static String etag(byte[] bytes) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(bytes);
            byte[] tagged = new byte[sha.length + 1];
            // This stub always prefixes 0x16 and hashes the whole file at once, whatever its size.
            // Qiniu does this only for files up to 4 MB. For larger files it hashes each 4 MB
            // block, then hashes those hashes with the prefix 0x96, so the "hash" of a large
            // upload differs from the real service's.
            tagged[0] = 0x16;
            System.arraycopy(sha, 0, tagged, 1, sha.length);
            return base64Url(tagged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String s) {
        return base64Url(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String base64Url(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String readSeed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("stubserver/seed.json is not on the class path");
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** A line of the server log: stdout and target/stub-server.log. */
    static void log(String line) {
        emit(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [stub-server] " + line);
    }

    /** Logs an SMS as the gateway would deliver it: "SMS <phone> <code>". */
    static void sms(String phone, String code) {
        emit("SMS " + phone + " " + code);
    }

    private static synchronized void emit(String line) {
        System.out.println(line);
        File f = new File(LOG_FILE);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (PrintStream p = new PrintStream(new FileOutputStream(f, true), true, "UTF-8")) {
            p.println(line);
        } catch (IOException ignored) {
        }
    }
}
