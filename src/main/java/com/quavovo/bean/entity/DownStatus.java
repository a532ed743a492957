/*
 * Holds three int download counters or flags for a status reply. Each one is 0 until its setter
 * runs.
 */
package com.quavovo.bean.entity;

public class DownStatus {
    private int download;
    private int downloaded;
    private int  downloadfailure;


    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public int getDownloadfailure() {
        return downloadfailure;
    }

    public void setDownloadfailure(int downloadfailure) {
        this.downloadfailure = downloadfailure;
    }
}
