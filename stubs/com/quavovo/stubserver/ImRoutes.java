// Stand-in for the Tencent IM cloud, as part of the app's stand-in server: the /im/* calls of the
// IM SDK stand-in (stubs/com/tencent/imsdk). Users sign in with the user sig /Tencent-Api-getToken
// issued them; a C2C message goes to the peer's session, or waits for the peer's next sign-in. A
// session lasts the sig's life (keys.json "tim.sig.life" in ms, 24 hours when unset).
package com.quavovo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sessions of signed-in IM users and their waiting events. A poll waits up to POLL_WAIT for events.
 * Replies are {code: 0, ...}, or {code, desc} with the IM SDK's error codes.
 */
public final class ImRoutes {
    static final long POLL_WAIT = 10000;
    static final long SIG_LIFE = 24 * 3600 * 1000L;
    private static ImRoutes state;

    private final StubServer server;
    /** session id -> session */
    private final Map<String, Session> sessions = new HashMap<>();
    /** account -> its signed-in session */
    private final Map<String, Session> online = new HashMap<>();
    /** account -> messages kept for its next sign-in */
    private final Map<String, List<JSONObject>> waiting = new HashMap<>();
    /** account -> profile fields */
    private final Map<String, JSONObject> profiles = new HashMap<>();

    private static final class Session {
        final String id;
        final String account;
        final long expires;
        final List<JSONObject> events = new ArrayList<>();
        boolean ended;

        Session(String id, String account, long expires) {
            this.id = id;
            this.account = account;
            this.expires = expires;
        }
    }

    private ImRoutes(StubServer server) {
        this.server = server;
    }

    private static synchronized ImRoutes of(StubServer s) {
        if (state == null || state.server != s) {
            state = new ImRoutes(s);
        }
        return state;
    }

    /** Answers a POST /im/... call. */
    static void route(StubServer s, StubServer.Request r) throws IOException {
        ImRoutes im = of(s);
        JSONObject reply;
        try {
            switch (r.path) {
                case "/im/login": reply = im.login(r); break;
                case "/im/send": reply = im.send(r); break;
                case "/im/poll": reply = im.poll(r); break;
                case "/im/logout": reply = im.logout(r); break;
                case "/im/profile": reply = im.profile(r); break;
                default: return;
            }
        } catch (InterruptedException e) {
            reply = error(6012, "interrupted");
        }
        r.json(reply);
    }

    private static JSONObject error(int code, String desc) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("desc", desc);
        return o;
    }

    private static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        return o;
    }

    private synchronized JSONObject login(StubServer.Request r) {
        String account = r.param("identifier");
        JSONObject keys = server.readJson("keys.json");
        String appId = keys.getString("tim.sdkappid");
        if (!String.valueOf(appId).equals(r.param("sdkappid"))) {
            return error(70013, "wrong sdkappid");
        }
        if (account == null || !account.equals(server.imSigOwner(r.param("usersig")))) {
            return error(70001, "user sig invalid");
        }
        long life = keys.getLongValue("tim.sig.life");
        Session session = new Session(server.newToken(), account,
                System.currentTimeMillis() + (life > 0 ? life : SIG_LIFE));
        sessions.put(session.id, session);
        Session old = online.put(account, session);
        if (old != null) {
            JSONObject kicked = new JSONObject();
            kicked.put("type", "kicked");
            old.events.add(kicked);
            old.ended = true;
        }
        List<JSONObject> kept = waiting.remove(account);
        if (kept != null) {
            session.events.addAll(kept);
        }
        notifyAll();
        JSONObject reply = ok();
        reply.put("session", session.id);
        return reply;
    }

    private Session signedIn(StubServer.Request r) {
        Session session = sessions.get(r.param("session"));
        return session == null || session.ended || expire(session) ? null : session;
    }

    /** Ends a session whose sig's life is over, with an "expired" event; true if it ended. */
    private boolean expire(Session session) {
        if (session.ended || System.currentTimeMillis() < session.expires) {
            return false;
        }
        JSONObject expired = new JSONObject();
        expired.put("type", "expired");
        session.events.add(expired);
        session.ended = true;
        if (online.get(session.account) == session) {
            online.remove(session.account);
        }
        return true;
    }

    private synchronized JSONObject send(StubServer.Request r) {
        Session from = signedIn(r);
        if (from == null) {
            return error(6014, "not logged in");
        }
        String peer = r.param("peer");
        JSONArray elems = JSON.parseArray(r.param("elems"));
        if (peer == null || peer.isEmpty() || elems == null || elems.isEmpty()) {
            return error(6017, "invalid message or conversation");
        }
        long time = System.currentTimeMillis() / 1000L;
        JSONObject msg = new JSONObject(true);
        msg.put("id", r.param("msgid"));
        msg.put("sender", from.account);
        msg.put("time", time);
        msg.put("elems", elems);
        JSONObject event = new JSONObject(true);
        event.put("type", "msg");
        event.put("msg", msg);
        Session to = online.get(peer);
        if (to != null) {
            to.events.add(event);
            notifyAll();
        } else if (!"true".equals(r.param("online"))) {
            waiting.computeIfAbsent(peer, k -> new ArrayList<>()).add(event);
        }
        JSONObject reply = ok();
        reply.put("time", time);
        return reply;
    }

    private synchronized JSONObject poll(StubServer.Request r) throws InterruptedException {
        Session session = sessions.get(r.param("session"));
        long end = session == null ? 0 : Math.min(System.currentTimeMillis() + POLL_WAIT, session.expires);
        while (session != null && session.events.isEmpty() && !session.ended
                && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        if (session != null) {
            expire(session);
        }
        if (session == null || session.ended && session.events.isEmpty()) {
            sessions.remove(r.param("session"));
            return error(6014, "not logged in");
        }
        JSONObject reply = ok();
        reply.put("events", new JSONArray(new ArrayList<Object>(session.events)));
        session.events.clear();
        return reply;
    }

    private synchronized JSONObject logout(StubServer.Request r) {
        Session session = sessions.remove(r.param("session"));
        if (session == null) {
            return error(6014, "not logged in");
        }
        session.ended = true;
        session.events.clear();
        if (online.get(session.account) == session) {
            online.remove(session.account);
        }
        notifyAll();
        return ok();
    }

    private synchronized JSONObject profile(StubServer.Request r) {
        Session session = signedIn(r);
        if (session == null) {
            return error(6014, "not logged in");
        }
        JSONObject fields = JSON.parseObject(r.param("profile"));
        profiles.computeIfAbsent(session.account, k -> new JSONObject(true)).putAll(fields);
        return ok();
    }

    /** Profile fields an IM user set (Tag_Profile_IM_Nick, Tag_Profile_IM_Image ...). */
    public static synchronized JSONObject profileOf(String account) {
        return state == null ? null : state.profileFor(account);
    }

    private synchronized JSONObject profileFor(String account) {
        return profiles.get(account);
    }
}
