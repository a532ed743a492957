/*
 * Exposes speech-evaluation calls to hybrid web pages: each public static method takes the page's
 * JSON params string and answers through a JSCallback. initEngine gates the first engine start on
 * a server clock check, then initChiVoxEngine starts the shared VoiceEngine singleton, answers
 * with device and app details, and checks microphone permission. startVoice needs permission and
 * an initialised engine, and gives each recording a SpeechListener that later sends results to
 * named page handlers. stopVoice ends the recording, and destroyEngine or rebuildEngine tear the
 * singleton down. The static isCharm flag is shared across calls and, once true, skips the clock
 * check.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.base.client.SimpleApiClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.permission.PermissionCompat;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.ui.CordovaActivity;
import drl.arch.hybrid.ui.HybridWebActivity;
import drl.arch.voice.InitCallBackListener;
import drl.arch.voice.OnVoiceListener;
import drl.arch.voice.engine.VoiceEngine;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressWarnings("unused, unchecked")
public class SpeechApi implements JsPlugin {

    /**
     * Within this file it serves only as the log tag.
     */
    public static String RegisterName = "speech";

    /**
     * 初始化引擎
     */
    public static void initEngine(final HybridInterface hybrid, String params, final JSCallback callback) {
        L.i(RegisterName, "initEngine");
        // Once a clock check has passed in this process, later calls go straight to engine start
        // with no network request.
        if (isCharm) {
            initChiVoxEngine(hybrid, callback);
        } else {
            // The server time request runs inside a task posted to Lite.task, and engine start is
            // posted back through Lite.task.ui. Every failure, including a non-numeric server
            // reply that makes parseLong throw, reaches the page through applyFail.
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String serverTime = new SimpleApiClient().getTime().body();
                        if (TextUtils.isEmpty(serverTime)) {
                            callback.applyFail("获取服务器时间失败");
                        } else {
                            TimeZone zone = TimeZone.getTimeZone("GMT+8:00");
                            Calendar calendar = Calendar.getInstance(zone);
                            // Epoch seconds; the time zone given to Calendar does not change the
                            // epoch value.
                            long systemTime = calendar.getTime().getTime() / 1000;
                            L.e(RegisterName, "system time：" + systemTime);
                            L.e(RegisterName, "server time：" + Long.parseLong(serverTime));
                            // The server reply is read as epoch seconds. Example: server 10000 and
                            // device 5000 give 5000, which is not below 3600, so the check fails.
                            // A device clock ahead of the server gives a negative diff and always
                            // passes.
                            long diff = Long.parseLong(serverTime) - systemTime;
                            if (diff < 3600) {
                                isCharm = true;
                                Lite.task.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        initChiVoxEngine(hybrid, callback);
                                    }
                                });
                            } else {
                                isCharm = false;
                                callback.applyFail("当前系统时间不正确");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.applyFail(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Shared flag set by the clock check in initEngine; true means later initEngine calls skip the
     * check.
     */
    public static boolean isCharm = false;
    public static long serviceTime = 0;

    /**
     * Starts the engine or, if it is already initialised, answers at once. In both cases the page
     * receives the same device and app payload. If getInstance returns null, the page receives no
     * callback and no permission check runs.
     */
    private static void initChiVoxEngine(final HybridInterface hybrid, final JSCallback callback) {
        final VoiceEngine engine = VoiceEngine.getInstance();
        final Activity activity = hybrid.getActivity();
        // Ties the engine's lifetime to a CordovaActivity: when that activity disposes its
        // disposables, the singleton is destroyed, and any error is swallowed.
        if (activity instanceof CordovaActivity) {
            ((CordovaActivity) activity).addDisposable(new Disposable() {
                @Override
                public void dispose() {
                    try {
                        VoiceEngine.destroy();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        if (null != engine) {
            boolean isInit = engine.isInit();
            if (!isInit) {
                if (null != hybrid) {
                    // The loading view stays until one of the init listener callbacks hides it.
                    hybrid.showLoading();
                }
                engine.setActivity(hybrid.getActivity());
                engine.init(Lite.getContext());
                // The listener is set before initEngine so that its success or error callback can
                // reach it.
                engine.setInitCallBackListener(new InitCallBackListener() {
                    @Override
                    public void onInitSuccess() {
                        L.i(RegisterName, "onInitSuccess");
                        if (null != hybrid) {
                            Lite.task.ui(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != hybrid) {
                                        // Loading is hidden only once the page reports it has
                                        // finished loading.
                                        if (hybrid.onPageFinished()) {
                                            hybrid.hideLoading();
                                        }
                                    }
                                }
                            });
                        }
                        Lite.getContext();
                        // Success payload handed to the page through applySuccess; the
                        // already-initialised branch below builds the same object.
                        JSONObject object = new JSONObject();
                        object.put("deviceName", SystemUtil.getDeviceName());
                        if (Push.getInstance() != null) {
                            object.put("deviceId", Push.getInstance().getDeviceId());
                        } else {
                            object.put("deviceId", "none");
                        }
                        object.put("deviceId", SystemUtil.getDeviceName());
                        object.put("appVersionName", AppConf.vName);
                        object.put("appName", Lite.appConf.getAppName());
                        object.put("appType", Lite.appConf.getSplashTheme());
                        object.put("osType", Lite.appConf.getAppName());
                        callback.applySuccess(object);
                    }

                    @Override
                    public void onInitError() {
                        L.i(RegisterName, "onInitError");
                        callback.applyFail("引擎初始化失败...");
                        Lite.task.ui(new Runnable() {
                            @Override
                            public void run() {
                                if (null != hybrid) {
                                    if (hybrid.onPageFinished()) {
                                        hybrid.hideLoading();
                                    }
                                }
                            }
                        });
                    }
                });
                engine.initEngine();
            } else {
                // Already-initialised path: no loading view, and the page is answered at once.
                Lite.getContext();
                JSONObject object = new JSONObject();
                object.put("deviceName", SystemUtil.getDeviceName());
                if (Push.getInstance() != null) {
                    object.put("deviceId", Push.getInstance().getDeviceId());
                } else {
                    object.put("deviceId", "none");
                }
                object.put("deviceId", SystemUtil.getDeviceName());
                object.put("appVersionName", AppConf.vName);
                object.put("appName", Lite.appConf.getAppName());
                object.put("appType", Lite.appConf.getSplashTheme());
                object.put("osType", Lite.appConf.getAppName());
                callback.applySuccess(object);
            }
            // 检查麦克风权限
            if (!ActivityUtil.isDestroyed(activity)) {
                PermissionCompat.checkRecordAudio(activity, getRecordAudioDesc(activity));
            }
        }
    }

    /**
     * 拿到引起权限消息的描述
     *
     * @param activity context
     * @return 描述文本
     */
    protected static String getRecordAudioDesc(Activity activity) {
        // Default text for the permission prompt. Example: an activity whose class simple name is
        // EngineActivity, and which is not a HybridWebActivity, gets the longer text instead. A
        // null activity makes getClass throw, and the catch keeps the default.
        String recordDesc = "语音录音、发音测评";
        if (!(activity instanceof HybridWebActivity)) {
            try {
                Class<?> activityClass = activity.getClass();
                String simpleName = activityClass.getSimpleName();
                if (TextUtils.equals(simpleName, "EngineActivity")) {
                    recordDesc = "智能外教语音录音、发音测评";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recordDesc;
    }

    /**
     * 销毁引擎
     */
    public static void destroyEngine(HybridInterface hybrid, String params, JSCallback callback) {
        // The page always receives success, whether or not there was an engine to destroy.
        L.i(RegisterName, "destroyEngine");
        VoiceEngine engine = VoiceEngine.getInstance();
        // 销毁引擎
        if (null != engine && engine.isInit()) {
            VoiceEngine.destroy();
        }
        callback.applySuccess();
    }


    /**
     * <pre>
     * startVoice({"coreType":"...","body":"...","callback":"callbackKey", "callbackError": "errorCallbackKey", "speechId":"...", "ext":{...}}, success, fail)
     *
     * //回调参数，在评测结果上附加 speechId appType audioUrl 字段
     * {
     *   ...
     *   speechId: 'speechId'，
     *   appType : 'android',
     *   audioUrl : '...',
     * }
     * </pre>
     */
    public static void startVoice(final HybridInterface hybrid, String params, final JSCallback callback) {
        // Outcomes: no permission gives code 500, a permission prompt and no analytics event. An
        // engine that is not initialised gives code 0 and no recording. Otherwise recording starts
        // and code 200 follows. Empty params start nothing and answer nothing, but the Speech
        // Start event is still reported.
        L.i(RegisterName, "voice-->params:", params);
        boolean hasRecordAudioPermission = PermissionCompat.hasRecordAudioPermission();
        L.i(RegisterName, "RECORD_AUDIO-->", hasRecordAudioPermission);
        if (!hasRecordAudioPermission){
            JSCallback.call(callback, 500, "无麦克风权限", null);
            // 没有麦克风权限时提示去打开权限
            PermissionCompat.openRecordAudioPermission(getRecordAudioDesc(hybrid.getActivity()));
            L.i(RegisterName, "startVoice RecordAudio Permission disable");
            return;
        }
        if (!TextUtils.isEmpty(params)) {
            // The optional ext object is passed to recordStart as is, and stays null when absent.
            final JSONObject object = JSON.parseObject(params);
            JSONObject ext = null;
            if (object.containsKey("ext")) {
                ext = object.getJSONObject("ext");
            }
            // A fresh JSCallback on the same port lets the listener call named page handlers after
            // this call has returned.
            JSCallback jsCallback = new JSCallback(callback.getPort(), hybrid.getExposedJsApi());
            OnVoiceListener onVoiceListener = new SpeechListener(jsCallback, object);
            String coreType = object.getString("coreType");
            String refText = object.getString("body");
            final VoiceEngine engine = VoiceEngine.getInstance();
            if (null != engine) {
                onVoiceListener.setEngineName(engine.getEngineCore());
            }
            boolean isInit = null != engine && engine.isInit();
            L.i(RegisterName, "startVoice--->VoiceEngine isInit=", isInit);
            if (!isInit) {
                JSCallback.call(callback, 0, "初始化引擎中....");
            } else {
                if (coreType != null) {
                    L.i(RegisterName, "voice-->CoreType:", coreType);
                }
                // The result only affects logging; the text goes to the engine unchanged.
                boolean chinese = isChinese(refText);
                if (chinese) {
                    L.i(RegisterName, "startVoice-isChinese->true", refText);
                }
                engine.recordStart(coreType, refText, ext, onVoiceListener);
                JSCallback.call(callback, 200, "成功", null);
            }
        }
        ALSCompat.reportEvent(LogEventCompat.buildLogger("Speech Start", params, null));
    }

    /**
     * True when any character lies in the range checked by isChinese(char). Example: "a中" returns
     * true at '中' (U+4E2D), and "ab" or an empty or null string returns false.
     */
    private static boolean isChinese(String strName) {
        if (TextUtils.isEmpty(strName)) {
            return false;
        }
        char[] ch = strName.toCharArray();
        for (char c : ch) {
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * The order matters: any existing instance is destroyed first, then install and init run
     * before getInstance.
     */
    public static void rebuildEngine() {
        if (null != VoiceEngine.getInstance()) {
            VoiceEngine.destroy();
        }
        VoiceEngine.install();
        VoiceEngine.init();
        VoiceEngine.getInstance();
    }


    /**
     * <pre>
     * stopVoice(JSONObject.stringify({ speechId : speechId }), successCallback, failCallback)
     * android 回给h5的回调
     * stopVoice(JSONObject.stringify({ speechId: speechId, callback: callback }), successCallback, failCallback)
     * 回调格式
     * {
     *      "speechId" : "adfasdfasdf",     录音的id
     *      "appType" : "android",          出处的系统类型
     * }
     * </pre>
     */
    public static void stopVoice(HybridInterface hybrid, String params, JSCallback callback) {
        // With empty params, the page only receives success and no recording is stopped.
        L.i(RegisterName, "stopVoice-->params:", params);
        if (!TextUtils.isEmpty(params)) {
            JSONObject object = JSON.parseObject(params);
            String stopCallback = object.getString("callback");
            String speechId = object.getString("speechId");
            final VoiceEngine engine = VoiceEngine.getInstance();
            // An engine that is not initialised has nothing to stop: the page gets the failure only.
            if (null == engine || !engine.isInit()) {
                callback.applyFail("音频录制失败...");
                return;
            }
            // The stop-callback handler named in params gets speechId and appType before the
            // call's own success is sent.
            engine.recordStop();
            if (!TextUtils.isEmpty(stopCallback) && null != callback && !TextUtils.isEmpty(stopCallback)) {
                JSONObject callBackObj = new JSONObject();
                callBackObj.put("speechId", speechId);
                callBackObj.put("appType", "android");
                callback.applyHandlerName(stopCallback, callBackObj.toJSONString());
            }
        }
        callback.applySuccess();
    }

}
