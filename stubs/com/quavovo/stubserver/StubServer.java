// Stand-in for the app's own servers (API, IM/version/H5 list, media tokens, log, record, config,
// time) and for Qiniu's upload hosts: one small HTTP/HTTPS server on this machine.
//
// Start:   mvn -q compile exec:java -Dexec.mainClass=com.quavovo.stubserver.StubServer [-Dstubserver.dir=DIR]
//          (as root: it listens on 127.0.0.1 ports 80 and 443, the ports the app's URLs name), or
//          in-process: StubServer.start(dir) ... StubServer.stop().
// The app reaches it through the JVM settings (surefire argLine / the start command):
//          -Djdk.net.hosts.file=stubs/com/quavovo/stubserver/hosts   (every host the code names -> 127.0.0.1)
//          -Djavax.net.ssl.trustStore=stubs/com/quavovo/stubserver/stubserver.p12
//          -Djavax.net.ssl.trustStorePassword=stubserver              (trust its self-signed certificate)
//          -Drobolectric.conscryptMode=OFF  (under Robolectric: with Conscrypt first among the providers
//                                            the JDK's TLS fails to start, in the server and in OkHttp)
// The certificate (stubserver.p12, password "stubserver", alias "stubserver") was made once with
//          keytool -genkeypair -alias stubserver -keyalg RSA -validity 36500 -dname CN=StubServer
//                  -ext SAN=dns:<every host in the hosts file>,ip:127.0.0.1 -storetype PKCS12 ...
// What it holds, in DIR (default target/stubserver):
//   config.json / api_list.json  the remote config it returns (app.conf.user / app.conf.key sign the
//                                app's calls: tk = MD5(user + time + key)); made on first start;
//                                app_h5_ext lists the H5 app ids the app may install
//   keys.json                    other signing users and their keys (the chat/log upload user), IM app id
//   accounts.json                accounts [{mobile, password, uid, ...}]; login issues salt and tokens
//   h5/apps.json + h5/*.zip      the H5 packages and their version list (entries name their zip in "file")
//   version.json                 the newest app version offered by the version check
//   phrases.json, coursewares/<lesson id>/*   quick phrases and lesson slides
//   bucket/<key>                 files uploaded with an upload token (Qiniu form upload, or resumable
//                                upload whose parts wait in uploads/<uploadId>/ until complete); served back by GET
//   (in memory) access tokens, upload tokens, IM user signatures and IM messages waiting for their
//                                receiver: /im/login {account, sig}, /im/send {sig, to, type, body}, /im/poll {sig}
//   logs/*.jsonl                 analytics pushes, uploads, upload parts, log-file/lesson/record reports, config fetches,
//                                push click reports (GET /interface/push/report, the notify URL of a push)
package com.quavovo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server. Every reply is made from what it holds in its folder and what it was sent.
 */
public final class StubServer {
    public static final String KEYSTORE = "stubs/com/quavovo/stubserver/stubserver.p12";
    public static final String KEYSTORE_PASSWORD = "stubserver";
    /** Signing user of the chat-image and log-file upload tokens (SimpleApiClient signs it itself). */
    public static final String UPLOAD_USER = "android_users_im_upload_image";
    /** How long an upload token is accepted, in ms. */
    static final long UPTOKEN_LIFE = 3600 * 1000L;

    private static StubServer running;

    final File dir;
    final File bucket;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    /** access token -> mobile */
    final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** upload token -> {bucket, expires} */
    final Map<String, Object[]> upTokens = new ConcurrentHashMap<>();
    /** IM user signature -> account */
    final Map<String, String> imSigs = new ConcurrentHashMap<>();
    /** IM messages waiting for their receiver, by account */
    final Map<String, java.util.Queue<JSONObject>> imInbox = new ConcurrentHashMap<>();
    final java.util.concurrent.atomic.AtomicLong imSeq = new java.util.concurrent.atomic.AtomicLong();

    private StubServer(File dir) {
        this.dir = dir;
        this.bucket = new File(dir, "bucket");
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : System.getProperty("stubserver.dir", "target/stubserver")));
        System.out.println("StubServer: serving " + running.dir.getAbsolutePath() + " on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    /** Starts the server on 127.0.0.1:80 (HTTP) and :443 (HTTPS), holding its data in dir. */
    public static synchronized StubServer start(File dir) throws Exception {
        if (running != null) {
            throw new IllegalStateException("StubServer already running");
        }
        StubServer server = new StubServer(dir);
        server.open();
        running = server;
        return server;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public static synchronized StubServer get() {
        return running;
    }

    private void open() throws Exception {
        dir.mkdirs();
        bucket.mkdirs();
        if (!new File(dir, "config.json").exists()) {
            JSONObject config = new JSONObject(true);
            config.put("app.conf.user", "quavovo-android");
            config.put("app.conf.key", hex(bytes(16)));
            writeJson("config.json", config);
        }
        if (!new File(dir, "api_list.json").exists()) {
            writeJson("api_list.json", new JSONObject(true));
        }
        if (!new File(dir, "keys.json").exists()) {
            JSONObject keys = new JSONObject(true);
            keys.put(UPLOAD_USER, "YOUR_TOKEN_SECRET");
            keys.put("tim.sdkappid", "1400190002");
            writeJson("keys.json", keys);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        InetAddress local = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
        // Another server (a test run beside this one) may hold the ports for a while: wait for them.
        long end = System.currentTimeMillis() + Long.getLong("stubserver.bindWait", 180000L);
        while (true) {
            try {
                http = HttpServer.create(new InetSocketAddress(local, 80), 50);
                https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
                break;
            } catch (java.net.BindException e) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    private void close() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubserver.keystore", KEYSTORE);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        // The JDK's own provider, whatever provider the host put first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- held data

    synchronized JSONObject readJson(String name) {
        File f = new File(dir, name);
        if (!f.exists()) {
            return null;
        }
        try {
            return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    synchronized JSONArray readJsonArray(String name) {
        File f = new File(dir, name);
        if (!f.exists()) {
            return new JSONArray();
        }
        try {
            return JSON.parseArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new JSONArray();
        }
    }

    synchronized void writeJson(String name, Object json) {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), JSON.toJSONString(json, true).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void appendLog(String name, JSONObject entry) {
        File f = new File(dir, "logs/" + name);
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), (entry.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lines of logs/name, each a JSON object, oldest first. */
    public synchronized JSONArray logs(String name) {
        JSONArray list = new JSONArray();
        File f = new File(dir, "logs/" + name);
        if (f.exists()) {
            try {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.isEmpty()) {
                        list.add(JSON.parseObject(line));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** Sets one value of the config it returns. */
    public synchronized void setConfig(String key, String value) {
        JSONObject config = readJson("config.json");
        config.put(key, value);
        writeJson("config.json", config);
    }

    public synchronized String getConfig(String key) {
        return readJson("config.json").getString(key);
    }

    /** Adds (or replaces) an account that logs in with the password or its salt; returns the stored record. */
    public synchronized JSONObject addAccount(String mobile, String password) {
        JSONArray accounts = readJsonArray("accounts.json");
        accounts.removeIf(a -> mobile.equals(((JSONObject) a).getString("mobile")));
        JSONObject a = new JSONObject(true);
        a.put("mobile", mobile);
        a.put("password", password);
        a.put("uid", String.valueOf(10000 + accounts.size() + 1));
        a.put("student_id", a.getString("uid"));
        a.put("nickname", "student" + mobile.substring(Math.max(0, mobile.length() - 4)));
        a.put("status", "1");
        a.put("uniacid", "1");
        a.put("salt", newToken());
        accounts.add(a);
        writeJson("accounts.json", accounts);
        return a;
    }

    /** The stored account of the mobile, or null. */
    public synchronized JSONObject account(String mobile) {
        for (Object o : readJsonArray("accounts.json")) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    synchronized void saveAccount(JSONObject account) {
        JSONArray accounts = readJsonArray("accounts.json");
        for (int i = 0; i < accounts.size(); i++) {
            if (account.getString("mobile").equals(accounts.getJSONObject(i).getString("mobile"))) {
                accounts.set(i, account);
            }
        }
        writeJson("accounts.json", accounts);
    }

    /** The mobile an access token was issued to, or null when it is unknown or was logged out. */
    public String accessOwner(String access) {
        return access == null ? null : accessTokens.get(access);
    }

    /**
     * Publishes an H5 package: copies the zip into h5/ and lists it (replacing the same h5_appid)
     * with the given fields (h5_appid, version, h5_app_type, footerBar, ...).
     */
    public synchronized void publishH5(JSONObject app, File zip) throws IOException {
        String file = app.getString("h5_appid") + "V" + app.getString("version") + ".zip";
        File target = new File(dir, "h5/" + file);
        target.getParentFile().mkdirs();
        Files.copy(zip.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        JSONArray apps = readJsonArray("h5/apps.json");
        apps.removeIf(a -> app.getString("h5_appid").equals(((JSONObject) a).getString("h5_appid")));
        JSONObject entry = new JSONObject(true);
        entry.putAll(app);
        entry.put("file", file);
        apps.add(entry);
        writeJson("h5/apps.json", apps);
    }

    /** Takes an H5 package off the list (its zip stays). */
    public synchronized void unpublishH5(String appid) {
        JSONArray apps = readJsonArray("h5/apps.json");
        apps.removeIf(a -> appid.equals(((JSONObject) a).getString("h5_appid")));
        writeJson("h5/apps.json", apps);
    }

    /** The uploaded file kept under the key (it may not exist). */
    public File bucketFile(String key) {
        return new File(bucket, key);
    }

    /** Key of a signing user: app.conf.user of the config it returns, or keys.json. */
    synchronized String signingKey(String user) {
        JSONObject config = readJson("config.json");
        if (user != null && user.equals(config.getString("app.conf.user"))) {
            return config.getString("app.conf.key");
        }
        JSONObject keys = readJson("keys.json");
        return keys == null || user == null ? null : keys.getString(user);
    }

    /** tk == MD5(user + time + key of user). */
    boolean signed(String user, String time, String tk) {
        String key = signingKey(user);
        return key != null && tk != null && tk.equalsIgnoreCase(md5(user + time + key));
    }

    String newToken() {
        return hex(bytes(16));
    }

    /**
     * Unlike Qiniu, whose upload token is an access key, an HMAC-SHA1 signature and a
     * base64-encoded put policy joined by colons and checked through that signature, this stub
     * issues the bucket name and a random hex string. Such a token is accepted only while it sits
     * in the in-memory upTokens map with its bucket and expiry, so every token is lost when the
     * server stops. It carries no other upload policy.
     */
    String newUpToken(String bucketName) {
        String token = bucketName + ":" + newToken();
        upTokens.put(token, new Object[]{bucketName, System.currentTimeMillis() + UPTOKEN_LIFE});
        return token;
    }

    /** The bucket an upload token was issued for, or null when unknown or expired. */
    String upTokenBucket(String token) {
        Object[] t = token == null ? null : upTokens.get(token);
        return t == null || (Long) t[1] < System.currentTimeMillis() ? null : (String) t[0];
    }

    String newImSig(String account) {
        String sig = newToken();
        imSigs.put(sig, account);
        return sig;
    }

    /** The IM account a user signature was issued to, or null. */
    public String imSigOwner(String sig) {
        return sig == null ? null : imSigs.get(sig);
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            Routes.route(this, req);
            if (!req.answered) {
                req.status(404, Routes.error(404, "no such call: " + req.method + " " + req.path));
            }
        } catch (Exception e) {
            try {
                byte[] body = Routes.error(500, String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, body.length);
                ex.getResponseBody().write(body);
            } catch (IOException ignore) {
            }
        } finally {
            ex.close();
        }
    }

    /** One request: method, host, path, query, form fields or multipart parts, body. */
    static final class Request {
        final HttpExchange ex;
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final byte[] body;
        boolean answered;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        void json(JSONObject reply) throws IOException {
            status(200, reply);
        }

        void status(int code, JSONObject reply) throws IOException {
            send(code, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        }

        void send(int code, String type, byte[] data) throws IOException {
            answered = true;
            ex.getResponseHeaders().set("Content-Type", type);
            // One exchange a connection: the JDK server's kept-alive TLS connections can end early.
            ex.getResponseHeaders().set("Connection", "close");
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                ex.sendResponseHeaders(code, -1);
                return;
            }
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            OutputStream out = ex.getResponseBody();
            out.write(data);
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** Parts with a filename go to files, the others to params. */
        private void parseMultipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, headEnd);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null) {
                        files.put(name, content);
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
