/*
 * Base for a task run by DialogListManager: runTask does the work, and hasShowTask and isWait tell
 * the manager whether and when to call showUI. The task ends its UI turn through the manager's
 * endUITask.
 */
package com.quavovo.framework.app.dialog;

import com.quavovo.framework.disposable.Disposable;

public abstract class DialogWrapper implements Disposable {

    DialogListManager uiModerManager;

    protected void setUiModerManager(DialogListManager uiModerManager) {
        this.uiModerManager = uiModerManager;
    }

    protected DialogListManager getUiModerManager() {
        return uiModerManager;
    }

    /***
     * * 任务流程控制
     */
    public abstract void runTask() throws Exception;

    /**
     * * 显示任务UI
     */
    public abstract void showUI();

    public abstract void hideUI();

    /**
     * * 任务需要显示UI
     */
    public abstract boolean hasShowTask();

    /**
     * * 显示中的ui
     */
    public abstract boolean isShowUI();

    /**
     * Logs are dropped until the manager is set and after dispose.
     */
    public void log(String log) {
        if (uiModerManager != null) {
            uiModerManager.log(log);
        }
    }

    /**
     * * uiModer 是否需要等待
     *
     * @return true , 表示等待
     */
    public abstract boolean isWait();

    /**
     * * 激活
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // By default any permission result ends this task's UI turn, so the manager disposes it
        // and, if resumed, moves on.
        if (uiModerManager != null) {
            uiModerManager.endUITask(this);
        }
    }

    @Override
    public void dispose() {
        uiModerManager = null;
    }
}
