/*
 * Maps each TIM SDK message to one chat-kit UMessage. It chooses the message type and body from
 * the message's elements and copies the id, sender, self flag and time. A null list gives an empty
 * result, and null messages or elements are skipped, so the output can be shorter than the input.
 */
package com.quavovo.tim.session.compat;

import com.chat.kit.msg.UMessage;
import com.chat.kit.msg.constant.MsgTypeEnum;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts TIM SDK messages to the chat kit's UMessage.
 */
public class TIMCompat {

    /**
     * One UMessage per message: text (type 1) with the text of all text elements, image (type 3)
     * with the image path, otherwise custom (type 52). The sender is the peer; the TIM message is
     * kept as the object message.
     */
    public static List<UMessage> inIMMessage(List<TIMMessage> list) {
        List<UMessage> result = new ArrayList<>();
        if (list == null) return result;
        for (TIMMessage tim : list) {
            if (tim == null) continue;
            // Starts as custom; text and image elements can then upgrade it. Text wins over image
            // in either order: an image after text keeps TEXT, and text after an image switches to
            // TEXT.
            int type = MsgTypeEnum.CUSTOM;
            StringBuilder text = new StringBuilder();
            String image = null;
            for (int i = 0; i < tim.getElementCount(); i++) {
                TIMElem elem = tim.getElement(i);
                if (elem == null) continue;
                TIMElemType elemType = elem.getType();
                if (elemType == TIMElemType.Text) {
                    type = MsgTypeEnum.TEXT;
                    text.append(((TIMTextElem) elem).getText());
                } else if (elemType == TIMElemType.Image && image == null) {
                    image = ((TIMImageElem) elem).getPath();
                    if (type != MsgTypeEnum.TEXT) type = MsgTypeEnum.IMAGE;
                }
            }
            UMessage msg = new UMessage(type);
            msg.setMsgId(tim.getMsgId());
            msg.setFrom(tim.getSender());
            msg.setSelf(tim.isSelf());
            // TIM timestamps are in seconds, so 1500 becomes 1500000 ms. A zero or negative
            // timestamp leaves the UMessage's own time unset.
            if (tim.timestamp() > 0) {
                msg.setTime(tim.timestamp() * 1000L);
            }
            // Custom messages also get the text body, which is empty because no text element was
            // seen. An image message whose element has no path gets a null body.
            msg.setBody(type == MsgTypeEnum.IMAGE ? image : text.toString());
            // Keeps the source TIM message, so callers can reach fields that are not copied above.
            msg.setObjMessage(tim);
            result.add(msg);
        }
        return result;
    }
}
