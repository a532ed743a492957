/*
 * Lets crash-handler subclasses pass a crash on to the listeners registered through
 * AppCrashCompat.
 */
package com.quavovo.framework.crash;

/**
 * Base of the crash-screen event handler; subclasses call the notify methods from the crash
 * library's callbacks.
 */
public abstract class AppCrash {

    /**
     * Tells every registered listener that the app crashed.
     */
    protected void notifyListener() {
        for (OnAppCrashListener listener : AppCrashCompat.listeners()) {
            try {
                // Each call is guarded so a throwing listener cannot stop the others or raise a
                // second error during crash handling.
                listener.onAppCrash();
            } catch (Throwable ignored) {
            }
        }
    }

}
