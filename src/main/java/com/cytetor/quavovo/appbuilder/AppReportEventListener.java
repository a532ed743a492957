/*
 * Forwards each report event body unchanged to ALSCompat for analytics reporting.
 */
package com.cytetor.quavovo.appbuilder;

import com.quavovo.analytics.ALSCompat;
import com.quavovo.bean.logger.LogEventBody;
import com.quavovo.bean.logger.ReportEventListener;

public class AppReportEventListener implements ReportEventListener {

    @Override
    public void reportEvent(LogEventBody logEventBody) {
        ALSCompat.reportEvent(logEventBody);
    }
}
