/*
 * Layout helpers for tip views: the locale's writing direction, and dp turned into whole pixels by
 * the view's density, e.g. 10 dp at density 2.75 is 27.5 and rounds to 28.
 */
package com.quavovo.framework.tips;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

class UiUtils {

    /** True when the current locale is written right to left. */
    static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    static int dp(View view, float dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }
}
