/*
 * Abstract handler for errors of a live session: SDK init and call error codes, poor network, and
 * showing or hiding a connection error, with access to the owning AiModule.
 */
package com.quavovo.ailive.module;

import com.quavovo.framework.disposable.Disposable;

public abstract class AiError implements Disposable {
    private AiModule module;

    public final String TAG = "AiError";

    protected AiError(AiModule module) {
        this.module = module;
    }

    public AiModule getModule() {
        return module;
    }

    /**
     * 初始化sdk 错误码
     */
    public abstract void onInitSDK(int errorCode);

    /**
     * 呼叫错误信息
     */
    public abstract void onCallError(int errorCode);

    /**
     * 网络问题
     */
    public abstract void onPoorNetwork();

    public abstract void showConnectError();

    public abstract void dismissConnectError();

    /**
     * Drops the module reference, so getModule returns null afterwards.
     */
    @Override
    public void dispose() {
        module = null;
    }
}
