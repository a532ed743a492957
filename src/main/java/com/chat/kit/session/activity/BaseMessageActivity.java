/*
 * Template for conversation screens: onCreate starts the chat engine's UI parts, sets the
 * subclass's layout and toolbar, then places the subclass's fragment into the container id the
 * fragment reports. Activity results and the back key go to that fragment, which is how input
 * actions inside it receive their picker results.
 */
package com.chat.kit.session.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.chat.kit.ChatClient;
import com.chat.kit.ChatKit;
import com.chat.kit.session.fragment.BaseMessageFragment;
import com.quavovo.framework.app.BaseFragmentActivity;

/**
 * Base of the conversation screens: sets the content view, the toolbar, and puts the message
 * fragment into its container.
 */
public abstract class BaseMessageActivity extends BaseFragmentActivity {

    protected BaseMessageFragment messageFragment;

    protected abstract BaseMessageFragment fragment();

    protected abstract int getContentViewId();

    protected abstract void initToolBar();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's chat UI parts (stickers, image upload) are started with the first screen.
        ChatClient client = ChatKit.getChatClient();
        if (client != null) {
            client.initUI();
        }
        // The layout must be set before the fragment is added, because replace targets a container
        // view that this layout provides.
        setContentView(getContentViewId());
        initToolBar();
        messageFragment = fragment();
        if (messageFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(messageFragment.getContainerId(), messageFragment);
            // commitAllowingStateLoss lets the transaction run even after state was saved, at the
            // cost of this change being missing from that saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the key first; true from it means the key is used up and the activity
        // stays.
        if (messageFragment != null && messageFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
