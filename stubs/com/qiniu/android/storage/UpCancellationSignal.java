// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) as one multipart form (token, key, file) to the upload host the zone names.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
