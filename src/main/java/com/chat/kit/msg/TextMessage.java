/*
 * Text message type; the no-argument form uses type 1 and a newly generated ID.
 */
package com.chat.kit.msg;

import com.quavovo.framework.util.string.StringUtil;

public class TextMessage extends UMessage {

    public TextMessage() {
        super(1);
        setMsgId(StringUtil.get32UUID());
    }

    public TextMessage(int msgType) {
        super(msgType);
    }
}
