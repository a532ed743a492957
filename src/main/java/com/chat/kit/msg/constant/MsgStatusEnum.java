/*
 * Int codes for a message's send state; MessageFragment shows SENDING and FAIL, and only on
 * outgoing messages.
 */
package com.chat.kit.msg.constant;

/**
 * Send/receive state of a message.
 */
public final class MsgStatusEnum {
    public static final int SENDING = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    private MsgStatusEnum() {
    }
}
