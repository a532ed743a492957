/*
 * Runs the upload manager's data generation at most once per process; the static flag is set
 * before the call, so if it throws, the exception is swallowed and the call is never retried.
 */
package com.cytetor.quavovo.ai;

import com.norbevio.lib_upload_file.UpLoadManager;

public class AiUpload {
    private static boolean aiUploadInit;

    public static void onAIUploadInit() {
        if (!aiUploadInit) {
            aiUploadInit = true;
            try {
                UpLoadManager.getInstance().genData();
            } catch (Exception e) {

            }
        }
    }
}
