/*
 * Adds the photo entry to the input panel's plus menu. It reports the orientation chosen at
 * construction and turns each picked file into an image message for the current account and
 * session type.
 */
package com.chat.kit.session.actions;

import com.chat.kit.R;
import com.chat.kit.msg.MessageBuilder;
import com.quavovo.framework.util.media.BitmapDecoder;

import java.io.File;

/**
 * 图片
 */
public class ImageAction extends PickImageAction {
    /**
     * Defaults to true. Only the one-argument constructor changes it, and isLandscape() hands it
     * back to the parent class.
     */
    private boolean isLandscape = true;

    public ImageAction() {
        super(R.drawable.chatkit_message_plus_photo_selector, R.string.input_panel_photo, true);
    }

    public ImageAction(boolean isLandscape) {
        super(R.drawable.chatkit_message_plus_photo_selector, R.string.input_panel_photo, true);
        this.isLandscape = isLandscape;
    }

    @Override
    protected boolean isLandscape() {
        return isLandscape;
    }

    @Override
    protected void onPicked(File file) {
        // Nothing is sent without a file; decodeBound supplies width and height, index 0 then 1.
        if (file == null) {
            return;
        }
        int[] sizes = BitmapDecoder.decodeBound(file);
        // The message carries the file's path, its name, the decoded width and height, and the
        // current time.
        sendMessage(MessageBuilder.createImageMessage(null, getAccount(), getSessionType(), 0, System.currentTimeMillis(), file.toString(), 1, file.getName(), sizes[0], sizes[1]));
    }
}
