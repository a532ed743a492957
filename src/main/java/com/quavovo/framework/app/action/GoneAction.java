/*
 * Click listener that hides views with View.GONE: either the fixed set given at construction or,
 * with none, the clicked view itself.
 */
package com.quavovo.framework.app.action;

import android.view.View;

import com.quavovo.framework.disposable.Disposable;

public class GoneAction implements View.OnClickListener,Disposable{
    private View[] mViews;

    public GoneAction(){
        mViews = null;
    }

    public GoneAction(View ... views){
        mViews = views;
    }

    @Override
    public void onClick(View view) {
        // Null after the no-argument constructor or dispose; an explicitly empty array hides
        // nothing.
        if(null != mViews){
            for(View v : mViews){
                v.setVisibility(View.GONE);
            }
        }else{
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void dispose() {
        mViews = null;
    }
}
