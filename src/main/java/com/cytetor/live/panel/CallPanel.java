/*
 * Drives the dial or ring screen that comes before a live call connects. The constructor registers
 * the panel as the RTM client's call-route and channel-join listener. createView then shows either
 * the incoming accept and reject layout or the outgoing layout, and on the outgoing side it sends
 * the call. Button taps and RTM callbacks all end in the Module's Session, through accept, reject,
 * cancel, end or finish. After an accept, a 15-second timeout finishes the session unless
 * onChannelJoined reports success first. onDestroy detaches both listeners.
 */
package com.cytetor.live.panel;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chat.kit.ChatKit;
import com.cytetor.live.R;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.module.Data;
import com.cytetor.live.util.PacketCompat;
import com.cytetor.rtc.SoundPlayer;
import com.cytetor.rtc.util.WebCallRecordCompat;
import com.quavovo.bean.entity.AttendClassEntity;
import com.quavovo.client.rtm.CallLiveResult;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.client.rtm.OnCallRouteListener;
import com.quavovo.client.rtm.OnChannelJoinListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.clean.DestroyException;
import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.compat.UriCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public class CallPanel extends Panel implements View.OnClickListener, OnCallRouteListener, OnChannelJoinListener {
    private View startSessionLayout;
    private View accept_session_layout;
    private View end_session_layout;
    private ImageView headImage;
    private TextView sessionStepText;
    private TextView nameText;
    private View call_ing_ack_layout;
    private View calleeAckLayout;
    private View reject_layout;
    private ImageView acceptBtn;
    private ImageView rejectBtn;
    private ImageView endSessionBtn;
    String TAG="CallPanel";

    public CallPanel(Data data, com.cytetor.live.module.Module module, View root) {
        super(data, module,root);

        // module.rtmClient must be non-null when the panel is built; onDestroy later sets both
        // listeners back to null.
        IRtmClient rtmClient=module.rtmClient;
        rtmClient.setOnCallRouteListener(this);
        rtmClient.setOnChannelJoinListener(this);
    }

    @Override
    public void createView() {
        startSessionLayout=findViewById(R.id.start_session_layout);
        accept_session_layout=findViewById(R.id.accept_session_layout);
        end_session_layout=findViewById(R.id.end_session_layout);
        reject_layout=findViewById(R.id.reject_layout);
        headImage=(ImageView)findViewById(R.id.head_image);
        sessionStepText=(TextView)findViewById(R.id.session_step_text);
        nameText=(TextView)findViewById(R.id.name);
        calleeAckLayout=findViewById(R.id.callee_ack_layout);
        call_ing_ack_layout=findViewById(R.id.call_ing_ack_layout);
        acceptBtn=(ImageView)findViewById(R.id.accept);
        rejectBtn=(ImageView)findViewById(R.id.reject);
        endSessionBtn=(ImageView)findViewById(R.id.end_session);

        if(getData().isIncoming){
            incoming();

            if(!getData().classRoom){
                // The ring sound plays only for incoming calls outside classroom mode.
                SoundPlayer.instance().play(3);
            }
        }else{
            outgoing();

        }
        // Click listeners are attached after outgoing() has already sent the call request.
        acceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        endSessionBtn.setOnClickListener(this);
    }

    void resetStartSessionImage(){
        // Clearing both the image and the background lets the hidden layout drop its drawables.
        ImageView iv=(ImageView)startSessionLayout.findViewById(R.id.session_to_background);
        if(iv!=null){
            iv.setImageResource(0);
            iv.setBackgroundResource(0);
        }
    }

    @Override
    public void acceptLive() {

    }

    @Override
    public void acceptView() {

        startSessionLayout.setVisibility(View.GONE);
        resetStartSessionImage();
    }

    private void incoming(){
        // This requires sessionInfo to be non-null, and Data leaves it null when the Intent has no
        // KEY_RTS_DATA extra.
        String extra=getData().sessionInfo.getExtra();
        L.i(TAG,  "incoming session, extra=", extra);
        initIncomingSessionViews();
    }

    private void outgoing(){
        initStartSessionViews();
        // The dialing views are shown before the call request is sent.
        startSession();
    }

    private void initStartSessionViews(){
        initAccountInfoView();
        sessionStepText.setText(R.string.start_session);
        calleeAckLayout.setVisibility(View.GONE);
        endSessionBtn.setVisibility(View.VISIBLE);
        startSessionLayout.setVisibility(View.VISIBLE);
        // The optional layouts are null-checked, while calleeAckLayout, endSessionBtn and
        // startSessionLayout are assumed to exist.
        if (accept_session_layout != null) {
            accept_session_layout.setVisibility(View.GONE);
        }

        if (reject_layout != null) {
            reject_layout.setVisibility(View.GONE);
        }
        if (end_session_layout != null) {
            end_session_layout.setVisibility(View.VISIBLE);
        }

    }
    private void initIncomingSessionViews(){
        initAccountInfoView();
        sessionStepText.setText(R.string.receive_session);
        if (accept_session_layout != null) {
            accept_session_layout.setVisibility(View.VISIBLE);
        }
        if (reject_layout != null) {
            reject_layout.setVisibility(View.VISIBLE);
        }
        if (end_session_layout != null) {
            end_session_layout.setVisibility(View.GONE);
        }
        calleeAckLayout.setVisibility(View.VISIBLE);
        endSessionBtn.setVisibility(View.GONE);
        startSessionLayout.setVisibility(View.VISIBLE);
    }

    private void initAccountInfoView(){
        if (getData().isIncoming) {
            //如果是被叫
            if (getData().sessionInfo != null && !TextUtils.isEmpty(getData().sessionInfo.getExtra())) {
                try {
                    CallLiveResult callLiveResult = JSON.parseObject(getData().sessionInfo.getExtra(), CallLiveResult.class);
                    if (callLiveResult != null) {
                        Uri defaultUri = UriCompat.buildTeacherAvatarDefault(getModule().activity, R.mipmap.iv_teacher_avator_nan_web);
                        Uri uri = UriCompat.parseTeacherAvatarUri(defaultUri, callLiveResult.getTeacherImgUrl());
                        GlideCompat.showImageCircle(headImage, uri, R.mipmap.iv_teacher_avator_nan_web);
                        // The avatar is registered under both the exact and the lower-cased
                        // teacher name, so lookups with either casing find it.
                        ChatKit.setUserAvator(callLiveResult.getTeacherName(), uri);
                        ChatKit.setUserAvator(callLiveResult.getTeacherName().toLowerCase(), uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //如果是主叫
            if (getData().attendClassEntity != null) {
                AttendClassEntity attendClassEntity = getData().attendClassEntity;
                Uri defaultUri = UriCompat.buildTeacherAvatarDefault(getRootView().getContext(), R.mipmap.iv_teacher_avator_nan_web);
                Uri uri=UriCompat.parseTeacherAvatarUri(defaultUri, attendClassEntity.getTeacher_avatar());
                GlideCompat.showImageCircle(headImage, uri, R.mipmap.iv_teacher_avator_nan_web);
                // The caller side keys the avatar by the teacher IM id, which must be non-null
                // because this branch has no try.
                String tcId=getData().attendClassEntity.getTeacher_imid();
                ChatKit.setUserAvator(tcId, uri);
                ChatKit.setUserAvator(tcId.toLowerCase(), uri);
            }
        }
        // teacherName falls back to the peer account in Data when no lesson data was present.
        nameText.setText(getData().teacherName);
    }
    @Deprecated
    private void startSession(){
        // extra stays "" without an attendClassEntity; otherwise it holds a packet built from the
        // entity and the channel ID.
        if (getModule().rtcEngine != null) {
            String extra="";
            if(getData().attendClassEntity!=null){
                extra = PacketCompat.toSendJSON(getData().attendClassEntity, getData().channelID);
            }
            getModule().rtmClient.callSession(getData().channelID, getData().account, extra);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.accept) {
            calleeAckLayout.setVisibility(View.GONE);
            call_ing_ack_layout.setVisibility(View.VISIBLE);
            // 15 * 1000 = 15000 ms; if onChannelJoined has not set acceptRtsSucc by then,
            // rtsTimeOutTask finishes the session.
            call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15*1000);//15s自动退出
            com.cytetor.live.module.Module entity=getModule();
            if(entity!=null&&entity.session!=null){
                entity.session.onAcceptSession();
            }
            //官网后台上课记录
            try{
                // A failure to save this record is swallowed, so the accept still goes ahead.
                WebCallRecordCompat.saveStudentAcceptSession(getData().teacherName,getData().lessonNo);
            }catch (Exception e){}
        } else if (id == R.id.reject) {
            // Unlike the accept branch, reject and cancel assume that the module and its session
            // are still set.
            getModule().session.onRejectSession();
        } else if (id == R.id.end_session) {
            getModule().session.onCancelSession();
        }
    }

    @Override
    public void onDestroy() throws DestroyException {
        super.onDestroy();
        com.cytetor.live.module.Module entity=getModule();
        if(entity!=null) {
            IRtmClient rtmClient = entity.rtmClient;
            if (rtmClient != null) {
                rtmClient.setOnCallRouteListener(null);
                rtmClient.setOnChannelJoinListener(null);
            }
        }
        // Any copy of the task that was already posted still runs, but its isDestroy() check stops
        // it from acting.
        rtsTimeOutTask=null;
    }

    @Override
    public void closeCall(String channelID, String account) {
        final String source= StringCompat.string("closeCall-->channelID:",channelID,",account:",account);
        // Ending the call is posted to the UI thread, with end code 0.
        uiTask(new Runnable() {
            @Override
            public void run() {
                getModule().session.onEndSession(0,source);
            }
        });
    }

    @Override
    public void onCallError(String channelID, String account) {
        // Only the caller reacts to this error: it shows an offline toast and ends the call with
        // code -1, without posting to the UI thread.
        if(!getData().isIncoming){
            showToast(R.string.call_error_offline,0);
            final String source=StringCompat.string("onCallError-->channelID:",channelID,",account:",account);
            getModule().session.onEndSession(-1,source);
        }
    }

    @Override
    public void onInviteEndByPeer(String channelID, String account) {
        // The event's channel is compared with this call's channel, taken from sessionInfo for a
        // callee and from Data.channelID for a caller; events for any other channel are ignored.
        String chID=getData().isIncoming?(getData().sessionInfo!=null?getData().sessionInfo.getChannelId():null):getData().channelID;
        if (TextUtils.equals(channelID, chID)) {
            saveTearcherEndSession();
            final String source = StringCompat.string("onInviteEndByPeer-->channelID:", channelID, ",account:", account);
            uiTask(new Runnable() {
                @Override
                public void run() {
                    // The end code is 3 if the RTS link had already connected, otherwise 0.
                    int endCode=EngineActivity.isRTS_CONNECTED()?3:0;
                    getModule().session.onEndSession(endCode, source);
                }
            });
        }
    }

    @Override
    public void rejectCall(String channelID, String account) {
        final String source= StringCompat.string("rejectCall-->channelID:",channelID,",account:",account);
        // A rejection ends the call with code 1, directly on the callback's thread.
        getModule().session.onEndSession(1,source);
    }

    @Override
    public void onInviteAcceptedByPeer(String channelID, String account) {
        // For a callee, this repeats the accept-button steps, including the 15 s timeout, but does
        // not save the web record.
        if(getData().isIncoming){
            uiTask(new Runnable() {
                @Override
                public void run() {
                    calleeAckLayout.setVisibility(View.GONE);
                    call_ing_ack_layout.setVisibility(View.VISIBLE);
                    call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15*1000);//15s自动退出
                    getModule().session.onAcceptSession();
                }
            });
        }
    }

    /**
     * Stays 0 until onChannelJoined sets it to 1; a failed join resets it to 0.
     */
    private int acceptRtsSucc=0;
    Runnable rtsTimeOutTask=new Runnable() {
        @Override
        public void run() {
            // The timeout acts only if no join has succeeded, the panel is still alive and its
            // root view exists.
            if(acceptRtsSucc==0&&!isDestroy()&&getRootView()!=null){
                Toast.makeText(getRootView().getContext(),"连接超时!",Toast.LENGTH_SHORT).show();
                getModule().session.onFinishSession();
            }
        }
    };
    void saveTearcherEndSession(){
        WebCallRecordCompat.saveTearcherEndSession(getData().teacherName,getData().lessonNo);
    }
    @Override
    public void onChannelJoined(String sessionId) {
        // The flag is set first, so a timeout run that still fires does nothing.
        acceptRtsSucc=1;
        Lite.task.uiRemove(rtsTimeOutTask);
        uiTask(new Runnable() {
            @Override
            public void run() {
                getModule().session.onAcceptView();
            }
        });
    }

    @Override
    public void onChannelUserJoined(String account, int uid) {

    }

    @Override
    public void onChannelJoinFailed(String sessionId, int ecode) {
        // A failed join cancels the timeout and finishes the session at once, on the callback's
        // thread.
        acceptRtsSucc = 0;
        Lite.task.uiRemove(rtsTimeOutTask);
        String msg = StringCompat.string("onChannelJoinFailed-->channelID=",sessionId, ",ecode=", String.valueOf(ecode));
        L.i(TAG,msg);
        getModule().session.onFinishSession();
    }
}
