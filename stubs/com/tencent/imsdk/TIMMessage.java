// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users sign in to the app's stand-in server with the user sig it issued, and their
// messages travel through it (see TIMManager); listeners are called on the main looper.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A message: its elements, and once sent or received its id, sender, time and conversation. */
public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private String msgId = UUID.randomUUID().toString().replace("-", "");
    private String sender = "";
    private long timestamp;
    private TIMConversation conversation;
    private boolean self = true;

    /** 0 when added, 1 when the element is null. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSender() {
        return sender;
    }

    /** Seconds since the epoch; 0 before it is sent. */
    public long timestamp() {
        return timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public boolean isSelf() {
        return self;
    }

    void sent(String sender, long timestamp, TIMConversation conversation) {
        this.sender = sender;
        this.timestamp = timestamp;
        this.conversation = conversation;
        this.self = true;
    }

    /** A message the service delivered to this client. */
    static TIMMessage received(String msgId, String sender, long timestamp, TIMConversation conversation,
                               List<TIMElem> elems) {
        TIMMessage m = new TIMMessage();
        m.elements.addAll(elems);
        if (msgId != null) {
            m.msgId = msgId;
        }
        m.sender = sender;
        m.timestamp = timestamp;
        m.conversation = conversation;
        m.self = false;
        return m;
    }
}
