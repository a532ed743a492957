/*
 * Runnable that switches the held activity to its online address through changeLoadUrlOnline,
 * doing nothing if the activity is null or already finishing.
 */
package drl.arch.hybrid.error;

import com.quavovo.framework.logger.L;

import drl.arch.hybrid.ui.HybridWebActivity;

/**
 * 本地H5包多次加载失败后，改为加载线上地址（HybridFragment 用 LocalErrorTask）
 */
public class ErrorTask implements Runnable {
    private final HybridWebActivity activity;

    public ErrorTask(HybridWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        L.i("ErrorTask", "run->changeLoadUrlOnline");
        if (activity != null && !activity.isFinishing()) {
            activity.changeLoadUrlOnline();
        }
    }
}
