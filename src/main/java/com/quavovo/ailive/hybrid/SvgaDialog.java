/*
 * Full-screen dialog that plays one SVGA animation and closes itself when playback finishes or
 * loading fails. The animation is parsed from a URL when the path starts with "http", and from
 * assets otherwise. Three known bundled file names pick a sound effect id, which is played through
 * the AiModule audio once the animation loads. A static slot tracks the dialog shown most
 * recently, so creating another dismisses it. setModule must be called before show, and onStop
 * resets the remote volume and drops the module.
 */
package com.quavovo.ailive.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.svgaplayer.SVGACallback;
import com.quavovo.svgaplayer.SVGADrawable;
import com.quavovo.svgaplayer.SVGAImageView;
import com.quavovo.svgaplayer.SVGAParser;
import com.quavovo.svgaplayer.SVGAVideoEntity;

import java.net.URL;

public class SvgaDialog extends Dialog
        implements SVGACallback, SVGAParser.ParseCompletion {
    private String TAG = "SvgaDialog";
    private static Dialog AI_DIALOG;
    /**
     * Null-checked in onCreate but used without a check in onComplete.
     */
    SVGAImageView mSVGAImageView;
    /**
     * Default path used when setUrl is not called; paths that do not start with "http" are read
     * from assets.
     */
    private String url = "svga/excellent.svga";
    private AiModule module;
    /**
     * -1 means no sound. loadAnimation sets 1, 2 or 3 only for the three bundled names, and the
     * value is passed as-is to playEffect and stopEffect.
     */
    private int playSoundId = -1;

    public SvgaDialog(Context context) {
        super(context);
    }

    public SvgaDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SvgaDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static void clearDialog() {
        if (AI_DIALOG != null && AI_DIALOG.isShowing()) {
            AI_DIALOG.dismiss();
        }
    }

    public static void updateDialog(SvgaDialog dialog) {
        AI_DIALOG = dialog;
    }

    public static SvgaDialog buildDialog(Activity activity, int themeId) {
        return new SvgaDialog(activity, themeId);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate");
        // Closes the previously recorded dialog, since show records this one only after onCreate.
        clearDialog();

        Window window = getWindow();
        StatusBarCompat.setNavbarColor(window, Color.BLACK);
        View view = View.inflate(getContext(), R.layout.lib_ailvie_svga_player, null);
        setContentView(view);
        mSVGAImageView = view.findViewById(R.id.svga_imageview);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (null != mSVGAImageView) {
            mSVGAImageView.setCallback(this);
        }

        loadAnimation();
        // Sets the remote volume when the dialog is created; onStop sets the same value again.
        if (null != module && null != module.mediaEngine) {
            module.mediaEngine.setRemoteVolume(100);
        }
    }

    private void loadAnimation() {
        // Any string starting with "http" matches, including "https". For example,
        // "svga/missed.svga" goes to the assets branch and sets playSoundId to 2.
        if (url.startsWith("http")) {
            L.i(TAG, "loadAnimation->decodeFromURL=", url);
            try {
                URL url1 = new URL(url);
                SVGAParser.Companion.shareParser().decodeFromURL(url1, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            L.i(TAG, "loadAnimation->decodeFromAssets=", url);
            try {
                // bundled animations have a matching sound effect
                if (url.endsWith("excellent.svga")) {
                    playSoundId = 1;
                } else if (url.endsWith("missed.svga")) {
                    playSoundId = 2;
                } else if (url.endsWith("nicetry.svga")) {
                    playSoundId = 3;
                }
                SVGAParser.Companion.shareParser().decodeFromAssets(url, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        L.i(TAG, "load complete");
        SVGADrawable drawable = new SVGADrawable(videoItem);
        mSVGAImageView.setImageDrawable(drawable);
        mSVGAImageView.startAnimation();
        // If onStop has already cleared the module, the sound is skipped while the animation still
        // plays.
        if (playSoundId != -1 && null != module && null != module.audio) {
            module.audio.playEffect(playSoundId);
        }
    }

    @Override
    public void onError() {
        L.i(TAG, "load error");
        // A failed parse closes the dialog instead of leaving an empty full-screen window.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        updateDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG, "onStop");
        if (null != module && null != module.mediaEngine) {
            module.mediaEngine.setRemoteVolume(100);
        }
        // Drops the module so the dialog keeps no reference to it after stopping.
        this.module = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != module && null != module.audio && playSoundId != -1) {
            module.audio.stopEffect(playSoundId);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinished() {
        // The dialog closes as soon as playback ends.
        dismiss();
    }

    @Override
    public void onRepeat() {

    }

    @Override
    public void onStep(int i, double v) {

    }

    /**
     * Must be called before show for the remote volume to be set and the sound effect to play.
     */
    public void setModule(AiModule module) {
        this.module = module;
    }
}
