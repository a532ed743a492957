/*
 * Callbacks the library needs from the host app: background state, current activity, consent
 * handling and asynchronous log upload.
 */
package com.quavovo.framework.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * lib特需要依赖于业务才能正常使用后开放的接口。
 *
 */
public interface AppInterface {

    boolean isBackgroundRunning();

    WeakReference<Activity> getCurrentActivity();

    void acceptTermsOfService();

    boolean isAgree();

    void onAgree();

    void uploadLoggerAsync();

}
