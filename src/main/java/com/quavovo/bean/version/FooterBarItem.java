/*
 * Plain bean for one footer tab: the id of the H5 app it belongs to, a title, an icon pair for the
 * normal and active states, a local file path and a remote file url for its page, and a list of
 * extra icon pairs. FooterBar keeps these in a list.
 */
package com.quavovo.bean.version;

import java.util.List;

/**
 * One footer tab: title, icons and the page it opens.
 */
public class FooterBarItem {

    private String h5_appid;
    private String title;
    private String icon;
    private String icon_active;
    private String file_path;
    /**
     * file_path and file_url are kept side by side, and nothing here chooses between them.
     */
    private String file_url;
    /**
     * Each FooterIcon repeats the icon and icon_active pair under a name, so one tab can carry
     * more than one icon set.
     */
    private List<FooterIcon> extend_ico;

    public String getH5_appid() {
        return h5_appid;
    }

    public void setH5_appid(String h5_appid) {
        this.h5_appid = h5_appid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_active() {
        return icon_active;
    }

    public void setIcon_active(String icon_active) {
        this.icon_active = icon_active;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public List<FooterIcon> getExtend_ico() {
        return extend_ico;
    }

    public void setExtend_ico(List<FooterIcon> extend_ico) {
        this.extend_ico = extend_ico;
    }

}
