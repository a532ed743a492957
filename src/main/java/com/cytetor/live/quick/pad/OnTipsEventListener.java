/*
 * The call carries no payload, so the receiver must fetch the changed list itself.
 */
package com.cytetor.live.quick.pad;

/**
 * Told when the pad message list of {@link TipsEventManager} changed.
 */
public interface OnTipsEventListener {

    void onPadMsgChange();
}
