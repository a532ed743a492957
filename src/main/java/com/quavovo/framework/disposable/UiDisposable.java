/*
 * Adds to the release contract a separate call that stops UI-refresh callbacks.
 */
package com.quavovo.framework.disposable;

public interface UiDisposable extends Disposable {
    /**
     * 停止界面UI刷新类型的回调
     */
    public void stopDisposable();
}
