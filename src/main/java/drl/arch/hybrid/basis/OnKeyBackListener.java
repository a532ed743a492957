/*
 * Callback contract taking a key code and KeyEvent and returning a boolean.
 */
package drl.arch.hybrid.basis;

import android.view.KeyEvent;

public interface OnKeyBackListener {

    boolean onUiKeyDown(int keyCode, KeyEvent event);
}
