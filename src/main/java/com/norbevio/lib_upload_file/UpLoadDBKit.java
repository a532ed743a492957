/*
 * Thin wrapper over the static FileDBKit calls, used to store, update and delete upload records.
 * dropLessonInfoAndDropFile also deletes each record's file from disk.
 */
package com.norbevio.lib_upload_file;

import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.db.FileDBKit;
import com.quavovo.framework.logger.L;

import java.io.File;

/**
 * Database side of the upload queue: records are stored, updated and removed through FileDBKit
 * (keyed by locationFileName).
 */
public class UpLoadDBKit {

    private static final String TAG = "UpLoadDBKit";

    public UpLoadDBKit() {
    }

    public long insertLessonData(FileRecordBean record) {
        // Returns whatever FileDBKit.insertData returns.
        return FileDBKit.insertData(record);
    }

    /**
     * Writes the record's current state, progress and priority.
     */
    public long editLessonStatus(FileRecordBean record) {
        // A null record returns 0 without touching the database.
        if (record == null) return 0;
        return FileDBKit.upData(record);
    }

    /**
     * Removes every record of the lesson from the database and deletes its video files.
     */
    public void dropLessonInfoAndDropFile(FileInfo fileInfo) {
        if (fileInfo == null) return;
        // Each record's row is deleted before its file. A file that cannot be deleted is only
        // logged, and the loop goes on. The groups held by DataReductionKit are not changed here.
        for (FileRecordBean record : fileInfo.fileRecordBeans) {
            FileDBKit.delData(record);
            if (record.realFilePath != null) {
                File file = new File(record.realFilePath);
                if (file.exists() && !file.delete()) {
                    L.i(TAG, "delete failed: " + record.realFilePath);
                }
            }
        }
    }
}
