/*
 * Plain bean for one lesson's resources: a base name, the talk time kept as a string, and a list
 * of item path strings. It holds no logic and checks nothing.
 */
package com.quavovo.bean.entity;

import java.util.List;

/**
 * Resource list of a lesson: a base name, its item paths and the talk time.
 */
public class ResItems {

    private String name;
    private String talktime;
    private List<String> item;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }

    public List<String> getItem() {
        return item;
    }

    public void setItem(List<String> item) {
        this.item = item;
    }

}
