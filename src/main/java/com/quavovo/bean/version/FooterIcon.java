/*
 * Plain bean for a named icon pair, a normal icon and an active one. These are listed in
 * FooterBarItem.extend_ico so that a tab can pick a set by its name.
 */
package com.quavovo.bean.version;

/**
 * Extra icon pair of a footer tab (name "dark" for dark mode).
 */
public class FooterIcon {

    private String name;
    private String icon;
    private String icon_active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

}
