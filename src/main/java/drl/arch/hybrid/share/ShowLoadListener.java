/*
 * A single-method callback; implementers decide how the loading dialog is shown.
 */
package drl.arch.hybrid.share;

/**
 * 分享请求发出后显示加载框
 */
public interface ShowLoadListener {

    void showLoadDialog();
}
