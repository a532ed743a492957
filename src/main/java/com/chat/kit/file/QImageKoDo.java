/*
 * CloudStorage that uploads files to Qiniu under the key "imchat/" plus the file name, reporting
 * progress, failures, and on success the URL fileUrl plus key, through OnCloudUploadListener.
 * Tokens come from ImageTokenTask threads started by refreshToken, and setToken records when each
 * arrives. When Lite.task exists, an upload is queued, refreshes the token first if it is over
 * fifty minutes old, and runs with syncPut. Otherwise the SDK's asynchronous put is used. Any
 * failed upload starts another token refresh.
 */
package com.chat.kit.file;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cloud.CloudStorage;
import com.quavovo.framework.cloud.OnCloudUploadListener;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import java.io.File;

import org.json.JSONObject;

public class QImageKoDo extends CloudStorage {
    /**
     * Starting at 0 makes isRefreshToken true until the first token arrives.
     */
    private long updateTime = 0;
    /**
     * 1000 * 50 * 60 = 3,000,000 ms, i.e. fifty minutes.
     */
    private long intervalTime = (1000 * 50 * 60);
    private String fileUrl = "http://chat-image.cdn.example/";
    private Configuration mConfig;

    public QImageKoDo(Context context) {
        super(context);
        mConfig = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .connectTimeout(20).useHttps(true)           // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .zone(FixedZone.zone0) 
                .build();
        // The token is fetched on a separate thread, so an upload started right after construction
        // may still see no token.
        refreshToken();
    }

    @Override
    public void dispose() {
        // A later uploadFile would hand this null configuration to a new UploadManager.
        mConfig = null;
    }

    @Override
    public void setToken(String token) {
        super.setToken(token);
        updateTime = System.currentTimeMillis();
    }

    /**
     * After setToken at time T, this turns true once the clock passes T + 3,000,000 ms.
     */
    private final boolean isRefreshToken() {
        return (System.currentTimeMillis() - updateTime) > intervalTime;
    }

    @Override
    public String getTokenUrl() {
        // EnvMode.envUri chooses between the test and production media URLs.
        return EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA);
    }

    @Override
    public void uploadFile(final String filePath, final String msgID, final OnCloudUploadListener fileCall) {
        final UploadManager uploadManager = new UploadManager(mConfig);
        File _file = new File(filePath);
        final String key = StringCompat.string(new String[]{"imchat/", _file.getName()});
        final File file = _file;
        if (Lite.task != null) {
            Lite.task.queueTask(new Runnable() {
                @Override
                public void run() {
                    if (QImageKoDo.this.isRefreshToken()) {
                        // refreshToken only starts a thread and returns, so this upload still
                        // reads whatever token is current when syncPut runs.
                        QImageKoDo.this.refreshToken();
                    }
                    uploadFileImplSync(filePath, msgID, fileCall, uploadManager, file, key);
                }
            });
        } else {
            uploadFileImplAsyn(filePath, msgID, fileCall, uploadManager, file, key);
        }
    }

    /**
     * Blocks the queue thread until Qiniu answers. Progress is forwarded with msgID, while success
     * and error carry filePath.
     */
    private void uploadFileImplSync(final String filePath, final String msgID, final OnCloudUploadListener fileCall, UploadManager uploadManager, File file, String key) {
        UploadOptions options = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        L.i("qiniu", key + ": " + percent);
                        if (fileCall != null) {
                            fileCall.OnCloudProgress(msgID, percent);
                        }
                    }
                }, null);
        ResponseInfo response = uploadManager.syncPut(filePath, key, token, options);
        if (response.isOK()) {
            L.i("qiniu", "Upload Success");
            if (fileCall != null) {
                String url = StringCompat.string(new String[]{fileUrl, key});
                fileCall.OnCloudSuccess(filePath, msgID, url);
            }
        } else {
            // The error code depends on the token at this moment: ERROR_CODE_NO_TOKEN when it is
            // empty, otherwise ERROR_CODE.
            refreshToken();
            if (fileCall != null) {
                if (TextUtils.isEmpty(token)) {
                    fileCall.OnCloudError(filePath, OnCloudUploadListener.ERROR_CODE_NO_TOKEN);
                } else {
                    fileCall.OnCloudError(filePath, OnCloudUploadListener.ERROR_CODE);
                }
            }
            L.i("qiniu", "Upload Fail");
        }
    }

    /**
     * Reached only when Lite.task is null. There is no age check here, so the current token is
     * used even if it is old.
     */
    private void uploadFileImplAsyn(final String filePath, final String msgID, final OnCloudUploadListener fileCall, UploadManager uploadManager, File file, String key) {
        uploadManager.put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if (info.isOK()) {
                            L.i("qiniu", "Upload Success");
                            if (fileCall != null) {
                                String url = StringCompat.string(new String[]{fileUrl, key});
                                fileCall.OnCloudSuccess(filePath, msgID, url);
                            }
                        } else {
                            refreshToken();
                            if (fileCall != null) {
                                if (TextUtils.isEmpty(token)) {
                                    fileCall.OnCloudError(filePath, OnCloudUploadListener.ERROR_CODE_NO_TOKEN);
                                } else {
                                    fileCall.OnCloudError(filePath, OnCloudUploadListener.ERROR_CODE);
                                }
                            }
                            L.i("qiniu", "Upload Fail");
                        }
                        // In debug builds, logs the full response info and body for each completed
                        // upload.
                        if (AppConf.debug) {
                            L.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                L.i("qiniu", key + ": " + percent);
                                if (fileCall != null) {
                                    fileCall.OnCloudProgress(msgID, percent);
                                }
                            }
                        }, null));
    }

    @Override
    public void refreshToken() {
        new ImageTokenTask(this).start();
    }
}
