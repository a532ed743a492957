/*
 * Looks up the toolbar under a given root View rather than an Activity and caches its back area,
 * back icon, right-hand text and title views once. Later calls use those views to set text,
 * listeners and visibility, and each setter skips any view that was not found. Unlike the
 * Activity-based helper, it reads no title from an Intent and sets no background color.
 */
package com.ralberen.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.core.R;

public class ToolbarViewHelper {

    private View rootView;
    View toolbarView;
    View tvback;
    ImageView tvTextback;
    TextView tvOK;
    TextView tvTitle;

    public static ToolbarViewHelper build(View _rootView) {
        ToolbarViewHelper _new = new ToolbarViewHelper();
        _new.setupView(_rootView);
        return _new;
    }

    /**
     * The root must be non-null. If the toolbar is missing, every child field stays null and all
     * later setters do nothing.
     */
    private void setupView(View _rootView) {
        this.rootView = _rootView;
        toolbarView = this.rootView.findViewById(R.id.app_tool_bar);
        if (toolbarView != null) {
            tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
            tvTextback = toolbarView.findViewById(R.id.btn_actionbar_back);
            if (tvback != null) {
                tvback.setVisibility(View.VISIBLE);
            }
            tvOK = toolbarView.findViewById(R.id.btn_actionbar_right);
            tvTitle = toolbarView.findViewById(R.id.tv_title);
        }
    }


    public void setOkText(int text) {
        if (null != tvOK) {
            tvOK.setText(text);
        }
    }

    public void setOkText(String body) {
        if (null != tvOK) {
            tvOK.setText(body);
        }
    }

    /**
     * res is a string resource id handed to setText.
     */
    public void setTitle(int res) {
        if (null != tvTitle) {
            tvTitle.setText(res);
        }
    }

    public void setTitle(String _title) {
        if (null != tvTitle) {
            tvTitle.setText(_title);
        }
    }

    public void setOkOnClickListener(View.OnClickListener _lister) {
        if (null != tvOK) {
            tvOK.setOnClickListener(_lister);
        }
    }

    public void showOk() {
        setOkShow(View.VISIBLE);
    }

    public void hideOk() {
        setOkShow(View.GONE);
    }


    public void showBack() {
        setBackShow(View.VISIBLE);
    }

    public void hideBack() {
        setBackShow(View.GONE);
    }

    /**
     * The back area and the icon receive the same listener, so either one triggers it.
     */
    public void setBackOnClickListener(View.OnClickListener _listeer) {
        if (null != tvback) {
            tvback.setOnClickListener(_listeer);
        }
        if (null != tvTextback) {
            tvTextback.setOnClickListener(_listeer);
        }
    }


    /**
     * show is a View visibility constant and affects only the right-hand view.
     */
    void setOkShow(int show) {
        if (null != tvOK) {
            tvOK.setVisibility(show);
        }
    }

    void setBackShow(int show) {
        if (null != tvback) {
            tvback.setVisibility(show);
        }
    }
}
