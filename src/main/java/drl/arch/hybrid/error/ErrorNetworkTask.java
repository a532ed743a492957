/*
 * Runnable that checks connectivity when run and, only when the device has no network, asks the
 * given activity to show its network-error view.
 */
package drl.arch.hybrid.error;

import com.quavovo.framework.Lite;
import com.quavovo.framework.util.sys.NetworkUtil;

import drl.arch.hybrid.ui.HybridWebActivity;

public class ErrorNetworkTask implements Runnable {
    private HybridWebActivity activity;

    public ErrorNetworkTask(HybridWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!NetworkUtil.isNetworkConnected(Lite.getContext())) {
            activity.showNetwrokError(false, true);
        }
    }
}
