package com.cytetor.live.hybrid;

import android.net.Uri;
import android.text.TextUtils;

import com.cytetor.live.hybrid.api.LiveRtcApi;
import com.quavovo.hybrid.ExposedJsApi;
import com.quavovo.hybrid.HybridInterface;

import drl.arch.hybrid.api.AuthApi;
import drl.arch.hybrid.api.CacheApi;
import drl.arch.hybrid.api.HttpApi;
import drl.arch.hybrid.api.PageApi;
import drl.arch.hybrid.api.RuntimeApi;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.PluginManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class JSBridgeLive {

    /**
     * 已注册的API
     */
    private static Map<String, HashMap<String, Method>> exposedMethods = new HashMap<>();

    /**
     * Because register keeps the first class stored under a name, an earlier registration under
     * the same RegisterName wins.
     */
    public static final void registerFrmApi() {
        register(LiveRtcApi.RegisterName, LiveRtcApi.class);
        register(PageApi.RegisterName, PageApi.class);
        register(CacheApi.RegisterName, CacheApi.class);
        register(HttpApi.RegisterName, HttpApi.class);
        register(AuthApi.RegisterName, AuthApi.class);
        register(RuntimeApi.RegisterName, RuntimeApi.class);
    }

    public static boolean handleJSBridge(String url, HybridInterface hybridInterface) {
        if (PluginManager.isHybridRoute(url)) {
            callJava(hybridInterface, url, false);
            return true;
        }
        return false;
    }

    public static void register(String ApiName, Class<?> classz) {
        try {
            // A second registration under a name that is already present is ignored; call
            // unregister first to replace it.
            if (!exposedMethods.containsKey(ApiName)) {
                exposedMethods.put(ApiName, getAllMethod(classz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(String ApiName) {
        try {
            if (exposedMethods.containsKey(ApiName)) {
                exposedMethods.remove(ApiName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear() {
        exposedMethods.clear();
    }

    public static boolean isRegister(String ApiName) {
        return exposedMethods.containsKey(ApiName);
    }

    /**
     * getDeclaredMethods skips inherited methods. The parameter types are fixed, so at most one
     * method per name can qualify, and map.put never replaces an entry.
     */
    private static HashMap<String, Method> getAllMethod(Class classz) throws Exception {
        HashMap<String, Method> map = new HashMap<String, Method>();
        Method[] methods = classz.getDeclaredMethods();
        for (Method method : methods) {
            // Compares for equality, so a method that is also final or synchronized, for example,
            // does not match and is skipped.
            if (method.getModifiers() != Modifier.PUBLIC + Modifier.STATIC) {
                continue;
            }
            String name = method.getName();
            if (name == null) {
                continue;
            }
            Class[] parameters = method.getParameterTypes();
            if (parameters == null || parameters.length != 3) {
                continue;
            }

            if (parameters[0] == HybridInterface.class
                    && parameters[1] == String.class
                    && parameters[2] == JSCallback.class) {
                map.put(name, method);
            }

        }
        return map;
    }

    /**
     * Returns null once the method is invoked, or the error text otherwise; privateMode only
     * affects the chechConfig step.
     */
    public static String callJava(HybridInterface hybridInterface, String url, boolean privateMode) {
        String error = null;
        boolean hasError = false;
        String API_Nam = null;
        JSCallback callback = null;
        String method_name = null;
        String params = null;
        if (hybridInterface == null) {
            return "hybrid is null";
        }
        ExposedJsApi exposedJsApi = hybridInterface.getExposedJsApi();
        // The loop runs at most once and works as a breakable block. hasError becomes true only
        // when every check passes, so true here means the URL was parsed.
        while (!hasError) {
            if (url.contains("#")) {
                error = "url不能包涵特殊字符'#'";
                break;
            }
            // Accepts the exact prefix or its all-lowercase form; any other mix of case fails as a
            // scheme error.
            if (!url.startsWith("QuickHybridJSBridge")) {
                if (!url.startsWith("QuickHybridJSBridge".toLowerCase())) {
                    error = "scheme错误";
                    break;
                }
            }
            if (TextUtils.isEmpty(url)) {
                error = "url不能为空";
                break;
            }
            Uri u = Uri.parse(url);
            if (u == null) {
                error = "url解析失败";
                break;
            }

            API_Nam = u.getHost();
            if (TextUtils.isEmpty(API_Nam)) {
                error = "API_Nam为空";
                break;
            }
            String callbackId = "" + u.getPort();
            if (TextUtils.isEmpty(callbackId)) {
                error = "port为空";
                break;
            }
            callback = new JSCallback(callbackId, exposedJsApi);

            // Removes every slash, so the path "/a/b" gives the method name "ab".
            method_name = u.getPath().replace("/", "");
            if (TextUtils.isEmpty(method_name)) {
                error = "方法名为空";
                break;
            }
            params = u.getQuery();
            if (TextUtils.isEmpty(params)) {
                params = "{}";
            }
            hasError = true;
        }
        if (!hasError) {
            // A null callback means parsing stopped before the port step, so the failure goes to a
            // callback with the fixed id "3000".
            if (callback == null) {
                callback = new JSCallback("3000", exposedJsApi);
                callback.applyNativeError(url, error);
            } else {
                callback.applyFail(error);
            }
            return error;
        }
        if (exposedMethods.containsKey(API_Nam)) {
            // API_Nam was just found in exposedMethods, so chechConfig returns true here in either
            // mode.
            boolean checked = chechConfig(callback, privateMode, API_Nam, method_name);
            if (checked) {
                HashMap<String, Method> methods = exposedMethods.get(API_Nam);
                if (methods == null || methods.size() == 0 || !methods.containsKey(method_name)) {
                    error = API_Nam + "." + method_name + "未找到";
                    callback.applyFail(error);
                    return error;
                }
                Method method = methods.get(method_name);
                if (method != null) {
                    try {
                        // The receiver is null because only static methods are registered. An
                        // exception thrown inside the method arrives wrapped, and the callback
                        // gets its toString.
                        method.invoke(null, hybridInterface, params, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.applyFail(e.toString());
                    }
                }
            }
        } else {
            error = API_Nam + "未注册";
            callback.applyFail(error);
            return error;
        }

        return null;
    }

    /**
     * Passes in private mode, for a registered API, or when the method name contains either
     * version getter; otherwise it fails the callback with a permission error.
     */
    private static boolean chechConfig(JSCallback callback, boolean privateMode, String API_Nam, String method_name) {
        if (privateMode) {
            return true;
        }
        if (isRegister(API_Nam) || method_name.contains("getQuickVersion") || method_name.contains("getAppVersion")) {
            return true;
        } else {
            callback.applyFail("没有权限");
            return false;
        }
    }
}
