/*
 * Runnable that reloads a LiveStage's web content from the local copy (type 0) or online (type 1),
 * but only if AiLiveApi reports that the init callback has not yet arrived. The stage is held
 * weakly, and the reference is dropped after the first run.
 */
package com.quavovo.ailive.module.fault;

import com.quavovo.ailive.hybrid.api.AiLiveApi;
import com.quavovo.ailive.module.panel.LiveStage;
import com.quavovo.framework.logger.L;

import java.lang.ref.WeakReference;

public class WebReLoadFault implements Runnable {
    String TAG = "WebReLoadFault";
    private WeakReference<LiveStage> weakReference;

    public static final int TIME_OUT_ONLINE = 25000;
    public static final int TIME_OUT_LOCAL = 10000;

    // 0:local 1:online
    private int type;

    public WebReLoadFault(int type) {
        this.type = type;
    }

    public void setLiveStage(LiveStage liveRoomStage) {
        weakReference = new WeakReference<LiveStage>(liveRoomStage);
    }

    @Override
    public void run() {
        L.i(TAG, "run+ >InitCallBack=", AiLiveApi.isInitCallBack());
        if (weakReference != null && weakReference.get() != null) {
            LiveStage liveStage = weakReference.get();
            // If the callback has already arrived, nothing is reloaded. A type other than 0 or 1
            // also does nothing.
            if (!AiLiveApi.isInitCallBack() && liveStage != null) {
                if (type == 0) {
                    liveStage.reloadInLocal();
                } else if (type == 1) {
                    liveStage.reloadInOnline();
                }
            }
            weakReference.clear();
        }
        // Nulled even when the stage was already collected, so a second run only logs.
        weakReference = null;
        L.i(TAG, "run-");
    }
}
