/*
 * Runnable that DialogListManager posts through Lite.task.ui to call runUITask; after dispose
 * nulls the manager, running it does nothing.
 */
package com.quavovo.framework.app.dialog;

import com.quavovo.framework.disposable.Disposable;

class UITask implements Runnable, Disposable {

    private DialogListManager dialogPresenter;

    public UITask(DialogListManager dialogPresenter) {
        this.dialogPresenter = dialogPresenter;
    }

    @Override
    public void run() {
        if(null != dialogPresenter){
            dialogPresenter.runUITask();
        }
    }

    @Override
    public void dispose() {
        dialogPresenter = null;
    }
}
