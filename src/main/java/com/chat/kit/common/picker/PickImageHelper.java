/*
 * Opens the Louvre image picker for an activity, configured from a PickImageOption. The caller
 * matches the picker's result by the request code passed in.
 */
package com.chat.kit.common.picker;

import android.app.Activity;

import com.andremion.louvre.Louvre;
import com.chat.kit.R;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.string.StringUtil;

public class PickImageHelper {

    public static class PickImageOption {
        public boolean isLandscape = false;
        public int titleResId = R.string.choose;
        public boolean multiSelect = true;
        public int multiSelectMaxCount = 9;
        public boolean crop = false;
        public int cropOutputImageWidth = 720;
        public int cropOutputImageHeight = 720;
        /**
         * Computed once per option instance, so each new option gets its own temp file name from
         * StringUtil.get32UUID.
         */
        public String outputPath = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
    }

    /**
     * A null activity makes this a silent no-op, but a null option throws at the first field read.
     * isLandscape drives both landscape mode and full screen. The media filter admits only JPEG
     * and PNG.
     */
    public static void pickImage(Activity activity, int requestCode, PickImageOption option) {
        if(null == activity){
            return;
        }
        boolean isLandscape = option.isLandscape;

        Louvre.init(activity)
                .setExitAction(CoreAction.getActionEndLession())
                .setRequestCode(requestCode)
                .setLandscape(option.isLandscape)
                .setMaxSelection(option.multiSelectMaxCount)
                .setMediaTypeFilter("image/jpeg", "image/png")
                .setFullScreen(isLandscape)
                .open();
    }
}
