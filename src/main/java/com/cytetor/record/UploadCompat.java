/*
 * Holds the process-wide send flag that the recording classes share, and schedules the cache scan.
 * makeRecordScreenCache converts seconds to milliseconds, so 5 becomes 5000, and schedules
 * RecordCacheTask after that delay only while no send is pending.
 */
package com.cytetor.record;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.task.TimeTask;

public class UploadCompat {
    private static boolean SEND_FILE = false;
    public static final int RECORD_QUALITY_LOW = 1;
    public static final int RECORD_QUALITY_IN = 2;
    public static final int RECORD_QUALITY_HIGH = 3;
    public static final int RECORD_QUALITY_HIGH_HD = 4;

    public static void makeRecordScreenCache(long seconds) {
        long waitTime = seconds * 1000;
        L.i("Record","makeRecordScreenCache+ >waitTime=",waitTime);
        if (!SEND_FILE) {
            Lite.task.uiTime(waitTime, new TimeTask(RecordCacheTask.class));
        }
        L.i("Record","makeRecordScreenCache-");
    }

    static synchronized boolean isSendFile() {
        return SEND_FILE;
    }

    public static synchronized void setSendFile(boolean send) {
        SEND_FILE = send;
    }
}
