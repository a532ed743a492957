/*
 * Mutable pair of a sound's numeric id and its path; they stay 0 and null until set.
 */
package com.quavovo.hybrid.result;

/**
 * A lesson sound: id and URL (or local path once cached).
 */
public class SoundItem {

    private int sid;
    private String path;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
