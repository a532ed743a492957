/*
 * Runnable that logs and then calls the supplied Callback's changeLoadUrlOnline. With a null
 * callback it only logs, and it needs no activity reference.
 */
package drl.arch.hybrid.fragment;

import com.quavovo.framework.logger.L;

/**
 * 本地H5包多次加载失败后，改为加载线上地址
 */
public class LocalErrorTask implements Runnable {
    final String TAG = "LocalErrorTask";
    private Callback callback;

    public interface Callback {
        void changeLoadUrlOnline();
    }

    public LocalErrorTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        L.i(TAG, "run->changeLoadUrlOnline");
        if (callback != null) {
            callback.changeLoadUrlOnline();
        }
    }
}
