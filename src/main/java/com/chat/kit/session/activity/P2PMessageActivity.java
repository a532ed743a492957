/*
 * Opens a one-to-one chat screen. onCreate applies the orientation passed in the launching intent
 * and installs the chat database before the base activity's own onCreate runs. fragment() turns
 * the intent extras into the arguments of a MessageFragment marked as a P2P session. initToolBar
 * titles the toolbar from the "account" extra and closes the screen on back.
 */
package com.chat.kit.session.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.chat.kit.R;
import com.chat.kit.common.dao.ChatDataBaseManager;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.session.fragment.BaseMessageFragment;
import com.chat.kit.session.fragment.MessageFragment;
import com.quavovo.framework.Lite;
import com.quavovo.framework.toolbar.ToolbarHelper;

/**
 * 点对点聊天界面
 */
public class P2PMessageActivity extends BaseMessageActivity {

    ToolbarHelper mToolbarHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Falls back to portrait when the intent carries no "Orientation" extra.
        int orientation = getIntent().getIntExtra("Orientation",
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both this install and the orientation request come before super.onCreate, so they are in
        // place before the base class's setup runs.
        ChatDataBaseManager.install(Lite.getContext());
        setRequestedOrientation(orientation);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected BaseMessageFragment fragment() {

        Bundle arguments = getIntent().getExtras();
        // The fragment gets every intent extra, plus "type" set to P2P to mark the session kind.
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment mMessageFragment = new MessageFragment();
        mMessageFragment.setArguments(arguments);
        mMessageFragment.setContainerId(R.id.message_fragment_container);
        return mMessageFragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.chatkit_message_activity;
    }

    @Override
    protected void initToolBar() {
        mToolbarHelper = ToolbarHelper.build(this);
        // Without an "account" extra, the toolbar keeps its default title.
        if (getIntent().hasExtra("account")) {
            String data = getIntent().getStringExtra("account");
            mToolbarHelper.setTitle(data);
        }
        mToolbarHelper.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
