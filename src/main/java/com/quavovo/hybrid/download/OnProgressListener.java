package com.quavovo.hybrid.download;

/**
 * Callbacks for a download run; onDownloadProgress is posted to the UI thread, while
 * onDownloadStart and onDownloadType are called on the worker thread.
 */
public interface OnProgressListener {
    /**
     * 开始下载回调
     */
    void onDownloadStart();

    /**
     * 正在下载回调
     *
     * @param progress: 已完成进度(千分比)
     * @param percentage:完成度百分比
     * @param maxProgress:最大个数或者进度
     */
    void onDownloadProgress(int progress,int percentage, int maxProgress);
    /**
     * 下载类型回调, true为模拟进度
     *
     */
    void onDownloadType(boolean isVirtual);

    /**
     * 完成下载回调
     *
     */
    void onDownloadComplete();
}
