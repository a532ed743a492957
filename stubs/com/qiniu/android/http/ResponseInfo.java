// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) to the upload host the zone names, as one multipart form (token, key, file), or, with
// a recorder and a file over one block, resumably in blocks (init, parts, complete) with a record.
package com.qiniu.android.http;

import org.json.JSONObject;

/** The outcome of an upload: the HTTP status (or a negative client code) and the server reply. */
public class ResponseInfo {
    public static final int Cancelled = -2;
    public static final int InvalidFile = -3;
    public static final int InvalidArgument = -4;
    public static final int InvalidToken = -5;
    public static final int NetworkError = -1;
    public static final int TimedOut = -1001;
    public static final int UnknownHost = -1003;
    public static final int CannotConnectToHost = -1004;
    public static final int NetworkConnectionLost = -1005;
    public static final int NetworkSSLError = -1200;

    public final int statusCode;
    public final String reqId;
    public final String host;
    public final String error;
    public final long duration;
    public final JSONObject response;

    public ResponseInfo(int statusCode, String reqId, String host, String error, long duration, JSONObject response) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.host = host;
        this.error = error;
        this.duration = duration;
        this.response = response;
    }

    public static ResponseInfo client(int code, String error) {
        return new ResponseInfo(code, "", null, error, 0, null);
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    public boolean isNetworkBroken() {
        return statusCode == NetworkError || statusCode <= TimedOut;
    }

    public boolean isServerError() {
        return statusCode >= 500 && statusCode < 600;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", reqId:" + reqId + ", host:" + host
                + ", duration:" + duration + " ms, error:" + error + ", response:" + response + "}";
    }
}
