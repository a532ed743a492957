// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) to the upload host the zone names, as one multipart form (token, key, file), or, with
// a recorder and a file over one block, resumably in blocks (init, parts, complete) with a record.
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

/** Extra form fields ("x:" variables), the file type, and the progress and cancel hooks. */
public final class UploadOptions {
    public final Map<String, String> params;
    public final String mimeType;
    public final boolean checkCrc;
    public final UpProgressHandler progressHandler;
    public final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        // Every entry is kept, while the Qiniu SDK keeps only "x:" keys with non-empty values.
        this.params = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        this.mimeType = mimeType != null && !mimeType.isEmpty() ? mimeType : "application/octet-stream";
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }

    static UploadOptions defaultOptions() {
        return new UploadOptions(null, null, false, null, null);
    }
}
