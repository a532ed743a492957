/*
 * A URLSpan whose link text is drawn in a fixed color; updateDrawState sets only that color and
 * skips URLSpan's own underline styling.
 */
package com.quavovo.dialog.span;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class LineHttpSpan extends URLSpan {
    private int mColor;

    public LineHttpSpan(String url, int color) {
        super(url);
        mColor = color;
    }

    public LineHttpSpan(Parcel src) {
        super(src);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
    }
}
