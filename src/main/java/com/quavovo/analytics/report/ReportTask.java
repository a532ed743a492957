package com.quavovo.analytics.report;

import com.quavovo.bean.logger.LogEventRequest;

/**
 * 上报事件
 */
public interface ReportTask {

    /**
     * 事件上报
     * @param request 上报数据体
     * @return boolean 是否上报成功
     */
    boolean reportEvent(LogEventRequest request);

}
