// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) as one multipart form (token, key, file) to the upload host the zone names.
package com.qiniu.android.storage;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

/** Keeps resume records as files in a folder. */
public class FileRecorder implements Recorder {
    private final File directory;

    public FileRecorder(String directory) throws IOException {
        this.directory = new File(directory);
        if (!this.directory.isDirectory() && !this.directory.mkdirs()) {
            throw new IOException("cannot make " + directory);
        }
    }

    private File file(String key) {
        try {
            return new File(directory, URLEncoder.encode(key, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void set(String key, byte[] data) {
        try {
            Files.write(file(key).toPath(), data);
        } catch (IOException ignore) {
        }
    }

    @Override
    public byte[] get(String key) {
        try {
            File f = file(key);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void del(String key) {
        file(key).delete();
    }
}
