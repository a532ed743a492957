/*
 * Builds the JSON replies and events that native code sends to a hybrid page and delivers them as
 * javascript: URLs that call JSBridge._handleMessageFromNative. Each instance holds a port, used
 * as the responseId of replies, and a weak reference to the ExposedJsApi that runs the script,
 * while static helpers add code, deviceid, ostype and apptype fields. Replies pass through
 * apply(JSONObject), handler-named events through applyHandlerName or applyHandlerNameJSON, and
 * error events through applyError. All of them end in callJS, which refreshes the shared device id
 * when needed and hands evaluateJavascript to Lite.task.ui. The device id is static and shared by
 * every instance.
 */
package drl.arch.hybrid.cordova;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ut.device.UTDevice;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.hybrid.ExposedJsApi;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * JS相关回调
 */
public class JSCallback {
    public final static String ERROR_PORT = "3000";
    public final static String JSCALL_ONPAGE_EVENT = "onPageEvent";
    public final static String JSCALL_ON_PLAYER_INFO = "onPlayerInfo";
    public final static String JSCALL_ON_PROGRESS = "onPlayerProgress";
    public final static String JSCALL_ONRESUME = "onPageResume";
    public final static String JSCALL_ON_PREPARED_START = "onPreparedStart";
    public final static String JSCALL_VIDEO_START = "VideoStart";
    public final static String JSCALL_VIDEO_RESUME_START = "VideoResumeStart";
    public final static String JSCALL_VIDEO_END = "VideoEnd";
    public final static String JSCALL_VIDEO_PAUSE = "VideoPause";
    public final static String JSCALL_ONSTOP = "onPageStop";
    public static final String CALL_CAN_GOBACK_REFRES = "canGoBackRefresh";
    public static final String JSCALL_ONPAGE_BACK = "onPageBack";
    public static final String JSCALL_HOME = "refResh";




    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 200;
    /**
     * Template for every outgoing script; %s receives the serialized message, so a reply becomes
     * javascript:JSBridge._handleMessageFromNative({"responseId":"2000","responseData":{...}});
     * with keys in fastjson's order.
     */
    private static final String JS_FUNCTION = "javascript:JSBridge._handleMessageFromNative(%s);";

    public static final int RESULT_500 = 500;

    /**
     * Weak so a pending callback does not keep its target alive; once the target is collected,
     * callJS logs and drops the script.
     */
    private WeakReference<ExposedJsApi> webViewRef;
    private String port;
    /**
     * Static, so a value set through one instance or setDeviceId is seen by all; filled lazily by
     * checkDeviceId and refreshed in callJS.
     */
    private static String deviceId = "";

    /**
     * Builds a result with code, optional msg and the device fields, then passes it as text to
     * applySuccess(String), which re-parses it and wraps it with outer code 1. For example
     * call(cb, 200, "ok") yields a result holding code 200 and msg ok inside a reply whose own
     * code is 1 and msg empty.
     */
    public static void call(JSCallback jsCallback, int code, String msg) {
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("code", code);
            if(!TextUtils.isEmpty(msg))
                jsonResult.put("msg", msg);
            jsonResult.put("deviceid", deviceId);
            jsonResult.put("ostype", "android");
            jsonResult.put("apptype", Lite.appConf.getSplashTheme());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsCallback.applySuccess(jsonResult.toString());
    }

    /**
     * Same fields as above plus any non-null data under appresult, but the object itself goes to
     * applySuccess(JSONObject), so it is neither re-parsed nor given the extra fields again.
     */
    public static void call(JSCallback jsCallback, int code, String msg, Object data) {
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("code", code);
            if(!TextUtils.isEmpty(msg))
                jsonResult.put("msg", msg);
            jsonResult.put("deviceid", deviceId);
            jsonResult.put("ostype", "android");
            jsonResult.put("apptype", Lite.appConf.getSplashTheme());
            if(null != data)
                jsonResult.put("appresult", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsCallback.applySuccess(jsonResult);
    }
    /**
     * Adds device fields only where the key is absent, so values the caller already set win; the
     * object is changed in place and nothing is sent.
     */
    public static void setExt(JSONObject jsonObject) {
        if(!jsonObject.containsKey("deviceid"))
            jsonObject.put("deviceid", deviceId);

        if(!jsonObject.containsKey("deviceid"))
            jsonObject.put("deviceid", deviceId);

        if(!jsonObject.containsKey("ostype"))
            jsonObject.put("ostype", "android");

        if(!jsonObject.containsKey("apptype"))
            jsonObject.put("apptype", Lite.appConf.getSplashTheme());
    }
    /**
     * Fills the device fields like setExt, then sends the object as text through
     * applySuccess(String), which also adds code 200 if the object has none.
     */
    public static void callExt(JSCallback jsCallback, JSONObject jsonObject) {
        if(!jsonObject.containsKey("deviceid"))
            jsonObject.put("deviceid", deviceId);

        if(!jsonObject.containsKey("deviceid"))
            jsonObject.put("deviceid", deviceId);

        if(!jsonObject.containsKey("ostype"))
            jsonObject.put("ostype", "android");

        if(!jsonObject.containsKey("apptype"))
            jsonObject.put("apptype", Lite.appConf.getSplashTheme());
        jsCallback.applySuccess(jsonObject.toString());
    }


    /**
     * Fills code and the device fields only when missing; any exception, including one from a null
     * object, is swallowed, so callers may pass the outcome of a parse that produced nothing.
     */
    public static void setExtOrgJson(JSONObject jsonObject, int code) {
        try {
            if (!jsonObject.containsKey("code"))
                jsonObject.put("code", code);

            if (!jsonObject.containsKey("deviceid"))
                jsonObject.put("deviceid", deviceId);

            if (!jsonObject.containsKey("deviceid"))
                jsonObject.put("deviceid", deviceId);

            if (!jsonObject.containsKey("ostype"))
                jsonObject.put("ostype", "android");

            if (!jsonObject.containsKey("apptype"))
                jsonObject.put("apptype", Lite.appConf.getSplashTheme());
        }catch (Exception e){}
    }

    /**
     * A null webView leaves webViewRef null, and every later send is then only logged, not
     * delivered.
     */
    public JSCallback(String port, ExposedJsApi webView) {
        L.i("JSCallback", new String[]{"port->", port});
        this.port = port;
        if (webView != null)
            this.webViewRef = new WeakReference<>(webView);
        checkDeviceId();
    }

    /**
     * Copies the port and points at the same target if it is still alive; if it has been
     * collected, the copy has no target.
     */
    public JSCallback(JSCallback jsCallback) {
        this.port = jsCallback.port;
        L.i("JSCallback", new String[]{"port->", port});
        if(jsCallback.webViewRef != null) {
            ExposedJsApi webView = jsCallback.webViewRef.get();
            if(webView != null) {
                this.webViewRef = new WeakReference<>(webView);
            }
        }
        checkDeviceId();
    }

    /**
     * Runs on each construction but fetches the id only while the shared value is empty.
     */
    private void checkDeviceId() {
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = UTDevice.getUtdid(Lite.app);
        }
    }

    public static void setDeviceId(String deviceId) {
        JSCallback.deviceId = deviceId;
    }

    public String getPort() {
        return port;
    }

    /**
     * Empty success reply: code 1, empty msg and an empty result object.
     */
    public void applySuccess() {
        apply(1, "", new JSONObject());
    }

    /**
     * Replies to an explicit responseId instead of this instance's port. The text is parsed, given
     * code 200 and the device fields, then wrapped with code 1 and msg ok; if parsing throws, an
     * error reply with code 0 and the parser's message goes to the instance port instead.
     */
    public void applySuccess(String result, String responseId) {

        JSONObject dataJson = new JSONObject();
        JSONObject responseDataJson = new JSONObject();
        JSONObject finalresult = null;
        String errorMsg = "";
        try {
            finalresult = JSON.parseObject(result);
            setExtOrgJson(finalresult, RESULT_OK);
        } catch (JSONException e) {
            errorMsg = e.getMessage();
        }
        if(errorMsg.equals("")) {
            try {
                dataJson.put("code", 1);
                dataJson.put("msg", "ok");
                dataJson.put("result", finalresult);
                responseDataJson.put("responseId", responseId);
                responseDataJson.put("responseData", dataJson);

                String msg = responseDataJson.toString();
                callJS(String.format(JS_FUNCTION, msg));
            } catch (JSONException e) {
                errorMsg = e.getMessage();
            }
        }

        if(!errorMsg.equals("")) {
            L.e("JSCALL ERROR", errorMsg);
            apply(RESULT_ERROR, errorMsg, new JSONObject());
        }
    }

    /**
     * Text that fails to parse is tried again only when it contains '{'; if that fails too, the
     * reply still goes out with a null result.
     */
    public void applySuccess(String result) {
        JSONObject finalresult = null;
        try {
            finalresult = JSON.parseObject(result);
            setExtOrgJson(finalresult, RESULT_OK);
        } catch (JSONException e) {

            L.e("JSCALL", "applySuccess json=json format ");
            try {
                if (!TextUtils.isEmpty(result) && result.indexOf("{") >= 0) {
                    result.indexOf("{");
                    finalresult = JSON.parseObject(result);
                }
            } catch (Exception ex) {
            }
        }
        apply(1, "", finalresult);
    }

    /**
     * With setExt false the parsed object is sent unchanged; any exception while parsing leaves
     * the result null instead of stopping the reply.
     */
    public void applySuccess(String result, boolean setExt) {
        JSONObject finalresult = null;
        try {
            finalresult = JSON.parseObject(result);
            if (setExt) {
                setExtOrgJson(finalresult, RESULT_OK);
            }
        } catch (Exception e) {
            L.e("JSCALL", "applySuccess json=json format ");
        }
        apply(1, "", finalresult);
    }

    /**
     * A null map gives a null result; otherwise the map is wrapped in a JSONObject.
     */
    public void applySuccess(Map<String, Object> result) {
        apply(1, "", result == null ? null : new JSONObject(result));
    }

    public void applySuccess(JSONObject result) {
        apply(1, "", result);
    }

    /**
     * Wraps a result under responseData with this instance's port as responseId; every reply path
     * above ends here.
     */
    public void apply(JSONObject result) {
        JSONObject json = new JSONObject();
        try {
            json.put("responseId", port);
            json.put("responseData", result);
            String msg = json.toString();
            callJS(String.format(JS_FUNCTION, msg));
        } catch (JSONException e) {
            e.printStackTrace();
            apply(RESULT_ERROR, e.toString(), new JSONObject());
        }

    }

    /**
     * Sends an event addressed by handlerName rather than a responseId; a null name becomes empty,
     * and null or empty data becomes an empty object. Data that fails to parse lands in the catch,
     * and an error reply is sent instead.
     */
    public void applyHandlerName(String methodName, String data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject jsonData = null;
            if (!TextUtils.isEmpty(data))
                jsonData = JSON.parseObject(data);
            json.put("handlerName", methodName == null ? "" : methodName);
            if (null == jsonData) {
                json.put("data", new JSONObject());
            } else {
                json.put("data", jsonData);
            }
            String msg = json.toString();
            callJS(String.format(JS_FUNCTION, msg));
        } catch (Exception e) {
            e.printStackTrace();
            apply(RESULT_ERROR, e.toString(), new JSONObject());
        }

    }

    /**
     * Same as applyHandlerName but takes an already-built object, so there is no parsing step.
     */
    public void applyHandlerNameJSON(String methodName, JSONObject jsonData) {
        JSONObject json = new JSONObject();
        try {
            json.put("handlerName", methodName == null ? "" : methodName);
            if (null == jsonData) {
                json.put("data", new JSONObject());
            } else {
                json.put("data", jsonData);
            }
            String msg = json.toString();
            callJS(String.format(JS_FUNCTION, msg));
        } catch (Exception e) {
            e.printStackTrace();
            apply(RESULT_ERROR, e.toString(), new JSONObject());
        }

    }

    /**
     * Standard reply envelope of code, msg and result, where result may be null.
     */
    public void apply(int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.put("result", data);
            apply(json);
        } catch (JSONException e) {
            e.printStackTrace();
            apply(RESULT_ERROR, e.toString(), new JSONObject());
        }
    }

    public void apply(int code, String msg, Map<String, Object> data) {
        apply(code, msg, data == null ? null : new JSONObject(data));
    }

    /**
     * The result object carries code 0 plus the device fields, and the envelope also has code 0
     * with the given message.
     */
    public void applyFail(String msg) {
        JSONObject json = new JSONObject();
        setExtOrgJson(json, RESULT_ERROR);
        apply(RESULT_ERROR, msg, json);
    }

    private void applyAuthError(JSONObject params) {
        applyError("authError", params);
    }

    /**
     * Reports a native failure to the page's handleError handler with this instance's port as
     * errorCode; the finally block sends it even if filling params throws.
     */
    public void applyNativeError(String url, String error) {
        JSONObject params = new JSONObject();
        try {
            params.put("errorDescription", error);
            params.put("errorCode", port);
            params.put("errorUrl", url);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            applyError("handleError", params);
        }
    }

    /**
     * Builds a handler message like applyHandlerName, except that a null params puts an empty
     * string under data rather than an object.
     */
    private void applyError(String method, JSONObject params) {
        JSONObject json = new JSONObject();
        try {
            json.put("handlerName", method == null ? "" : method);
            json.put("data", params == null ? "" : params);
            applyError(String.valueOf(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The text is put into the template as it is, so it must already be valid JSON.
     */
    private void applyError(String params) {
        callJS(String.format(JS_FUNCTION, params));
    }

    private void callJS(final String js) {
        // Replaces a missing or "N/A" device id with the one from Push, but only once
        // Push.checkInit() is true; this check runs before every send.
        if ((deviceId.equals("N/A") || TextUtils.isEmpty(deviceId)) && Push.checkInit()) {
            deviceId = Push.getInstance().getDeviceId();
        }

        if (webViewRef != null && webViewRef.get() != null) {

            // A target whose context is null gets no script, only a log entry.
            if (!checkContext(webViewRef.get().getContext())) {
                Log.e("Quick", "Context为null或者未继承框架Activity");
            } else {
                final ExposedJsApi exposedJsApi = webViewRef.get();
                if (exposedJsApi != null) {
                    // The script runs inside a Runnable given to Lite.task.ui, which keeps a
                    // strong reference to the target until it runs; exceptions from evaluation are
                    // printed, not passed back to the caller.
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            if (exposedJsApi != null && exposedJsApi != null) {
                                try {
                                    exposedJsApi.evaluateJavascript(js);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        } else {
            Log.e("Quick", "webview为null");
        }

    }

    private boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }
        return true;
    }


}
