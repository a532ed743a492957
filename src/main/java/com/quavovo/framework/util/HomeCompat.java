/*
 * Holds home-screen flags in static fields with no locking. Every screen in the process reads and
 * writes the same values. They start as not home, no tab (-1) and no to-do change, and they reset
 * only when the process restarts.
 */
package com.quavovo.framework.util;

import com.quavovo.framework.Lite;

/**
 * Home screen state shared across screens: whether the home screen is showing, the tab to open,
 * and whether the to-do list changed.
 */
public class HomeCompat {
    private static boolean home = false;
    private static int homeIndex = -1;
    private static boolean todoChange = false;

    /**
     * @return true on a study device (app config "isStudyDevices")
     */
    public static boolean isIsStudyDevices() {
        // False while Lite.appConf is still null.
        return Lite.appConf != null && Lite.appConf.isStudyDevices();
    }

    public static boolean isHome() {
        return home;
    }

    public static void setHome(boolean isHome) {
        home = isHome;
    }

    /**
     * @return the tab index to open, -1 for none
     */
    public static int getHomeIndex() {
        return homeIndex;
    }

    public static void setHomeIndex(int index) {
        homeIndex = index;
    }

    public static boolean isTodoChange() {
        return todoChange;
    }

    public static void setTodoChange(boolean change) {
        todoChange = change;
    }
}
