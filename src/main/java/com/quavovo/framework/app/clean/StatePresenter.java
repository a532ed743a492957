/*
 * Resume, pause, stop and destroy hooks; unlike Presenter, destroy declares no checked exception.
 */
package com.quavovo.framework.app.clean;

/**
 * * 状态流程控制接口
 */
public interface StatePresenter {

    void resume();

    void pause();

    void stop();

    void destroy();
}
