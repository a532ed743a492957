/*
 * Bridges the crash library's error-activity events to AppCrash. Only launching the error activity
 * notifies the listeners; restart and close from that activity just log.
 */
package com.cytetor.quavovo.appbuilder;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.quavovo.framework.crash.AppCrash;
import com.quavovo.framework.logger.L;

public class AppCrashImpl extends AppCrash implements CustomActivityOnCrash.EventListener {
    @Override
    public void onLaunchErrorActivity() {
        L.i("AppCrash", "onLaunchErrorActivity");
        notifyListener();
    }

    @Override
    public void onRestartAppFromErrorActivity() {
        L.i("AppCrash", "onRestartAppFromErrorActivity");
    }

    @Override
    public void onCloseAppFromErrorActivity() {
        L.i("AppCrash", "onCloseAppFromErrorActivity");
    }
}
