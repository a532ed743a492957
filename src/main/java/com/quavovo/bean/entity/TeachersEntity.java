/*
 * Plain bean pairing one teacher audio reference with an avatar reference, both kept as strings
 * with no checks.
 */
package com.quavovo.bean.entity;

/**
 * Teacher audio to play: {audio, avatar}.
 */
public class TeachersEntity {

    private String audio;
    private String avatar;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
