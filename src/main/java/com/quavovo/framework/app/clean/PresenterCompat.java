/*
 * Destroys a presenter while absorbing its checked failure: null is skipped and a DestroyException
 * is only printed, though runtime exceptions still propagate.
 */
package com.quavovo.framework.app.clean;

/**
 * * Presenter兼容
 */
public class PresenterCompat {

    /**
     * * 销毁插件
     */
    public static final void destroy(Presenter presenter) {
        if (null != presenter) {
            try {
                presenter.destroy();
            } catch (DestroyException e) {
                e.printStackTrace();
            }
        }
    }
}
