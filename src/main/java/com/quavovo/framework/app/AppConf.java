/*
 * Holds the app's build identity and configuration. The constructor writes the static version,
 * icon, debug and package fields, so each new instance overwrites them for all readers. It copies
 * the caller's map into `config`, which nothing shown writes again. It also seeds a separate
 * mutable raw map with `checkVersion` set to true. Lookups turn stored objects into strings or
 * booleans, and the one-line summary in `buildAppInfo` is built once from `config` at
 * construction.
 */
package com.quavovo.framework.app;

import android.text.TextUtils;

import com.quavovo.framework.util.StringCompat;

import java.util.HashMap;
import java.util.Map;

public class AppConf {

    public static int vCode = 0;
    public static String vName;
    public static int appIcon = 0;
    public static boolean appInit = false;
    public static boolean debug = false;
    public static String pkg;

    private String buildAppInfo;
    private Map<String, Object> config;
    private Map<String, Object> mRawConfig;
    private String appName;

    /**
     * Null or empty keys are ignored. A null value is stored but reads back as the caller's
     * default.
     */
    public void saveRawValue(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            mRawConfig.put(key, value);
        }
    }

    public void saveRawValue(String key, boolean bool) {
        if (!TextUtils.isEmpty(key)) {
            mRawConfig.put(key, bool);
        }
    }

    /**
     * The argument is used as the key, and a missing entry yields the empty string.
     */
    public String getRawValueAsString(String def) {
        return getRawValue(def, "");
    }

    /**
     * The argument is used as the key, and the result is the boolean reading of the raw value,
     * false when absent.
     */
    public boolean getRawValueAsInt(String def) {
        return getRawValue(def, false);
    }

    public String getRawValue(String key, String def) {
        Object value = mRawConfig.get(key);
        if (value == null) {
            return def;
        }
        return value.toString();
    }

    /**
     * The value is parsed as text, so a stored `Boolean` true and the string "TRUE" both give
     * true, while "yes" or "1" give false.
     */
    public boolean getRawValue(String key, boolean def) {
        Object value = mRawConfig.get(key);
        if (value == null) {
            return def;
        }
        return Boolean.parseBoolean(value.toString());
    }

    public AppConf(boolean debug, String pkg, int vc, String vn, Map<String, Object> config, String appName, int appIcon) {
        this.debug = debug;
        this.pkg = pkg;
        this.vCode = vc;
        this.vName = vn;
        this.appIcon = appIcon;
        this.appName = appName;
        // Fresh maps are made so that later changes to the caller's map do not reach this object.
        // A null or empty map leaves `config` empty.
        this.config = new HashMap<>();
        this.mRawConfig = new HashMap<>();
        this.mRawConfig.put("checkVersion" , true);
        if (config != null && !config.isEmpty()) {
            this.config.putAll(config);
        }

        // This must follow the `putAll` above, because the env, build time, flavor and hybrid
        // version getters read from `config`.
        this.buildAppInfo = StringCompat.string(this.appName, "/", this.vName, "/", this.vCode, " ( ",
                "env:", getEnvMode(), "; build:", getBuildTime(), "; flavor:", getFlavor(), "; hy:",
                getHybridVersion(), " )");
    }

    public String getBuildAppInfo() {
        return buildAppInfo;
    }

    public final String getAppName() {
        return this.appName;
    }

    /**
     * Returns null when the key is absent; any stored object is returned as its `toString()`.
     */
    public final String conf(String key) {
        Object v = config.get(key);
        if (v != null) {
            return v.toString();
        }
        return null;
    }

    public final String conf(String key, String def) {
        Object v = config.get(key);
        if (v != null) {
            return v.toString();
        }
        return def;
    }

    /**
     * Only a stored `Boolean` counts. The string "true" in `config` yields false, unlike the
     * raw-map boolean lookup.
     */
    public final boolean enable(String key) {
        Object value = config.get(key);
        if (value != null) {
            try {
                if (value instanceof Boolean) {
                    return ((Boolean) value).booleanValue();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public final String getUserAgent() {
        return conf("userAgent");
    }

    public final String getAppId() {
        return conf("appId");
    }

    public final String getMiAppId() {
        return conf("mi_appId");
    }

    public final String getMiAppKey() {
        return conf("mi_appKey");
    }

    public final String getOpAppKey() {
        return conf("op_appKey");
    }

    public final String getOpAppSecret() {
        return conf("op_appSecret");
    }

    public final String getRebotType() {
        return conf("RebotType");
    }

    public final String getWxAappKey() {
        return conf("wx_appKey");
    }

    public final String getWxTemplateId() {
        return conf("wx_template_id");
    }
    
    public final String getSplashTheme() {
        return conf("SplashTheme");
    }

    public final String getHybridVersion() {
        return conf("hybridVersion");
    }

    /**
     * Dots are stripped before parsing, so "7.1.0" becomes 710. A missing, empty or non-numeric
     * value such as "7.1a" falls back to 700.
     */
    public final int getHybridVersionInt() {
        String v = conf("hybridVersion");
        if (TextUtils.isEmpty(v)) return 700;
        try {
            v = v.replaceAll("\\.", "");
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 700;
        }
    }

    public final String getBuildTime() {
        return conf("BUILD_TIME");
    }

    public final String getEnvMode() {
        return conf("envMode");
    }

    public final String getFlavor() {
        return conf("FLAVOR");
    }

    public final boolean isStudyDevices() {
        return enable("isStudyDevices");
    }
}
