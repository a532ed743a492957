/*
 * Copies plain text to the system clipboard and reads back the length of the text it currently
 * holds, using the legacy text clipboard manager.
 */
package com.ralberen.common.util.sys;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardUtil {
    public static final void clipboardCopyText(Context context, CharSequence text) {
        // If the service lookup returns null, the copy does nothing.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setText(text);
        }
    }

    /**
     * Returns 0 both when the service is unavailable and when the clipboard holds no text, so
     * callers cannot tell these cases apart.
     */
    public static final int clipboardTextLength(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cm != null ? cm.getText() : null;

        return text != null ? text.length() : 0;
    }
}
