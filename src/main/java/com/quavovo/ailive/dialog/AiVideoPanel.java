/*
 * Plays one video inside a host panel and closes when the video ends. Callers set the player, URL
 * and module before onCreate. onCreate inflates the layout, shows a loading view and starts
 * playback with this panel as the player listener. The matching start event hides the loader and
 * the end event dismisses. Dismiss stops playback, sends a type "38" command through the module
 * route and drops its references.
 */
package com.quavovo.ailive.dialog;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.player.OnPlayerListener;
import com.quavovo.ailive.player.ZMediaPlayer;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

// Ai视频对话框
public class AiVideoPanel extends DialogPanel implements OnPlayerListener {

    private String TAG = "AiVideoDialog";

    private AiModule module;

    private ZMediaPlayer player;

    private View load_video;
    private TextureView textureView;

    private String url;

    public AiVideoPanel(Activity activity, int panelId) {
        super(activity, panelId);
    }

    @Override
    public void onCreate() {
        // player must already be set through setPlayer, because it is read here without a null
        // check.
        L.i(TAG, "onCreate->ID=", getCreateId(), " playIndex=", player.getPlayIndex());
        View view = View.inflate(Lite.getContext(), R.layout.lib_ailvie_video_panel, null);
        setContentView(view);
        load_video = view.findViewById(R.id.load_video);
        textureView = view.findViewById(R.id.texture_video);
        load_video.setVisibility(View.VISIBLE);
        // The listener is set before playUri so the start and end callbacks of this playback reach
        // the panel.
        player.setOnPlayerListener(this);
        player.playUri(url, url, textureView);
    }

    @Override
    public void show() {
        super.show();
        L.i(TAG, "show ID=", getCreateId());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        L.i(TAG, "dismiss ID=", getCreateId());
        if (player != null) {
            // The listener is detached before stopping, so any callback raised by the stop no
            // longer reaches this panel.
            player.setOnPlayerListener(null);
            if (player.isPlaying()) {
                player.stopPlayback();
            }
        }
        if (module != null && module.route != null) {
            JSONObject jso = new JSONObject();
            jso.put("type", "38");
            module.route.postCallReceiveCommand(jso);
        }
        // Clearing these makes a second dismiss, such as one from onPlayerEnd, skip the stop and
        // the route command, though super.dismiss still runs.
        module = null;
        url = null;
        player = null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlayer(ZMediaPlayer player) {
        this.player = player;
    }

    public void setModule(AiModule module) {
        this.module = module;
    }

    @Override
    public void onPlayerStart(int playIndex) {
        L.i(TAG, "ID=", getCreateId(), " onPlayerStart->", playIndex);
        // A start event whose index differs from the player's current play index leaves the loader
        // visible.
        if (player != null && playIndex == player.getPlayIndex()) {
            if (load_video != null) {
                load_video.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPlayerEnd(int playIndex) {
        L.i(TAG, "ID=", getCreateId(), " onPlayerEnd->", playIndex);
        dismiss();
    }
}
