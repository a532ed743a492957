/*
 * Callback through which a DownLoadTask reports that it has finished.
 */
package com.quavovo.hybrid.download;

/*
分任务执行
*/
interface OnDownLoadListener {
    void onDownloadTaskComplete(DownLoadTask downLoadTask);
}
