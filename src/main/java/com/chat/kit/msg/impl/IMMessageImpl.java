/*
 * Holds one chat message in memory: ID, sender, session type, message type, direction, status,
 * text, time, attachment with its status, and an arbitrary payload object, all through plain
 * getters and setters. The constructors give a generated ID unless a non-empty one is supplied,
 * and set time to the creation moment. The session ID is the sender account, and a few values are
 * settable only through class-specific setters.
 */
package com.chat.kit.msg.impl;

import android.text.TextUtils;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.attachment.MsgAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.quavovo.framework.util.string.StringUtil;

public class IMMessageImpl implements IMMessage {
    /**
     * Message ID
     */
    private String msgID;

    /**
     * 会话人对应账号
     */
    private String fromAccount;

    /**
     * Settable only through setSessionTypeEnum, not through the interface.
     */
    private SessionTypeEnum sessionTypeEnum;

    /**
     * 消息的类型
     */
    private int msgTypeEnum;

    /**
     * 消息的方向（收or发）
     */
    private int msgDirectionEnum;

    /**
     * 消息的状态
     */
    private int msgStatusEnum;

    /**
     * 消息文本
     */
    private String msg;

    /**
     * 接收消息时间
     */
    private long time;

    /**
     * 附件
     */
    private MsgAttachment mMsgAttachment;

    /**
     * 附件的状态
     */
    private int mAttachStatus;

    /**
     * 消息数据对象
     */
    private Object messageObject;

    public IMMessageImpl() {
        msgID = StringUtil.get32UUID();
        time = System.currentTimeMillis();
    }

    /**
     * A null or empty ID, e.g. "", is replaced with a generated one.
     */
    public IMMessageImpl(String msgID) {
        if (TextUtils.isEmpty(msgID)) {
            this.msgID = StringUtil.get32UUID();
        } else {
            this.msgID = msgID;
        }
        // The creation time in milliseconds stays until setTime overrides it.
        time = System.currentTimeMillis();
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getMsgId() {
        return msgID;
    }

    @Override
    public String getSessionId() {
        // Returns the sender account, so setFromAccount changes the session ID too.
        return fromAccount;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionTypeEnum;
    }

    @Override
    public int getMsgType() {
        return msgTypeEnum;
    }

    @Override
    public int getStatus() {
        return msgStatusEnum;
    }

    @Override
    public void setStatus(int enumStatus) {
        // Writes the same field as setMsgStatusEnum.
        this.msgStatusEnum = enumStatus;
    }

    @Override
    public void setDirect(int msgDirectionEnum) {
        // Writes the same field as setMsgDirectionEnum.
        this.msgDirectionEnum = msgDirectionEnum;
    }

    @Override
    public int getDirect() {
        return msgDirectionEnum;
    }

    @Override
    public void setContent(String message) {
        msg = message;
    }

    @Override
    public String getContent() {
        return msg;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        // No nickname is stored, so this returns null.
        return null;
    }

    @Override
    public void setAttachment(MsgAttachment messageAttachment) {
        mMsgAttachment = messageAttachment;
    }

    @Override
    public MsgAttachment getAttachment() {
        return mMsgAttachment;
    }

    @Override
    public int getAttachStatus() {
        return mAttachStatus;
    }

    @Override
    public void setAttachStatus(int status) {
        mAttachStatus = status;
    }

    @Override
    public void setMessage(Object object) {
        messageObject = object;
    }

    @Override
    public Object getMessage() {
        return messageObject;
    }

    @Override
    public boolean isTheSame(IMMessage imMessage) {
        return false;
    }


    /**
     * The message type has no interface setter and is only set here.
     */
    public void setMsgTypeEnum(int msgTypeEnum) {
        this.msgTypeEnum = msgTypeEnum;
    }

    public void setMsgDirectionEnum(int msgDirectionEnum) {
        this.msgDirectionEnum = msgDirectionEnum;
    }

    public void setSessionTypeEnum(SessionTypeEnum sessionTypeEnum) {
        this.sessionTypeEnum = sessionTypeEnum;
    }

    public void setMsgStatusEnum(int msgStatusEnum) {
        this.msgStatusEnum = msgStatusEnum;
    }

}
