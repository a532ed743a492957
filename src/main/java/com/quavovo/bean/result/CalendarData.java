/*
 * Holds one day's class calendar: a date kept as a string, and that date's classes as untyped
 * fastjson objects, so class fields are read by key rather than through a bean.
 */
package com.quavovo.bean.result;

import java.util.List;

/**
 * Class calendar payload of get_classes_v2.
 */
public class CalendarData {

    private String date;
    private List<com.alibaba.fastjson.JSONObject> classes;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<com.alibaba.fastjson.JSONObject> getClasses() {
        return classes;
    }

    public void setClasses(List<com.alibaba.fastjson.JSONObject> classes) {
        this.classes = classes;
    }

}
