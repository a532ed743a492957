/*
 * Plain bean for one splash image entry: an id, an image and a link url, a title, and a start and
 * end time.
 */
package com.quavovo.bean.entity;

/**
 * Splash image entry of get_images_v2.
 */
public class WelcomeEntity {

    private String id;
    private String image;
    private String url;
    private String title;
    /**
     * Both bounds are longs, and nothing here compares them with the current time, so callers
     * decide whether an entry is active.
     */
    private long start_time;
    private long end_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

}
