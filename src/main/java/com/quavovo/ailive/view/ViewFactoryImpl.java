/*
 * Supplies a ViewSwitcher with new child views, each inflated from the lib_ailvie_textview layout
 * using Lite's context.
 */
package com.quavovo.ailive.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.quavovo.ailive.R;
import com.quavovo.framework.Lite;

public class ViewFactoryImpl implements ViewSwitcher.ViewFactory {
    LayoutInflater layoutInflater;
    public ViewFactoryImpl() {
        layoutInflater = LayoutInflater.from(Lite.getContext());
    }

    @Override
    public View makeView() {
        // Inflated without a parent; the ViewSwitcher attaches each returned view itself.
        return layoutInflater.inflate(R.layout.lib_ailvie_textview, null);
    }
}
