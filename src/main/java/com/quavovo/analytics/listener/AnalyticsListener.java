/*
 * Two callbacks with no arguments, one for the start and one for the end of an upload.
 */
package com.quavovo.analytics.listener;

/**
 * Told when a background upload of stored events starts and ends.
 */
public interface AnalyticsListener {

    void startReport();

    void endReport();
}
