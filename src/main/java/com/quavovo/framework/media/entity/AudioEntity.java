/*
 * Value holder for one playable audio (path, page-given id, source uid), with an identity test
 * that compares id and path.
 */
package com.quavovo.framework.media.entity;

import android.text.TextUtils;

/**
 * One audio to play: its path or url, an id given by the page, and the uid (source url) it
 * came from.
 */
public class AudioEntity {
    private String path;
    private String audioId;
    private String uid;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Same object, or same audio id and path.
     */
    public boolean isTheSame(AudioEntity other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // uid is not compared, so the same audio reached from different sources counts as the
        // same. TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(audioId, other.audioId) && TextUtils.equals(path, other.path);
    }
}
