/*
 * Keeps pending uploads of recorded audio files in the Lite key-value cache. Each entry's key is
 * the MD5 of the file path and its value is the upload key. saveUploadTask records a task.
 * checkTask scans a directory and starts an upload for every file that has a stored key.
 * removeUpdateTask deletes both the file and its entry. Saving and checking must use the same path
 * text, since the cache key is a hash of that exact string.
 */
package drl.arch.voice.upload;

import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.cloud.QiNiuUpDataCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.file.FileUtil;
import com.quavovo.framework.util.string.MD5;

import java.io.File;

/**
 * 需求:
 * 1 录音完成后把文件上传到七牛云
 * 1.1 上传成功删除本地文件
 * 2 APP启动由checkTask进行上传任务检查
 */
public class AudioUpload {

    private String TAG = "AudioUpload";

    /**
     * 保存上传录音任务到缓存
     *
     * @param file      录音文件
     * @param uploadKey 文件上传到七牛的key
     */
    public void saveUploadTask(String file, String uploadKey) {
        L.i(TAG, "saveUploadTask-->file=", file, " uploadKey=", uploadKey);
        // A path written differently, for example relative instead of absolute, hashes to a
        // different key, so checkTask would not find the task.
        Lite.kvCache.save(MD5.getStringMD5(file), uploadKey);
    }

    /**
     * 检查目录下的上传任务并上传
     *
     * @param dir 录音文件目录
     */
    public void checkTask(String dir) {
        L.i(TAG, "checkTask");
        // A null or empty directory, or one that does not exist, is skipped without any upload.
        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            if (file.exists()) {//录音附属上传任务
                File[] files = file.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read, so
                // that case is skipped.
                if (files != null) {
                    for (File t : files) {
                        if (t.isFile()) {
                            // The full path is hashed, as saveUploadTask keys it; files with no
                            // saved task are left alone.
                            String fileName = MD5.getStringMD5(t.getPath());
                            // The null default means a missing entry, which the isEmpty check
                            // below treats as no task.
                            String uploadKey = Lite.kvCache.read(fileName, null);
                            if (!TextUtils.isEmpty(uploadKey)) {
                                uploadTask(t, uploadKey);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除上传任务并删除本地上传文件
     *
     * @param file 本地上传文件
     */
    public void removeUpdateTask(String file) {
        L.i(TAG, "removeUpdateTask-->file=", file);
        if (!TextUtils.isEmpty(file)) {
            // Both the file and its cache entry are removed, so a later checkTask neither sees nor
            // uploads it.
            FileUtil.delFile(file);
            String fileName = MD5.getStringMD5(file);
            Lite.kvCache.del(fileName);
        }
    }

    /**
     * 文件上传
     *
     * @param file      要上传的文件
     * @param uploadKey 文件上传到七牛的key
     */
    private void uploadTask(File file, String uploadKey) {
        L.i(TAG, "uploadTask-->file=", file, " uploadKey=", uploadKey);
        new QiNiuUpDataCompat().upData(uploadKey, file.toString(), new QiNiuUpDataCompat.OnUpDataCallBack() {
            @Override
            public void onSuccess(String executionId, String key) {
                L.i(TAG, "onSuccess-->", key);
                FileUtil.delFile(executionId);
            }

            @Override
            public void onError(String errorInfo) {
                // Nothing is removed on failure, so the cache entry stays and a later checkTask
                // tries the upload again if the file still exists.
                L.i(TAG, "onError-->", errorInfo);
            }
        });
    }
}
