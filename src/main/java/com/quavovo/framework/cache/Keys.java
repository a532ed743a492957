/*
 * Holds the string constants used as keys for the app's stored values and parameters, covering
 * login identity, environment, agreement, crash state, hybrid and H5 page options, and screen and
 * title-bar flags. Many are non-final statics, so other code may reassign them at run time and
 * readers see the last value set. Two helpers build keys: keySignIn returns the sign-in key's
 * current value and keySettings derives a settings key scoped by AppConf.vName.
 */
package com.quavovo.framework.cache;

import com.quavovo.framework.app.AppConf;

public class Keys {

    public static final String KEY_LOGIN_UID = "_KEY_UID";

    public static final String KEY_LOGIN_ACCESS = "_KEY_APP_ACCESS";

    public static final String KEY_UNIACID = "_KEY_UNIACID";

    public static final String KEY_APP_CRASH = "KEY_APP_CRASH";

    /**
     * Consent to the terms of service (stored value: a non-empty md5 once agreed).
     */
    public static final String KEY_APP_AGREE = "_KEY_APP_AGREE";

    public static final String KEY_ENV = "_KENV";

    public static final String KEY_CACHE_PHRASE = "key_cache_phrase";

    public static final String KEY_CACHE_PHRASE_TIME = "key_cache_phrase_time";

    public static String KEY_HYBRID_VERSION = "_HYBRID_VERSION";

    public static final String KEY_ENV_APITYPE = "_KENV_APITYPE";

    public static String KEY_LAST_ACCOUNT = "last_account";

    public static String KEY_PHP_ACCOUNT = "_php_account";

    public static String KEY_ANIM = "key_anim";

    public static String KEY_LOOP = "loop";

    public static String KEY_TITLE = "key_title";

    public static String KEY_URL = "url";

    public static String KEY_SWIPE_BACK = "key_swipeBack";

    public static String KEY_PAGE_BACK = "key_pageBack";

    public static String KEY_HIDE_TITLEBAR = "hideTitleBar";

    public static String KEY_H5_PARAMETER = "key_h5parameter";

    public static String KEY_H5_APPID = "key_h5_appid";

    public static String KEY_H5_PATH = "key_h5_path";

    public static String KEY_CAN_GOBACK = "canGoBack";

    public static String KEY_STATUS_BAR_COLOR = "key_status_bar_color";

    public static String KEY_TITLE_BAR_COLOR = "key_title_bar_color";

    public static String KEY_PLAY_STYLE = "play_style";

    public static String KEY_DISABLE_BACK = "key_disableBack";

    public static String KEY_H5_INDEX = "key_h5_index";

    public static String KEY_SIGN_IN = "sigin";

    /**
     * Returns the field's current value, so a reassignment of KEY_SIGN_IN is seen by every caller.
     */
    public static final String keySignIn() {
        return KEY_SIGN_IN;
    }

    public static String KEY_H5_SCREEN = "key_h5_screen";

    public static String KEY_FULLSCREEN = "key_fullscreen";

    public static String KEY_H5_LANDSCAPE_TYPE="key_h5_landscape_type";

    public static String KEY_ENABLE="enable";

    public static String KEY_SCREEN="screen";

    public static String KEY_ENABLE_SCREEN="enableScreen";

    public static String KEY_ACCOUNT="account";

    /**
     * Prefixes the key with AppConf.vName, so one setting name maps to a separate entry per vName,
     * e.g. vName "2.1" and key "theme" give "2.1theme".
     */
    public static final String keySettings(String key) {
        return AppConf.vName + key;
    }

    public static String KEY_LIVE_GO = "_live_go";

}
