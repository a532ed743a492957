package com.chat.kit.msg;

import com.chat.kit.msg.attachment.MsgAttachment;
import com.chat.kit.msg.constant.SessionTypeEnum;

/**
 * A chat message as the chat screens show it.
 */
public interface IMMessage {

    String getMsgId();

    String getSessionId();

    SessionTypeEnum getSessionType();

    int getMsgType();

    int getStatus();

    void setStatus(int status);

    void setDirect(int direct);

    int getDirect();

    void setContent(String content);

    String getContent();

    long getTime();

    void setFromAccount(String fromAccount);

    String getFromAccount();

    String getFromNick();

    void setAttachment(MsgAttachment attachment);

    MsgAttachment getAttachment();

    int getAttachStatus();

    void setAttachStatus(int status);

    void setMessage(Object object);

    Object getMessage();

    boolean isTheSame(IMMessage message);
}
