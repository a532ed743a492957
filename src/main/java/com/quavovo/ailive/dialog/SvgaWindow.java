/*
 * Shows one SVGA animation with an optional sound effect in a focusable, transparent popup sized
 * from the activity, and closes when the animation finishes or fails. The constructor builds and
 * sizes the view and registers the window with ViewState. show(View) opens the popup, posts
 * loadAnimation to the UI task and stores the window in INSTANCE so clearDialog can close it.
 * onComplete sets the remote volume to 100 and starts animation and sound. dismiss stops both,
 * sets the volume to 100 again, clears module and url and unregisters from ViewState.
 */
package com.quavovo.ailive.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.quavovo.ailive.AiSizeCompat;
import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.state.ViewState;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.clean.StatePresenter;
import com.quavovo.framework.logger.L;
import com.quavovo.svgaplayer.SVGACallback;
import com.quavovo.svgaplayer.SVGADrawable;
import com.quavovo.svgaplayer.SVGAImageView;
import com.quavovo.svgaplayer.SVGAParser;
import com.quavovo.svgaplayer.SVGAVideoEntity;

import java.lang.reflect.Method;
import java.net.URL;

// SVGA动画对话框
public class SvgaWindow extends PopupWindow implements StatePresenter, SVGACallback, SVGAParser.ParseCompletion {

    String TAG = "SvgaWindow";

    private AiModule module;

    private SVGAImageView mSVGAImageView;

    private String url = "svga/excellent.svga";

    Context activity;
    LayoutInflater inflater;

    View mView;

    int mAnimationStyle;

    private int playSoundId = -1;

    public SvgaWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.mView = this.inflater.inflate(R.layout.lib_ailvie_svga_player, null);
        setContentView(this.mView);

        AiSizeCompat.setupVideoLayout(activity, this.mView);

        mSVGAImageView = this.mView.findViewById(R.id.svga_imageview);
        if (mSVGAImageView != null) {
            mSVGAImageView.setCallback(this);
        }

        // Index 0 becomes the popup width and index 1 its height.
        int dlgLayout[] = AiSizeCompat.setupVideoDialog(activity);

        setWidth(dlgLayout[0]);
        setHeight(dlgLayout[1]);

        setFocusable(true);
        // With clipping disabled the popup may extend past the screen edges.
        setClippingEnabled(false);
        mAnimationStyle = R.style.AnimBottom;
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The window is registered at construction; dismiss and destroy both remove it again.
        ViewState.getInstance().addStatePresenter(this);
    }

    private void loadAnimation() {
        // url is null after dismiss, so a load posted before the window closed does nothing once
        // it runs.
        if (url == null) {
            return;
        }
        // An http URL with a bundled name, such as one ending in wonderful.svga, is decoded from
        // svga/wonderful.svga with sound 11; any other http URL is downloaded.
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
                // There is no click.svga branch here, so a plain click.svga is decoded from assets
                // under that name and leaves playSoundId unchanged, -1 on a new window.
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
     * Lists the same ten names as the asset branches of loadAnimation, so every http URL accepted
     * here gets a sound id there.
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

    public void create() {

    }

    @Override
    public void onComplete(SVGAVideoEntity videoItem) {
        L.i(TAG, "load complete");
        final SVGADrawable drawable = new SVGADrawable(videoItem);
        mSVGAImageView.setImageDrawable(drawable);
        // The remote volume is set to 100 just before the animation and its sound start, and
        // dismiss sets the same value again.
        if (module != null && module.mediaEngine != null) {
            module.mediaEngine.setRemoteVolume(100);
        }
        mSVGAImageView.startAnimation();
        // Like dismiss, this checks module and audio for null, since dismiss may clear the
        // module before decoding finishes.
        if (playSoundId != -1 && module != null && module.audio != null) {
            module.audio.playEffect(playSoundId);
        }
    }

    @Override
    public void onError() {
        L.i(TAG, "load error");
        // A failed download or decode closes the popup.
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
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        ViewState.getInstance().removeStatePresenter(this);
    }

    @Override
    public void stop() {

    }

    @Override
    public void dismiss() {
        // The popup closes first; the animation stop, sound stop and volume reset that follow all
        // need module, so they come before it is cleared.
        super.dismiss();
        if (mSVGAImageView != null) {
            mSVGAImageView.stopAnimation();
        }
        if (module != null) {
            if (module.audio != null && playSoundId != -1) {
                module.audio.stopEffect(playSoundId);
            }
            if (module.mediaEngine != null) {
                module.mediaEngine.setRemoteVolume(100);
            }
        }
        module = null;
        url = null;
        // Unregistering here removes the window from ViewState even when destroy is never called.
        ViewState.getInstance().removeStatePresenter(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setModule(AiModule module) {
        this.module = module;
    }

    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // The platform's config_showNavigationBar resource gives the base answer; the
        // qemu.hw.mainkeys property overrides it, where "1" means no navigation bar and "0" means
        // one, and null or any other value keeps the resource value.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without that resource, a navigation bar is assumed whenever the device has no
            // permanent menu key.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure is
            // swallowed and null is returned, which hasNavBar treats as no override.
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
        }
        return sNavBarOverride;
    }

    /**
     * Holds the last window opened through show(View); clearDialog dismisses it only if it is
     * still showing.
     */
    private static SvgaWindow INSTANCE;

    public static void clearDialog() {
        if (INSTANCE != null && INSTANCE.isShowing()) {
            INSTANCE.dismiss();
        }
    }

    public void show(View parent) {
        // The popup opens first, and the animation load is posted to the UI task instead of
        // running inline.
        this.showAsDropDown(parent, 0, 0, Gravity.BOTTOM);
        L.i(TAG, "show");
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                loadAnimation();
            }
        });
        // INSTANCE is replaced on each show, so clearDialog reaches only the most recent window.
        INSTANCE = this;
    }

}
