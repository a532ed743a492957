/*
 * The picked phrase arrives as its text, not as an index.
 */
package com.cytetor.live.quick;

/**
 * Told which quick phrase the user picked.
 */
public interface OnQuickTextListener {

    void onQuickSelectText(String text);
}
