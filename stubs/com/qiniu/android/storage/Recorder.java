// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) as one multipart form (token, key, file) to the upload host the zone names.
package com.qiniu.android.storage;

/** Keeps resume records of uploads by name. */
public interface Recorder {
    void set(String key, byte[] data);

    byte[] get(String key);

    void del(String key);
}
