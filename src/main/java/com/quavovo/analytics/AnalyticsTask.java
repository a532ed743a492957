/*
 * Thread named "AnalyticsTask". Calling start runs pushJobImpl once on it, and with a null
 * analytics the thread ends without doing anything.
 */
package com.quavovo.analytics;

/**
 * One background upload of the stored events (runs AnalyticsImpl.pushJobImpl).
 */
public class AnalyticsTask extends Thread {

    private final AnalyticsImpl analytics;

    public AnalyticsTask(AnalyticsImpl analytics) {
        super("AnalyticsTask");
        this.analytics = analytics;
    }

    @Override
    public void run() {
        if (analytics != null) {
            analytics.pushJobImpl();
        }
    }
}
