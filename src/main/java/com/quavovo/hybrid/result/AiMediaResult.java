/*
 * Plain data holder for a lesson's media, grouped by kind. Sounds keep an id with their path,
 * while audio, image, svga and video are bare string lists. Every list stays null until set. The
 * setters store the caller's list reference rather than a copy.
 */
package com.quavovo.hybrid.result;

import java.util.List;

/**
 * Media list of an AI lesson, pre-downloaded before it starts.
 */
public class AiMediaResult {

    /**
     * Unlike the other kinds, sounds carry an id, which is why they are SoundItem objects rather
     * than strings.
     */
    private List<SoundItem> sound;
    private List<String> audio;
    private List<String> image;
    private List<String> svga;
    private List<String> video;

    public List<SoundItem> getSound() {
        return sound;
    }

    public void setSound(List<SoundItem> sound) {
        this.sound = sound;
    }

    public List<String> getAudio() {
        return audio;
    }

    public void setAudio(List<String> audio) {
        this.audio = audio;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getSvga() {
        return svga;
    }

    public void setSvga(List<String> svga) {
        this.svga = svga;
    }

    public List<String> getVideo() {
        return video;
    }

    public void setVideo(List<String> video) {
        this.video = video;
    }

}
