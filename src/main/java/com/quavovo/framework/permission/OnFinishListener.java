/*
 * Callback interface with one method, onCallFinish, which takes no arguments.
 */
package com.quavovo.framework.permission;

public interface OnFinishListener {
    public void onCallFinish();
}
