/*
 * A dialog shows a message, with an optional progress indicator, and hides itself after a delay.
 * Settings made before onCreate (body text, progress visibility, background, hide delay) are kept
 * in fields and applied once the layout is inflated; later calls also update the views directly.
 * One hideTask runnable, posted on the panel view, dismisses the dialog, and dismiss removes any
 * pending post.
 */
package com.quavovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TipsDialog extends Dialog {
    private int mDrawable=0;

    public TipsDialog(Context context, int themeResId) {
        super(context, R.style.color_dialog);
    }

    public TipsDialog(Context context) {
        this(context, 0);
    }

    private String textBody="";

    private int progressBarVisibility=View.GONE;

    TextView tv_body;
    View progressBar;
    View panelView;

    private int mhideTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = View.inflate(getContext(), R.layout.layout_tips_dialog, null);
        setContentView(rootView);

         panelView = rootView.findViewById(R.id.tip_view_panel);
        if(panelView!=null) {
            tv_body=panelView.findViewById(R.id.tv_tips);
            progressBar = panelView.findViewById(R.id.progressBar);
            if (mDrawable != 0) {
                panelView.setBackgroundResource(mDrawable);
            }
            tv_body.setText(textBody);
            progressBar.setVisibility(progressBarVisibility);
        }
        // Posts the delay that showTips saved when it ran before onCreate, first removing any
        // earlier post.
        if(mhideTime!=0) {
            panelView.removeCallbacks(hideTask);
            panelView.postDelayed(hideTask, mhideTime);
        }
    }

    public void showTips(int _hideTime) {
        if (panelView != null) {
            panelView.bringToFront();
            panelView.setVisibility(View.VISIBLE);
            // Removing the earlier post makes repeated calls restart the countdown: showTips(3000)
            // and then showTips(3000) one second later hide the dialog at four seconds, not three.
            panelView.removeCallbacks(hideTask);
            show();
            panelView.postDelayed(hideTask,_hideTime);
        }else {//没有准备好 onCreate未调用
            // Before onCreate there is no view to post on, so the delay is saved; show triggers
            // onCreate, which posts it.
            mhideTime =_hideTime;
            show();
        }


    }

    public void showProgressBar(){
        if(progressBar!=null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBarVisibility=View.VISIBLE;
    }

    public void hideProgressBar(){
        if(progressBar!=null) {
            progressBar.setVisibility(View.GONE);
        }
        progressBarVisibility=View.GONE;
    }

    public  void setBody(String _body){
        textBody=_body;
        if(tv_body!=null) {
            tv_body.setText(_body);
        }
    }
    public  void setBody(int res){
        // The string is resolved now so that onCreate can apply it when the views do not exist
        // yet.
        textBody=getContext().getString(res);
        if(tv_body!=null) {
            tv_body.setText(res);
        }
    }

    public void hideTips() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideTips();
        }
    };

    @Override
    public void dismiss() {
        if (panelView!=null && panelView.getWindowToken() != null) {
            //防止dialog如果没有show的话，就去dismiss
            super.dismiss();
        }
        // Cancels any pending auto-hide, so after a manual dismiss the runnable cannot fire again.
        if (panelView != null && hideTask != null) {
            panelView.removeCallbacks(hideTask);
        }
    }

    /**
     * Returns this for chaining. The background is applied only in onCreate, so it must be set
     * before the dialog is first shown.
     */
    public TipsDialog setBackgroundDrawable(int drawableResId) {
        this.mDrawable  = drawableResId;
        return this;
    }
}
