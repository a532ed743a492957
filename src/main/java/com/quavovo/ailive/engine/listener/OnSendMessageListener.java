package com.quavovo.ailive.engine.listener;

import com.quavovo.ailive.engine.ZegoMsg;

/**
 * Sink for SendTask: the task takes queued messages only while sending is enabled and hands each
 * one to onSendRoomMessage.
 */
public interface OnSendMessageListener {
    /**
     * 是否可以发送房间消息（如已登录房间）
     */
    boolean enableSendRoomMessage();

    /**
     * 发送一条房间消息
     */
    void onSendRoomMessage(ZegoMsg msg);
}
