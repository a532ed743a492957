package com.chat.kit.msg.attachment;

import java.io.Serializable;

/**
 * Attachment of a message (image, audio...).
 */
public interface MsgAttachment extends Serializable {
}
