/*
 * Base for quick-text panels: subclasses provide show, hide and state queries, while this class
 * holds the listener that receives the selected text.
 */
package com.cytetor.live.quick;

import com.quavovo.framework.disposable.Disposable;

public abstract class QuickPanel implements Disposable {
    private OnQuickTextListener onSelectTextListener;

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    public abstract boolean isPlayAnimator();

    public void dispose() {
        // Clearing the listener stops a disposed panel from delivering text.
        onSelectTextListener = null;
    }

    protected OnQuickTextListener getOnSelectTextListener() {
        return onSelectTextListener;
    }

    public void setOnSelectTextListener(OnQuickTextListener onSelectTextListener) {
        this.onSelectTextListener = onSelectTextListener;
    }
}
