/*
 * Plain bean for one audio file of a unit: an id, a display name, a remote url, a local path and
 * an int download state. UnitEntity holds a list of these, and the bean itself never sets or
 * checks state.
 */
package com.quavovo.bean.entity;

/**
 * One audio file of a unit, with its download state.
 */
public class UnitAudioFile {

    private String audio_id;
    private String name;
    private String url;
    private String path;
    private int state;

    public String getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
