/*
 * Turns chat messages from the teacher into notifications: on a pad each message becomes a
 * TipsEvent, and on other devices a timed tooltip appears next to the message anchor. The
 * constructor creates the tooltip manager with this panel as listener, createView finds the anchor
 * and container, and acceptLive registers the message observers with the chat engine. onDestroy
 * unregisters them and clears any tips. When the user dismisses a tooltip, the chat opens. The
 * incoming-message observer is always registered; the sent-message observer only on a pad.
 */
package com.cytetor.live.panel;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chat.kit.listener.OnEventListener;
import com.chat.kit.msg.UMessage;
import com.cytetor.live.R;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.module.Data;
import com.cytetor.live.quick.pad.entity.TipsEvent;
import com.cytetor.rtc.SoundPlayer;
import com.quavovo.framework.app.clean.DestroyException;
import com.quavovo.framework.tips.ToolTip;
import com.quavovo.framework.tips.ToolTipsManager;
import com.quavovo.tim.ChatEngineFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息 聊天提示面板
 */
public class TipsPanel extends Panel implements ToolTipsManager.TipListener {
    /**
     * The anchor the phone tooltip is attached to, and the view whose tip the close task
     * dismisses.
     */
    View msgLocView;
    private ToolTipsManager mToolTipsManager;
    private RelativeLayout sessionLayout;

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
        // Only a dismissal made by the user opens the chat; other dismissals do nothing here.
        if (byUser) {
            getModule().chat.openChat();
        }
    }

    @Override
    public void createView() {
        msgLocView = findView(R.id.msg_loc);
        sessionLayout = (RelativeLayout) findViewById(R.id.session_layout);
    }

    @Override
    public void acceptView() {

    }

    @Override
    public void acceptLive() {
        // Registration needs getData, so this must run before the data is dropped at destroy.
        registerMsgObservers(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() throws DestroyException {
        // Observers are removed and tips cleared before the manager is nulled; the close task and
        // showMessageTips then skip their manager calls.
        super.onDestroy();
        registerMsgObservers(false);
        clearTips();
        mToolTipsManager = null;
    }

    public TipsPanel(Data data, com.cytetor.live.module.Module module, View rootView) {
        super(data, module, rootView);
        // Created here rather than in createView, so the manager exists before any observer can
        // fire.
        mToolTipsManager = new ToolTipsManager(this);
    }

    /**
     * Reacts only on a pad; messages whose sender equals the teacher id are passed as a batch with
     * type 2, and a batch with no such message is ignored.
     */
    OnEventListener<List<UMessage>> sendMessageObserver2 = new OnEventListener<List<UMessage>>() {
        @Override
        public void onEvent(List<UMessage> messages) {
            if (messages != null && !messages.isEmpty()) {
                final String targetId = getData().teacherId;
                List<UMessage> messages1 = new ArrayList<>();
                for (final UMessage message : messages) {
                    if (TextUtils.equals(message.getFrom(), targetId)) {
                        messages1.add(message);
                    }
                }
                if (messages1.isEmpty()) {
                    return;
                }
                // Only the last filtered message is checked for null; the whole filtered list is
                // still passed on.
                UMessage message = messages1.get(messages1.size() - 1);
                if (message != null && getData().isPad) {
                    showMessagePadTipsImpl(messages1, 2);
                }
            }
        }
    };
    /**
     * Filters the batch to messages from the teacher; the last one picks the tooltip text and
     * whether any tip is shown at all.
     */
    OnEventListener<List<UMessage>> incomingMessageObserver2 = new OnEventListener<List<UMessage>>() {
        @Override
        public void onEvent(List<UMessage> messages) {
            if (messages != null && !messages.isEmpty()) {
                final String targetId = getData().teacherId;
                List<UMessage> messages1 = new ArrayList<>();
                for (final UMessage message : messages) {
                    if (TextUtils.equals(message.getFrom(), targetId)) {
                        messages1.add(message);
                    }
                }
                if (messages1.isEmpty()) {
                    return;
                }
                UMessage message = messages1.get(messages1.size() - 1);
                if (message != null) {
                    String value;
                    // Type 1 shows the message body, type 3 a fixed label and other types a
                    // generic label; type 52 ends the handling, so nothing is shown even on a pad.
                    if (message.getType() == 1) {
                        value = message.getBody();
                    } else if (message.getType() == 3) {
                        value = "图片";
                    } else if (message.getType() == 52) {
                        return;
                    } else {
                        value = "新消息";
                    }
                    if (getData().isPad) {
                        showMessagePadTipsImpl(messages1, 3);
                    } else {
                        // On a phone the tooltip is skipped while the chat is already open.
                        if (!getModule().chat.isOpenChat()) {
                            showMessageTips(value, msgLocView, sessionLayout);
                        }
                    }
                }
            }
        }
    };

    /**
     * The send observer is registered and removed only when isPad holds, matching the one check
     * used for both calls; passing null detaches an observer.
     */
    private void registerMsgObservers(boolean register) {
        if (ChatEngineFactory.getInstance() != null) {
            if (register) {
                ChatEngineFactory.getInstance().setObserveReceiveMessageTips(
                        incomingMessageObserver2);
            } else {
                ChatEngineFactory.getInstance().setObserveReceiveMessageTips(null);
            }
            if (getData().isPad) {
                if (register) {
                    ChatEngineFactory.getInstance().setObserveSendMessageTips(
                            sendMessageObserver2);
                } else {
                    ChatEngineFactory.getInstance().setObserveSendMessageTips(null);
                }
            }
        }
    }

    /**
     * Dismisses the anchored tip, then clears any tips still held by the manager.
     */
    Runnable cloaseMsgTipsTask = new Runnable() {
        @Override
        public void run() {
            if (mToolTipsManager != null) {
                mToolTipsManager.findAndDismiss(msgLocView);
            }
            clearTips();
        }
    };

    void showMessageTips(String value, View locView, ViewGroup vp) {
        // Only one message tip is kept: earlier tips are cleared and dismissed before the
        // connection check, so a message that arrives while disconnected still removes the old
        // tip.
        clearTips();
        if (mToolTipsManager != null) {
            if (msgLocView != null) {
                mToolTipsManager.findAndDismiss(msgLocView);
            }
            if (!EngineActivity.isRTS_CONNECTED()) {
                return;
            }
            ToolTip.Builder builder = new ToolTip.Builder(getRootView()
                    .getContext(), locView, vp, value, 4);
            builder.setBackgroundColor(Color.parseColor("#60c4f0"));
            builder.setTextSize(18);
            mToolTipsManager.show(builder.build());
            SoundPlayer.instance().play(1);
            // Removing the pending close task first restarts the timer, so a tip shown at 0s and
            // replaced at 3s closes at 8.5s instead of 5.5s.
            vp.removeCallbacks(cloaseMsgTipsTask);
            vp.postDelayed(cloaseMsgTipsTask, 5500L);
        }
    }

    private void clearTips() {
        if (mToolTipsManager != null) {
            mToolTipsManager.clear();
        }
    }

    /**
     * Raises one TipsEvent per message, in list order, with the caller's type code, the message
     * time and true; type 3 gets a bracketed label here.
     */
    void showMessagePadTipsImpl(List<UMessage> messages, int type) {
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); ++i) {
                final UMessage tempMessage = messages.get(i);
                String value;
                if (tempMessage.getType() == 1) {
                    value = tempMessage.getBody();
                } else if (tempMessage.getType() == 3) {
                    value = "[图片]";
                } else if (tempMessage.getType() == 52) {
                    // Returns from the whole method, so messages after a type-52 one get no event;
                    // a list of text, 52, text yields only the first event.
                    return;
                } else {
                    value = "新消息";
                }
                TipsEvent.build(type, value, tempMessage.getTime(), true);
            }
        }
    }
}
