/*
 * Records a key-to-path entry with a timestamp in FilesTable, handing the write to Lite.task.ui.
 */
package com.quavovo.framework.compat;

import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.dao.FilesTable;

public class CacheCompat {

    public static void updateFileCache(final String key, final String path) {
        // Returns silently when Lite.task is unset or when key or path is empty. The timestamp is
        // taken when the Runnable runs, not when this is called.
        if (Lite.task == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                FilesTable.getInstance().writeItem(key, path, System.currentTimeMillis());
            }
        });
    }
}
