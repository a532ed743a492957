// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users and their messages kept in-process, delivered on the main looper.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
