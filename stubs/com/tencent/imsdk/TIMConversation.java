// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users sign in to the app's stand-in server with the user sig it issued, and their
// messages travel through it (see TIMManager); listeners are called on the main looper.
package com.tencent.imsdk;

/** A conversation of the client's user with one peer. */
public class TIMConversation {
    private final TIMManager owner;
    private final TIMConversationType type;
    private final String peer;
    private long unread;

    TIMConversation(TIMManager owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Sends; a peer not logged in gets it at the next login. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        owner.send(this, msg, callback, true);
    }

    /** Sends only to a peer that is logged in now. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        owner.send(this, msg, callback, false);
    }

    /** Marks the conversation read (up to lastRead; null: all). */
    public void setReadMessage(TIMMessage lastRead, final TIMCallBack callback) {
        if (owner.getLoginUser() == null) {
            TIMManager.fail(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            // lastRead is ignored in this stub and the unread count always drops to 0, whereas the
            // Tencent SDK marks messages read only up to the given one.
            unread = 0;
        }
        TIMManager.post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public synchronized long getUnreadMessageNum() {
        return unread;
    }

    synchronized void unread() {
        unread++;
    }
}
