/*
 * Wraps the list of footer tab items that WebAppInfo.footerBar points to. It adds no logic of its
 * own.
 */
package com.quavovo.bean.version;

import java.util.List;

/**
 * Native footer tab bar of the home app.
 */
public class FooterBar {

    private List<FooterBarItem> footBarList;

    public List<FooterBarItem> getFootBarList() {
        return footBarList;
    }

    public void setFootBarList(List<FooterBarItem> footBarList) {
        this.footBarList = footBarList;
    }

}
