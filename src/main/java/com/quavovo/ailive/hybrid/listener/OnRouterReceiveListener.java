package com.quavovo.ailive.hybrid.listener;

import com.alibaba.fastjson.JSONObject;

/**
 * Receives what the page sends through the "ailive" plugin. raw is the event text as the page sent
 * it, json the same text parsed, and type its "type" value.
 */
public interface OnRouterReceiveListener {
    /**
     * 准备接收页面消息
     */
    void initRouteReceive();

    /**
     * 页面发来的消息（转发到房间）
     */
    void onRouteHtmlToAppReceiveMessage(String raw, JSONObject json, String type);

    /**
     * 页面发来的命令
     */
    void onRouteHtmlToAppReceiveCommand(String raw, JSONObject json, String type);
}
