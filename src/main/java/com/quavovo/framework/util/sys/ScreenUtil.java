/*
 * Captures the display size, density and the status and navigation bar heights into static fields
 * when the class first loads. It then converts dp to pixels with the stored density.
 */
package com.quavovo.framework.util.sys;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and system bar heights in pixels, read once from the system resources.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int statusbarheight;
    public static int navbarheight;

    static {
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        statusbarheight = dimen(resources, "status_bar_height");
        navbarheight = dimen(resources, "navigation_bar_height");
    }

    private static int dimen(Resources resources, String name) {
        // Looks the dimension up by name in the platform's android package. A lookup that finds
        // nothing returns 0, which becomes a zero height instead of an exception.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * dp to px, rounded.
     */
    public static int dip2px(float dipValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * density + 0.5f);
    }
}
