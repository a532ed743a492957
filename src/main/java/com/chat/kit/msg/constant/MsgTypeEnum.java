/*
 * Int message type codes; MessageFragment draws IMAGE as a picture and anything else as text, and
 * skips incoming CUSTOM messages.
 */
package com.chat.kit.msg.constant;

/**
 * Message type codes shared by UMessage and IMMessage.
 */
public final class MsgTypeEnum {
    public static final int TEXT = 1;
    public static final int AUDIO = 2;
    public static final int IMAGE = 3;
    /** Custom (signalling) content; not shown in the chat. */
    public static final int CUSTOM = 52;

    private MsgTypeEnum() {
    }
}
