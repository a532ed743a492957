/*
 * Conversation kinds, each with a fixed int from getValue(); MessageFragment reads one from its
 * "type" argument and falls back to P2P.
 */
package com.chat.kit.msg.constant;

import java.io.Serializable;

/**
 * Kind of conversation a message belongs to.
 */
public enum SessionTypeEnum implements Serializable {
    /** One-to-one chat. */
    P2P(0),
    /** Group chat. */
    Team(1);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
