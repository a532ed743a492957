/*
 * Declares one release hook, dispose, for objects that hold resources.
 */
package com.quavovo.framework.disposable;

public interface Disposable {
    /**
     * 释放资源
     */
    public void dispose();
}
