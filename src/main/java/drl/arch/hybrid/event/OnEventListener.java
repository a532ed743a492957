package drl.arch.hybrid.event;

import com.alibaba.fastjson.JSONObject;

/**
 * 页面事件监听（page.onAppEvent 经 EventManager 分发）
 */
public interface OnEventListener {

    /**
     * @param event      事件名，如 EventManager.EVENT_CLEAR_LOAD_TIME
     * @param callbackId 发出事件的页面标识
     * @param data       事件参数
     */
    void onAppEvent(String event, String callbackId, JSONObject data);
}
