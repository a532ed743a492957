/*
 * Bundles the activity, the RTC engine, the RTM client and the Session, Chat and Views
 * collaborators, so that panels can reach all of them through one object. rtcDebug is read once
 * from the api_debug_rtc config flag.
 */
package com.cytetor.live.module;

import com.cytetor.rtc.IRtcEngine;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.conf.ApolloCompat;

public class Module {
    public BaseFragmentActivity activity;
    public IRtcEngine rtcEngine;
    public IRtmClient rtmClient;
    public Session session;
    public Chat chat;
    public Views views;
    public final boolean rtcDebug;
    public Module(BaseFragmentActivity activity, IRtcEngine rtcEngine, IRtmClient rtmClient, Session session, Chat chat, Views views){
        rtcDebug=ApolloCompat.enable("api_debug_rtc",false);
        this.activity=activity;
        this.rtcEngine=rtcEngine;
        this.rtmClient=rtmClient;
        this.session=session;
        this.chat=chat;
        this.views=views;
    }

    /**
     * After this call every reference is null, so code that runs later, such as queued callbacks,
     * must null-check the fields.
     */
    public void destroy(){
        activity=null;
        rtcEngine=null;
        rtmClient=null;
        session=null;
        chat=null;
        views=null;
    }
}
