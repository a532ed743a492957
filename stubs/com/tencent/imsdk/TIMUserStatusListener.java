// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users and their messages kept in-process, delivered on the main looper.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    /** The same user signed in elsewhere. */
    void onForceOffline();

    void onUserSigExpired();
}
