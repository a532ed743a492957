/*
 * Gives the same toolbar controls as ToolbarHelper for a toolbar found under a given root view
 * instead of an activity; it reads no intent title and sets no background color. build looks up
 * the toolbar's children once, and each setter acts on those cached views and does nothing for a
 * view that is missing. dispose nulls all cached child views, so after it every setter is a no-op;
 * rootView is not cleared.
 */
package com.quavovo.framework.toolbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.core.R;
import com.quavovo.framework.disposable.Disposable;

public class ToolbarViewHelper implements Disposable {

    private View rootView;
    View toolbarView;
    View tvback;
    ImageView tvTextback;
    TextView tvOK;
    TextView tvTitle;
    /**
     * Returns a helper even when the root holds no app_tool_bar; its setters then do nothing.
     */
    public static ToolbarViewHelper build(View view) {
        ToolbarViewHelper viewHelper = new ToolbarViewHelper();
        viewHelper.setupView(view);
        return viewHelper;
    }

    @Override
    public void dispose() {
        toolbarView = null;
        tvback = null;
        tvTextback = null;
        tvOK = null;
        tvTitle = null;
    }

    private void setupView(View rootView) {
        this.rootView=rootView;
        toolbarView = rootView.findViewById(R.id.app_tool_bar);
        if (null != toolbarView) {
            tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
            tvTextback =toolbarView.findViewById(R.id.btn_actionbar_back);
            tvback.setVisibility(View.VISIBLE);
            tvOK = toolbarView.findViewById(R.id.btn_actionbar_right);
            tvTitle = toolbarView.findViewById(R.id.tv_title);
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
    /**
     * Unlike ToolbarHelper.setTitle, long titles are not selected for marquee scrolling.
     */
    public void setTitle(String t){
        if(null != tvTitle){
            tvTitle.setText(t);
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

    public void hideBack(){
        setBackShow(View.GONE);
    }

    /**
     * Registers on both the back area and its icon, so a tap on either one triggers the listener.
     */
    public void setBackOnClickListener(View.OnClickListener listener){
        if(null != tvback){
            tvback.setOnClickListener(listener);
        }
        if(null != tvTextback){
            tvTextback.setOnClickListener(listener);
        }
    }


    void setOkShow(int show) {
        if(null != tvOK){
            tvOK.setVisibility(show);
        }
    }

    void setBackShow(int show) {
        if(null != tvback){
            tvback.setVisibility(show);
        }
    }
}
