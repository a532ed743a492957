/*
 * Int codes for message direction; MessageFragment aligns OUT messages to the end side of the
 * list.
 */
package com.chat.kit.msg.constant;

/**
 * Direction of a message.
 */
public final class MsgDirectionEnum {
    public static final int OUT = 0;
    public static final int IN = 1;

    private MsgDirectionEnum() {
    }
}
