/*
 * Mutable holder with public fields and a no-argument constructor. Callers set content, msgType
 * and msgCategory directly, and sendCount starts at 0.
 */
package com.quavovo.ailive.engine;

/**
 * One room message waiting in SendTask's queue. sendCount counts the send attempts made so far,
 * so a failed message can be queued again a limited number of times.
 */
public class ZegoMsg {
    /**
     * 消息内容
     */
    public String content;
    /**
     * 消息类型
     */
    public int msgType;
    /**
     * 消息分类
     */
    public int msgCategory;
    /**
     * 已发送次数
     */
    public int sendCount;

    public ZegoMsg() {
    }
}
