// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) as one multipart form (token, key, file) to the upload host the zone names.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** percent: 0..1. */
    void progress(String key, double percent);
}
