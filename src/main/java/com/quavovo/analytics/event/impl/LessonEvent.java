/*
 * Built with one of the build methods, which stamp the creation time. setLid then adds the lesson
 * id, and toJSONObject turns the event into the logged JSON.
 */
package com.quavovo.analytics.event.impl;

import com.alibaba.fastjson.JSONObject;

/**
 * Data of a "lesson" log event: the event type (1 accept/download start, 4 reject, 11 web reload),
 * the lesson id, and for board events the board URL and board type.
 */
public class LessonEvent {

    private int type;
    private String lid;
    private String webBoardUri;
    private String boardType;
    private long time;

    /**
     * Leaves both board fields null, so the JSON carries only type, lid and time.
     */
    public static LessonEvent build(int type) {
        return build(type, null, null);
    }

    public static LessonEvent build(int type, String webBoardUri, String boardType) {
        LessonEvent event = new LessonEvent();
        event.type = type;
        event.webBoardUri = webBoardUri;
        event.boardType = boardType;
        // The time is taken at build time, not when the JSON is made.
        event.time = System.currentTimeMillis();
        return event;
    }

    public int getType() {
        return type;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("lid", lid);
        json.put("time", time);
        // The board fields are added only when non-null, while type, lid and time are always put.
        if (webBoardUri != null) json.put("webBoardUri", webBoardUri);
        if (boardType != null) json.put("boardType", boardType);
        return json;
    }
}
