/*
 * Adds splash-screen hooks (timer check, render-timer callback, setup, going home) to
 * UserPresenter.
 */
package com.quavovo.framework.app.clean;

public interface SplashPresenter extends UserPresenter {

    /**
     * * 判断界面是需要定时器
     */
    boolean isUiTimer();

    /**
     * * 绘制完成
     */
    void onRenderTimer();

    /**
     * * 初始化
     */
    void setup();

    /**
     * * 前往主页
     */
    void startHome();
}
