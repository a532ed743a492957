/*
 * Starts re-uploading cached recordings in the background: when the app is in the foreground and
 * no send is pending, it checks the video storage directory and, if that directory lists any
 * entry, hands off to RecordSendTask.checkRecordCache.
 */
package com.cytetor.record;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.File;

public class RecordCacheTask implements Runnable {
    @Override
    public void run() {
        if (Lite.appInterface.isBackgroundRunning())    return;
        boolean fileSend = UploadCompat.isSendFile();
        L.i("Record","RecordCacheTask->run+>send=", fileSend);
        if (fileSend)   return;
        String cacheDirPath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_VIDEO);
        File cacheDir = new File(cacheDirPath);
        if (cacheDir.exists()) {
            try {
                // Logged only; File.length on a directory is not the size of its contents.
                long length = cacheDir.length();
                L.i("Record","RecordCacheTask->length=",length);
                String[] list = cacheDir.list();
                if (list != null) {
                    if (list.length > 0) {
                        L.i("Record","RecordCacheTask->FileList=", list.length);
                        RecordSendTask.checkRecordCache();
                    }
                }
            }catch (OutOfMemoryError e) {}
        }
    }
}
