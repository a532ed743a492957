/*
 * Runs DialogWrapper tasks in two phases. addTask or addFirstTask queues a task, startTask hands
 * the manager to Lite.task.queueTask, and runQueueImpl calls each runTask. Tasks report back
 * through endTask, and those needing UI move to a second list. There a UITask posted via
 * Lite.task.ui shows only the head, and endUITask disposes it and starts the next. Adding alone
 * starts nothing, and the automatic chaining runs only between resume and pause.
 */
package com.quavovo.framework.app.dialog;

import com.quavovo.framework.Lite;
import com.quavovo.framework.app.clean.StatePresenter;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * * 带用户无操作弹出框管理
 */
public final class DialogListManager implements StatePresenter, Disposable, Runnable {

    String TAG = "DialogList";
    /**
     * Pending tasks, drained all at once by runQueueImpl; e.g. addTask(A) then addFirstTask(B)
     * gives [B, A], run in that order.
     */
    private List<DialogWrapper> taskModers = Collections.synchronizedList(new ArrayList<DialogWrapper>());
    /**
     * Tasks that ended needing UI, in endTask order; only index 0 is shown or receives permission
     * results.
     */
    private List<DialogWrapper> taskUIModers = Collections.synchronizedList(new ArrayList<DialogWrapper>());
    private UITask mUITask;
    private DialogWrapper curUITask;
    /**
     * Gates the automatic restart in endTask, endUITask and runQueueImpl; startTask itself ignores
     * it, so resume is what first kicks off work.
     */
    private boolean mResume = false;

    public DialogListManager() {

    }

    private void buildUITask() {
        if (null == mUITask) {
            mUITask = new UITask(this);
        }
    }

    /**
     * Looks only at the head UI task; if it is waiting, nothing is shown and nothing reposts, so
     * it sits until the next startTask call.
     */
    void runUITask() {
        List<DialogWrapper> temp = new ArrayList<DialogWrapper>(taskUIModers);
        if (temp.size() > 0) {
            DialogWrapper uiMode = temp.get(0);
            if (!uiMode.isWait()) {
                L.i(TAG, StringCompat.string(new String[]{"runUITask-->", uiMode.getClass().getSimpleName()}));
                if (uiMode.hasShowTask()) {
                    uiMode.showUI();
                    L.i(TAG, StringCompat.string(new String[]{"showUI->", uiMode.getClass().getSimpleName()}));
                    curUITask = uiMode;
                } else {
                    curUITask = null;
                    startTask();
                }
                L.i(TAG, StringCompat.string(new Object[]{"runUITask-Size->", taskUIModers.size()}));
            }
        }

    }

    /**
     * * 任务开始
     */
    public void startTask() {
        L.i(TAG, StringCompat.string(new String[]{"startTask"}));
        // Pending tasks take precedence; UI display starts only once taskModers is empty.
        if (taskModers.size() > 0) {
            Lite.task.queueTask(this);
        } else if (taskUIModers.size() > 0) {
            buildUITask();
            Lite.task.ui(mUITask);
        }
    }

    /**
     * * 添加任务
     */
    public void addTask(DialogWrapper uiModer) {
        taskModers.add(uiModer);
    }

    /**
     * * 添加优先级任务
     */
    public void addFirstTask(DialogWrapper uiMoer) {
        taskModers.add(0, uiMoer);
    }

    /**
     * * LOG
     */
    public void log(String msg) {
        L.i2(TAG, msg);
    }

    public void endTask(DialogWrapper uiModer) {
        L.i(TAG, StringCompat.string(new String[]{"endTask-->", uiModer.getClass().getSimpleName()}));
        taskModers.remove(uiModer);
        // A task needing UI is queued once for display even if endTask is called twice; otherwise
        // it is disposed immediately.
        if (uiModer.hasShowTask()) {
            if (!taskUIModers.contains(uiModer)) {
                taskUIModers.add(uiModer);
            }
        } else {
            taskUIModers.remove(uiModer);
            uiModer.dispose();
            System.gc();
        }
        if (mResume) {
            // If new tasks arrived meanwhile, the restart is left to the end of runQueueImpl's
            // pass.
            if (taskModers.isEmpty()) {
                startTask();
            }
        }
    }

    public void endUITask(DialogWrapper uiModer) {
        taskUIModers.remove(uiModer);
        if (null != uiModer) {
            uiModer.dispose();
            L.i(TAG, StringCompat.string(new String[]{"endUITask-->", uiModer.getClass().getSimpleName()}));
        }
        if (mResume) {
            startTask();
        }
    }

    /**
     * * 运行队列
     */
    public synchronized void runQueueImpl() {
        List<DialogWrapper> temp;
        // Copy and clear under the list's own lock, so a task added concurrently lands in this
        // pass or the next, never lost or run twice.
        synchronized (taskModers) {
            temp = new ArrayList<>(taskModers);
            taskModers.clear();
        }
        L.i(TAG, "runQueueImpl-Size->", temp.size());
        for (DialogWrapper task : temp) {
            L.i(TAG, StringCompat.string(new String[]{"runQueueImpl-->", task.getClass().getSimpleName()}));
            // Set before runTask so the task can reach this manager for endTask, endUITask or log.
            task.setUiModerManager(this);
            try {
                task.runTask();
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, e);
            }
        }

        if (mResume) {
            startTask();
        }
    }

    /**
     * * 激活
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        L.i(TAG, "onRequestPermissionsResult->requestCode=", requestCode,
                " permissions=", permissions,
                " ,grantResults=", grantResults);
        List<DialogWrapper> temp = new ArrayList<DialogWrapper>(taskUIModers);
        if (temp.size() > 0) {
            DialogWrapper uiModer = temp.get(0);
            // A waiting head task gets no permission result, and the result is not passed to later
            // tasks.
            if (uiModer.isWait()) {
                return;
            }
            uiModer.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        try {
            // Disposes the shown task and every queued one, ignoring any exception, then empties
            // both lists.
            if (curUITask != null) {
                curUITask.dispose();
            }
            List<DialogWrapper> tempTaskModers = new ArrayList<DialogWrapper>(taskModers);
            List<DialogWrapper> tempTaskUIModers = new ArrayList<DialogWrapper>(taskUIModers);
            for (DialogWrapper task : tempTaskModers) {
                task.dispose();
            }

            for (DialogWrapper task : tempTaskUIModers) {
                task.dispose();
            }
        } catch (Exception e) {
        }
        taskUIModers.clear();
        taskModers.clear();
    }

    @Override
    public synchronized void run() {
        runQueueImpl();
    }

    @Override
    public void resume() {
        mResume = true;
        L.i(TAG, "resume");
        startTask();
    }

    @Override
    public void pause() {
        mResume = false;
        // Removes a posted UITask so no dialog appears while paused; work already queued through
        // queueTask is not withdrawn.
        if (mUITask != null) {
            Lite.task.uiRemove(mUITask);
        }
        L.i(TAG, "pause");
    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

}
