/*
 * Holds the string keys under which configuration items are stored and read through ApolloCompat
 * or ConfigManager.
 */
package com.quavovo.framework.conf;

public class ConfigNames {
    /**
     * Read by LinkCompat.install as a comma-separated list of H5 app ids; an empty value turns the
     * asset mapping off.
     */
    public static final String APP_H5_IN = "app.h5.in_v2";

    public static final String PLAYER_CORE = "player.core";
    public static final String PLAYER_VIDEO_CORE = "player.video.core";
    public static final String PLAYER_TIMEOUT = "player.timeout";
    public static final String APP_HOME_TIMEOUT = "app.home.timeout";

    public static final String RTC_PRELOADING = "rtc.preloading";
    public static final String RTC_RECORD_KSVC_V2 = "rtc.record.ksvc_v2";
    public static final String AI_RECORD_KSVC_V2 = "ai.record.ksvc_v2";

    public static final String RTC_RECORD_MIN_STORAGE = "rtc.record.min.storage";
    public static final String APP_HTTP_USER_AGENT = "app_http_user_agent";

    public static final String APP_RTC_DNS = "app.rtc.httpdns";

    public static final String APP_DNS = "app.httpdns";

}
