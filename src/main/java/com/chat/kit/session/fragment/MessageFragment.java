/*
 * Runs one conversation screen. onViewCreated reads the arguments, wires the list and send button,
 * builds the action buttons with a Container pointing back here, loads up to 100 stored messages
 * and registers engine observers, which onDestroyView unregisters. As the ModuleProxy, sendMessage
 * stores each outgoing message, appends it to the shared messages list and sends it, uploading
 * local images first; the receive observer appends incoming messages from the current peer, and
 * the status listener moves messages to SUCCESS or FAIL. Every change ends in refresh(), which
 * redraws the list and scrolls to the last message.
 */
package com.chat.kit.session.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chat.kit.ChatClient;
import com.chat.kit.ChatKit;
import com.chat.kit.R;
import com.chat.kit.common.dao.ChatDataBaseManager;
import com.chat.kit.listener.OnEventListener;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.MessageBuilder;
import com.chat.kit.msg.UMessage;
import com.chat.kit.msg.constant.MsgDirectionEnum;
import com.chat.kit.msg.constant.MsgStatusEnum;
import com.chat.kit.msg.constant.MsgTypeEnum;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.actions.BaseAction;
import com.chat.kit.session.actions.ImageAction;
import com.chat.kit.session.actions.PhraseAction;
import com.chat.kit.session.activity.PreviewPagerAdapter;
import com.chat.kit.session.activity.WatchMessagePictureActivity;
import com.chat.kit.session.module.Container;
import com.chat.kit.session.module.ModuleProxy;
import com.quavovo.framework.cloud.CloudStorage;
import com.quavovo.framework.cloud.OnCloudUploadListener;
import com.quavovo.framework.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation: the message list (history from ChatDataBaseManager, then live messages from the
 * chat engine), a text input with a send button, and the action buttons (image, phrases).
 * Arguments: "account" (peer), "type" (SessionTypeEnum), "Orientation".
 */
public class MessageFragment extends BaseMessageFragment implements ModuleProxy {

    private static final int HISTORY_LIMIT = 100;

    /**
     * Stays null when the fragment has no arguments; it is still used as the history key and the
     * send target.
     */
    private String account;
    /**
     * P2P unless the "type" argument holds a SessionTypeEnum.
     */
    private SessionTypeEnum sessionType = SessionTypeEnum.P2P;
    private boolean landscape;

    private ListView listView;
    private EditText inputText;
    /**
     * Shared by the adapter, sendMessage and both observers; items keep insertion order, so
     * history comes first and later messages are appended.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    /**
     * Each action's index equals its position here, which onActivityResult relies on to route
     * results.
     */
    private final List<BaseAction> actions = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chatkit_message_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            account = args.getString("account");
            Object type = args.getSerializable("type");
            if (type instanceof SessionTypeEnum) sessionType = (SessionTypeEnum) type;
            // Only the three landscape orientation constants give landscape; any other value, or a
            // missing argument, gives portrait.
            int orientation = args.getInt("Orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        listView = view.findViewById(R.id.chatkit_message_list);
        inputText = view.findViewById(R.id.chatkit_input_text);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        view.findViewById(R.id.chatkit_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        // Built after the arguments are read, since the Container captures the account and session
        // type at this moment.
        initActions((LinearLayout) view.findViewById(R.id.chatkit_actions_layout));
        // loadHistory clears the list, so it runs before observers are registered; the other order
        // could wipe a message received in between.
        loadHistory();
        registerObservers(true);
    }

    @Override
    public void onDestroyView() {
        // The same listener objects registered in onViewCreated are removed, so the engine stops
        // calling into a fragment whose view is gone.
        registerObservers(false);
        super.onDestroyView();
    }

    private void initActions(LinearLayout layout) {
        // One Container is shared by all actions and keeps the account and session type as they
        // are now.
        Container container = new Container(getActivity(), account, sessionType, this);
        actions.clear();
        actions.add(new ImageAction(landscape));
        actions.add(new PhraseAction(landscape, true));
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            // Index i sets the upper byte of that action's request codes: 1 << 8 for the first, 2
            // << 8 for the second.
            action.setIndex(i);
            action.setContainer(container);
            View item = inflater.inflate(R.layout.chatkit_action_item, layout, false);
            ((ImageView) item.findViewById(R.id.chatkit_action_icon)).setImageResource(action.getIconResId());
            ((TextView) item.findViewById(R.id.chatkit_action_title)).setText(action.getTitleId());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            layout.addView(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: 260 gives (260 >> 8) - 1 = 0, the image action; codes below 256 give -1 and are
        // ignored, and the action itself still checks the full code.
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadHistory() {
        ChatDataBaseManager db = ChatDataBaseManager.getInstance();
        if (db != null) {
            messages.clear();
            // Replaces the list with at most HISTORY_LIMIT stored messages for this account, in
            // whatever order queryMessages returns; without a database instance the list is left
            // untouched.
            messages.addAll(db.queryMessages(account, HISTORY_LIMIT));
            refresh();
        }
    }

    private void sendText() {
        // Trimmed first, so input of only spaces sends nothing.
        String text = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        // Each message gets a fresh id from get32UUID; status callbacks later find the message by
        // this id.
        IMMessage message = MessageBuilder.createTextMessage(StringUtil.get32UUID(), account, sessionType,
                MsgDirectionEnum.OUT, System.currentTimeMillis(), text);
        if (sendMessage(message)) {
            // The input is cleared only when sendMessage returns true; with no chat client the
            // text stays so it can be sent again.
            inputText.setText("");
        }
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        if (message == null) return false;
        ChatClient client = ChatKit.getChatClient();
        // The status is set before saving, so the stored row and the list item start as SENDING,
        // or as FAIL at once when there is no chat client.
        message.setStatus(client == null ? MsgStatusEnum.FAIL : MsgStatusEnum.SENDING);
        ChatDataBaseManager db = ChatDataBaseManager.getInstance();
        if (db != null) db.saveMessage(message);
        messages.add(message);
        refresh();
        // The failed message stays in the list and database; false tells the caller nothing went
        // out.
        if (client == null) return false;
        CloudStorage storage = client.getFileKoDo();
        String content = message.getContent();
        // Only images whose content is a local path are uploaded; content starting with "http" is
        // sent as is, and without storage even a local image is sent unchanged.
        if (message.getMsgType() == MsgTypeEnum.IMAGE && storage != null
                && !TextUtils.isEmpty(content) && !content.startsWith("http")) {
            // A local image goes to the image bucket first; the peer gets its URL.
            uploadAndSend(client, storage, message);
        } else {
            // The outcome is not known here; in this class only statusListener moves a message
            // past SENDING.
            client.sendP2PMessage(MessageBuilder.toUMessage(message));
        }
        // true means the message was handed on, not that it was delivered.
        return true;
    }

    private void uploadAndSend(final ChatClient client, CloudStorage storage, final IMMessage message) {
        storage.uploadFile(message.getContent(), message.getMsgId(), new OnCloudUploadListener() {
            @Override
            public void OnCloudSuccess(String key, String ext, String url) {
                UMessage u = MessageBuilder.toUMessage(message);
                // The peer gets the uploaded URL as the body, while the local IMMessage keeps its
                // local path, so this screen keeps showing the local file.
                u.setBody(url);
                client.sendP2PMessage(u);
            }

            @Override
            public void OnCloudProgress(String key, double percent) {
            }

            @Override
            public void OnCloudError(String errorMessage, int errorCode) {
                // An upload failure goes through the same listener as engine results, so the
                // message is marked FAIL on the UI thread and in the database.
                statusListener.onSendStatus(message.getMsgId(), false);
            }
        });
    }

    @Override
    public void setInputText(String text) {
        if (inputText != null) {
            inputText.setText(text);
            // The cursor moves to the end so typing continues after the inserted text.
            inputText.setSelection(inputText.getText().length());
        }
    }

    private final OnEventListener<List<UMessage>> receiveObserver = new OnEventListener<List<UMessage>>() {
        @Override
        public void onEvent(List<UMessage> list) {
            if (list == null) return;
            ChatDataBaseManager db = ChatDataBaseManager.getInstance();
            boolean changed = false;
            for (UMessage u : list) {
                // CUSTOM messages carry signalling and are never shown; messages from other
                // accounts belong to other conversations and are skipped without saving.
                if (u == null || u.getType() == MsgTypeEnum.CUSTOM) continue;
                if (!TextUtils.equals(u.getFrom(), account)) continue;
                // Converted with this screen's session type, not a type taken from the message.
                IMMessage message = MessageBuilder.fromUMessage(u, sessionType);
                if (db != null) db.saveMessage(message);
                messages.add(message);
                changed = true;
            }
            // One refresh per batch, and none when nothing in the batch matched.
            if (changed) refresh();
        }
    };

    private final ChatClient.OnSendStatusListener statusListener = new ChatClient.OnSendStatusListener() {
        @Override
        public void onSendStatus(final String msgId, final boolean success) {
            Activity activity = getActivity();
            // Without an attached activity the update is dropped, database write included.
            if (activity == null) return;
            // The update runs on the UI thread whatever thread the callback arrives on, because
            // the list and adapter are changed there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int status = success ? MsgStatusEnum.SUCCESS : MsgStatusEnum.FAIL;
                    // Every message with the matching id is updated; an unknown id changes nothing
                    // in the list but is still written to the database.
                    for (IMMessage m : messages) {
                        if (TextUtils.equals(m.getMsgId(), msgId)) {
                            m.setStatus(status);
                        }
                    }
                    ChatDataBaseManager db = ChatDataBaseManager.getInstance();
                    if (db != null) db.updateStatus(msgId, status);
                    refresh();
                }
            });
        }
    };

    private void registerObservers(boolean register) {
        ChatClient client = ChatKit.getChatClient();
        // Without a chat client nothing is registered, and unregistering is skipped too.
        if (client != null) {
            client.observeReceiveMessage(receiveObserver, register);
            client.observeSendStatus(statusListener, register);
        }
    }

    private void refresh() {
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Scrolls to the newest message after every change.
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * Reads the messages list directly, so changes show up only after refresh calls
     * notifyDataSetChanged.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every view below is set on each call to clear what an earlier
            // message left.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatkit_message_item, parent, false);
            }
            final IMMessage message = messages.get(position);
            // Outgoing rows align to the end side, incoming ones to the start.
            boolean out = message.getDirect() == MsgDirectionEnum.OUT;
            LinearLayout root = convertView.findViewById(R.id.chatkit_item_root);
            root.setGravity(out ? android.view.Gravity.END : android.view.Gravity.START);
            TextView text = convertView.findViewById(R.id.chatkit_item_text);
            ImageView image = convertView.findViewById(R.id.chatkit_item_image);
            TextView status = convertView.findViewById(R.id.chatkit_item_status);
            if (message.getMsgType() == MsgTypeEnum.IMAGE) {
                text.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                Glide.with(image)
                        .load(PreviewPagerAdapter.toImageUri(message))
                        .placeholder(R.drawable.chatkit_image_default)
                        .error(R.drawable.chatkit_image_download_failed)
                        .into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WatchMessagePictureActivity.start(v.getContext(), message);
                    }
                });
            } else {
                image.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                text.setText(message.getContent());
            }
            // Status text appears only on outgoing messages in SENDING or FAIL; SUCCESS and all
            // incoming rows hide it.
            if (out && message.getStatus() == MsgStatusEnum.FAIL) {
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.chatkit_send_failed);
            } else if (out && message.getStatus() == MsgStatusEnum.SENDING) {
                status.setVisibility(View.VISIBLE);
                status.setText(R.string.chatkit_sending);
            } else {
                status.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
