// Stand-in for SVGAPlayer (repackaged as com.quavovo.svgaplayer; not served): parses the movie header
// of an .svga file and plays it for frames/fps seconds, calling back as the player does.
package com.quavovo.svgaplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a movie frame. The stand-in does not render the movie layers: it draws a plain disc
 * inside the movie view box that grows with the frame.
 */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentFrame;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        paint.setColor(Color.argb(160, 255, 193, 7));
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int frame) {
        if (frame != currentFrame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = new RectF(getBounds());
        if (box.isEmpty()) {
            return;
        }
        float f = (currentFrame + 1f) / videoItem.getFrames();
        float r = Math.min(box.width(), box.height()) / 2f * (0.3f + 0.7f * f);
        canvas.drawCircle(box.centerX(), box.centerY(), r, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) videoItem.getVideoWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) videoItem.getVideoHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
