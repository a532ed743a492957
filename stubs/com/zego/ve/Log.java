// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.ve;

/** Logging of the media engine; writes to the platform log. */
public final class Log {
    private Log() {
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
