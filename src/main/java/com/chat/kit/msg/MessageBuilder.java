package com.chat.kit.msg;

import com.chat.kit.msg.attachment.ImageAttachment;
import com.chat.kit.msg.constant.MsgDirectionEnum;
import com.chat.kit.msg.constant.MsgStatusEnum;
import com.chat.kit.msg.constant.MsgTypeEnum;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.msg.impl.IMMessageImpl;

/**
 * Builds chat messages and converts them to and from the engine's UMessage.
 */
public class MessageBuilder {

    /**
     * Text message to (direct OUT) or from (direct IN) the given account.
     */
    public static IMMessage createTextMessage(String msgId, String account, SessionTypeEnum sessionType,
                                              int direct, long time, String text) {
        IMMessageImpl msg = new IMMessageImpl(msgId);
        msg.setMsgTypeEnum(MsgTypeEnum.TEXT);
        msg.setSessionTypeEnum(sessionType);
        msg.setFromAccount(account);
        msg.setDirect(direct);
        msg.setTime(time);
        msg.setContent(text);
        msg.setStatus(MsgStatusEnum.SENDING);
        return msg;
    }

    /**
     * Image message; the content is the image path (or URL), the attachment holds name and size.
     */
    public static IMMessage createImageMessage(String msgId, String account, SessionTypeEnum sessionType,
                                               int direct, long time, String path, int status,
                                               String fileName, int width, int height) {
        IMMessageImpl msg = new IMMessageImpl(msgId);
        msg.setMsgTypeEnum(MsgTypeEnum.IMAGE);
        msg.setSessionTypeEnum(sessionType);
        msg.setFromAccount(account);
        msg.setDirect(direct);
        msg.setTime(time);
        msg.setContent(path);
        msg.setStatus(status);
        msg.setAttachment(new ImageAttachment(path, fileName, width, height));
        return msg;
    }

    /**
     * Engine message for sending: the body is the text or image path, from is the peer.
     */
    public static UMessage toUMessage(IMMessage message) {
        UMessage msg = new UMessage(message.getMsgType());
        msg.setMsgId(message.getMsgId());
        msg.setBody(message.getContent());
        msg.setFrom(message.getSessionId());
        msg.setTime(message.getTime());
        msg.setSelf(message.getDirect() == MsgDirectionEnum.OUT);
        return msg;
    }

    /**
     * Chat message for an engine message of the given session.
     */
    public static IMMessage fromUMessage(UMessage message, SessionTypeEnum sessionType) {
        IMMessageImpl msg = new IMMessageImpl(message.getMsgId());
        msg.setMsgTypeEnum(message.getType());
        msg.setSessionTypeEnum(sessionType);
        msg.setFromAccount(message.getFrom());
        msg.setDirect(message.isSelf() ? MsgDirectionEnum.OUT : MsgDirectionEnum.IN);
        msg.setTime(message.getTime());
        msg.setContent(message.getBody());
        msg.setStatus(MsgStatusEnum.SUCCESS);
        msg.setMessage(message.getObjMessage());
        return msg;
    }
}
