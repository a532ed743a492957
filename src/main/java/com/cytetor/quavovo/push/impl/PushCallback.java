/*
 * A CommonCallback that only logs the result, prefixed with the operation name given at
 * construction. It is used for SDK calls whose outcome the app never acts on.
 */
package com.cytetor.quavovo.push.impl;

import com.alibaba.sdk.android.push.CommonCallback;
import com.quavovo.framework.logger.L;

public class PushCallback implements CommonCallback {
    private String TAG_MSG;

    public PushCallback(String msg) {
        TAG_MSG = msg;
    }

    @Override
    public void onSuccess(String s) {
        L.i(AliPushKit.TAG, TAG_MSG, " onSuccess->", s);
    }

    @Override
    public void onFailed(String s, String s1) {
        L.i(AliPushKit.TAG, TAG_MSG, " onFailed->s1=", s, ",s2=", s1);
    }
}
