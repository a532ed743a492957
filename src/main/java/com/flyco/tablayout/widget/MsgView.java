/*
 * Draws its background through one GradientDrawable. setBackgroundColor recolours that drawable
 * instead of replacing it, and onSizeChanged sets a corner radius of half the height, so the ends
 * stay round at any width.
 */
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small badge on a tab: a round-ended pill in the background colour (red by default), with a
 * count or empty for a dot.
 */
public class MsgView extends TextView {

    /**
     * Set as the background once in the constructor; afterwards only its colour and radius change.
     */
    private final GradientDrawable mBackground = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4 dp of side padding, rounded to pixels; at density 2.5 that is 10 px.
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        mBackground.setColor(Color.parseColor("#FFE5484D"));
        setBackground(mBackground);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Null while TextView's constructor runs.
        if (mBackground != null) {
            mBackground.setColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Never narrower than tall, so a single digit or an empty badge is a circle.
        if (getMeasuredWidth() < getMeasuredHeight()) {
            // Example: 20 wide by 30 tall becomes 30 by 30, while 50 by 30 stays as measured.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 30 px tall badge gets radius 15, so both ends are half circles.
        mBackground.setCornerRadius(h / 2f);
    }
}
