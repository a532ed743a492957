// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users and their messages kept in-process, delivered on the main looper.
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

    /** The copy the peer receives. */
    TIMMessage received(TIMConversation peerConversation) {
        TIMMessage m = new TIMMessage();
        for (TIMElem e : elements) {
            m.elements.add(e.copy());
        }
        m.msgId = msgId;
        m.sender = sender;
        m.timestamp = timestamp;
        m.conversation = peerConversation;
        m.self = false;
        return m;
    }
}
