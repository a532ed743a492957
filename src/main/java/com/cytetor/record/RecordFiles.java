/*
 * Names and locates screen-recording files in the video storage directory and reads their metadata
 * back from the file name. A lesson-bound instance builds a temporary name carrying the header,
 * app info, teacher, student and lesson ids, the lesson start, the creation time in seconds and a
 * trailing 0. renameRecordFile then swaps that 0 for the recorded length and a millisecond
 * timestamp. parseFileNameParameter turns such renamed names into RecordCacheFile values, which
 * RecordSendTask uses to queue uploads.
 */
package com.cytetor.record;

import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.file.FileUtil;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.File;

public class RecordFiles implements Disposable {
    private String TAG = "RecordFiles";
    private String tmpRecordFile;
    private String tmpDir;
    private String recordHeader = "RV1";
    private String appInfo;
    private String teacherId;
    private String studentId;
    private String lessionId;
    private long lessionStartTime;
    private long fileCreateTime;

    /**
     * Scan-only constructor: checkRecordCache builds one just to reach recordCacheFiles, which
     * reads tmpDir alone, so the ids stay null.
     */
    public RecordFiles() {
        tmpDir = StorageUtil.getDirectoryByDirType(StorageType.TYPE_VIDEO);
        String deviceName = SystemUtil.getDeviceName();
        appInfo = StringCompat.string("-", AppConf.vCode, "-", Lite.appConf.getSplashTheme(), "-", deviceName.replaceAll(" ", "-"));
        appInfo = StringCompat.string(appInfo,"-",deviceName);
    }

    public RecordFiles(String teacherId, String studentId, String lessionId, long lessionStartTime) {
        this.teacherId = teacherId;
        this.studentId = studentId;
        this.lessionId = lessionId;
        this.lessionStartTime = lessionStartTime;
        // Seconds since the epoch, unlike the millisecond timestamp that renameRecordFile appends.
        this.fileCreateTime = System.currentTimeMillis()/1000;
        String deviceName = SystemUtil.getDeviceInfo().toLowerCase();
        appInfo = StringCompat.string("-", AppConf.vCode, "-", Lite.appConf.getSplashTheme(), "-", deviceName.replaceAll(" ", "-"));
        appInfo = StringCompat.string(appInfo);
        // The trailing 0 leaves seven '_'-separated fields, so parseFileNameParameter rejects this
        // in-progress name and the cache scan skips it.
        String recordFileName = StringCompat.string(recordHeader,appInfo,"_",this.teacherId,"_",this.studentId,"_",this.lessionId,"_",this.lessionStartTime
                                ,"_",this.fileCreateTime,"_",0,".mp4");
        tmpDir = StorageUtil.getDirectoryByDirType(StorageType.TYPE_VIDEO);
        File file = new File(tmpDir, recordFileName);
        tmpRecordFile = file.toString();
        L.i(TAG, StringCompat.string("RecordFiles()->", tmpRecordFile));
    }

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    @Override
    public void dispose() {
        tmpDir = null;
        appInfo = null;
    }

    /**
     * File.listFiles yields null when tmpDir is not a readable directory, so callers must check
     * for null.
     */
    public File[] recordCacheFiles() {
        File file = null;
        try {
            file = new File(tmpDir);
            File[] files = file.listFiles();
            return files;
        }catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static RecordCacheFile parseFileNameParameter(String file) {
        File fileParent = new File(file);
        String fileName = fileParent.getName();
        if ((fileName.startsWith("RV1")) || (fileName.startsWith("RV2"))) {
            String tmp = FileUtil.getFileNameNoEx(fileName);
            String arrays[] = tmp.split("_");
            // Exactly eight fields are accepted; index 0 is the header and app-info block and is
            // skipped. A non-numeric field makes Long.parseLong throw NumberFormatException to the
            // caller.
            if (arrays.length == 8) {
                RecordCacheFile utSessionId = new RecordCacheFile();
                utSessionId.teacherId = arrays[1];
                utSessionId.studentId = arrays[2];
                utSessionId.lessionId = arrays[3];
                utSessionId.lessionStartTime = Long.parseLong(arrays[4]);
                utSessionId.fileCreateTime = Long.parseLong(arrays[5]);
                utSessionId.time = Long.parseLong(arrays[6]);
                utSessionId.classOverTime = Long.parseLong(arrays[7]);
                utSessionId.filePath = file;

                return utSessionId;
            }
        }
        return null;
    }

    /**
     * Renames the temporary file to its final eight-field name by appending the recorded length
     * and the current time in milliseconds, which later becomes classOverTime. Returns null when
     * the temporary file does not exist.
     */
    public String renameRecordFile(long time) {
        L.i(TAG, "renameRecordFile+");
        File file = new File(tmpRecordFile);
        if (file.exists()) {
            //rename
            String newName = StringCompat.string(recordHeader, appInfo, "_",teacherId,"_",studentId,"_",lessionId,"_"
                        ,lessionStartTime,"_",fileCreateTime,"_",time,"_",System.currentTimeMillis(),".mp4");
            File newFile = new File(file.getParent(), newName);
            file.renameTo(newFile);
            String result = newFile.toString();
            L.i(TAG, StringCompat.string("renameRecordFile-->rename:", newFile.toString()));
            // return rename fullName,if not exist return null;
            return result;
        }
        L.i(TAG, "renameRecordFile+");
        return null;
    }

    public String tmpFile() {
        return tmpRecordFile;
    }
}
