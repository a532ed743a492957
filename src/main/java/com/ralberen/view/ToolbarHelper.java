/*
 * Wraps a toolbar found by a fixed id in an Activity's content and caches its back area, back
 * icon, right-hand text and title views so later calls can change them. Instances come from the
 * static build methods, which look the views up once. Each setter then checks its cached view for
 * null, so calls on a layout without the toolbar or a given child do nothing. During setup the
 * back area is made visible, and the title is replaced by the launching Intent's title extra when
 * that extra is non-empty.
 */
package com.ralberen.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.core.R;
import com.quavovo.framework.cache.Keys;

public class ToolbarHelper {

    private Activity activity;
    /**
     * Null when the Activity layout has no toolbar; the child view fields are then never assigned
     * and stay null as well.
     */
    View toolbarView;
    View tvback;
    /**
     * Back icon: it receives the same click listener as the back area, but its visibility is never
     * changed here.
     */
    ImageView tvTextback;
    TextView tvOK;
    TextView tvTitle;


    public static ToolbarHelper build(Activity _activity) {
        ToolbarHelper _new = new ToolbarHelper();
        _new.setupActivity(_activity);
        return _new;
    }

    /**
     * Same as the one-argument build, but it also paints the toolbar background with the given
     * color int.
     */
    public static ToolbarHelper build(Activity _activity, int color) {
        ToolbarHelper _new = new ToolbarHelper();
        _new.setupActivity(_activity, color);
        return _new;
    }

    /**
     * The activity must be stored before the lookups, because every findViewById goes through it.
     */
    private void setupActivity(Activity _activity) {
        this.activity = _activity;
        toolbarView = activity.findViewById(R.id.app_tool_bar);
        if (toolbarView != null) {
            tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
            tvTextback = toolbarView.findViewById(R.id.btn_actionbar_back);
        }
        if (tvback != null) {
            tvback.setVisibility(View.VISIBLE);
        }
        if (toolbarView != null) {
            tvOK = toolbarView.findViewById(R.id.btn_actionbar_right);
            tvTitle = toolbarView.findViewById(R.id.tv_title);
            if (null != this.activity && null != tvTitle) {
                // A title extra replaces whatever title the layout declares, while a missing or
                // empty extra leaves that title unchanged.
                Intent _intent = this.activity.getIntent();
                String _newTitle = _intent.getStringExtra(Keys.KEY_TITLE);
                if (!TextUtils.isEmpty(_newTitle)) {
                    tvTitle.setText(_newTitle);
                }
            }
        }
    }

    /**
     * Repeats the one-argument setup with an extra background color step, so any change to the
     * view lookups must be made in both methods.
     */
    private void setupActivity(Activity _activity, int color) {
        this.activity = _activity;
        toolbarView = activity.findViewById(R.id.app_tool_bar);
        if (toolbarView != null) {
            toolbarView.setBackgroundColor(color);
            tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
            tvTextback = toolbarView.findViewById(R.id.btn_actionbar_back);
        }
        if (tvback != null) {
            tvback.setVisibility(View.VISIBLE);
        }
        if (toolbarView != null) {
            tvOK = toolbarView.findViewById(R.id.btn_actionbar_right);
            tvTitle = toolbarView.findViewById(R.id.tv_title);
            if (null != this.activity && null != tvTitle) {
                Intent _intent = this.activity.getIntent();
                String _newTitle = _intent.getStringExtra(Keys.KEY_TITLE);
                if (!TextUtils.isEmpty(_newTitle)) {
                    tvTitle.setText(_newTitle);
                }
            }
        }
    }

    /**
     * Sets a background drawable resource, not text, on the right-hand view; redId is a drawable
     * resource id.
     */
    public void setOkTextRes(int redId) {
        if (null != tvOK) {
            tvOK.setBackgroundResource(redId);
        }
    }

    /**
     * The int is a string resource id passed to setText, not a number to display.
     */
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
     * Both the back area and the icon get the listener, so a tap on either one triggers it;
     * passing null clears both.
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
     * Returns null when the toolbar or its right-hand view was not found.
     */
    public TextView getTvOK() {
        return tvOK;
    }


    /**
     * Takes a View visibility constant such as VISIBLE or GONE and backs showOk and hideOk.
     */
    void setOkShow(int show) {
        if (null != tvOK) {
            tvOK.setVisibility(show);
        }
    }

    /**
     * Changes only the back area view, not the separately cached icon.
     */
    void setBackShow(int show) {
        if (null != tvback) {
            tvback.setVisibility(show);
        }
    }
}
