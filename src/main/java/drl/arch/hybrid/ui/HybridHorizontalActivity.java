/*
 * Keeps the hybrid web page in landscape. After the base onFrontCreate, the orientation is
 * requested only when it is not already landscape.
 */
package drl.arch.hybrid.ui;

import android.content.pm.ActivityInfo;

/**
 * 横屏H5页面（手机/学习机横屏）
 */
public class HybridHorizontalActivity extends HybridWebActivity {

    @Override
    protected void onFrontCreate() {
        super.onFrontCreate();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
