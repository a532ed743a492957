/*
 * Holds the process-wide manager for downloaded hybrid web apps as a lazily created singleton of
 * HybridAppManagerImpl. getInstance installs it on first use, and destroy disposes it so the next
 * getInstance creates a new one. The abstract methods define the lookup, path and download
 * operations that the implementation provides over the shared id-to-WebAppInfo map. isAppComplete
 * checks on disk that an unpacked app has its core script bundles.
 */
package com.quavovo.base.h5app;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.quavovo.bean.version.WebAppInfo;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.MD5;

import java.io.File;
import java.util.List;

public abstract class HybridAppManager implements Disposable {
    public static final String TAG = "H5APP";
    /**
     * Only read here, for the install log line; nothing in this class writes it.
     */
    protected static volatile boolean SWITCH_OFF;
    public static final String H5_ID_APP_HOME = "10000000";
    public static final String H5_ID_APP_RTC = "10000100";
    public static final String H5_ID_APP_AI = "10000110";
    public static final String KEY_CLEAN_NAME = "_H5_AUTO_CLEAN";
    /**
     * Assigned on every first install, so it is only set once install or getInstance has run.
     */
    protected static String KEY_CACHE_LIST;
    private static HybridAppManager mWebAppLoader;
    /**
     * getH5AppMap returns this map itself, so callers see and change the manager's live entries.
     */
    protected ArrayMap<String, WebAppInfo> h5AppMap = new ArrayMap<>();

    /**
     * Creates the singleton only while none exists, and derives KEY_CACHE_LIST at that point.
     */
    public static final void install() {
        if (mWebAppLoader == null) {
            synchronized (HybridAppManagerImpl.class) {
                L.i(TAG, StringCompat.string("install--switch:", SWITCH_OFF));
                KEY_CACHE_LIST = MD5.getStringMD5("KEY_H5APP_LIST_CACHE_V2");
                mWebAppLoader = new HybridAppManagerImpl();
            }

        }
    }
    /**
     * Disposes the current instance and clears the field. A later getInstance call installs a
     * fresh instance rather than returning null.
     */
    public static void destroy() {
        L.i(TAG, "destroy");
        if (mWebAppLoader != null) {
            mWebAppLoader.dispose();
            mWebAppLoader = null;
        }
    }

    /**
     * Calls install first, so callers need no separate setup step.
     */
    public static HybridAppManager getInstance() {
        install();
        return mWebAppLoader;
    }

    public abstract void runAsync() ;

    public abstract void runAsyncTime() ;


    public abstract String downloadPath();

    public abstract String h5Path();

    public abstract void errorReDownload(String webAppappId);

    public abstract boolean hasH5App(String id);

    public abstract String findWebAppPath(String id) throws Exception;

    public abstract WebAppInfo findWebApp(String appId,boolean required);

    public abstract String findH5AppUrl(String id, String versionName, String lang, String platform, String channel);

    abstract void updateFooterBar(WebAppInfo appInfo);

    abstract void installApps(List<WebAppInfo> lastPackages, boolean toRegister);

    public ArrayMap<String, WebAppInfo> getH5AppMap() {
        return h5AppMap;
    }

    /**
     * Returns true when path/static/js/ holds at least three entries whose names start with
     * "app.", "manifest." or "vendor.". Each match counts separately, so for example two "app."
     * files plus one "vendor." file also give 3 and pass.
     */
    public static boolean isAppComplete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File target = new File(StringCompat.string(path, File.separator, "static", File.separator, "js", File.separator));
        String[] files = target.list();
        // File.list returns null when the directory does not exist or cannot be read, which counts
        // as incomplete.
        if (files == null) {
            return false;
        }
        int i = 0;
        for (String s : files) {
            L.i("isAppComplete", StringCompat.string("File->", s));
            if (s.startsWith("app.")
                    || s.startsWith("manifest.")
                    || s.startsWith("vendor.")) {
                i++;
            }
        }
        boolean result = i >= 3;
        L.i("isAppComplete", StringCompat.string("JsCount=", i, " result=", result));
        return result;
    }

}
