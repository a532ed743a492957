/*
 * Carries one log event from creation to upload. The no-arg constructor stamps an id and a
 * creation time, and setters fill the rest. Events are gathered into LogEventRequest.data, and
 * ReportEventListener.reportEvent receives them one at a time.
 */
package com.quavovo.bean.logger;

import com.alibaba.fastjson.JSONObject;
import java.util.UUID;

/**
 * One analytics/log event: {id, time, level("err"/"warn"/"count"/"log"), key, desc, data}.
 * A new event gets a unique id and the current time; fastjson overwrites both when it reads a stored one.
 */
public class LogEventBody {

    private String id;
    private long time;
    private String level;
    private String key;
    private String desc;
    /**
     * A free-form fastjson object, so each kind of event can attach its own fields without a new
     * class.
     */
    private JSONObject data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public LogEventBody() {
        // A random UUID string is 36 characters with four hyphens, so removing them leaves a
        // 32-character hex id.
        this.id = UUID.randomUUID().toString().replace("-", "");
        // Wall-clock milliseconds taken at construction, so the time records when the object was
        // built, not when it is sent.
        this.time = System.currentTimeMillis();
    }

}
