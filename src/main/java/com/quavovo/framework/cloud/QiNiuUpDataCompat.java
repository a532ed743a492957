/*
 * Uploads local files to Qiniu storage and downloads audio files for re-upload. The constructor
 * builds one UploadManager with concurrent resumable uploads and a file recorder that keeps resume
 * state. upData fetches an upload token from Lite.api on a background task, puts the file, and
 * reports the play URL or the error to the callback. downFile fetches an .mp3 over HTTP into
 * external or cache storage on the calling thread, then hands the file to upData under an audio/
 * key.
 */
package com.quavovo.framework.cloud;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.FileRecorder;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.PingUtil;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Response;

/****
 * 七牛上传
 */

public class QiNiuUpDataCompat {
    private static final String TAG = "QiNiuUpDataCompat";

    /**
     * Timeouts passed to the Qiniu Configuration builder; the no-argument constructor uses 20 and
     * 30.
     */
    private int connectTimeout;

    private int responseTimeout;

    private static final String QI_NIU_PLAY_URL = "https://record.video.example/";


    public QiNiuUpDataCompat(int connectTimeout, int responseTimeout) {
        this.connectTimeout = connectTimeout;
        this.responseTimeout = responseTimeout;
        // init must run after the timeouts are set, because it reads them into the Configuration.
        init();
    }

    public QiNiuUpDataCompat() {
        connectTimeout = 20;
        responseTimeout = 30;
        init();
    }


    private UploadManager uploadManager;

    private void init() {
        L.i(TAG, "niuNiu init +++++++++++++++++++++++");
        // Stays null if the recorder cannot be created, and the configuration is still built with
        // it.
        FileRecorder fileRecorder = null;
        String path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_UPLOAD_RECORD);
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            fileRecorder = new FileRecorder(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        KeyGenerator keyGenerator = new KeyGenerator() {

            // Record name for resumable-upload state is the key plus the reversed absolute path,
            // so the same key with different files gets separate records, e.g. key k and /a/b give
            // k_._b/a/.
            public String gen(String key, File file) {
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }

            // A null file name becomes empty, so key k gives k_._.
            public String gen(String key, String fileName) {
                return key + "_._" + (fileName == null ? "" : fileName);
            }
        };
        Configuration config = new Configuration.Builder()
                .connectTimeout(connectTimeout)           // 链接超时
                .useHttps(true)
                .useConcurrentResumeUpload(true)   // 使用并发上传
                .concurrentTaskCount(3)               // 并发上传线程数量为3
                .responseTimeout(responseTimeout)          // 服务器响应超时
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)

                // recorder分片上传时，已上传片记录器，keyGen分片上传时，已上传片记录文件名生成器
                .recorder(fileRecorder, keyGenerator)
                .zone(FixedZone.zone2)

                .build();
        uploadManager = new UploadManager(config);
        L.i(TAG, "niuNiu init ---------------------------");
    }

    /**
     * Blocking call, run from the background task in upData; returns null when the request fails,
     * the body lacks uptoken, or anything throws.
     */
    private String getUploadToken() {
        L.i(TAG, "getUploadToken+++");
        String uploadToken = null;
        try {
            Response<JSONObject> response = Lite.api.tokenQiniuBucket("record-screen");
            if (response.isSuccessful()) {
                JSONObject object =  response.body();
                if (null != object && object.containsKey("uptoken")) {
                    uploadToken = object.getString("uptoken");
                }
                L.i(TAG, "Response:", response.isSuccessful());
            } else {
                L.i(TAG, "Response:", response.isSuccessful(), ",", response.errorBody().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i(TAG, "ERROR");
        }
        L.i(TAG, "getUploadToken ----");
        return uploadToken;
    }


    public void upData(final String key, final String filePath, final OnUpDataCallBack callBack) {
        L.i(TAG, "upData ----key=", key, " file=", filePath);
        // The token fetch and the put run off the calling thread via Lite.task.post; the callback
        // then fires from the SDK's completion handler.
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                String uploadToken = getUploadToken();
                uploadManager.put(new File(filePath), key, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                        if (info.isOK()) {
                            if (callBack != null) {
                                // The success URL is the fixed play host followed by the key that
                                // the SDK reports back.
                                String token = QI_NIU_PLAY_URL + key;
                                L.e(TAG, token);
                                callBack.onSuccess(filePath, token);
                            }
                            Log.e(TAG, info.toString());
                        } else {
                            if (callBack != null) {
                                callBack.onError(info.error);
                            }
                        }
                    }
                }, null);
                // The ping runs right after put returns, not after the upload completes, and is
                // only logged.
                L.i(TAG, "ping-->", PingUtil.pingInfo("upload-z2.qiniup.com", true));
            }
        });
    }

    public void downFile(String audioUrl, String channelID, OnUpDataCallBack back) {
        L.i(TAG, "downFile ----audioUrl=", audioUrl, "  ,type=", channelID);
        // The file name is the last path segment plus .mp3, e.g. host/x/abc gives abc.mp3.
        String name = audioUrl.substring(audioUrl.lastIndexOf("/") + 1) + ".mp3";
        String path;
        // Without storage permission the file goes into a TYPE_AI_AUDIO folder under the app cache
        // directory, created with mkdir, which makes only one level.
        if (StorageUtil.isHasPermission()) {
            path = StorageUtil.getWritePath(name, StorageType.TYPE_AI_AUDIO);
        } else {
            String temDirectory = Lite.getContext().getCacheDir().getPath() + File.separator + StorageType.TYPE_AI_AUDIO;
            File file = new File(temDirectory);
            if (!file.exists()) {
                file.mkdir();
            }

            path = temDirectory + File.separator + name;

        }

        try {
            URL url = new URL("http://" + audioUrl + ".mp3");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());

            byte[] dataFlow = new byte[1024 * 8];
            int downStrem = 0;
            File file = new File(path);
            FileOutputStream outputStream = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1, flushing after each chunk.
            while ((downStrem = input.read(dataFlow)) != -1) {
                outputStream.write(dataFlow, 0, downStrem);
                outputStream.flush();
            }
            outputStream.close();
            input.close();
            urlConnection.disconnect();

            // The upload key includes the channel ID and the current millis, so repeated downloads
            // of the same name get distinct keys, e.g. audio/7/<millis>_abc.mp3.
            String key = StringCompat.string("audio/", channelID, "/", System.currentTimeMillis(), "_", name);
            String localFile = new File(path).getPath();
            upData(key, localFile, back);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (back != null) {
                back.onError(e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (back != null) {
                back.onError(e.getMessage());
            }
        }
    }

    /**
     * onSuccess receives the local path and the play URL; onError receives Qiniu's error text or
     * the download exception's message.
     */
    public interface OnUpDataCallBack {
        void onError(String error);

        void onSuccess(String localPath, String netPath);

    }
}
