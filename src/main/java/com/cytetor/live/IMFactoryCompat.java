/*
 * Wraps the chat engine behind static calls that are gated by the ENABLE flag. initFactory must
 * run first: it initializes ChatKit with the P2P message screen, installs the TIM engine, attaches
 * the spare listener, picks an avatar URI from the current account, pushes nickname and avatar to
 * the engine, and then sets mInit. loginAsync, setNickName and sendCustomMessage forward to the
 * engine instance only when one exists. unInitUI and destory forward only after initFactory has
 * completed, while logout forwards whenever ENABLE is set.
 */
package com.cytetor.live;

import android.net.Uri;
import android.text.TextUtils;

import com.chat.kit.ChatKit;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.GenderCompat;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.client.rtm.OnSpareListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.UriCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.tim.ChatEngineFactory;
import com.quavovo.tim.TIMChatEngine;
import com.quavovo.tim.session.activity.TP2PMessageActivity;

public class IMFactoryCompat {

    /**
     * Master switch checked by every public method; when it is false, each method only logs.
     */
    private static boolean ENABLE = Boolean.TRUE;
    /**
     * Set once initFactory finishes, and nothing in this class resets it, so any later initFactory
     * call only logs.
     */
    private static boolean mInit = Boolean.FALSE;

    public static void initFactory(OnSpareListener l) {
        L.i("IMFactoryCompat", ":initFactory");
        if (ENABLE && !mInit) {
            ChatKit.init(TP2PMessageActivity.class);
            ChatEngineFactory.install(TIMChatEngine.class);
            ChatEngineFactory.getInstance().setSpareListener(l);
            Uri avatarUri;
            AccountItem account = AccountCompat.getAccountItem();
            String avatar = account.getAvatar();
            // Stays empty unless the account has its own avatar, so the engine receives an empty
            // avatar string whenever a gender default is used.
            String uri = "";
            // With no avatar, a bundled default image is chosen by gender; a gender that is
            // neither male nor female gets the same image as male.
            if (TextUtils.isEmpty(avatar)) {
                if (GenderCompat.isMale(String.valueOf(account.getGender()))) {
                    Uri defaultAvator = UriCompat.buildTeacherAvatarDefault(
                            Lite.getContext(),
                            R.mipmap.iv_student_avator_nan_web);
                    ChatKit.setAvatorUri(defaultAvator);
                } else if (GenderCompat.isFemale(String.valueOf(account.getGender()))) {
                    Uri defaultAvator = UriCompat.buildTeacherAvatarDefault(
                            Lite.getContext(),
                            R.mipmap.iv_student_avator_nv_web);
                    ChatKit.setAvatorUri(defaultAvator);
                } else {
                    Uri defaultAvator = UriCompat.buildTeacherAvatarDefault(
                            Lite.getContext(),
                            R.mipmap.iv_student_avator_nan_web);
                    ChatKit.setAvatorUri(defaultAvator);
                }
            } else {
                // A non-empty avatar is parsed into a URI, which is shown in ChatKit and also
                // passed on to the engine as text.
                avatarUri = UriCompat.parseTeacherAvatarUri(avatar);
                ChatKit.setAvatorUri(avatarUri);
                uri = avatarUri.toString();
            }

            setNickName(account.getNickname(), uri);

            // Set last, so an exception thrown earlier in setup leaves mInit false and a later
            // call retries the whole setup.
            mInit = true;
        }
    }

    public static void loginAsync() {
        L.i("IMFactoryCompat", ":loginAsyn");
        if (ENABLE) {
            if (ChatEngineFactory.getInstance() != null) {
                ChatEngineFactory.getInstance().loginAsync();
            }
        }
    }

    public static void setNickName(String name, String avatorUri) {
        L.i("IMFactoryCompat", ":setNickName-->", name);
        if (ENABLE) {
            if (ChatEngineFactory.getInstance() != null) {
                ChatEngineFactory.getInstance().setNickName(name, avatorUri);
            }
        }
    }

    public static void logout(boolean destory, boolean background) {
        L.i("IMFactoryCompat", ":logout");
        if (ENABLE) {
            // Unlike the forwarding methods above, logout does not check for an engine instance or
            // for mInit; destroying the engine is optional and happens after logout.
            ChatEngineFactory.logout(background);
            if (destory) {
                ChatEngineFactory.destory();
            }
        }
    }

    public static void sendCustomMessage(String receiver, byte[] contents) {
        L.i("IMFactoryCompat", ":sendCustomMessage");
        if (ENABLE) {
            if (ChatEngineFactory.getInstance() != null) {
                ChatEngineFactory.getInstance().sendCustomMessage(receiver, contents);
            }
        }
    }

    public static void unInitUI() {
        L.i("IMFactoryCompat", ":unInitUI");
        if (ENABLE && mInit) {
            ChatEngineFactory.unInitUI();
        }
    }

    public static void destory() {
        L.i("IMFactoryCompat", ":destory");
        if (ENABLE && mInit) {
            ChatEngineFactory.destory();
        }
    }
}
