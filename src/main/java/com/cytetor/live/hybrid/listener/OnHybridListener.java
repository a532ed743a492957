/*
 * Each command arrives as raw text, as its parsed JSON and as an integer type.
 */
package com.cytetor.live.hybrid.listener;

import com.alibaba.fastjson.JSONObject;

/**
 * Receives the commands a live page sends with livertc.sendCommd.
 */
public interface OnHybridListener {

    void onReceiveHybridCommand(String raw, JSONObject json, int type);
}
