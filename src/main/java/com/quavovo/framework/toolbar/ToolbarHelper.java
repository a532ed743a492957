/*
 * Wraps the toolbar inside an activity's layout, found by R.id.app_tool_bar, and gives
 * null-guarded setters for its back area, back icon, right-hand button and title. A static build
 * method creates the helper and looks up the child views once. Later calls act on those cached
 * references and do nothing for any view that was not found. Both build paths show the back area
 * and copy a non-empty title passed in the launching intent under Keys.KEY_TITLE. The two-argument
 * path also paints the toolbar background unless the activity is in dark mode.
 */
package com.quavovo.framework.toolbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.core.R;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.util.sys.ActivityUtil;

/**
 * toolbar统一处理
 */
public class ToolbarHelper implements Disposable {

    /**
     * Set during setup and set back to null by dispose.
     */
    private Activity activity;
    View toolbarView;
    View tvback;
    ImageView tvTextback;
    TextView tvOK;
    TextView tvTitle;
    /**
     * Use a build method to get an instance, since setup is private; without it the view fields
     * stay null and the setters do nothing.
     */
    public static ToolbarHelper build(Activity activity) {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setupActivity(activity);
        return toolbarHelper;
    }

    public static ToolbarHelper build(Activity activity,int main) {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        toolbarHelper.setupActivity(activity,main);
        return toolbarHelper;
    }

    public View getView(){
        return toolbarView;
    }

    private void setupActivity(Activity activity) {
        this.activity=activity;
        toolbarView = activity.findViewById(R.id.app_tool_bar);
        if (null != toolbarView) {
            tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
            tvTextback = toolbarView.findViewById(R.id.btn_actionbar_back);
            if (null != tvback) {
                tvback.setVisibility(View.VISIBLE);
            }
            tvOK = toolbarView.findViewById(R.id.btn_actionbar_right);
            tvTitle = toolbarView.findViewById(R.id.tv_title);
            if (null != activity && null != tvTitle) {
                // A missing or empty KEY_TITLE extra leaves whatever title text the layout already
                // holds.
                Intent intent = activity.getIntent();
                String title = intent.getStringExtra(Keys.KEY_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
            }
        }


    }
    /**
     * Applies the color even in dark mode, unlike build(activity, main), which skips it there.
     */
    public void setBackgroundColor(int main){
        if (null != toolbarView) {
            toolbarView.setBackgroundColor(main);
        }
    }

    private void setupActivity(Activity activity,int main) {
        this.activity=activity;
        toolbarView = activity.findViewById(R.id.app_tool_bar);
        if (null != toolbarView) {
            // In dark mode the given color is skipped, so the toolbar keeps the background from
            // its layout.
            if (!ActivityUtil.isDarkModeStatus(this.activity)) {
                toolbarView.setBackgroundColor(main);
            }
            tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
            tvTextback = toolbarView.findViewById(R.id.btn_actionbar_back);
            if (null != tvback) {
                tvback.setVisibility(View.VISIBLE);
            }
            tvOK = toolbarView.findViewById(R.id.btn_actionbar_right);
            tvTitle = toolbarView.findViewById(R.id.tv_title);
            if (null != activity && null != tvTitle) {
                Intent intent = activity.getIntent();
                String title = intent.getStringExtra(Keys.KEY_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
            }
        }


    }

    /**
     * Sets the right button's background resource; its text is left unchanged.
     */
    public void setOkTextRes(int resId){
        if(null != tvOK){
            tvOK.setBackgroundResource(resId);
        }
    }

    public void setOkText(int resId){
        if(null != tvOK){
            tvOK.setText(resId);
        }
    }
    public void setOkText(String t){
        if(null != tvOK){
            tvOK.setText(t);
        }
    }

    public void setTitle(int resId){
        if(null != tvTitle){
            tvTitle.setText(resId);
        }
    }
    public void setTitle(String t){
        if(null != tvTitle){
            tvTitle.setText(t);
            //动态设置标题栏为过长字符串焦点事件跑马灯显示
            if(t.length()>10){
                tvTitle.setSelected(true);
            }
        }
    }
    /**
     * Returns an empty string rather than null when the layout has no title view.
     */
    public String getTitle(){
        if(null != tvTitle){
            return tvTitle.getText().toString();
        }
        return "";
    }
    public void setTitleColor(int color){
        if(null != tvTitle){
            tvTitle.setTextColor(color);
        }
    }

    public void setOkOnClickListener(View.OnClickListener listener){
        if(null != tvOK){
            tvOK.setOnClickListener(listener);
        }
    }

    public void showOk(){
        setOkShow(View.VISIBLE);
    }

    public void hideOk(){
        setOkShow(View.GONE);
    }

    public void showBack(){
        setBackShow(View.VISIBLE);
    }


    /**
     * 设置标题栏左上角返回图标颜色
     */
    public void setShowBackTintColor(int color){
        if(null != tvback){
            tvTextback.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    public void hideBack(){
        setBackShow(View.GONE);
    }

    /**
     * Both the back area and the back icon get the listener, so a tap on either one runs it.
     */
    public void setBackOnClickListener(View.OnClickListener listener){
        if(null != tvback){
            tvback.setOnClickListener(listener);
        }
        if(null != tvTextback){
            tvTextback.setOnClickListener(listener);
        }
    }

    public TextView getTvOK() {
        return tvOK;
    }



    void setOkShow(int show) {
        if(null != tvOK){
            tvOK.setVisibility(show);
        }
    }

    /**
     * Changes the visibility of the back area only; the icon view is not changed directly.
     */
    void setBackShow(int show) {
        if(null != tvback){
            tvback.setVisibility(show);
        }
    }

    public void hide()
    {
        if (toolbarView != null)
            toolbarView.setVisibility(View.GONE);
    }

    public void show()
    {
        if (toolbarView != null)
            toolbarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dispose() {
        activity = null;
    }
}
