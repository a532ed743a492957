/*
 * Holds process-wide state for the H5 container. init picks the WebView core from a remote switch
 * and a cached X5 load marker. A synchronized per-appId counter tracks how many H5 pages are open.
 * create and stop must be called in pairs for each page, because isSaveHybrid reports true while
 * any count remains.
 */
package drl.arch.hybrid;

import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.HybridCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;

import java.util.HashMap;
import java.util.Map;

/**
 * H5容器的全局设置与打开中的H5页面记录。
 */
public final class HybridAppCompat {
    private static final String TAG = "HybridAppCompat";
    /** PreInitCallbackImpl 在X5内核加载成功后写入 */
    public static final String KEY_TBS_LOAD_OK = "_key_tbs_load_ok";

    /** h5appId -> 打开中的页面数（无appId的页面记为""） */
    private static final Map<String, Integer> openHybrid = new HashMap<>();

    private HybridAppCompat() {
    }

    /**
     * 选择WebView内核：远程开关 app.webcore.tbs 打开且X5内核已加载成功时用X5，否则用系统WebView。
     */
    public static void init() {
        // All three must hold: the switch is on, kvCache exists, and the stored marker is exactly
        // "1". A missing or failed X5 load therefore keeps the system WebView.
        boolean tbs = ApolloCompat.enable("app.webcore.tbs", false)
                && Lite.kvCache != null
                && TextUtils.equals(Lite.kvCache.read(KEY_TBS_LOAD_OK), "1");
        HybridCompat.setWebCoreType(tbs ? HybridCompat.WEB_CORE_TYPE_TBS : HybridCompat.WEB_CORE_TYPE_DEFAULT);
        L.i(TAG, "init->tbs=", tbs);
    }

    /**
     * 远程开关：页面完成状态不可靠时，视为已加载完成
     */
    public static boolean fixWebViewLoad() {
        return ApolloCompat.enable("app.webview.fix.load", false);
    }

    /**
     * H5页面打开
     */
    public static void create(String h5appId) {
        // Null ids share the empty-string key, so pages without an appId are counted together.
        String key = h5appId == null ? "" : h5appId;
        synchronized (openHybrid) {
            Integer count = openHybrid.get(key);
            openHybrid.put(key, count == null ? 1 : count + 1);
        }
    }

    /**
     * H5页面关闭
     */
    public static void stop(String h5appId) {
        String key = h5appId == null ? "" : h5appId;
        synchronized (openHybrid) {
            Integer count = openHybrid.get(key);
            // An unmatched stop, or one that brings a count down to zero, removes the key instead
            // of going negative. For example, two creates and three stops leave the map empty.
            if (count == null || count <= 1) {
                openHybrid.remove(key);
            } else {
                openHybrid.put(key, count - 1);
            }
        }
    }

    /**
     * 是否有H5页面在打开中（此时不退出、不更新H5包）
     */
    public static boolean isSaveHybrid() {
        // Locks the same map as create and stop, so the check never sees a half-updated count.
        synchronized (openHybrid) {
            return !openHybrid.isEmpty();
        }
    }
}
