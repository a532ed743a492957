/*
 * Two calls on the chat panel: one opens it, and one reports whether it is open.
 */
package com.cytetor.live.module;

/**
 * The chat panel of a live screen.
 */
public interface Chat {

    void openChat();

    boolean isOpenChat();
}
