/*
 * Keeps a single process-wide permission-result listener in a public static field that callers set
 * and read directly.
 */
package com.quavovo.framework;

import com.quavovo.framework.permission.OnFinishListenerByPermission;

/**
 * 全局持有权限结果回调
 */
@Deprecated
@SuppressWarnings({"unused", "DeprecatedIsStillUsed"})
public class CoreKit {
    public static OnFinishListenerByPermission onFinishListenerByPermission;
}
