/*
 * Upload envelope that pairs one LogInfo describing the device and account with a list of
 * LogEventBody events. That single info block covers every event in the batch.
 */
package com.quavovo.bean.logger;

import java.util.List;

/**
 * Body of the log upload: {info, data:[events]}.
 */
public class LogEventRequest {

    private LogInfo info;
    private List<LogEventBody> data;

    public LogInfo getInfo() {
        return info;
    }

    public void setInfo(LogInfo info) {
        this.info = info;
    }

    public List<LogEventBody> getData() {
        return data;
    }

    public void setData(List<LogEventBody> data) {
        this.data = data;
    }

}
