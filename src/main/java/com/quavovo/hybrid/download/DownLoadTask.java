/*
 * Wraps one batch of URLs as a Runnable that passes itself, the list and maxCount to
 * MultiDownloader.downloadImageListTask, then tells an OnDownLoadListener the batch is done. The
 * listener has to be set before run starts, because run drops the downloader, the listener and the
 * list as soon as the batch returns, so the task holds nothing afterwards.
 */
package com.quavovo.hybrid.download;

import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.List;

class DownLoadTask implements Runnable {
    private String TAG = "DownLoadTask";
    private MultiDownloader multiDownloader;
    /**
     * The task keeps its own copy of the caller's list; a null list leaves it empty.
     */
    private List<String> downList = new ArrayList<>();
    private boolean running = false;
    private int maxCount;
    private OnDownLoadListener onDownLoadListener;

    public DownLoadTask(MultiDownloader downloadImpl, List<String> downList, int maxCount) {
        this.multiDownloader = downloadImpl;
        if(downList != null)
            this.downList.addAll(downList);
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void quit() {
        running = false;
        L.i(TAG, "quit->running=", running);
    }
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // An empty list leaves running false, though runTask still hands the empty list to the
        // downloader.
        running = !downList.isEmpty();
        L.i(TAG, "running=", running, " size=", downList.size());
        runTask();
        running = false;
        onDownLoadListener = null;
        multiDownloader = null;
        if(downList != null)
            downList.clear();
        downList = null;
        L.i(TAG, "running=", running);
    }

    private void runTask() {
        try {
            if(multiDownloader != null) {
                // The task passes itself so the downloader can read isRunning and getMaxCount from
                // it.
                multiDownloader.downloadImageListTask(DownLoadTask.this, downList, maxCount);
            }
            if(onDownLoadListener != null)
                onDownLoadListener.onDownloadTaskComplete(this);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener) {
        this.onDownLoadListener = onDownLoadListener;
    }
}
