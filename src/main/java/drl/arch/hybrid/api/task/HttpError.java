/*
 * Holds a failed HTTP response's status code and message, stamped with its creation time so
 * callers can treat the failure as current for thirty seconds.
 */
package drl.arch.hybrid.api.task;

import com.quavovo.framework.logger.L;

public class HttpError {

    public int code;
    public String message;
    public final long time = System.currentTimeMillis();

    public static HttpError build(String url, int code, String msg) {

        HttpError error = new HttpError();
        error.code = code;
        error.message = msg;
        L.i("HttpError", "new Builder url=", url, " code=", code, " message=", msg);
        return error;
    }

    public final boolean isTimeOut() {
        long now = System.currentTimeMillis();
        // Example: an error created at t counts as current through t+30000 ms and as timed out
        // from t+30001 ms.
        long interval = now - time;
        //30秒超时
        if (interval > 30 * 1000) {
            return true;
        }
        return false;
    }
}
