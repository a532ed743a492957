/*
 * Base of an input-panel button: it keeps its icon and title resources and the Container set by
 * the fragment, from which the activity, peer account, session type and proxy are read. Those
 * getters return null until setContainer is called, and because the container is transient a
 * deserialized action comes back without it. The panel index from setIndex is folded into request
 * codes so the fragment can route an activity result to the action that started it.
 */
package com.chat.kit.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.module.Container;

import java.io.Serializable;

/**
 * A button of the chat input panel (icon and title) and what it does when tapped.
 */
public abstract class BaseAction implements Serializable {

    private final int iconResId;
    private final int titleId;
    private transient Container container;
    /** Position in the panel; it makes the action's request codes unique. */
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public abstract void onClick();

    /**
     * Result of an activity this action started (request code made by makeRequestCode).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public Activity getActivity() {
        return container == null ? null : container.activity;
    }

    public String getAccount() {
        return container == null ? null : container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container == null ? null : container.sessionType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Request code unique to this action: (index + 1) in the upper byte, requestCode below.
     */
    protected int makeRequestCode(int requestCode) {
        // The mask rejects any bit above the lowest 8, so codes 0 to 255 pass while 256 or any
        // negative number throws.
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        // Example: index 0 and request 4 give (1 << 8) + 4 = 260, and MessageFragment recovers the
        // index as (260 >> 8) - 1 = 0; the +1 keeps the upper byte non-zero even for the first
        // action.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    /**
     * Sends the message through the chat screen.
     */
    protected void sendMessage(IMMessage message) {
        // Without a container or proxy the message is dropped, and the proxy's boolean result is
        // not passed back to the caller.
        if (container != null && container.proxy != null) {
            container.proxy.sendMessage(message);
        }
    }
}
