/*
 * Gives H5 pages a small key-value store whose entries share one prefix, so they stay apart from
 * other cache keys and can be removed together. setItem, getItem and removeItem go through key(),
 * which rejects a missing or empty key through the callback and ends the call. clear and logout
 * both delete every prefixed entry.
 */
package drl.arch.hybrid.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;

/**
 * 页面的键值存储（存于 Lite.kvCache，键加前缀），退出登录时清空
 */
public class CacheApi implements JsPlugin {
    public static String RegisterName = "cache";

    /**
     * logout also uses this prefix to match entries, so changing it orphans any entries saved
     * under the old prefix.
     */
    private static final String PREFIX = "__h5_cache_";

    /**
     * {"key":"","value":""}，value 可为对象，按JSON文本保存
     */
    public static void setItem(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "setItem->", param);
        JSONObject json = JSON.parseObject(param);
        String key = key(json, callback);
        if (key == null) {
            return;
        }
        // A missing or JSON-null value deletes the entry rather than storing anything, so
        // {"key":"a"} acts like removeItem.
        String value = json.getString("value");
        if (value == null) {
            Lite.kvCache.del(PREFIX + key);
        } else {
            Lite.kvCache.save(PREFIX + key, value);
        }
        JSCallback.call(callback, JSCallback.RESULT_OK, null);
    }

    /**
     * {"key":""} -> {"code":200,"key":"","data":value}，不存在时 data 为 null
     */
    public static void getItem(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "getItem->", param);
        String key = key(JSON.parseObject(param), callback);
        if (key == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("code", JSCallback.RESULT_OK);
        result.put("key", key);
        // The value comes back as the stored text, so an object saved earlier arrives as a JSON
        // string, not as an object.
        result.put("data", Lite.kvCache.read(PREFIX + key));
        JSCallback.callExt(callback, result);
    }

    /**
     * {"key":""}
     */
    public static void removeItem(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "removeItem->", param);
        String key = key(JSON.parseObject(param), callback);
        if (key == null) {
            return;
        }
        Lite.kvCache.del(PREFIX + key);
        JSCallback.call(callback, JSCallback.RESULT_OK, null);
    }

    /** The page's key, or null after telling the page it is missing. */
    private static String key(JSONObject json, JSCallback callback) {
        // A null parse result is treated like a missing key, and so is an empty key string.
        String key = json == null ? null : json.getString("key");
        if (TextUtils.isEmpty(key)) {
            callback.applyFail("key为空");
            return null;
        }
        return key;
    }

    /**
     * 清空页面存储
     */
    public static void clear(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "clear->", param);
        // Delegates to logout, so clearing from a page and clearing at sign-out remove exactly the
        // same entries.
        logout();
        JSCallback.call(callback, JSCallback.RESULT_OK, null);
    }

    /**
     * 退出登录：清空页面存储
     */
    public static void logout() {
        // The null check lets logout run before kvCache is set up without throwing.
        if (Lite.kvCache != null) {
            // deleteLikeItem gets only the prefix; its returned count is only logged.
            int count = Lite.kvCache.deleteLikeItem(PREFIX);
            L.i(RegisterName, "logout->deleted=", count);
        }
    }
}
