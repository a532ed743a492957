/*
 * Delayed task that calls reloadWebView on its callback up to reloadMaxCount times and reschedules
 * itself on the UI task queue 40 seconds after each call, until it is disabled, disposed or out of
 * attempts.
 */
package drl.arch.hybrid.fragment;

import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public class TimeOutTask implements Runnable, Disposable {
    final String TAG = "TimeOutTask";
    private Callback hybridFragment;
    private int count = 0;
    private int reloadMaxCount;
    private boolean enable = true;

    public interface Callback {
        void reloadWebView();
    }

    public TimeOutTask(Callback hybridFragment, int reloadMaxCount) {
        this.hybridFragment = hybridFragment;
        this.reloadMaxCount = reloadMaxCount;
        L.i(TAG, "new TimeOutTask() ");
    }

    @Override
    public void dispose() {
        hybridFragment = null;
    }

    @Override
    public void run() {
        L.i(TAG, StringCompat.string("run->", enable));
        // A disabled task stops at once and does not reschedule, which ends the chain.
        if (!enable)
            return;
        // For example, with a limit of 2 the runs at 40 s and 80 s call back, and the run at 120 s
        // finds count at 2 and stops.
        if (null != hybridFragment && count < reloadMaxCount) {
            hybridFragment.reloadWebView();
            count++;
            Lite.task.uiTime(40 * 1000, this);
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
