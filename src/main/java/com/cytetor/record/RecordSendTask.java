/*
 * Uploads cached screen recordings with the Qiniu SDK and then reports each upload to a records
 * service through Lite.api. checkRecordCache parses every file in the video directory, deletes
 * those with a parsed length of zero or less, and queues one RecordSendTask per remaining file via
 * makeTask. Each task fetches an upload token, builds the storage key and uploads synchronously.
 * On success it queues a second task that reports the upload and deletes the local file. A static
 * counter of pending tasks drives the shared send flag in UploadCompat, which RecordCacheTask and
 * makeRecordScreenCache check before starting another scan.
 */
package com.cytetor.record;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.rtc.task.LogTokenTask;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.file.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

/**
 * Uploads one recording and then reports it. The constructor sets the global send flag, which
 * is cleared once every queued task has finished its upload and report.
 */
public class RecordSendTask implements Runnable {
    private String TAG = "RecordSendTask";
    private String updateFileKey;
    private final String file;
    private final String student_id;
    private final String teacher_id;
    private final String lessionId;
    private final long videoTime;
    private long lessionStartTime;
    private long fileCreateTime;
    private long classOverTime;
    private int reportVideoInfoCount = 0;
    /**
     * Counts tasks that have been constructed but not yet released; the constructor and finishSend
     * guard it with the class lock.
     */
    private static int pendingSends = 0;
    // Set once the report task is queued; that task then releases this task's hold on the flag.
    private boolean reportQueued = false;

    private RecordSendTask(String teacherId, String studentId, String lessionId, String filePath, long time
            , long lessionStartTime, long fileCreateTime, long classOverTime) {
        this.teacher_id = teacherId;
        this.student_id = studentId;
        this.file = filePath;
        this.lessionId = lessionId;
        this.videoTime = time;
        this.lessionStartTime = lessionStartTime;
        this.fileCreateTime = fileCreateTime;
        this.classOverTime = classOverTime;
        // This runs on the caller's thread, so the flag is already set when makeTask queues the
        // task, and a scan started meanwhile by RecordCacheTask returns early.
        synchronized (RecordSendTask.class) {
            pendingSends++;
            UploadCompat.setSendFile(true);
        }
    }

    private static synchronized void finishSend() {
        // The flag is cleared only at zero, so it stays set while any other task is still
        // uploading or reporting; the clamp stops an extra release from driving the count
        // negative. Example: two queued tasks give 2, the first release leaves 1 with the flag on,
        // and the second reaches 0 and clears it.
        if (--pendingSends <= 0) {
            pendingSends = 0;
            UploadCompat.setSendFile(false);
        }
    }

    public static void checkRecordCache() {
        RecordFiles files = new RecordFiles();
        File[] fileList = files.recordCacheFiles();
        if (fileList != null) {
            L.i("Record","checkRecordCache->Files=", fileList.length);
            // Files whose names do not parse are left in place; a parsed file with a recorded
            // length of 0 or less is deleted, and the rest are queued.
            for (File file : fileList) {
                RecordCacheFile cacheFile = RecordFiles.parseFileNameParameter(file.toString());
                if (cacheFile != null) {
                        if (cacheFile.time > 0) {
                            upCacheFile(cacheFile);
                            String fullName = file.toString();
                            L.i("Record",StringCompat.string("checkRecordCache->makeTask videoTime=", cacheFile.time, ",file=", fullName));
                        } else {
                            String fullName = file.toString();
                            L.i("Record",StringCompat.string("checkRecordCache->videoTime=", cacheFile.time, ",file=", fullName));
                            FileUtil.delFile(fullName);
                        }
                }
            }
        } else {
            L.i("Record","checkRecordCache->Files=NULL");
        }
    }

    /**
     * Repeats the length check done in checkRecordCache; for a positive length, the file becomes
     * one queued task that holds the send flag.
     */
    private static void upCacheFile(RecordCacheFile cacheFile) {
        if (cacheFile.time > 0) {
            RecordSendTask.makeTask(cacheFile.teacherId, cacheFile.studentId, cacheFile.lessionId, cacheFile.filePath, cacheFile.time,
                                    cacheFile.lessionStartTime, cacheFile.fileCreateTime,cacheFile.classOverTime);
            String fullName = cacheFile.filePath;
            L.i("Record",StringCompat.string("checkRecordCache->makeTask videoTime=", cacheFile.time, ",file=", fullName));
        } else {
            String fullName = cacheFile.filePath;
            L.i("Record",StringCompat.string("checkRecordCache->videoTime=", cacheFile.time, ",file=", fullName));
            FileUtil.delFile(fullName);
        }
    }

    public static void makeTask(String teacherId, String studentId, String lessionId, String filePath, long time
                    ,long lessionStartTime, long fileCreateTime, long classOverTime) {
        L.i("Record","makeTask->", filePath);
        RecordSendTask recordSendTask = new RecordSendTask(teacherId, studentId, lessionId, filePath, time, lessionStartTime, fileCreateTime, classOverTime);
        Lite.task.queueTask(recordSendTask);
    }

    /**
     * The chunk size is 512 × 1024 = 524288 bytes; timeouts are in seconds as the Qiniu builder
     * takes them, and uploads go to the fixed zone2 region over HTTPS with no proxy.
     */
    private Configuration buildConfig() {
        Configuration config = new Configuration.Builder()
                .proxy(null)
                .chunkSize(512 * 1024)  //分块上传时，每块的大小
                .connectTimeout(20) // 连接超时
                .useHttps(true)        // 是否使用https上传域名
                .responseTimeout(60)   // 服务器响应超时
                .zone(FixedZone.zone2)
                .build();
        return config;
    }

    @Override
    public void run() {
        L.i(TAG,"run+");
        try {
            runImpl();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Without a queued report this task's hold on the send flag ends here, also when the
            // upload fails or runImpl throws; the file is kept for the next cache scan.
            if (!reportQueued) {
                finishSend();
            }
        }
        L.i(TAG,"run-");
    }

    void runImpl() {
        final File srcFile = new File(file);
        // Both formatters use the default locale and the device's default time zone, so the date
        // and time folders in the key follow local time at classOverTime, which is read as
        // milliseconds.
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//日期格式
        SimpleDateFormat bjSdfTime = new SimpleDateFormat("HH_mm_ss", Locale.getDefault());//日期格式
        String bjDate = bjSdf.format(new Date(classOverTime));
        String bjTime = bjSdfTime.format(new Date(classOverTime));
        LogTokenTask tokenTask = new LogTokenTask();
        tokenTask.runTask();
        String upToken = getUploadToken();
        String uploadName = "android" + "_" + Lite.appConf.getSplashTheme() + "_" + AppConf.vCode;
        // The key layout is
        // <studentId>/rtc_record_screen/android_<theme>_<vCode>/<yyyy-MM-dd>/<HH_mm_ss>_<local
        // file name>. It is kept in the field because the report sends it as the file name.
        updateFileKey = StringCompat.string(student_id,"/","rtc_record_screen","/",uploadName,"/",bjDate,"/",bjTime,"_",srcFile.getName());
        Configuration config = buildConfig();
        UploadManager uploadManager = new UploadManager(config);

        uploadFileSync(file, uploadManager, updateFileKey, upToken);
    }

    private void uploadFileSync(final String filePath, UploadManager uploadManager, String key, String upToken) {
        L.i(TAG,StringCompat.string("uploadFileSync-File->", filePath));
        L.i(TAG,StringCompat.string("uploadFileSync-Key->", key));
        // syncPut blocks this worker until the upload finishes; the local file is never removed on
        // this path.
        ResponseInfo info = uploadManager.syncPut(filePath, key, upToken, new UploadOptions(null, null, false, null, null));
        if (info.isOK()) {
            L.i(TAG,StringCompat.string("uploadFileSync->Upload Success,",info.toString()));
            Lite.task.queueTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // reportRecrodVideo() increments the counter, so at most three attempts are made
                        while (reportVideoInfoCount < 3) {
                            // A success ends the loop by pushing the counter past the limit and
                            // deletes the local file; after three failures the file stays for the
                            // next cache scan.
                            if (reportRecrodVideo()) {
                                reportVideoInfoCount = 5;
                                FileUtil.delFile(file);
                            }
                        }
                    }catch (Exception e) {
                    } finally {
                        // Releases the hold this upload task kept, whatever the outcome of the
                        // report.
                        finishSend();
                    }
                }
            });
            // This is set after queueing and before run's finally reads it, so exactly one of the
            // two releases the flag.
            reportQueued = true;
        } else if (info != null) {
            L.i(TAG,StringCompat.string("uploadFileSync->Upload Fail,", info.toString()));
        } else {
            L.i(TAG,"uploadFileSync->Upload Fail");
        }
    }

    /**
     * Sends a report without an upload: a length of 1, the file name none.mp4, the current time in
     * seconds as the creation time, and the caller's response text. Failures are only logged.
     */
    public static void reportRecordVideoInfo(String lessionId, String teacherId, String studentId, long lessionStartTime, String response) {
        L.i("RecordSendTask","reportRecordVideoInfo+");
        String such = EnvMode.envUri("http://dev.query.records.example", "https://query.records.example");
        long fileCreateTime = System.currentTimeMillis()/1000;
        try {
            Response<JSONObject> result = Lite.api.reportRecordVideo(such, lessionId, teacherId, studentId, 1L, "none.mp4", String.valueOf(lessionStartTime), fileCreateTime, response);
            if (result.isSuccessful()) {
                JSONObject body = result.body();
                L.i("RecordSendTask",StringCompat.string("reportRecordVideoInfo->Response:",result.isSuccessful(),",result=",body.toJSONString()));
            } else {
                L.i("RecordSendTask",StringCompat.string("reportRecordVideoInfo->Response:",result.isSuccessful(),",",result.errorBody().string()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i("RecordSendTask","reportRecordVideoInfo ERROR");
        }
        L.i("RecordSendTask","reportRecordVideoInfo-");
    }

    /**
     * The counter is raised before the request, so an error or exception uses up one of the three
     * attempts just like a refused request. Returns true only for an HTTP success, and sends the
     * upload key, the recorded length and the status text 200.
     */
    boolean reportRecrodVideo() {
        L.i(TAG,"reportRecrodVideo+");
        boolean result;
        String such = EnvMode.envUri("http://dev.query.records.example", "https://query.records.example");
        reportVideoInfoCount++;
        try {
            Response<JSONObject> response = Lite.api.reportRecordVideo(such, lessionId, teacher_id, student_id, videoTime, updateFileKey, String.valueOf(lessionStartTime), fileCreateTime, "200");
            if (response.isSuccessful()) {
                L.i(TAG,StringCompat.string("reportRecrodVideo->Response:",response.isSuccessful()));
                result = true;
            } else {
                L.i(TAG,StringCompat.string("reportRecrodVideo->Response:",response.isSuccessful(),",",response.errorBody().string()));
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG,"reportRecrodVideo ERROR");
            result = false;
        }
        L.i(TAG,"reportRecrodVideo-");
        return result;
    }

    /**
     * Asks for an upload token for the record-screen bucket. Returns null on an HTTP error, a body
     * without uptoken, or any exception, and runImpl uploads with whatever comes back.
     */
    String getUploadToken() {
        L.i(TAG,"getUploadToken+");
        String token = null;
        try {
            Response<JSONObject> response = Lite.api.tokenQiniuBucket("record-screen");
            if (response.isSuccessful()) {
                JSONObject body = response.body();
                if ((body != null) && (body.containsKey("uptoken"))) {
                    token = body.getString("uptoken");
                }
                L.i(TAG,StringCompat.string("getUploadToken-Response:",response.isSuccessful()));
            } else {
                L.i(TAG,StringCompat.string("getUploadToken-Response:",response.isSuccessful(),",",response.errorBody().string()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG,"getUploadToken ERROR");
        }
        L.i(TAG,"getUploadToken-");
        return token;
    }
}
