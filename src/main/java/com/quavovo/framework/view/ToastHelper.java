/*
 * Shows text in one reused toast with a custom layout. The constructor inflates the panel and
 * keeps its body view, and each showText call rewrites the text and duration, then shows the same
 * toast.
 */
package com.quavovo.framework.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetor.core.R;

public class ToastHelper {
    Toast mToast;
    TextView textView;

    public ToastHelper(Context context) {
        mToast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_panel, null);
        textView = (TextView) view.findViewById(R.id.tv_body);
        mToast.setView(view);
    }

    public void showText(String s,int duration) {
        textView.setText(s);
        mToast.setDuration(duration);
        mToast.show();
    }
}
