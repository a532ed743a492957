/*
 * Receives the outcome of one startVoice recording and turns it into calls on page handlers named
 * in the startVoice params. onError sends the engine's error JSON to the error handler.
 * onEvalResult either sends the result directly or first uploads or downloads the audio, then
 * calls evalResultJsCallBack, which adds speechId, appType and any audioUrl before choosing the
 * success or error handler. Both paths report analytics, and in debug builds they also show a
 * toast through showTips. After dispose clears the JSCallback and handler names, later results are
 * dropped.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chivox.aiengine.EvalResult;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cloud.QiNiuUpDataCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.DataUtil;
import com.quavovo.framework.util.JSONCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.file.FileUtil;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.logger.TLog;
import drl.arch.voice.OnVoiceListener;
import drl.arch.voice.engine.VoiceEngine;

import java.io.File;
import java.lang.ref.WeakReference;

public class SpeechListener implements OnVoiceListener {
    private String TAG = "SpeechListener";

    /**
     * Page handler names taken from the callback and callbackError params; either may be null,
     * which suppresses that kind of delivery.
     */
    private String callback;
    private String callbackError;
    private String speechId;
    private JSCallback mJSCallback;
    private String mEngineName;

    public SpeechListener(JSCallback callback, JSONObject object) {
        mJSCallback = callback;
        this.callback = object.getString("callback");
        this.callbackError = object.getString("callbackError");
        this.speechId = object.getString("speechId");
    }

    @Override
    public void setEngineName(String name) {
        mEngineName = name;
    }

    @Override
    public void dispose() {
        callback = null;
        callbackError = null;
        speechId = null;
        mJSCallback = null;
    }

    /**
     * The error JSON, or an empty object when there is no result text, always gets EngineName and
     * is always logged and reported. Only a set callbackError handler receives it, with speechId
     * and appType added.
     */
    @Override
    public void onError(String what, EvalResult result, String message) {
        L.i(TAG, "onError-->", null != result ? result.text() : null);
        JSONObject object = null;
        if (null != result && null != result.text()) {
            object = JSON.parseObject(result.text());
        } else {
            object = new JSONObject();
        }
        //只有在debug开式才有提示
        if (AppConf.debug) {
            // The debug toast appears only when the engine JSON carries both errId and error.
            if (object.containsKey("errId") && object.containsKey("error")) {
                String errId = JSONCompat.readString("errId", object);
                String error = JSONCompat.readString("error", object);
                String tips = StringCompat.string(message, "\n评测失败:", errId, "\n", error);
                showTips(tips);
            }
        }
        object.put("EngineName", mEngineName);
        if (null != mJSCallback && !TextUtils.isEmpty(callbackError)) {
            object.put("speechId", speechId);
            object.put("appType", "android");
            mJSCallback.applyHandlerName(callbackError, object.toJSONString());
        }
        ALSCompat.reportEvent(LogEventCompat.buildError("Speech Error", object.toJSONString()));
        TLog.error("STVoiceEngine", "onError", object.toJSONString());
    }

    /**
     * Example: uid "42" and file "rec.wav" give "audio/homework/42/<day>/rec.wav". Without a uid
     * the segment is dropped and the key becomes "audio/homework/<day>/rec.wav".
     */
    private String makeFileKey(String fileName) {
        final String accountUid = AccountCompat.getAccountUid();
        final String timeDay = DataUtil.makeTimeDay();
        return TextUtils.isEmpty(accountUid) ?
                StringCompat.string("audio/homework/", timeDay, "/", fileName) :
                StringCompat.string("audio/homework/", accountUid, "/", timeDay, "/", fileName);
    }

    @Override
    public void onEvalResult(String mCoreType, final EvalResult evalResult, final String engineType) {
        L.i(TAG, "onEvalResult-->");
        // Without a JSCallback or a success handler name nothing is delivered, not even errors.
        if (null != mJSCallback && !TextUtils.isEmpty(callback)) {
            try {
                // 上传服务并返回一个Url
                if (VoiceEngine.isUpDateService()) {
                    // Offline: the local recording file is uploaded under makeFileKey, and the
                    // returned URL becomes audioUrl. Online: the result's own audioUrl is passed
                    // to downFile, and that callback's url is used. Either way, the local file is
                    // deleted on success, and failure goes to the error handler without a URL.
                    if (VoiceEngine.isOffLine()) {
                        L.e(TAG, "offLine enter");
                        String recordPath = evalResult.recFilePath();
                        File file = new File(recordPath);
                        L.i(TAG, "file size:", FileUtil.formatFileSize(file.length()));
                        String localFileName = file.getName();
                        String fileKey = makeFileKey(localFileName);
                        L.i(TAG, "file key-->", fileKey);
                        QiNiuUpDataCompat upData = new QiNiuUpDataCompat(20, 40);
                        upData.upData(fileKey, recordPath, new QiNiuUpDataCompat.OnUpDataCallBack() {
                            @Override
                            public void onSuccess(String filePath, String url) {
                                L.i(TAG, "upData OK  url-->", url);
                                FileUtil.delFile(filePath);
                                evalResultJsCallBack(evalResult.text(), url, false, engineType);
                            }

                            @Override
                            public void onError(String msg) {
                                L.i(TAG, "upData err  msg-->", msg);
                                evalResultJsCallBack(evalResult.text(), null, true, engineType);
                                TLog.error(TAG, "QiNiuUpData offLine onError-->", msg);
                            }
                        });
                    } else {
                        L.e("SpeechListener", "online enter");
                        JSONObject jsonObject = JSON.parseObject(evalResult.text());
                        String audioUrl = jsonObject.getString("audioUrl");
                        QiNiuUpDataCompat upData = new QiNiuUpDataCompat(20, 40);
                        upData.downFile(audioUrl ,"homework", new QiNiuUpDataCompat.OnUpDataCallBack() {
                            @Override
                            public void onSuccess(String filePath, String url) {
                                L.i(TAG, "online upData OK  url-->", url);
                                FileUtil.delFile(filePath);
                                L.i(TAG, url);
                                evalResultJsCallBack(evalResult.text(), url, false, engineType);
                            }

                            @Override
                            public void onError(String msg) {
                                L.i(TAG, "online upData err  msg-->", msg);
                                L.i(TAG, msg);
                                evalResultJsCallBack(evalResult.text(), null, true, engineType);
                                TLog.error(TAG, "QiNiuUpData online onError-->", msg);
                            }
                        });
                    }
                } else {
                    // Upload disabled: the result goes to the success handler without an added
                    // audioUrl.
                    evalResultJsCallBack(evalResult.text(), null, false, engineType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.i(TAG, e.getMessage());
                // A synchronous exception in any branch, such as a missing audioUrl in the online
                // path, routes the raw result to the error handler.
                evalResultJsCallBack(evalResult.text(), null, true, engineType);
            }
        }
    }

    /**
     * Result text must parse as a JSON object. err picks callbackError over callback, and a null
     * or empty url leaves any audioUrl already in the text untouched.
     */
    public void evalResultJsCallBack(String text, String url, boolean err, String engineType) {
        if (null != mJSCallback) {
            JSONObject object = JSON.parseObject(text);
            object.put("speechId", speechId);
            object.put("appType", "android");
            if (!TextUtils.isEmpty(url)) {
                object.put("audioUrl", url);
            }
            text = object.toJSONString();
            if (err) {
                mJSCallback.applyHandlerName(callbackError, text);
            } else {
                mJSCallback.applyHandlerName(callback, text);
            }
            L.i(TAG, StringCompat.string("Result-->", text));
            ALSCompat.reportEvent(LogEventCompat.buildLogger("Speech Result", null, object));
            if (AppConf.debug) {
                // Example: text {"result":{"overall":80}} shows the engine type and a score of 80.
                int overall = JSONCompat.readInt("overall", JSONCompat.readObject("result", object));
                String tips = StringCompat.string(engineType, "\n评测得分:", overall);
                showTips(tips);
            }
        }
    }

    /**
     * Toasts go on the current activity, posted through Lite.task.ui when called off the main
     * thread. If the app interface, the reference or the activity is gone, no toast is shown.
     */
    void showTips(final String tips) {
        if (null != Lite.appInterface) {
            if (!SystemUtil.isMainThread()) {
                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        WeakReference<Activity> activity = Lite.appInterface.getCurrentActivity();
                        if (null != activity) {
                            Activity activity1 = activity.get();
                            if (null != activity1) {
                                Toast.makeText(activity1, tips, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } else {
                WeakReference<Activity> activity = Lite.appInterface.getCurrentActivity();
                if (null != activity) {
                    Activity activity1 = activity.get();
                    if (null != activity1) {
                        Toast.makeText(activity1, tips, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
