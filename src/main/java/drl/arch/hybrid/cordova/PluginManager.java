package drl.arch.hybrid.cordova;

import android.net.Uri;
import android.text.TextUtils;

import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.ExposedJsApi;
import com.quavovo.hybrid.HybridInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JS桥插件管理：按 RegisterName 登记插件类，把
 * QuickHybridJSBridge://&lt;api&gt;:&lt;port&gt;/&lt;method&gt;?&lt;json&gt; 分发给插件的
 * public static (HybridInterface, String, JSCallback) 方法。
 * 注册可在任意线程重复调用（幂等）。
 */
public final class PluginManager {
    private static final String TAG = "PluginManager";
    private static final String SCHEME = "QuickHybridJSBridge";

    /**
     * 已注册的API: apiName -> {methodName -> Method}
     */
    private static final Map<String, Map<String, Method>> exposedMethods = new ConcurrentHashMap<>();

    private PluginManager() {
    }

    public static void register(String apiName, Class<?> classz) {
        if (TextUtils.isEmpty(apiName) || classz == null) {
            return;
        }
        // Cheap early exit for a name already present. If two threads race past it, putIfAbsent
        // below still keeps the first table, so a later register under the same name with a
        // different class is ignored.
        if (exposedMethods.containsKey(apiName)) {
            return;
        }
        try {
            exposedMethods.putIfAbsent(apiName, getAllMethod(classz));
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    public static boolean isRegister(String apiName) {
        return apiName != null && exposedMethods.containsKey(apiName);
    }

    /**
     * 插件是否提供该方法
     */
    public static boolean hasApiMethod(String apiName, String methodName) {
        if (apiName == null || methodName == null) {
            return false;
        }
        Map<String, Method> methods = exposedMethods.get(apiName);
        return methods != null && methods.containsKey(methodName);
    }

    /**
     * 是否为JS桥消息
     */
    public static boolean isHybridRoute(String url) {
        return url != null && (url.startsWith(SCHEME) || url.startsWith(SCHEME.toLowerCase()));
    }

    /**
     * 页面跳转形式的JS桥消息（如iframe src），处理后返回true消费该跳转
     */
    public static boolean handleJSBridge(String url, HybridInterface hybridInterface) {
        if (isHybridRoute(url)) {
            // The returned error is dropped here because the page already gets it through the
            // callback; true is returned even when dispatch failed, so the navigation is always
            // consumed.
            callJava(hybridInterface, url, false);
            return true;
        }
        return false;
    }

    private static Map<String, Method> getAllMethod(Class<?> classz) {
        HashMap<String, Method> map = new HashMap<>();
        for (Method method : classz.getDeclaredMethods()) {
            // The modifier bits must equal exactly public|static, so a public static synchronized
            // or final method is skipped even with the right parameters.
            if (method.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC)) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 3) {
                continue;
            }
            if (parameters[0] == HybridInterface.class
                    && parameters[1] == String.class
                    && parameters[2] == JSCallback.class) {
                map.put(method.getName(), method);
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * 解析并调用插件方法；返回错误描述，成功时返回null（作为prompt()的返回值）
     */
    public static String callJava(HybridInterface hybridInterface, String url, boolean privateMode) {
        if (hybridInterface == null) {
            return "hybrid is null";
        }
        ExposedJsApi exposedJsApi = hybridInterface.getExposedJsApi();
        String error = null;
        String apiName = null;
        String methodName = null;
        String params = null;
        JSCallback callback = null;
        do {
            if (TextUtils.isEmpty(url)) {
                error = "url不能为空";
                break;
            }
            if (url.contains("#")) {
                error = "url不能包涵特殊字符'#'";
                break;
            }
            if (!isHybridRoute(url)) {
                error = "scheme错误";
                break;
            }
            Uri u = Uri.parse(url);
            if (u == null) {
                error = "url解析失败";
                break;
            }
            apiName = u.getHost();
            if (TextUtils.isEmpty(apiName)) {
                error = "API_Nam为空";
                break;
            }
            int port = u.getPort();
            if (port < 0) {
                error = "port为空";
                break;
            }
            // Created before the method-name check, so a missing method name is reported to the
            // page's own callback rather than the error port.
            callback = new JSCallback(String.valueOf(port), exposedJsApi);
            String path = u.getPath();
            methodName = path == null ? null : path.replace("/", "");
            if (TextUtils.isEmpty(methodName)) {
                error = "方法名为空";
                break;
            }
            params = u.getQuery();
            if (TextUtils.isEmpty(params)) {
                params = "{}";
            }
        } while (false);

        if (error != null) {
            // Failures found before the port is known have no page callback, so they go to
            // JSCallback.ERROR_PORT through applyNativeError, together with the raw URL.
            if (callback == null) {
                callback = new JSCallback(JSCallback.ERROR_PORT, exposedJsApi);
                callback.applyNativeError(url, error);
            } else {
                callback.applyFail(error);
            }
            return error;
        }

        Map<String, Method> methods = exposedMethods.get(apiName);
        if (methods == null) {
            error = apiName + "未注册";
            callback.applyFail(error);
            return error;
        }
        if (!checkConfig(callback, privateMode, apiName, methodName)) {
            return "没有权限";
        }
        Method method = methods.get(methodName);
        if (method == null) {
            error = apiName + "." + methodName + "未找到";
            callback.applyFail(error);
            return error;
        }
        try {
            // The receiver is null because only static methods were registered; params is the raw
            // query, or {} when the query was empty.
            method.invoke(null, hybridInterface, params, callback);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the page and the log show the plugin's own
            // exception.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            L.e(TAG, cause);
            callback.applyFail(cause.toString());
            return cause.toString();
        } catch (Exception e) {
            L.e(TAG, e);
            callback.applyFail(e.toString());
            return e.toString();
        }
        return null;
    }

    private static boolean checkConfig(JSCallback callback, boolean privateMode, String apiName, String methodName) {
        // Private-mode calls skip the check. Otherwise the call passes if the api is registered or
        // the method name contains either version getter name; if not, it fails with a permission
        // error on the callback.
        if (privateMode) {
            return true;
        }
        if (isRegister(apiName) || methodName.contains("getQuickVersion") || methodName.contains("getAppVersion")) {
            return true;
        }
        callback.applyFail("没有权限");
        return false;
    }
}
