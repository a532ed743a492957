package com.chat.kit.listener;

/**
 * Observer of a chat event (for example a batch of received or sent messages).
 */
public interface OnEventListener<T> {

    void onEvent(T t);
}
