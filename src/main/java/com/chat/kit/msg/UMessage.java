package com.chat.kit.msg;

/**
 * Message exchanged with the chat engine: a type (1 text, 3 image, 52 custom), a body (text or
 * image path/URL), the peer account, the time, and the engine's own message object if any.
 */
public class UMessage {

    private final int type;
    private String msgId;
    private String body;
    private String from;
    private long time;
    private boolean self;
    private Object objMessage;

    public UMessage(int type) {
        this.type = type;
        this.time = System.currentTimeMillis();
    }

    public int getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The peer account: the sender of a received message, the receiver of a message to send.
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * True when the signed-in user sent this message.
     */
    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public Object getObjMessage() {
        return objMessage;
    }

    public void setObjMessage(Object objMessage) {
        this.objMessage = objMessage;
    }
}
