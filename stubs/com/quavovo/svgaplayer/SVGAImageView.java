// Stand-in for SVGAPlayer (repackaged as com.quavovo.svgaplayer; not served): parses the movie header
// of an .svga file and plays it for frames/fps seconds, calling back as the player does.
package com.quavovo.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an SVGADrawable and steps it frame by frame at the movie frame rate, once through,
 * calling onStep for each frame and onFinished at the end.
 */
public class SVGAImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private boolean animating;
    private int frame;

    /**
     * Plays once and never calls onRepeat or onPause, unlike SVGAPlayer's view, which repeats by
     * its loops setting (endless by default) and reports each repeat.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            SVGADrawable d = svgaDrawable();
            if (!animating || d == null) {
                return;
            }
            int frames = d.getVideoItem().getFrames();
            if (frame >= frames) {
                animating = false;
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }
            d.setCurrentFrame(frame);
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
            frame++;
            handler.postDelayed(this, 1000L / d.getVideoItem().getFPS());
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (animating && drawable != getDrawable()) {
            stopAnimation();
        }
        super.setImageDrawable(drawable);
    }

    private SVGADrawable svgaDrawable() {
        Drawable d = getDrawable();
        return d instanceof SVGADrawable ? (SVGADrawable) d : null;
    }

    public void startAnimation() {
        if (svgaDrawable() == null) {
            return;
        }
        handler.removeCallbacks(step);
        frame = 0;
        animating = true;
        handler.post(step);
    }

    /** Stops where it is; no callback. */
    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(step);
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
