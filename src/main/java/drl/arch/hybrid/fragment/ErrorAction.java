/*
 * Retry-button listener that forwards each click to the held fragment's onErrorActioin; with a
 * null fragment, clicks do nothing.
 */
package drl.arch.hybrid.fragment;

import android.view.View;

/**
 * 错误页的重试按钮：重新加载页面
 */
public class ErrorAction implements View.OnClickListener {
    private final HybridFragment fragment;

    public ErrorAction(HybridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment != null) {
            fragment.onErrorActioin();
        }
    }
}
