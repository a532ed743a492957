/*
 * Receives speech-evaluation callbacks from the voice engine and turns each one into a type-14
 * JSON command, which it posts to the RouteManager. Each payload carries the speech id and
 * platform, plus the engine name on errors or a recording URL on results. When the voice engine
 * reports that uploading is on, a successful result also builds a storage key from the account uid
 * and the day, then hands the recording to QiNiuUpDataCompat with a bounded retry. The router is
 * held weakly and is cleared by dispose. In debug builds, errors, scores and upload outcomes
 * appear as long toasts on the current activity.
 */
package com.quavovo.ailive.route.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chivox.aiengine.EvalResult;
import com.quavovo.ailive.route.RouteManager;
import com.quavovo.auth.AccountCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cloud.QiNiuUpDataCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.DataUtil;
import com.quavovo.framework.util.JSONCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;

import drl.arch.logger.TLog;
import drl.arch.voice.OnVoiceListener;
import drl.arch.voice.engine.VoiceEngine;
import drl.arch.voice.upload.AudioUpload;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 口语评测回调监听器, 评测结果转发给RouteManager
 */
public class AiOnVoiceListener implements OnVoiceListener{
    private String TAG = "AiOnVoiceListener";
    /**
     * Held weakly so a listener still referenced by the voice engine does not keep the router
     * alive; every post checks both for a null field and for a collected referent.
     */
    private WeakReference<RouteManager> mRouter;
    private String speechId;
    /**
     * Used only to fill params.request.coreType when an evaluation result carries no params block.
     */
    private String coreType;
    /**
     * Incremented before each upload call and never reset in the shown code, so it counts attempts
     * across every evaluation this listener handles.
     */
    private int updateCount = 0;//上传次数
    private final int MAX_UPLOAD_COUNT = 4;//限制的最大上传次数
    private String mEngineName;

    /**
     * speechId is copied into every payload sent to the router; coreType is only a fallback for a
     * missing params block.
     */
    public AiOnVoiceListener(String speechId, RouteManager router, String coreType){
        this.speechId = speechId;
        this.coreType = coreType;
        mRouter = new WeakReference<>(router);
    }

    @Override
    public void setEngineName(String engineName) {
        // Stored for onError, which adds it to the payload as EngineName; onEvalResult does not
        // include it.
        mEngineName = engineName;
    }

    /**
     * 评测出错
     * @param tokenId tokenId
     * @param result  评测报错结果
     * @param statusTips  提示语句
     */
    @Override
    public void onError(String tokenId, EvalResult result, String statusTips) {
        L.i(TAG, "onError-->tokenId", tokenId);
        JSONObject root = new JSONObject();
        root.put("type", 14);//口语返回结果
        // The engine's result text is parsed and extended in place, so fields the engine sent are
        // kept, while EngineName, appType and speechId overwrite any keys of the same name.
        JSONObject data = JSON.parseObject(result.text());
        if(AppConf.debug) {
            // The debug toast needs both errId and error to be present; the payload is posted
            // either way.
            if(data.containsKey("errId") && data.containsKey("error")) {
                String showMsg = StringCompat.string(statusTips, "\n评测失败:", 
                        JSONCompat.readString("errId", data), 
                        "\n", JSONCompat.readString("error", data));
                showTips(showMsg);
            }
        }
        data.put("EngineName", mEngineName);
        data.put("appType", "android");
        data.put("speechId", speechId);
        root.put("data", data);
        
        // If dispose has run or the router was collected, the error is only logged and is not
        // forwarded.
        RouteManager router = mRouter != null ? mRouter.get() : null;
        if(router != null) {
            router.postCallReceiveCommand(root);
        }
    }

    /**
     * 评测结果返回
     * @param tokenId tokenId
     * @param result  评测结果
     * @param statusTips  提示语句
     */
    @Override
    public void onEvalResult(String tokenId, EvalResult result, String statusTips) {
        if(result != null) {
            L.i(TAG, "onEvalResult-->tokenId", tokenId, ",EvalResult=", result.toString());
        } else {
            L.i(TAG, "onEvalResult-->tokenId", tokenId);
        }

        JSONObject root = new JSONObject();
        root.put("type", 14);//口语返回结果
        // A null result gives an empty data object, so the callback still reaches the router.
        JSONObject data = result != null ? JSON.parseObject(result.text()) : new JSONObject();
        // Example: with coreType "X" and no params in the result, data gains
        // params:{request:{coreType:"X"}}, so the router can read coreType at the same path
        // whether or not the engine supplied it.
        if(!data.containsKey("params")) {
            JSONObject params = new JSONObject();
            params.put("request", new JSONObject());
            params.getJSONObject("request").put("coreType", coreType);
            data.put("params", params);
        }
        data.put("appType", "android");
        data.put("speechId", speechId);
        
        File audioFile = null;
        String uploadKey = null;//音频对象
        String audioUrl = null;//音频网络访问地址
        // When the upload service is off, audioFile, uploadKey and audioUrl all stay null, no
        // audioUrl is added, and the upload step at the end returns at once.
        if(VoiceEngine.isUpDateService()) {
            if (result != null && !TextUtils.isEmpty(result.recFilePath())) {
                audioFile = new File(result.recFilePath());
                String uid = AccountCompat.getAccountUid();
                String today = DataUtil.makeTimeDay();//日期
                if (TextUtils.isEmpty(uid)) {
                    uploadKey = StringCompat.string("audio/ai_lesson/",
                            today, "/", audioFile.getName());
                } else {
                    //上传的音频路径：目录 + 用户ID + 日期 + 文件名
                    uploadKey = StringCompat.string("audio/ai_lesson/",
                            uid,
                            "/",
                            today,
                            "/",
                            audioFile.getName());
                }

                // The URL is the fixed host prefix plus the same key that the upload uses, so it
                // can be built and sent before the upload has run.
                audioUrl = StringCompat.string("https://record.video.example/", uploadKey);
            } else {
                // This tip is shown in every build, not only in debug, when uploading is on but
                // the result has no recording path.
                String showMsg = StringCompat.string(statusTips, "录音文件不存在:");
                showTips(showMsg);
            }
            
            L.i(TAG, "uploadKey-->", uploadKey);
            L.i(TAG, "audioUrl-->", audioUrl);
        }

        if (!TextUtils.isEmpty(audioUrl)) {
            //如果上传信息存在则自动添加音频地址
            data.put("audioUrl", audioUrl);
        }
        root.put("data", data);
        L.i(TAG, "result-->", root.toJSONString());

        RouteManager router = mRouter != null ? mRouter.get() : null;
        // The debug score toast reads result.overall from the same data object that is posted.
        if(AppConf.debug) {
            JSONObject resultObject = JSONCompat.readObject("result", data);
            int overall = JSONCompat.readInt("overall", resultObject);
            String showMsg = StringCompat.string(statusTips, "\n评测得分:", overall);
            showTips(showMsg);
        }
        // The command is posted before the upload starts, so the router receives audioUrl whatever
        // the upload's later outcome.
        if(router != null) {
            router.postCallReceiveCommand(root);
        }
        
        // Receives nulls when uploading is off or no recording path exists; the method then
        // returns immediately.
        updateAudioFileTask(audioFile, uploadKey);
    }

    /**
     * 上传录音音频文件, 失败时重试
     */
    private void updateAudioFileTask(File audioFile, String uploadKey){
        // 判断上传文件是否在
        if (audioFile == null || !audioFile.exists()) {
            return;
        }
        // uploadKey is set whenever audioFile is, so in practice this guard matters only for a
        // direct call with an empty key.
        if(TextUtils.isEmpty(uploadKey)) {
            return;
        }

        final String finalUploadKey = uploadKey;
        final String uploadFile = audioFile.toString();//文件路径
        final AudioUpload uploadTask = new AudioUpload();//音频上传
        // The task is registered with AudioUpload before uploading and removed through
        // removeUpdateTask only in onSuccess; after a failure it stays registered.
        uploadTask.saveUploadTask(uploadFile, uploadKey);//保存上传任务

        // Example from a fresh listener: attempts raise the count to 1, 2, 3 and 4; a failure
        // after the fourth finds 4 < 4 false and stops, so there are at most four attempts.
        updateCount += 1;//上传次数
        new QiNiuUpDataCompat().upData(uploadKey, uploadFile, new QiNiuUpDataCompat.OnUpDataCallBack() {
            @Override
            public void onSuccess(String key, String qiNiuUrl) {
                L.i(TAG, "onSuccess-->", qiNiuUrl);
                /** 上传音频成功 */
                if (AppConf.debug) {
                    String showMsg = StringCompat.string("评测音频已上传\n", qiNiuUrl);
                    showTips(showMsg);
                }
                uploadTask.removeUpdateTask(uploadFile);
            }

            @Override
            public void onError(String msg) {
                L.i(TAG, "onError-->", msg);
                TLog.error(TAG, "error", "QiNiuUpData onError-->", msg);
                /** 上传失败 */
                if (audioFile.exists()) {
                    if (updateCount < MAX_UPLOAD_COUNT) {
                        updateAudioFileTask(new File(uploadFile), finalUploadKey);
                    }else{
                        if (AppConf.debug) {
                            String showMsg = StringCompat.string("评测音频上传失败\n", msg);
                            showTips(showMsg);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Toasts are made on the main thread, so calls from other threads are posted through
     * Lite.task.ui. On either path, nothing is shown when there is no app interface, no
     * current-activity reference, or the activity has been collected.
     */
    void showTips(final String tips) {
        if(Lite.appInterface != null) {
            if(!SystemUtil.isMainThread()) {
                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        WeakReference<Activity> wa = Lite.appInterface.getCurrentActivity();
                        if(wa != null) {
                            Activity ac = wa.get();
                            if(ac != null) {
                                Toast.makeText(ac, tips, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } else {
                WeakReference<Activity> wa = Lite.appInterface.getCurrentActivity();
                if(wa != null) {
                    Activity ac = wa.get();
                    if(ac != null) {
                        Toast.makeText(ac, tips, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        if(mRouter != null) {
            mRouter.clear();
            mRouter = null;
        }
        // mRouter is set to null here, so an evaluation callback after dispose drops its result.
        speechId = null;
    }
}
