/*
 * Static checks on an Activity's lifecycle and on the night-mode bits of a Context's
 * configuration. Both methods accept null and keep no state.
 */
package com.quavovo.framework.util.sys;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public class ActivityUtil {

    /**
     * 判断Activity 是否为空、已销毁或者正在结束
     *
     * @param _activity activity
     * @return true when null, destroyed or finishing
     */
    public static final boolean isDestroyed(Activity _activity) {
        // The null test runs first, so the other calls never see a null reference. An Activity
        // that is finishing but not yet destroyed also counts as gone.
        return null == _activity || _activity.isDestroyed() || _activity.isFinishing();
    }

    /**
     * 是否为深色模式
     *
     * @param context context
     * @return true when the current configuration is night mode
     */
    public static final boolean isDarkModeStatus(Context context) {
        if (context == null) {
            return false;
        }
        // Masking keeps only the night bits, so a uiMode that also carries device-type bits still
        // compares correctly against UI_MODE_NIGHT_YES.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
