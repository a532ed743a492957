/*
 * Answers runtime queries from the hybrid page: whether a named plugin method exists, app and
 * device details, the hybrid version, and log forwarding. The static version field is shared:
 * install and setVersion write it and getHybridVersion reports it, so setVersion must run before
 * the page asks for a new value to be seen. Callbacks use code 200 for success and 0 with a reason
 * string for failure.
 */
package drl.arch.hybrid.api;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.framework.util.sys.ScreenUtil;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.PluginManager;

import java.util.HashMap;
import java.util.Map;

public class RuntimeApi implements JsPlugin {
    public static String RegisterName = "runtime";
    public static String version = "7.0.0";

    /**
     * 判断 api 是否存在
     * hybrid.invoke("runtime","hasApiMethod",{"apiName":"share","methodName":"sendWXSubOneMsg"},function(e){
     *   console.log(JSON.stringify(e));
     * })
     *
     * @param hybrid
     * @param param
     * @param apiCallback
     */
    public static void hasApiMethod(HybridInterface hybrid, String param, JSCallback apiCallback) {

        // Each failure returns code 0 with a reason naming what was missing; only a found method
        // gives 200.
        if (TextUtils.isEmpty(param)) {
            JSCallback.call(apiCallback, 0, "param=null");
        } else {
            String apiName, methodName;
            JSONObject json = JSON.parseObject(param);
            apiName = json.getString("apiName");
            methodName = json.getString("methodName");
            if (TextUtils.isEmpty(apiName)) {
                JSCallback.call(apiCallback, 0, "apiName=null");
                return;
            }
            if (TextUtils.isEmpty(methodName)) {
                JSCallback.call(apiCallback, 0, "methodName=null");
                return;
            }
            // Existence is decided by PluginManager.hasApiMethod using the two names exactly as
            // given.
            if (PluginManager.hasApiMethod(apiName, methodName)) {
                JSCallback.call(apiCallback, 200, null);
            } else {
                JSCallback.call(apiCallback, 0, "ApiMethod no have");
            }
        }

    }


    /**
     * 设备信息
     *
     * @param hybrid
     * @param param
     * @param callback
     */
    public static void getAppInfo(HybridInterface hybrid, String param, final JSCallback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("vname", AppConf.vName);
        data.put("vcode", AppConf.vCode);
        data.put("pkg", AppConf.pkg);
        data.put("os", "Android");
        try {
            data.put("osversion", android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
        }
        data.put("deviceid", Push.getInstance().getDeviceId());

        data.put("brand", android.os.Build.BRAND);
        data.put("model", android.os.Build.MODEL);
        // display is width and height joined by an asterisk, e.g. a 1080 by 1920 screen gives
        // 1080*1920.
        data.put("display", StringCompat.string(String.valueOf(ScreenUtil.screenWidth), "*", String.valueOf(ScreenUtil.screenHeight)));
        callback.applySuccess(data);
    }


    /**
     * Passes the current field value back through setVersion, which reruns its check and log line.
     */
    public static void install() {
        setVersion(version);
    }

    public static void setVersion(String version) {
        // The field is assigned before the check, so a value that fails to parse is still kept;
        // only the log line is skipped.
        RuntimeApi.version = version;
        try {
            // Digits-only check: dots are stripped and the rest must parse as int, e.g. 7.0.0
            // becomes 700 and passes, while 7.0.a throws and the exception is swallowed.
            Integer.parseInt(version.replaceAll("\\.", ""));
            L.i(RegisterName, StringCompat.string("version:", Lite.appConf.getHybridVersion()));
        } catch (Exception e) {
        }
    }

    /**
     * 获取Hybird 版本号
     *
     * @param hybrid
     * @param param
     * @param callback
     */
    public static void getHybridVersion(HybridInterface hybrid, String param, final JSCallback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("version", version);
        try {
            data.put("os", "Android");
            data.put("osversion", android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
        }
        // A non-empty param is taken as the page's own version string: it is logged, and its MD5
        // is saved under KEY_HYBRID_VERSION when the cache exists.
        if (!TextUtils.isEmpty(param)) {
            L.i(RegisterName, "VERSION: " + param);
            if (Lite.kvCache != null && !TextUtils.isEmpty(param))
                Lite.kvCache.save(Keys.KEY_HYBRID_VERSION, MD5.getStringMD5(param));
        }

        // With a null callback the version is still recorded, but nothing is answered.
        if (callback != null)
            callback.applySuccess(data);
    }


    public static void log(HybridInterface hybrid, String param, final JSCallback callback) {
        // A non-empty param must be JSON with tag and text fields, logged through L; an empty one
        // is logged under the JS-TAG tag.
        if (!TextUtils.isEmpty(param)) {
            JSONObject jsonObject = JSON.parseObject(param);
            String TAG = jsonObject.getString("tag");
            String text = jsonObject.getString("text");
            L.i(TAG, text);
        } else {
            L.i("JS-TAG", param);
        }
        callback.applySuccess();
    }
}
