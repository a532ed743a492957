/*
 * Deprecated callback for cloud uploads: success with key, extension and URL, progress percentage,
 * or an error with a code.
 */
package com.quavovo.framework.cloud;

@Deprecated
public interface OnCloudUploadListener {
    static final int ERROR_CODE = 1;
    static final int ERROR_CODE_NO_TOKEN = 2;

    void OnCloudSuccess(String key, String ext, String url);

    void OnCloudProgress(String key, double percent);

    void OnCloudError(String errorMessage, int errorCode);

}
