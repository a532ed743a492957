/*
 * Handles three route commands that drive animation overlays and the running score display.
 * Command 40 opens an SvgaPanel for an animation URL; when that panel is dismissed, it posts
 * command 41 with the same mediaId back through the router. Command 41 clears SvgaWindow dialogs.
 * Command 11 records a new course total, plays a bundled score animation in the layout's SVGA
 * view, and then swaps the stars image to the picture for that total. init looks up the two views
 * from the module's activity, and dispose stops any animation and drops the view references.
 */
package com.quavovo.ailive.route.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.R;
import com.quavovo.ailive.dialog.SvgaPanel;
import com.quavovo.ailive.dialog.SvgaWindow;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.route.Route;
import com.quavovo.ailive.route.RouteManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.JSONCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.svgaplayer.SVGACallback;
import com.quavovo.svgaplayer.SVGAImageView;
import com.quavovo.svgaplayer.SVGAParser;
import com.quavovo.svgaplayer.SVGAVideoEntity;

public class AnimRoute extends Route {
    private String TAG = "AnimPlugin";
    private SvgaPanel mSvgaPanel;
    private SVGAImageView svga_imageview;
    private ImageView iv_stars_box;
    /**
     * Persists between commands; only a positive totalScore from command 11 replaces it, so a
     * missing or zero value keeps the last score.
     */
    private int totalScore = 0; // 当前课程总得分
    public AnimRoute (){
        addCommands("40", "41", "11");
        // Initializes the shared SVGA parser with the application context when the route is
        // constructed, ahead of any command.
        SVGAParser.Companion.shareParser().init(Lite.getContext());
    }

    @Override
    public void init(AiModule module) {
        super.init(module);
        // Each view is looked up only when its field is null, so a repeated init keeps the earlier
        // lookup, while an init after dispose looks the views up again.
        if(svga_imageview == null) {
            svga_imageview = module.activity.findViewById(R.id.svga_imageview);
        }
        if(iv_stars_box == null) {
            iv_stars_box = module.activity.findViewById(R.id.iv_stars_box);
        }
    }

    @Override
    public void onReceiveBlock(AiModule module, RouteManager route, String token, JSONObject root, String type) {
        L.i(TAG, "onReceiveBlock->", type);
        if(TextUtils.equals(type, "40")) {
            JSONObject data = JSONCompat.readObject("data", root);
            final String url = JSONCompat.readString("url", data);
            final String mediaId = JSONCompat.readString("mediaId", data);
            // With an empty or missing url no panel opens, and so no 41 reply is ever sent for
            // this mediaId.
            if(!TextUtils.isEmpty(url)) {
                SvgaPanel panel = new SvgaPanel(module.activity, R.id.svga_panel_framelayout);
                panel.setUrl(url);
                panel.setModule(module);
                panel.onCreate();
                // mediaId is captured as a final local, so the 41 reply names the animation that
                // was actually dismissed.
                panel.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        JSONObject root = new JSONObject();
                        root.put("type", "41");

                        JSONObject data = new JSONObject();
                        data.put("mediaId", mediaId);
                        root.put("data", data);
                        route.postCallReceiveCommand(root);
                    }
                });
                panel.show();
                // Only the most recent panel is remembered.
                mSvgaPanel = panel;
            }
        } else if(TextUtils.equals(type, "41")) {
            SvgaWindow.clearDialog();
        } else if(TextUtils.equals(type, "11")) {
            // 获取共得了多少分
            JSONObject data = JSONCompat.readObject("data", root);
            if(data != null) {
                int total = JSONCompat.readInt("totalScore", data);
                // Example: totalScore 5 sets the field to 5 and later loads
                // stars_anim/ai_stars_5.png; a totalScore of 0 or an absent one leaves the
                // previous value.
                if (total > 0) {
                    totalScore = total;
                }
            }

            if(svga_imageview != null) {
                svga_imageview.setVisibility(View.VISIBLE);
                // A new parser decodes the bundled asset each time; the animation starts and the
                // score image updates only in onComplete, and onError does nothing further.
                SVGAParser parser = new SVGAParser(Lite.getContext());
                String name = "svga/minaddscore.svga";
                parser.decodeFromAssets(name, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        // dispose may have nulled the view before decoding finished, hence the
                        // re-check inside the callback.
                        if(svga_imageview != null) {
                            svga_imageview.setVideoItem(videoItem);
                            svga_imageview.startAnimation();

                            updateTotalScore();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

                // onFinished hides the view again, so the view is visible only while the score
                // animation plays.
                svga_imageview.setCallback(new SVGACallback() {
                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onRepeat() {

                    }

                    @Override
                    public void onStep(int i, double v) {

                    }

                    @Override
                    public void onFinished() {
                        if(svga_imageview != null) {
                            svga_imageview.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                //没有svga控件时直接更新分数
                updateTotalScore();
            }
        }
    }

    /**
     * The image is chosen by name from the current totalScore; for example, 3 gives
     * stars_anim/ai_stars_3.png passed through GlideCompat.formatAssets, with ai_stars_0 as the
     * default resource. Without the stars view, only the log line runs, with an empty url.
     */
    public void updateTotalScore() {
        String loadUrl = "";
        if (iv_stars_box != null) {
            loadUrl = GlideCompat.formatAssets(StringCompat.string("stars_anim/ai_stars_", totalScore, ".png"));
            int defId = R.mipmap.ai_stars_0;
            GlideCompat.showImageAi(iv_stars_box, loadUrl, defId);
        }
        L.i(TAG, "totalScore=", totalScore, ",loadUrl=", loadUrl);
    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        // Stopping a running animation and removing the callback before dropping the view keeps
        // onFinished, and a decode that completes later, from touching it.
        if(svga_imageview != null) {
            if(svga_imageview.isAnimating()) {
                svga_imageview.stopAnimation();
            }
            svga_imageview.setCallback(null);
            svga_imageview = null;
        }

        if(mSvgaPanel != null) {
            mSvgaPanel = null;
        }

        if (iv_stars_box != null) {
            iv_stars_box = null;
        }
    }
}
