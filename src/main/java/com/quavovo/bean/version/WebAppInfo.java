/*
 * Describes one H5 app entry: its id and name, an int type, a version string and a separate int
 * version, the file name and online url, free-form extra settings, and a native footer bar. The
 * footer bar nests FooterBar, then FooterBarItem, then FooterIcon.
 */
package com.quavovo.bean.version;

import com.alibaba.fastjson.JSONObject;

/**
 * An offline H5 app of h5AppShow.
 */
public class WebAppInfo {

    private String h5_appid;
    private String h5_appName;
    private int h5_app_type;
    private String version;
    /**
     * version and hyVersion are separate fields of different types, and nothing here keeps one in
     * step with the other.
     */
    private int hyVersion;
    private String filename;
    private String online_url;
    /**
     * An untyped fastjson object, so extra keys reach callers without a new bean field.
     */
    private JSONObject h5_app_ext;
    /**
     * Stays null until set, so callers must check it before reading footBarList.
     */
    private FooterBar footerBar;

    public String getH5_appid() {
        return h5_appid;
    }

    public void setH5_appid(String h5_appid) {
        this.h5_appid = h5_appid;
    }

    public String getH5_appName() {
        return h5_appName;
    }

    public void setH5_appName(String h5_appName) {
        this.h5_appName = h5_appName;
    }

    public int getH5_app_type() {
        return h5_app_type;
    }

    public void setH5_app_type(int h5_app_type) {
        this.h5_app_type = h5_app_type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getHyVersion() {
        return hyVersion;
    }

    public void setHyVersion(int hyVersion) {
        this.hyVersion = hyVersion;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getOnline_url() {
        return online_url;
    }

    public void setOnline_url(String online_url) {
        this.online_url = online_url;
    }

    public JSONObject getH5_app_ext() {
        return h5_app_ext;
    }

    public void setH5_app_ext(JSONObject h5_app_ext) {
        this.h5_app_ext = h5_app_ext;
    }

    public FooterBar getFooterBar() {
        return footerBar;
    }

    public void setFooterBar(FooterBar footerBar) {
        this.footerBar = footerBar;
    }

}
