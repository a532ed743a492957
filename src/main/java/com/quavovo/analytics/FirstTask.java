/*
 * Runnable that performs one batched upload through pushEvent and, if that removed rows, asks
 * AnalyticsImpl to queue another round; it then clears reportTaskMake.
 */
package com.quavovo.analytics;

import com.quavovo.framework.logger.L;

/**<pre>
 *     summary ：首次发送
 * </pre>*/

class FirstTask implements Runnable {

    private AnalyticsImpl analytics;

    public FirstTask(AnalyticsImpl _impl) {
        analytics = _impl;
    }

    @Override
    public void run() {
        if (analytics != null) {
            L.i(Analytics.TAG, "-->FirstTask-Start");
            boolean result = analytics.pushEvent();
            if (result) {
                analytics.checkFirstTask();
            }
            analytics.reportTaskMake = false;
            L.i(Analytics.TAG, "-->FirstTask-End");
        }

        // The reference is dropped after one run, so running the same instance again does nothing.
        analytics = null;

    }
}
