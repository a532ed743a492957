package com.quavovo.ailive.task;

/**
 * Asked by HideTask before it hides a view: while more items are queued the next one is shown
 * instead.
 */
public interface OnHideListener {
    /**
     * 是否还有待显示的内容
     */
    boolean hasNextShow();

    /**
     * 显示队列中的下一项
     */
    void showViewQueue();
}
