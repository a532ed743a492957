/*
 * Callback that receives a request code, the requested permissions and their grant results.
 */
package com.quavovo.framework.permission;

public interface OnFinishListenerByPermission {
    public void onCallFinishByPermission(int requestCode, String[] permissions, int[] grantResults);
}
