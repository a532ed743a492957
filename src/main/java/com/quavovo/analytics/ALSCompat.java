/*
 * Static helpers in front of the Analytics singleton: a global send switch, a URL filter, and
 * shortcuts that turn HTTP statuses, log messages and account binding into calls on
 * Analytics.getInstance(). Non-200 statuses become error events, while a 200 status is only logged
 * locally.
 */
package com.quavovo.analytics;

import android.text.TextUtils;

import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.bean.logger.LogEventBody;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public class ALSCompat {

    /**
     * Checked by AnalyticsImpl before its immediate and first-run uploads; events are still stored
     * in the table while it is false.
     */
    private static boolean ENABLE_SEND = true;

    public static void setEnableSend(boolean enable) {
        ENABLE_SEND = enable;
    }

    public static boolean isEnableSend() {
        return ENABLE_SEND;
    }

    /**URL非空且不是favicon.ico*/
    public static final boolean agree(String _url) {
        if (TextUtils.isEmpty(_url)) {
            return false;
        } else if (_url.endsWith("favicon.ico")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * For example, status 404 logs an error and reports an error event built from "http404" and
     * the URL.
     */
    public static final void reportHttpStatus(final String TAG, int _status, String _url) {
        if (_status == 200) {
            L.i(TAG, _status, " ", _url);
        } else {

            L.e(TAG, StringCompat.string(_status, " ", _url));

            LogEventBody event = LogEventCompat.buildError(StringCompat.string("http", _status), _url);
            reportEvent(event);
        }
    }

    /**
     * getInstance builds the implementation on its first call, so the first event reported also
     * triggers the first-run upload check.
     */
    public static final void reportEvent(LogEventBody _event) {
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().reportEvent(_event);
        }
    }

    public static final void report(String msg) {
        LogEventBody event = LogEventCompat.buildLogger("log", msg, null);
        ALSCompat.reportEvent(event);
    }

    public static final void bindAccount(String account, String _uid) {
        if (Analytics.getInstance() != null) {
            Analytics.getInstance().setBindAccount(account, _uid);
        }
    }

}
