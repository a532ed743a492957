// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users sign in to the app's stand-in server with the user sig it issued, and their
// messages travel through it (see TIMManager); listeners are called on the main looper.
package com.tencent.imsdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/** The logged-in user's profile (nick, avatar ...), kept by the IM service. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    private final ExecutorService calls = TIMManager.callThread();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Sets fields such as Tag_Profile_IM_Nick and Tag_Profile_IM_Image of the app client's user. */
    public void modifySelfProfile(final HashMap<String, Object> profile, final TIMCallBack callback) {
        final String session = TIMManager.getInstance().getSession();
        if (session == null) {
            TIMManager.fail(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        calls.execute(() -> {
            JSONObject reply;
            try {
                reply = TIMManager.call("/im/profile", "session", session, "profile", JSON.toJSONString(profile));
            } catch (Exception e) {
                TIMManager.fail(callback, TIMManager.ERR_NETWORK, String.valueOf(e));
                return;
            }
            if (reply.getIntValue("code") != 0) {
                TIMManager.fail(callback, reply.getIntValue("code"), reply.getString("desc"));
                return;
            }
            TIMManager.post(() -> {
                if (callback != null) {
                    callback.onSuccess();
                }
            });
        });
    }
}
