/*
 * JS plugin methods that switch the home tab through TabBarKit. backHome also closes the current
 * H5 page with a result marker. selectTab parses index, callback and data, and both entry points
 * share it; only setTabSelect reports a missing index as an error. isActionBackHome and
 * buildBackHome read and create the marker that screens pass back on the way home.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.tabbar.TabBarKit;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.ui.CordovaActivity;

/**
 * 首页相关：切换首页Tab、从H5页面返回首页
 */
public class HomeApi implements JsPlugin {
    public static String RegisterName = "home";

    /** 返回首页的结果标记，页面逐层 setResult 传回首页 */
    public static final String KEY_BACK_HOME = "__action_back_home";

    public static boolean isActionBackHome(Intent intent) {
        // A null intent, or one without the extra, counts as not going home.
        return intent != null && intent.getBooleanExtra(KEY_BACK_HOME, false);
    }

    public static Intent buildBackHome() {
        Intent intent = new Intent();
        intent.putExtra(KEY_BACK_HOME, true);
        return intent;
    }

    /**
     * 切换首页Tab {"index":0,"callback":"fn","data":{}}，callback 为切换后在该Tab页面执行的处理名
     */
    public static void setTabSelect(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "setTabSelect->", param);
        if (!selectTab(param)) {
            JSCallback.call(callback, JSCallback.RESULT_ERROR, "index缺失");
            return;
        }
        JSCallback.call(callback, JSCallback.RESULT_OK, null);
    }

    /**
     * 关闭H5页面返回首页，可同时切换Tab {"index":0,"callback":"fn","data":{}}
     */
    public static void backHome(HybridInterface hybrid, String param, JSCallback callback) {
        L.i(RegisterName, "backHome->", param);
        // The tab result is ignored here, so a param without an index still closes the page and
        // reports success.
        selectTab(param);
        // The callback is answered before the Activity is finished.
        JSCallback.call(callback, JSCallback.RESULT_OK, null);
        Activity activity = hybrid != null ? hybrid.getActivity() : null;
        // Only a CordovaActivity is closed; any other host stays open, even though the tab may
        // already have switched.
        if (activity instanceof CordovaActivity && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK, buildBackHome());
            activity.finish();
        }
    }

    private static boolean selectTab(String param) {
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        JSONObject json = JSON.parseObject(param);
        if (json == null || !json.containsKey("index")) {
            return false;
        }
        // getIntValue gives 0 when the index value is null, and callback and data may be null. For
        // example, {"index":2} selects tab 2 with no callback and no data.
        TabBarKit.setTabSelect(json.getIntValue("index"), json.getString("callback"), json.getJSONObject("data"));
        return true;
    }
}
