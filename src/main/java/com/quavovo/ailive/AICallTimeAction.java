/*
 * A delayed task that shows the live tips notification again if its client still flags a call UI
 * timeout and no live UI session is alive. AICustomClient schedules it after starting an incoming
 * session and cancels it on logout.
 */
package com.quavovo.ailive;

import com.cytetor.live.util.LiveCompat;
import com.quavovo.framework.disposable.Disposable;

public class AICallTimeAction implements Runnable, Disposable {
    private AICustomClient rtmClient;

    public AICallTimeAction(AICustomClient rtmClient) {
        this.rtmClient = rtmClient;
    }

    @Override
    public void run() {
        if (rtmClient != null) {
            boolean callUiTimeOut = rtmClient.getCallUiTimeOut();
            if (callUiTimeOut && !LiveCompat.isAliveUISession()) {
                LiveCompat.clearTipsNotification();
                LiveCompat.showTipsNotification();
            }
            // The client reference is released after the check, so the action holds no client once
            // it has run.
            this.rtmClient = null;
        }
    }

    @Override
    public void dispose() {
        this.rtmClient = null;
    }
}
