package com.chat.kit;

import com.chat.kit.listener.OnEventListener;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.UMessage;
import com.quavovo.client.rtm.OnSpareListener;
import com.quavovo.framework.cloud.CloudStorage;
import com.quavovo.framework.disposable.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A chat engine (IM SDK binding). It keeps the observers of received and sent messages and of
 * send results; the engine calls getObserve*MessageTips() and notifyOnSendMessageListener().
 * Besides the single "tips" observer each kind can have further observers (the chat screens).
 */
public abstract class ChatClient implements Disposable {

    /**
     * Result of sending one message.
     */
    public interface OnSendStatusListener {
        void onSendStatus(String msgId, boolean success);
    }

    private OnEventListener<List<UMessage>> mReceiveTips;
    private OnEventListener<List<UMessage>> mSendTips;
    private final List<OnEventListener<List<UMessage>>> mReceiveObservers = new CopyOnWriteArrayList<>();
    private final List<OnEventListener<List<UMessage>>> mSendObservers = new CopyOnWriteArrayList<>();
    private final List<OnSendStatusListener> mSendStatusListeners = new CopyOnWriteArrayList<>();
    private OnSpareListener mSpareListener;

    public abstract CloudStorage getFileKoDo();

    public abstract void initUI();

    public abstract void unInitUI();

    @Override
    public abstract void dispose();

    public abstract void logout(boolean user);

    public abstract void setNickName(String nickName, String avatarUri);

    public abstract void loginAsync();

    public abstract boolean isOnline();

    public abstract void deleteChattingHistory(IMMessage message);

    public abstract void importMessage(UMessage message);

    public abstract void sendP2PMessage(UMessage message);

    public abstract void sendCustomMessage(String account, byte[] data);

    public abstract void onMessageSendStatus(String msgId, boolean isSuccess);

    // ---- observers ----

    public void setObserveReceiveMessageTips(OnEventListener<List<UMessage>> listener) {
        mReceiveTips = listener;
    }

    public void setObserveSendMessageTips(OnEventListener<List<UMessage>> listener) {
        mSendTips = listener;
    }

    public void observeReceiveMessage(OnEventListener<List<UMessage>> observer, boolean register) {
        if (register) {
            if (!mReceiveObservers.contains(observer)) mReceiveObservers.add(observer);
        } else {
            mReceiveObservers.remove(observer);
        }
    }

    public void observeSendMessage(OnEventListener<List<UMessage>> observer, boolean register) {
        if (register) {
            if (!mSendObservers.contains(observer)) mSendObservers.add(observer);
        } else {
            mSendObservers.remove(observer);
        }
    }

    public void observeSendStatus(OnSendStatusListener listener, boolean register) {
        if (register) {
            if (!mSendStatusListeners.contains(listener)) mSendStatusListeners.add(listener);
        } else {
            mSendStatusListeners.remove(listener);
        }
    }

    /**
     * Listener for received messages: the tips observer and every registered observer, or null
     * when there is none.
     */
    public OnEventListener<List<UMessage>> getObserveReceiveMessageTips() {
        return dispatcher(mReceiveTips, mReceiveObservers);
    }

    /**
     * Listener for sent messages: the tips observer and every registered observer, or null when
     * there is none.
     */
    public OnEventListener<List<UMessage>> getObserveSendMessageTips() {
        return dispatcher(mSendTips, mSendObservers);
    }

    private static OnEventListener<List<UMessage>> dispatcher(final OnEventListener<List<UMessage>> tips,
                                                              final List<OnEventListener<List<UMessage>>> observers) {
        if (tips == null && observers.isEmpty()) return null;
        final List<OnEventListener<List<UMessage>>> all = new ArrayList<>();
        if (tips != null) all.add(tips);
        all.addAll(observers);
        return new OnEventListener<List<UMessage>>() {
            @Override
            public void onEvent(List<UMessage> messages) {
                for (OnEventListener<List<UMessage>> l : all) {
                    l.onEvent(messages);
                }
            }
        };
    }

    /**
     * Tells the send-status listeners how sending msgId ended.
     *
     * @param notify false to skip the listeners
     */
    public void notifyOnSendMessageListener(String msgId, boolean success, boolean notify) {
        if (!notify) return;
        for (OnSendStatusListener l : mSendStatusListeners) {
            l.onSendStatus(msgId, success);
        }
    }

    public OnSpareListener getSpareListener() {
        return mSpareListener;
    }

    public void setSpareListener(OnSpareListener listener) {
        mSpareListener = listener;
    }
}
