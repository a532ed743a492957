/*
 * updateAsync starts at most one background pass. The pass walks the log folder in listing order,
 * and for each eligible file gets a token, uploads it, reports it and deletes it. It stops at the
 * first missing token or failed upload, leaving that file and the rest for a later call. Empty
 * files are removed without uploading. Tokens come from LogTokenTask's shared cache, and the
 * upload manager is built at most once per pass.
 */
package com.cytetor.rtc.logger;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.rtc.task.LogTokenTask;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.logger.LogFileClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

/**
 * Uploads the closed app log files (app_logger_*.log in the log folder) to the application-log
 * bucket, reports each upload to the log server and deletes the local file. The file being written
 * now and the filtered files are kept.
 */
public class LogClientImpl extends LogFileClient {
    private static final String TAG = "LogClient";

    /**
     * Guards against overlapping passes; reset in finally so an exception never leaves uploads
     * locked out.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    public LogClientImpl() {
    }

    @Override
    public void updateAsync() {
        // Without a worker queue nothing runs and the flag is left clear, so a later call can
        // still start a pass.
        if (Lite.task == null) {
            return;
        }
        // One pass at a time; a call during a pass is dropped.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadAll();
                } catch (Exception e) {
                    L.i(TAG, "updateAsync->error ", e.toString());
                } finally {
                    running.set(false);
                }
            }
        });
    }

    void uploadAll() {
        String dir = StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG);
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // The file the logger is writing now; it is skipped so the open log is never uploaded or
        // deleted.
        String current = com.talbeno.logger.L.getFile();
        UploadManager uploadManager = null;
        for (File file : files) {
            String path = file.toString();
            // Folders and files not ending in .log are ignored.
            if (!file.isFile() || !file.getName().endsWith(".log")) {
                continue;
            }
            if (TextUtils.equals(path, current) || isFilter(path)) {
                continue;
            }
            // An empty log is removed without a token or upload, after dropping its account
            // binding.
            if (file.length() == 0) {
                unbindAccountLoggerFile(path);
                file.delete();
                continue;
            }
            // Asked per file, but a cached token younger than TOKEN_LIFE returns true without a
            // request. No token ends the whole pass.
            if (!new LogTokenTask().runTask()) {
                L.i(TAG, "uploadAll->no token");
                return;
            }
            // Built on first need, so a pass with nothing to upload never creates it.
            if (uploadManager == null) {
                uploadManager = new UploadManager(buildConfig());
            }
            String mobile = readFileBindAccount(path, AccountCompat.getAccount());
            // An empty result becomes unknown, so the key never has an empty segment.
            if (TextUtils.isEmpty(mobile)) {
                mobile = "unknown";
            }
            // Example: theme t1, account u1 and file app_logger_1.log give
            // android/t1/u1/app_logger_1.log; with no config the theme segment is app.
            String key = StringCompat.string("android/", Lite.appConf == null ? "app" : Lite.appConf.getSplashTheme(),
                    "/", mobile, "/", file.getName());
            // Size and time are read before the upload because the file is deleted afterwards.
            long size = file.length();
            long time = file.lastModified();
            // syncPut blocks this worker until the upload ends.
            ResponseInfo info = uploadManager.syncPut(path, key, LogTokenTask.getToken(),
                    new UploadOptions(null, null, false, null, null));
            // Only a confirmed upload leads to report, unbinding and delete, so a failed file
            // stays for the next pass.
            if (info != null && info.isOK()) {
                reportFile(mobile, key, file.getName(), size, time);
                unbindAccountLoggerFile(path);
                file.delete();
                L.i(TAG, "upload ok->", key);
            } else {
                // Drops the cached token so the next pass fetches a fresh one, then ends this
                // pass.
                LogTokenTask.clear();
                L.i(TAG, "upload fail->", path, " ", info == null ? "null" : info.toString());
                return;
            }
        }
    }

    /**
     * Upload settings for uploadAll: HTTPS, no proxy, 512 * 1024 chunks and a fixed zone.
     */
    private static Configuration buildConfig() {
        return new Configuration.Builder()
                .proxy(null)
                .chunkSize(512 * 1024)
                .connectTimeout(20)
                .useHttps(true)
                .responseTimeout(60)
                .zone(FixedZone.zone2)
                .build();
    }

    @Override
    public void reportFile(String mobile, String key) {
        // Short form for callers without file details: empty desc, size 0 and the current time.
        reportFile(mobile, key, "", 0L, System.currentTimeMillis());
    }

    /**
     * Tells the log server (interface/log/putlog_v2) that a log file was uploaded under key.
     * Synchronous.
     */
    @Override
    public void reportFile(String mobile, String key, String desc, long fileSize, long fileTime) {
        // With no key or API client nothing is sent, and the caller gets no signal.
        if (Lite.api == null || TextUtils.isEmpty(key)) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("mobile", mobile);
        json.put("key", key);
        json.put("desc", desc);
        json.put("size", fileSize);
        json.put("time", fileTime);
        json.put("os", "android");
        json.put("version", AppConf.vName);
        json.put("code", AppConf.vCode);
        // app is omitted when no config exists, while the upload key uses app in that case.
        if (Lite.appConf != null) {
            json.put("app", Lite.appConf.getSplashTheme());
        }
        try {
            // EnvMode picks the test or live report URL for the current environment.
            String url = EnvMode.envUri(EnvApi.REPORT_TEST_URL, EnvApi.REPORT_URL);
            Response<JSONObject> response = Lite.api.putlogfile(json, url);
            // The outcome is only logged; uploadAll deletes the file after calling this either
            // way.
            L.i(TAG, "reportFile->", key, " ok=", response != null && response.isSuccessful());
        } catch (Exception e) {
            L.i(TAG, "reportFile->error ", e.toString());
        }
    }
}
