package com.quavovo.ailive.module;

/**
 * A part of the command router (the manager or one of its routes). Each holds references to the
 * module and engine that dispose() releases.
 */
public interface RouterState {
    /**
     * 释放
     */
    void dispose();
}
