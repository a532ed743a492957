package com.quavovo.framework.app.clean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * * UI相关基础插件接口
 */
public interface CleanPresenter extends Presenter {

    /**
     * * 获取关联布局
     */
    int getLayoutId();

    /**
     * * 横竖屏切换时候结果
     */
    void onConfigurationChanged();

    /**
     * * 详请见Activity
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * * 详见Activity
     */
    void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);

    /**
     * * 处理onActivityResult
     *
     * @return 返回true 不继续执行other
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * * 获取插件依赖activity
     */
    Activity getActivity();

}
