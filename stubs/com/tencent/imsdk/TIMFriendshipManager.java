// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users and their messages kept in-process, delivered on the main looper.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

/** The logged-in user's profile (nick, avatar ...), kept with the in-process users. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Sets fields such as Tag_Profile_IM_Nick and Tag_Profile_IM_Image of the app client's user. */
    public void modifySelfProfile(HashMap<String, Object> profile, final TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            TIMManager.fail(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (TIMManager.PROFILES) {
            Map<String, Object> mine = TIMManager.PROFILES.get(user);
            if (mine == null) {
                mine = new HashMap<>();
                TIMManager.PROFILES.put(user, mine);
            }
            if (profile != null) {
                mine.putAll(profile);
            }
        }
        TIMManager.post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }
}
