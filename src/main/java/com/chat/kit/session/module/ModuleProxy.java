package com.chat.kit.session.module;

import com.chat.kit.msg.IMMessage;

/**
 * What the input actions may ask of the chat screen.
 */
public interface ModuleProxy {

    /**
     * Sends a message in the current conversation.
     */
    boolean sendMessage(IMMessage message);

    /**
     * Puts text into the input box (not sent).
     */
    void setInputText(String text);
}
