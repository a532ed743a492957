/*
 * Deprecated single-method upload callback; the result code is compared against these constants,
 * with ERROR_CODE_OK being 200.
 */
package com.quavovo.framework.cloud;

@Deprecated
public interface OnUploadListener {
    static final int ERROR_CODE = 1;
    static final int ERROR_CODE_NO_TOKEN = 2;
    static final int ERROR_CODE_NO_ACCOUNT = 3;
    static final int ERROR_CODE_OK = 200;

    /**
     * 上传结果
     */
    void onUploadResult(String key, int code, String message, String url);

}
