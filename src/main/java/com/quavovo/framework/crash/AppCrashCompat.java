/*
 * Holds the process-wide list of crash listeners that AppCrash walks when notifying.
 */
package com.quavovo.framework.crash;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners that want to hear about a crash.
 */
public class AppCrashCompat {
    /**
     * Copy-on-write list: iteration works on a snapshot, so listeners may register or unregister
     * while a crash is being announced.
     */
    private static final List<OnAppCrashListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adds (register true) or removes (false) a listener.
     */
    public static void swipe(OnAppCrashListener listener, boolean register) {
        if (listener == null) {
            return;
        }
        if (register) {
            // The contains check keeps a listener from being added twice and so notified twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the live list itself, not a copy, to code in this package.
     */
    static List<OnAppCrashListener> listeners() {
        return listeners;
    }
}
