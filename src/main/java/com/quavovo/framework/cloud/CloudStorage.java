/*
 * Deprecated base for cloud upload back ends: holds a context and a settable token, while
 * subclasses supply token refresh, the token URL and the upload of a source path to a destination,
 * reporting through OnCloudUploadListener.
 */
package com.quavovo.framework.cloud;

import android.content.Context;

import com.quavovo.framework.disposable.Disposable;

@Deprecated
public abstract class CloudStorage implements Disposable {

    /**
     * 上下文对象
     */
    private Context mContext = null;

    protected String token = null;


    public CloudStorage(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 重新获取token
     */
    public abstract void refreshToken();

    public abstract String getTokenUrl();

    public abstract void uploadFile(String src, String dest, OnCloudUploadListener onCloudUploadListener);
}
