/*
 * Reports whether an Activity is unusable for further UI work, meaning it is null, already
 * destroyed, or finishing.
 */
package com.ralberen.common.util.sys;

import android.app.Activity;

public class ActivityUtil {


    /**
     * 判断Activity 是否为空、已销毁或者正在结束
     *
     * @param _activity
     * @return
     */
    public static final boolean isDestroyed(Activity _activity) {
        // The null check comes first, so the later calls never run on a null reference.
        if (null == _activity || _activity.isDestroyed() || _activity.isFinishing()) {
            return true;
        } else {
            return false;
        }
    }


}
