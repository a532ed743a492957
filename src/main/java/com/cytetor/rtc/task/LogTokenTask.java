/*
 * Keeps one upload token in static fields shared by every instance, so a new
 * LogTokenTask().runTask() per file reuses the same cached token. All reads and writes take the
 * class lock. runTask holds it across the network request, so concurrent callers wait and then
 * find the fresh token instead of fetching again.
 */
package com.cytetor.rtc.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

import retrofit2.Response;

/**
 * Fetches the upload token of the application-log bucket (Lite.api.tokenQiniuLogFileBucket) and
 * keeps it for {@link #TOKEN_LIFE} ms. runTask is synchronous: call it off the UI thread.
 */
public class LogTokenTask {
    private static final String TAG = "LogTokenTask";
    /**
     * How long a fetched token is reused, in milliseconds.
     */
    public static final long TOKEN_LIFE = 30 * 60 * 1000L;

    /**
     * Shared cache; sTokenTime is when the token was fetched, and 0 after clear.
     */
    private static String sToken;
    private static long sTokenTime;

    /**
     * Returns true when a valid token is held afterwards.
     */
    public boolean runTask() {
        synchronized (LogTokenTask.class) {
            long now = System.currentTimeMillis();
            // Example: a token fetched at time t is reused by a call at t + 29 min; a call at t +
            // 30 min fetches again.
            if (!TextUtils.isEmpty(sToken) && now - sTokenTime < TOKEN_LIFE) {
                return true;
            }
            if (Lite.api == null) {
                return false;
            }
            try {
                // now is also stored as the fetch time, so the token's age counts from the request
                // start.
                Response<JSONObject> response = Lite.api.tokenQiniuLogFileBucket(now);
                if (response != null && response.isSuccessful()) {
                    String token = readToken(response.body());
                    // A successful response without an uptoken counts as failure and leaves the
                    // old values in place.
                    if (!TextUtils.isEmpty(token)) {
                        sToken = token;
                        sTokenTime = now;
                        L.i(TAG, "runTask->token ok");
                        return true;
                    }
                }
                L.i(TAG, "runTask->no token");
            } catch (Exception e) {
                L.i(TAG, "runTask->error ", e.toString());
            }
            return false;
        }
    }

    /**
     * The token is read from data.uptoken, or from uptoken at the top level.
     */
    static String readToken(JSONObject body) {
        if (body == null) {
            return null;
        }
        JSONObject data = body.getJSONObject("data");
        // data.uptoken wins whenever the key exists, even if its value is null; otherwise the
        // top-level uptoken is used, which may also be null.
        if (data != null && data.containsKey("uptoken")) {
            return data.getString("uptoken");
        }
        return body.getString("uptoken");
    }

    /**
     * May return null or an expired token; call runTask first.
     */
    public static String getToken() {
        synchronized (LogTokenTask.class) {
            return sToken;
        }
    }

    /**
     * Drops the held token, e.g. after the bucket refused it.
     */
    public static void clear() {
        synchronized (LogTokenTask.class) {
            sToken = null;
            sTokenTime = 0;
        }
    }
}
