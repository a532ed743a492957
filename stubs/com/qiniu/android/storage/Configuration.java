// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) to the upload host the zone names, as one multipart form (token, key, file), or, with
// a recorder and a file over one block, resumably in blocks (init, parts, complete) with a record.
package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ProxyConfiguration;

/** Upload settings, made with Builder. */
public final class Configuration {
    public static final int RESUME_UPLOAD_VERSION_V1 = 1;
    public static final int RESUME_UPLOAD_VERSION_V2 = 2;

    public final Zone zone;
    public final boolean useHttps;
    public final int connectTimeout;
    public final int responseTimeout;
    public final int chunkSize;
    public final boolean useConcurrentResumeUpload;
    public final int concurrentTaskCount;
    public final int resumeUploadVersion;
    public final Recorder recorder;
    public final KeyGenerator keyGen;
    public final ProxyConfiguration proxy;

    private Configuration(Builder b) {
        zone = b.zone;
        useHttps = b.useHttps;
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        chunkSize = b.chunkSize;
        useConcurrentResumeUpload = b.useConcurrentResumeUpload;
        concurrentTaskCount = b.concurrentTaskCount;
        resumeUploadVersion = b.resumeUploadVersion;
        recorder = b.recorder;
        keyGen = b.keyGen;
        proxy = b.proxy;
    }

    public static class Builder {
        private Zone zone = FixedZone.zone0;
        private boolean useHttps = true;
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private int chunkSize = 2 * 1024 * 1024;
        private boolean useConcurrentResumeUpload;
        private int concurrentTaskCount = 3;
        private int resumeUploadVersion = RESUME_UPLOAD_VERSION_V1;
        private Recorder recorder;
        private KeyGenerator keyGen;
        private ProxyConfiguration proxy;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        /** Seconds. */
        public Builder connectTimeout(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        /** Seconds. */
        public Builder responseTimeout(int seconds) {
            this.responseTimeout = seconds;
            return this;
        }

        public Builder chunkSize(int size) {
            this.chunkSize = size;
            return this;
        }

        public Builder useConcurrentResumeUpload(boolean use) {
            this.useConcurrentResumeUpload = use;
            return this;
        }

        public Builder concurrentTaskCount(int count) {
            this.concurrentTaskCount = count;
            return this;
        }

        public Builder resumeUploadVersion(int version) {
            this.resumeUploadVersion = version;
            return this;
        }

        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            this.recorder = recorder;
            this.keyGen = keyGen;
            return this;
        }

        public Builder recorder(Recorder recorder) {
            return recorder(recorder, null);
        }

        public Builder proxy(ProxyConfiguration proxy) {
            this.proxy = proxy;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
