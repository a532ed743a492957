/*
 * Uploads one recording file of a lesson, reports the uploaded key to a server, and records the
 * outcome on the record and through UpLoadManager callbacks. The constructor picks the record
 * through DataReductionKit.getLessonInfo. If that index is negative, record stays null and run
 * does nothing. run fetches an upload token with a blocking call, then upLoad passes the file to
 * the manager's upload event together with completion, progress and cancellation callbacks. The
 * isCancelled flag is shared by the calling thread, the pause methods and the SDK's cancellation
 * signal, so it is volatile. Most state changes after completion are posted to the UI thread
 * through Lite.task.ui.
 */
package com.norbevio.lib_upload_file.task;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.norbevio.lib_upload_file.DataReductionKit;
import com.norbevio.lib_upload_file.R;
import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.db.UpFileStatus;
import com.quavovo.framework.Lite;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import java.io.File;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * @description: 上传单个录屏文件并上报上传结果的任务
 */
public class SendFileTask implements Runnable{

    /**
     * The record being uploaded, fixed at construction. It is null when no index was found, and
     * every callback checks for null before changing state.
     */
    private FileRecordBean record;
    private FileInfo mFileInfo;

    private final String TAG = "SendFileTask";

    /**
     * Set by cancelled(), by currentTaskStateCancel() and by the first error in the completion
     * callback. The SDK reads it through UpCancellationSignal, and run() skips the upload once it
     * is true.
     */
    private volatile boolean isCancelled = false;

    /**
     * The token from the last run. It is null if the token request failed, and is then passed to
     * the upload unchanged.
     */
    private String token = null;
    DataReductionKit dataReductionKit;

    public SendFileTask(FileInfo fileInfo,DataReductionKit kit) {
        this.mFileInfo = fileInfo;
        this.dataReductionKit = kit;
        // getLessonInfo yields an index into fileInfo.fileRecordBeans. A value such as -1 leaves
        // record null, which disables every later step.
        int currentPosition = dataReductionKit.getLessonInfo(fileInfo);
        if (currentPosition >= 0){
            this.record = fileInfo.fileRecordBeans.get(currentPosition);
            L.i(TAG,"task create："+fileInfo.lessonName+"||"+record.filename);
            L.i(TAG,"realFilePath-->",record.realFilePath);
        }
    }

    public FileInfo getmFileInfo() {
        return mFileInfo;
    }

    /**
     * Starts the upload of one file. The completion callback separates three outcomes: success
     * followed by the report, a global pause, and a real error.
     */
    public void upLoad(final String realPath, String key, String token) {
        L.i(TAG,"upLoad ++++++++++++++++++");
        File file = new File(realPath);
        L.i(TAG,"fileSize："+file.length());
        // File.length() returns 0 both for an empty file and for a missing one. In either case the
        // record is marked ERROR on the UI thread and no network call is made.
        if (file.length() == 0){
            if (record != null){
                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        L.e(TAG,"file none");
                        record.state = UpFileStatus.ERROR;
                        UpLoadManager.getInstance().onUpLoadError(mFileInfo);
                    }
                });
            }
            return;
        }
        UpLoadManager.getInstance().getUploadEvent().put(file,key,token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // At this point the file is stored but not yet reported, so the report result
                // decides whether the record ends as FINISH or ERROR.
                if (info.isOK()) {
                    L.i(TAG,info.toString());
                    L.i(TAG,"upData finish");
                    // State 0 and the finish callback are applied only after the report call
                    // succeeds; if reporting fails the record is marked as failed (state -2).
                    if (record != null){
                        // report on a separate thread and wait for it to finish
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (reportRecrodVideo()){
                                    Lite.task.ui(new Runnable() {
                                        @Override
                                        public void run() {
                                            L.e(TAG,"edit aiFileUpDataCenter UI finish");
                                            record.state = UpFileStatus.FINISH;
                                            UpLoadManager.getInstance().onUpLoadFinish(mFileInfo);
                                        }
                                    });
                                } else {
                                    Lite.task.ui(new Runnable() {
                                        @Override
                                        public void run() {
                                            L.e(TAG,"edit aiFileUpDataCenter UI error");
                                            record.fileError = R.string.upload_file_error_none;
                                            record.state = UpFileStatus.ERROR;
                                            UpLoadManager.getInstance().onUpLoadError(mFileInfo);
                                        }
                                    });
                                }
                            }
                        });
                        thread.start();
                        try {
                            // join blocks the completion callback until the report thread has
                            // posted its result. If the wait is interrupted, the report still
                            // finishes on its own thread.
                            thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            L.e(TAG,"thread.join exception");
                        }
                    }
                } else {
                    // Every non-OK response reaches this branch, whether it comes from a
                    // cancellation or a failure. isAllCanceled is what tells them apart.
                    Log.e(TAG, "task cancel...");
                    // When the manager has paused everything, the record goes back to WAITING
                    // rather than ERROR, so it can be queued again later.
                    if (UpLoadManager.getInstance().isAllCanceled()){
                        if (record != null){
                            L.e(TAG,"edit aiFileUpDataCenter UI waiting");
                            record.state = UpFileStatus.WAITING;
                            UpLoadManager.getInstance().onAllPause(mFileInfo);
                            Log.e(TAG, "upData waiting"+mFileInfo.toString());
                        }
                    }else if(!isCancelled){
                        isCancelled = true;
                        if (record != null){
                            L.e(TAG,"edit aiFileUpDataCenter UI error");
                            // For example, status code -1001 stores the timeout message id, while
                            // an unlisted code such as 500 stores the generic message.
                            record.fileError = getErrorStr(info.statusCode);
                            record.state = UpFileStatus.ERROR;
                            UpLoadManager.getInstance().onUpLoadError(mFileInfo);
                        }
                        Log.e(TAG, "upData error...");
                    }
                    Log.e(TAG, info.toString());
                }
            }
        }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    // percent is scaled by 100 and truncated, so 0.4537 gives 45.
                    public void progress(String key, double percent) {
                        Log.e(TAG, "key="+key+",progress="+percent);
                        // While no listener is registered nothing is updated, not even the state
                        // or the progress.
                        if (UpLoadManager.getInstance().getProgressChangeListener() != null){
                            double current = percent * 100;
                            L.i(TAG,"edit aiFileUpDataCenter UI" + current);
                            if (record != null){
                                int per = (int) current;
                                // Progress only moves forward: a lower value than the stored one
                                // is ignored, so the shown percentage never drops.
                                if (per > record.progress){
                                    record.progress = per;
                                }
                                mFileInfo.currentUpLoadPosition = record.currentGroup;  //切换当前上传文件
                                record.state = UpFileStatus.UPLOADING;
                                UpLoadManager.getInstance().getProgressChangeListener().onProgressChange(mFileInfo);
                            }
                        }

                    }
                }, new UpCancellationSignal() {
            // Polled by the SDK during the upload. Returning true asks it to stop.
            public boolean isCancelled() {
                L.i(TAG,"isCancelled=" + isCancelled);
                return isCancelled;
            }
        }));
        L.i(TAG,"upLoad --------------------------");
    }

    /**
     * Maps an SDK status code to a message resource id. The five listed negative codes and 100
     * give the network message, -1001 gives the timeout message, and any other code gives the
     * generic one.
     */
    private int getErrorStr(int code){
        int err = R.string.upload_file_error_none;
        switch (code){
            case -1004:case -1003:case -1005:case -1009:case -1200:
            case 100:
                err = R.string.upload_file_error_network;
                break;
            case -1001:
                err = R.string.upload_file_error_time;
                break;
        }
        return err;
    }

    /**
     * Pauses this task. The flag makes the SDK stop at its next check, and the record switches to
     * PAUSE immediately. This runs on the caller's thread rather than being posted to the UI
     * thread.
     */
    public void cancelled(){
        Log.e(TAG, "cancelled+++++");
        isCancelled = true;
        if (record != null){
            record.state = UpFileStatus.PAUSE;
            UpLoadManager.getInstance().onUpLoadPause(mFileInfo);
        }
        Log.e(TAG, "cancelled-----");
    }

    @Override
    public void run() {
        Log.e(TAG, "sendAiFile run +++++++");
        Log.e(TAG, ""+Thread.currentThread().isInterrupted());
        try {
            if (!isCancelled) {
                if (record != null){
                    token = getUploadToken();
                    upLoad(record.realFilePath,record.uploadKey,token);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e(TAG, "name="+Thread.currentThread().getName());
        Log.e(TAG, "执行文件上传完成----");
    }

    /**
     * Blocking request for a token for the "record-screen" bucket. Returns null when the response
     * is unsuccessful, the body is null or lacks "uptoken", or an exception is thrown.
     */
    String getUploadToken(){
        L.i(TAG,"getUploadToken++++++++++++++++++");
        String uploadToken = null;
        try {
            Response<com.alibaba.fastjson.JSONObject> response = Lite.api.tokenQiniuBucket("record-screen");
            if (response.isSuccessful()){
                com.alibaba.fastjson.JSONObject jsonObject = response.body();
                if (jsonObject != null && jsonObject.containsKey("uptoken")){
                    uploadToken = jsonObject.getString("uptoken");
                }
                L.i(TAG,StringCompat.string("getUploadToken-Response:",response.isSuccessful()));
            }else {
                L.i(TAG,StringCompat.string("getUploadToken-Response:",response.isSuccessful(),",",response.errorBody().string()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG,"getUploadToken ERROR");
        }
        L.i(TAG,"getUploadToken ---------------------");
        return uploadToken;
    }

    /**
     * Blocking report of the record's lessonId, teacherId, strudentId, times and uploadKey to a
     * base URL chosen by EnvMode. Returns true only for a successful HTTP response; error
     * responses and exceptions give false.
     */
    boolean reportRecrodVideo(){
        L.i(TAG,"reportRecrodVideo ++++++++++++++++++");
        boolean isSuccessful;
        String queryBaseUrl = EnvMode.envUri("http://dev.query.example","https://query.example");
        try {
            Response<com.alibaba.fastjson.JSONObject> response = Lite.api.reportRecordVideo(queryBaseUrl,
                    record.lessonId,record.teacherId,record.strudentId,record.recodeTime,
                    record.uploadKey,String.valueOf(record.lessonBeginTime),record.fileCreateTime,"200");
            if (response.isSuccessful()){
                isSuccessful = true;
                L.i(TAG,StringCompat.string("reportRecrodVideo->Response:",response.isSuccessful()));
            }else {
                isSuccessful = false;
                L.i(TAG,StringCompat.string("reportRecrodVideo->Response:",response.isSuccessful(),",",response.errorBody().string()));
            }
        } catch (Exception e) {
            isSuccessful = false;
            e.printStackTrace();
            L.i(TAG,"reportRecrodVideo ERROR");
        }
        L.i(TAG,"reportRecrodVideo -------------------");
        return isSuccessful;
    }

    /**
     * Sets only the flag, unlike cancelled(), so the record and listeners are left alone. A later
     * non-OK completion changes the record only if the manager reports that all tasks are
     * canceled.
     */
    public void currentTaskStateCancel() {
        isCancelled = true;
    }

    public void dispose() {

    }
}
