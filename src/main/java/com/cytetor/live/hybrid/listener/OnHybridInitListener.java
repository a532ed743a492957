/*
 * Each routed event arrives twice over, as raw text and as parsed JSON, together with its event
 * name.
 */
package com.cytetor.live.hybrid.listener;

import com.alibaba.fastjson.JSONObject;

/**
 * Told when a live page has bound its bridge, and of the events it routes to the app.
 */
public interface OnHybridInitListener {

    void onHybridInit();

    void onRouteToApp(String raw, JSONObject json, String event);
}
