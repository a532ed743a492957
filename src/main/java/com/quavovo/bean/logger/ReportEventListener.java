/*
 * Single-method callback that takes one finished LogEventBody per call.
 */
package com.quavovo.bean.logger;

/**
 * Sink for the events passed to Lite.reportEvent. Implementations are created by reflection, so
 * they need a public no-arg constructor.
 */
public interface ReportEventListener {

    void reportEvent(LogEventBody value);
}
