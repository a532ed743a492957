/*
 * Plays one SVGA animation, with an optional sound effect, inside a host container and closes
 * itself when playback finishes or loading fails. onCreate inflates the player view and registers
 * this panel as its callback. show starts loading from url and then reveals the container without
 * animation. loadAnimation either downloads the file or decodes a bundled asset, and records a
 * sound id for known names. onComplete starts the animation and sound, and dismiss stops both,
 * notifies the optional listener and clears module and url.
 */
package com.quavovo.ailive.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.svgaplayer.SVGACallback;
import com.quavovo.svgaplayer.SVGADrawable;
import com.quavovo.svgaplayer.SVGAImageView;
import com.quavovo.svgaplayer.SVGAParser;
import com.quavovo.svgaplayer.SVGAVideoEntity;

import java.net.URL;

public class SvgaPanel extends DialogPanel implements SVGACallback, SVGAParser.ParseCompletion {

    String TAG = "SvgaPanel";

    private AiModule module;

    private SVGAImageView mSVGAImageView;

    private PopupWindow.OnDismissListener onDismissListener;

    /**
     * Default source when setUrl is never called; it resolves to the bundled excellent asset with
     * sound 1.
     */
    private String url = "svga/excellent.svga";

    /**
     * -1 means no sound; loadAnimation sets 1 to 11 for known asset names, and onComplete and
     * dismiss use it only when it is not -1.
     */
    private int playSoundId = -1;

    public SvgaPanel(Activity activity, int panelId) {
        super(activity, panelId);
    }

    @Override
    public void onCreate() {
        LayoutInflater inflater = LayoutInflater.from(Lite.getContext());
        View view = inflater.inflate(R.layout.lib_ailvie_svga_player_panel, null);
        setContentView(view);
        mSVGAImageView = view.findViewById(R.id.svga_imageview);
        if (mSVGAImageView != null) {
            mSVGAImageView.setCallback(this);
        }
    }

    @Override
    public void show() {
        // Loading starts before the container is shown; decoding finishes later through onComplete
        // or onError.
        loadAnimation();
        super.show();
    }

    private void loadAnimation() {
        // Only URLs that start with http and have a non-asset name are downloaded; for example, an
        // http URL ending in goodjob.svga is still decoded from svga/goodjob.svga with sound 8.
        if (url.startsWith("http") && !isAssetsSvga(url)) {
            try {
                SVGAParser parser = SVGAParser.Companion.shareParser();
                L.i(TAG, "loadAnimation->decodeFromURL=", url);
                parser.decodeFromURL(new URL(url), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.i(TAG, "loadAnimation->decodeFromAssets=", url);
            try {
                // A name matching no branch is passed to decodeFromAssets unchanged and leaves
                // playSoundId as it was, -1 on a new panel, so no sound plays.
                String fileName = url;
                if (url.endsWith("excellent.svga")) {
                    fileName = "svga/excellent.svga";
                    playSoundId = 1;
                } else if (url.endsWith("missed.svga")) {
                    fileName = "svga/missed.svga";
                    playSoundId = 2;
                } else if (url.endsWith("nicetry.svga")) {
                    fileName = "svga/nicetry.svga";
                    playSoundId = 3;
                } else if (url.endsWith("click.svga")) {
                    // Only non-http names reach this branch, so a plain click.svga maps to sound
                    // 4.
                    fileName = "svga/click.svga";
                    playSoundId = 4;
                } else if (url.endsWith("excellent2app.svga")) {
                    fileName = "svga/excellent2app.svga";
                    playSoundId = 5;
                } else if (url.endsWith("excellent3app.svga")) {
                    fileName = "svga/excellent3app.svga";
                    playSoundId = 6;
                } else if (url.endsWith("nicetry2app.svga")) {
                    fileName = "svga/nicetry2app.svga";
                    playSoundId = 7;
                } else if (url.endsWith("goodjob.svga")) {
                    fileName = "svga/goodjob.svga";
                    playSoundId = 8;
                } else if (url.endsWith("unbelivable.svga")) {
                    fileName = "svga/unbelivable.svga";
                    playSoundId = 9;
                } else if (url.endsWith("veryclose.svga")) {
                    fileName = "svga/veryclose.svga";
                    playSoundId = 10;
                } else if (url.endsWith("wonderful.svga")) {
                    fileName = "svga/wonderful.svga";
                    playSoundId = 11;
                }
                SVGAParser.Companion.shareParser().decodeFromAssets(fileName, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This list is not the same as the branches in loadAnimation. "nicetry2.svga" has no bundled
     * asset, so it is downloaded, and "click.svga" does not count as an asset here.
     */
    private boolean isAssetsSvga(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.endsWith("excellent.svga")) {
            return true;
        }
        if (url.endsWith("missed.svga")) {
            return true;
        }
        if (url.endsWith("nicetry.svga")) {
            return true;
        }
        if (url.endsWith("excellent2app.svga")) {
            return true;
        }
        if (url.endsWith("excellent3app.svga")) {
            return true;
        }
        if (url.endsWith("nicetry2.svga")) {
            return false;
        }
        if (url.endsWith("nicetry2app.svga")) {
            return true;
        }
        if (url.endsWith("goodjob.svga")) {
            return true;
        }
        if (url.endsWith("unbelivable.svga")) {
            return true;
        }
        if (url.endsWith("veryclose.svga")) {
            return true;
        }
        if (url.endsWith("wonderful.svga")) {
            return true;
        }
        return false;
    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        L.i(TAG, "load complete");
        final SVGADrawable drawable = new SVGADrawable(videoItem);
        mSVGAImageView.setImageDrawable(drawable);
        mSVGAImageView.startAnimation();
        // module is checked because dismiss may clear it before decoding finishes; without a
        // module the animation plays silently.
        if (module != null && module.audio != null && playSoundId != -1) {
            module.audio.playEffect(playSoundId);
        }
    }

    @Override
    public void onError() {
        L.i(TAG, "load error");
        // A failed download or decode closes the panel instead of leaving an empty container.
        dismiss();
    }

    @Override
    public void onPause() {}

    @Override
    public void onFinished() {
        dismiss();
    }

    @Override
    public void onRepeat() {

    }

    @Override
    public void onStep(int frame, double percentage) {

    }

    @Override
    public void dismiss() {
        // Because getOutAnimation returns 0, super.dismiss hides and empties the container at
        // once.
        super.dismiss();
        if (mSVGAImageView != null) {
            mSVGAImageView.stopAnimation();
        }
        // The sound is stopped before module is cleared below, since module is the only path to
        // the audio player.
        if (module != null && module.audio != null && playSoundId != -1) {
            module.audio.stopEffect(playSoundId);
        }
        // The listener runs only after the animation and sound are stopped.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        module = null;
        url = null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setModule(AiModule module) {
        this.module = module;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    protected int getInAnimation() {
        // 0 makes DialogPanel.show and dismiss skip animation and change visibility directly.
        return 0;
    }

    @Override
    protected int getOutAnimation() {
        return 0;
    }
}
