// Stand-in for the app's own servers: the calls of StubServer, each answered from what the server
// holds and what it was sent (see StubServer for the folder it keeps).
package com.quavovo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

final class Routes {
    private Routes() {
    }

    static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("errcode", code);
        o.put("code", code);
        o.put("errmsg", msg);
        o.put("error", msg);
        return o;
    }

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("errcode", 0);
        o.put("errmsg", "ok");
        o.put("data", data);
        return o;
    }

    static void route(StubServer s, StubServer.Request r) throws IOException {
        String p = r.path;
        if ("POST".equals(r.method) && p.startsWith("/im/")) {
            ImRoutes.route(s, r);
            return;
        }
        if (("POST".equals(r.method) || "PUT".equals(r.method)) && (p.equals("/uploads") || p.startsWith("/uploads/"))) {
            resumable(s, r);
            return;
        }
        if ("POST".equals(r.method)) {
            switch (p) {
                case "/app/interface/login/login_v2": login(s, r); return;
                case "/app/interface/login/logout": logout(s, r); return;
                case "/interface/clientVersion/h5AppShow": h5AppList(s, r); return;
                case "/api/Coursewares/studentCoursewaresList": coursewares(s, r); return;
                case "/Tencent-Api-getToken": timToken(s, r); return;
                case "/QiniuServer-Api-getPictureUptoken": uploadUserToken(s, r, "im-image"); return;
                case "/QiniuServer-Api-getApplicationLogUptoken": uploadUserToken(s, r, "app-log"); return;
                case "/Common-Upload-getUptoken": bucketToken(s, r); return;
                case "/interface/log/putStudentVideo": studentVideo(s, r); return;
                case "/interface/log/putlog_v2": report(s, r, "putlog.jsonl"); return;
                case "/interface/log/putLessonEvent_v2": report(s, r, "lessonevent.jsonl"); return;
                case "/interface/log/putUserAction_v2": report(s, r, "useraction.jsonl"); return;
                case "/im/login": imLogin(s, r); return;
                case "/im/send": imSend(s, r); return;
                case "/im/poll": imPoll(s, r); return;
                case "/": upload(s, r); return;
                default: return;
            }
        }
        if ("PUT".equals(r.method) && "/push".equals(p)) {
            push(s, r);
            return;
        }
        if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
            if ("/getTime".equals(p)) {
                r.send(200, "text/plain", String.valueOf(System.currentTimeMillis() / 1000).getBytes(StandardCharsets.UTF_8));
            } else if (p.startsWith("/configfiles/json/")) {
                config(s, r);
            } else if ("/interface/push/report".equals(p)) {
                pushReport(s, r);
            } else if ("/interface/clientVersion/show".equals(p)) {
                version(s, r);
            } else if ("/interface/maintenance/quickPhrases/student-index".equals(p)) {
                phrases(s, r);
            } else if (p.startsWith("/h5/") || p.startsWith("/coursewares/")) {
                file(r, new File(s.dir, p.substring(1)));
            } else {
                file(r, s.bucketFile(p.substring(1)));
            }
        }
    }

    private static String base(StubServer.Request r) {
        return (r.ex instanceof HttpsExchange ? "https://" : "http://") + r.host;
    }

    private static void file(StubServer.Request r, File f) throws IOException {
        if (r.path.contains("..") || !f.isFile()) {
            r.status(404, error(404, "no such file"));
            return;
        }
        r.send(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static boolean signed(StubServer s, StubServer.Request r, String tkField) {
        return s.signed(r.param("user"), r.param("time"), r.param(tkField));
    }

    // ------------------------------------------------------------ account

    private static void login(StubServer s, StubServer.Request r) throws IOException {
        String mobile = r.param("mobile");
        String code = r.param("code");
        JSONObject a = mobile == null ? null : s.account(mobile);
        if (a == null || code == null || !(code.equals(a.getString("password")) || code.equals(a.getString("salt")))) {
            r.json(error(40001, "wrong mobile or code"));
            return;
        }
        if (a.getString("salt") == null) {
            a.put("salt", s.newToken());
        }
        String access = s.newToken();
        a.put("access", access);
        a.put("refresh", s.newToken());
        a.put("client", r.param("client"));
        a.put("sn", r.param("sn"));
        s.saveAccount(a);
        s.accessTokens.put(access, mobile);
        JSONObject data = new JSONObject(true);
        data.putAll(a);
        data.remove("password");
        r.json(ok(data));
    }

    private static void logout(StubServer s, StubServer.Request r) throws IOException {
        String auth = r.header("Authorization");
        String access = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String mobile = access == null ? null : s.accessTokens.remove(access);
        r.json(ok(mobile));
    }

    // ------------------------------------------------------------ config, versions, H5

    private static void config(StubServer s, StubServer.Request r) throws IOException {
        String[] parts = r.path.split("/");
        // /configfiles/json/{appid}/default/{namespace}
        String ns = parts.length == 6 ? parts[5] : "";
        JSONObject held = "application".equals(ns) ? s.readJson("config.json")
                : "devclient.api_list".equals(ns) ? s.readJson("api_list.json") : null;
        JSONObject entry = new JSONObject(true);
        entry.put("host", r.host);
        entry.put("namespace", ns);
        s.appendLog("config.jsonl", entry);
        if (held == null) {
            r.status(404, error(404, "no config " + ns));
            return;
        }
        r.json(held);
    }

    private static void h5AppList(StubServer s, StubServer.Request r) throws IOException {
        if (!signed(s, r, "token")) {
            r.json(error(403, "bad token"));
            return;
        }
        int hyVersion = parseInt(r.param("hyVersion"));
        JSONArray list = new JSONArray();
        for (Object o : s.readJsonArray("h5/apps.json")) {
            JSONObject app = (JSONObject) JSON.toJSON(o);
            if (app.containsKey("hyVersion") && app.getIntValue("hyVersion") > hyVersion) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.putAll(app);
            item.remove("file");
            item.put("filename", base(r) + "/h5/" + app.getString("file"));
            list.add(item);
        }
        r.json(ok(list));
    }

    private static void version(StubServer s, StubServer.Request r) throws IOException {
        if (!signed(s, r, "token")) {
            r.json(error(403, "bad token"));
            return;
        }
        JSONObject held = s.readJson("version.json");
        JSONObject data = new JSONObject(true);
        if (held != null && held.getIntValue("versionCode") > parseInt(r.param("versionCode"))) {
            data.putAll(held);
        } else {
            data.put("versionCode", parseInt(r.param("versionCode")));
        }
        r.json(ok(data));
    }

    private static void phrases(StubServer s, StubServer.Request r) throws IOException {
        JSONObject reply = new JSONObject(true);
        if (!signed(s, r, "token")) {
            reply.put("code", 403);
            reply.put("msg", "bad token");
        } else {
            reply.put("code", 200);
            reply.put("msg", "ok");
            reply.put("data", s.readJsonArray("phrases.json"));
        }
        r.json(reply);
    }

    private static void coursewares(StubServer s, StubServer.Request r) throws IOException {
        if (!signed(s, r, "token")) {
            r.json(error(403, "bad token"));
            return;
        }
        String lid = r.param("FileNamePath");
        File folder = new File(s.dir, "coursewares/" + lid);
        String[] names = lid == null || lid.contains("..") ? null : folder.list();
        if (names == null) {
            r.json(error(404, "no courseware " + lid));
            return;
        }
        Arrays.sort(names);
        JSONArray urls = new JSONArray();
        for (String n : names) {
            urls.add(base(r) + "/coursewares/" + lid + "/" + n);
        }
        JSONObject reply = ok(urls);
        reply.put("errcode", "200");
        r.json(reply);
    }

    // ------------------------------------------------------------ tokens and uploads

    private static void timToken(StubServer s, StubServer.Request r) throws IOException {
        String account = r.param("account");
        if (!signed(s, r, "key")) {
            r.json(error(403, "bad key"));
        } else if (account == null || s.account(account) == null) {
            r.json(error(404, "no such account"));
        } else {
            JSONObject data = new JSONObject(true);
            data.put("token", s.newImSig(account));
            data.put("appid", s.readJson("keys.json").getString("tim.sdkappid"));
            JSONObject reply = ok(data);
            reply.put("errcode", 200);
            r.json(reply);
        }
    }

    private static void uploadUserToken(StubServer s, StubServer.Request r, String bucket) throws IOException {
        if (!StubServer.UPLOAD_USER.equals(r.param("user")) || !signed(s, r, "key")) {
            r.json(error(403, "bad key"));
            return;
        }
        JSONObject data = new JSONObject(true);
        data.put("uptoken", s.newUpToken(bucket));
        JSONObject reply = ok(data);
        reply.put("code", 200);
        r.json(reply);
    }

    private static void bucketToken(StubServer s, StubServer.Request r) throws IOException {
        String bucket = r.param("bucket");
        if (!signed(s, r, "token") || bucket == null || bucket.isEmpty()) {
            r.json(error(403, "bad token"));
            return;
        }
        JSONObject reply = ok(null);
        reply.put("uptoken", s.newUpToken(bucket));
        r.json(reply);
    }

    /** Qiniu form upload: token, key, file. */
    private static void upload(StubServer s, StubServer.Request r) throws IOException {
        String bucket = s.upTokenBucket(r.param("token"));
        byte[] data = r.files.get("file");
        if (bucket == null) {
            r.status(401, error(401, "invalid upload token"));
            return;
        }
        if (data == null) {
            r.status(400, error(400, "no file"));
            return;
        }
        // With no key given, this stub names the file by the MD5 of its bytes; Qiniu names a
        // keyless upload by the file's own hash (its qetag) instead.
        String key = r.param("key") != null ? r.param("key") : StubServer.md5(new String(data, StandardCharsets.ISO_8859_1));
        if (key.contains("..")) {
            r.status(400, error(400, "bad key"));
            return;
        }
        store(s, r, bucket, key, data);
    }

    /**
     * Qiniu resumable upload in parts, each call with ?token: POST /uploads?key gives an uploadId;
     * PUT /uploads/<id>/<n> keeps part n in uploads/<id>/ (logged in parts.jsonl); POST
     * /uploads/<id>?parts=N joins parts 1..N into bucket/<key> and answers as the form upload.
     */
    private static void resumable(StubServer s, StubServer.Request r) throws IOException {
        String bucket = s.upTokenBucket(r.param("token"));
        String[] path = r.path.split("/");
        if (bucket == null) {
            r.status(401, error(401, "invalid upload token"));
            return;
        }
        // Splitting /uploads, /uploads/<id> and /uploads/<id>/<n> on "/" gives 2, 3 and 4 pieces,
        // the first one empty. Qiniu's multipart API puts these paths under
        // /buckets/<bucket>/objects/<encoded key>/uploads and takes the key from the path, not
        // from a ?key parameter.
        if (path.length == 2) {
            String key = r.param("key");
            if (key == null || key.contains("..")) {
                r.status(400, error(400, "bad key"));
                return;
            }
            String id = s.newToken();
            File keyFile = new File(s.dir, "uploads/" + id + "/key");
            keyFile.getParentFile().mkdirs();
            Files.write(keyFile.toPath(), key.getBytes(StandardCharsets.UTF_8));
            JSONObject reply = new JSONObject(true);
            reply.put("uploadId", id);
            r.json(reply);
            return;
        }
        File folder = new File(s.dir, "uploads/" + path[2]);
        if (path[2].contains("..") || !new File(folder, "key").isFile()) {
            r.status(404, error(404, "no such upload"));
            return;
        }
        if (path.length == 4) {
            int n = parseInt(path[3]);
            Files.write(new File(folder, String.valueOf(n)).toPath(), r.body);
            JSONObject entry = new JSONObject(true);
            entry.put("uploadId", path[2]);
            entry.put("partNumber", n);
            entry.put("size", r.body.length);
            s.appendLog("parts.jsonl", entry);
            JSONObject reply = new JSONObject(true);
            reply.put("etag", StubServer.md5(new String(r.body, StandardCharsets.ISO_8859_1)));
            r.json(reply);
            return;
        }
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        // Parts are joined by number from 1 up to ?parts. A missing or unparsable count becomes 0
        // through parseInt, so no part is read and an empty file is stored. Qiniu's complete call
        // instead takes a JSON body that lists each part's number and etag.
        for (int n = 1; n <= parseInt(r.param("parts")); n++) {
            File part = new File(folder, String.valueOf(n));
            if (!part.isFile()) {
                r.status(400, error(400, "missing part " + n));
                return;
            }
            data.write(Files.readAllBytes(part.toPath()));
        }
        store(s, r, bucket, new String(Files.readAllBytes(new File(folder, "key").toPath()), StandardCharsets.UTF_8),
                data.toByteArray());
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
    }

    /** Keeps the file in bucket/<key>, logs it in uploads.jsonl and answers {hash, key}. */
    private static void store(StubServer s, StubServer.Request r, String bucket, String key, byte[] data)
            throws IOException {
        // The bytes are read as ISO-8859-1, one char per byte, so the MD5 covers exactly the
        // uploaded data. Qiniu answers with its own file hash (qetag) here, so this value differs
        // from the one the real service returns.
        String hash = StubServer.md5(new String(data, StandardCharsets.ISO_8859_1));
        File f = s.bucketFile(key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        JSONObject entry = new JSONObject(true);
        entry.put("bucket", bucket);
        entry.put("key", key);
        entry.put("size", data.length);
        s.appendLog("uploads.jsonl", entry);
        JSONObject reply = new JSONObject(true);
        reply.put("hash", hash);
        reply.put("key", key);
        r.ex.getResponseHeaders().set("X-Reqid", s.newToken());
        r.json(reply);
    }

    // ------------------------------------------------------------ IM: login with the signature
    // tokenTimSdk issued, messages kept for their receiver until polled

    private static void imLogin(StubServer s, StubServer.Request r) throws IOException {
        String owner = s.imSigOwner(r.param("sig"));
        if (owner == null || !owner.equals(r.param("account"))) {
            r.json(error(70001, "user sig invalid"));
            return;
        }
        r.json(ok(owner));
    }

    /** Form sig, to, type, body; answers the message's sequence number. */
    private static void imSend(StubServer s, StubServer.Request r) throws IOException {
        String from = s.imSigOwner(r.param("sig"));
        String to = r.param("to");
        if (from == null) {
            r.json(error(70001, "user sig invalid"));
            return;
        }
        if (to == null || to.isEmpty()) {
            r.json(error(6017, "no receiver"));
            return;
        }
        JSONObject msg = new JSONObject(true);
        msg.put("seq", s.imSeq.incrementAndGet());
        msg.put("from", from);
        msg.put("to", to);
        msg.put("type", r.param("type"));
        msg.put("body", r.param("body"));
        msg.put("time", System.currentTimeMillis() / 1000);
        s.imInbox.computeIfAbsent(to, k -> new java.util.concurrent.ConcurrentLinkedQueue<>()).add(msg);
        s.appendLog("im.jsonl", msg);
        r.json(ok(msg.getLongValue("seq")));
    }

    /** Form sig; answers (and hands over) the messages waiting for its account, oldest first. */
    private static void imPoll(StubServer s, StubServer.Request r) throws IOException {
        String owner = s.imSigOwner(r.param("sig"));
        if (owner == null) {
            r.json(error(70001, "user sig invalid"));
            return;
        }
        JSONArray list = new JSONArray();
        java.util.Queue<JSONObject> inbox = s.imInbox.get(owner);
        JSONObject msg;
        while (inbox != null && (msg = inbox.poll()) != null) {
            list.add(msg);
        }
        r.json(ok(list));
    }

    // ------------------------------------------------------------ logs and reports

    private static void studentVideo(StubServer s, StubServer.Request r) throws IOException {
        if (!signed(s, r, "token")) {
            r.json(error(403, "bad token"));
            return;
        }
        JSONObject entry = new JSONObject(true);
        entry.putAll(r.params);
        entry.put("stored", r.param("filename") != null && s.bucketFile(r.param("filename")).isFile());
        s.appendLog("studentvideo.jsonl", entry);
        r.json(ok(entry));
    }

    private static void report(StubServer s, StubServer.Request r, String log) throws IOException {
        JSONObject body = JSON.parseObject(r.bodyText());
        if (body == null) {
            r.status(400, error(400, "no body"));
            return;
        }
        s.appendLog(log, body);
        r.json(ok(null));
    }

    /** A push notification opened: its data fields, signed with token = MD5(user + time + key). */
    private static void pushReport(StubServer s, StubServer.Request r) throws IOException {
        if (!signed(s, r, "token")) {
            r.status(401, error(401, "bad token"));
            return;
        }
        s.appendLog("pushreport.jsonl", new JSONObject(new java.util.HashMap<>(r.params)));
        r.json(ok(null));
    }

    /** Analytics: {info, data:[events]}; each event is kept with the info it came with. */
    private static void push(StubServer s, StubServer.Request r) throws IOException {
        JSONObject body = JSON.parseObject(r.bodyText());
        JSONArray events = body == null ? null : body.getJSONArray("data");
        if (events == null) {
            r.status(400, error(400, "no events"));
            return;
        }
        for (int i = 0; i < events.size(); i++) {
            JSONObject e = events.getJSONObject(i);
            e.put("info", body.getJSONObject("info"));
            s.appendLog("events.jsonl", e);
        }
        JSONObject reply = ok(null);
        reply.put("count", events.size());
        r.json(reply);
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }
}
