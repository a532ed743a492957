/*
 * Immutable bundle of the activity, peer account, session type and proxy that MessageFragment
 * builds once and hands to every action; BaseAction reads its fields and sends through proxy.
 */
package com.chat.kit.session.module;

import android.app.Activity;

import com.chat.kit.msg.constant.SessionTypeEnum;

/**
 * The conversation an action works in: screen, peer account, session type and the screen's
 * proxy.
 */
public class Container {

    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
