package com.quavovo.tim.session.activity;

import com.chat.kit.session.activity.P2PMessageActivity;

/**
 * The P2P chat screen of the app (Tencent IM engine), registered with ChatKit.init().
 */
public class TP2PMessageActivity extends P2PMessageActivity {
}
