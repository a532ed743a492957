/*
 * Callbacks that report an upload's progress, error, finish, pause and pause-all events, each with
 * its FileInfo.
 */
package com.norbevio.lib_upload_file.interfaces;

import com.norbevio.lib_upload_file.bean.FileInfo;

public interface OnProgressChangeListener {

    void onProgressChange(FileInfo info);

    void onUpLoadError(FileInfo info);

    void onUpLoadFinish(FileInfo info);

    void onUpLoadPause(FileInfo info);

    void onUpLoadAllPause(FileInfo info);
}
