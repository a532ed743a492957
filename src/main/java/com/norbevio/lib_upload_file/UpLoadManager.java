/*
 * Runs lesson file uploads one group at a time. createTask saves a file to the database and adds
 * it to an existing group with the same lessonId, or to a new group. autoExecuteTask then asks
 * DataReductionKit for the next group, trying priority groups first, and passes it to
 * addAndExecuteTask. That method wraps the group in a SendFileTask, puts it at the head of
 * waitQueue and submits it to a one-thread executor; sendFileTask remembers the submitted head.
 * The callbacks onUpLoadFinish, onUpLoadError and onUpLoadPause update the stored status, notify
 * the listener and let DataReductionKit pick what runs next.
 */
package com.norbevio.lib_upload_file;

import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.FileRecorder;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UploadManager;
import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.interfaces.OnProgressChangeListener;
import com.norbevio.lib_upload_file.task.DefaultThreadFactory;
import com.norbevio.lib_upload_file.task.SendFileTask;
import com.norbevio.lib_upload_file.db.UpFileStatus;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpLoadManager {

    private static final String TAG = "UpLoadManager";
    /**
     * Lazily created singleton shared by the status kit and the callbacks.
     */
    private static UpLoadManager INSTANCE = null;
    /**
     * Set by onDestroy and cleared only by genData; while it is true, createTask still saves to
     * the database but queues nothing.
     */
    private boolean isStopTask = false;         //是否停止任务

    private DataReductionKit mDataReductionKit;

    private SendFileTask sendFileTask;                                              //发送控制器

    /**
     * addTask refuses to queue once the size equals the core pool size of 1, so at most one task
     * waits here. Its head is the task that executeTask submits.
     */
    private LinkedBlockingQueue<SendFileTask> waitQueue = new                       //等待任务队列
            LinkedBlockingQueue<SendFileTask>();
    /**
     * One core and one maximum thread, so uploads run strictly one after another; the Runnable
     * queue is unbounded.
     */
    private ThreadPoolExecutor mService = new ThreadPoolExecutor(1,                 //线程池
            1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new DefaultThreadFactory());
    //全部取消
    private volatile boolean isAllCanceled;
    /**
     * The same instance is passed to DataReductionKit, so both write status through one database
     * kit.
     */
    private UpLoadStatusKit upLoadStatusKit;
    private OnProgressChangeListener mProgressChangeListener;           //过程变化监听器


    //单例的case
    public synchronized static UpLoadManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls cannot create two
        // instances.
        if (INSTANCE == null) {
            synchronized (UpLoadManager.class) {
                INSTANCE = new UpLoadManager();
            }
        }
        return INSTANCE;
    }

    private UpLoadManager() {
        upLoadStatusKit = new UpLoadStatusKit();
        mDataReductionKit = new DataReductionKit(upLoadStatusKit);
        init();
    }

    private void init() {
        L.i(TAG, "init");
    }

    /**
     * 创建一个Config
     */
    private Configuration buildConfiguration() {

        // Folder for resumable-upload records, so an interrupted upload can resume from the saved
        // progress.
        String fileRecorder = StorageUtil.getDirectoryByDirType(StorageType.TYPE_UPLOAD_RECORD);
        FileRecorder recorder = null;
        try {
            File file = new File(fileRecorder);
            if (!file.exists()) file.mkdir();
            //传入上传进度保存路径
            recorder = new FileRecorder(fileRecorder);
        } catch (IOException e) {
            // If FileRecorder throws, recorder stays null and is still passed to the builder.
            e.printStackTrace();
        }
        KeyGenerator keyGenerator = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // Record key is the upload key, then "_._", then the reversed absolute path: key
                // "k" with path "/a/b" gives "k_._b/a/".
                return key + "_._" + new StringBuffer(file.getAbsolutePath())
                        .reverse();
            }

            @Override
            public String gen(String key, String s1) {
                // A null name adds nothing, so key "k" gives "k_._".
                return key + "_._" + (s1 == null ? "" : s1);
            }
        };

        // 90-second connect and response timeouts, HTTPS, v2 resumable upload with 3 concurrent
        // tasks, and a fixed zone.
        return new Configuration.Builder()
                .connectTimeout(90)
                .useHttps(true)
                .useConcurrentResumeUpload(true)
                .concurrentTaskCount(3)
                .responseTimeout(90)
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
                .recorder(recorder, keyGenerator)
                .zone(FixedZone.zone2)
                .build();
    }

    //生成数据
    public void genData() {
        // Clears both gates so that work can be queued again after onDestroy or a cancel-all.
        isStopTask = false;
        isAllCanceled = false;
        mDataReductionKit.genData();
        autoExecuteTask();
    }

    //获取课程信息
    public int getLessonInfo(FileInfo fileInfo) {
        return mDataReductionKit.getLessonInfo(fileInfo);
    }

    //创建文件上传api
    public UploadManager getUploadEvent() {
        // Every call builds a new configuration and client, and creates the record folder again if
        // it is missing.
        return new UploadManager(buildConfiguration());
    }

    //获取监听器
    public OnProgressChangeListener getProgressChangeListener() {
        return mProgressChangeListener;
    }

    //设置进度变化监听器
    public void setProgressChangeListener(OnProgressChangeListener mProgressChangeListener) {
        this.mProgressChangeListener = mProgressChangeListener;
    }

    //移除进度监听器
    public void removeProgressChangeListener() {
        this.mProgressChangeListener = null;
    }


    //创建添加一个文件任务
    public void createTask(FileRecordBean fileRecordBean) {
        // The insert runs before the stop check, so a stopped manager still saves the new file.
        upLoadStatusKit.getUpLoadDBKit().insertLessonData(fileRecordBean);
        if (isStopTask){                    //停止任务
            return;
        }
        FileInfo fileInfoGroup = mDataReductionKit.isSame(fileRecordBean.lessonId);
        if (fileInfoGroup == null) {
            //新的上传组
            FileInfo fileInfo = new FileInfo();
            fileInfo.lessonName = fileRecordBean.lessonId;
            fileInfo.currentUpLoadPosition = 0;
            fileInfo.fileRecordBeans.add(fileRecordBean);
            getGroupList().add(fileInfo);
        } else {
            //同一个上传组，截取数目为一个上传组的下标
            fileRecordBean.currentGroup = fileInfoGroup.fileRecordBeans.size();
            fileInfoGroup.fileRecordBeans.add(fileRecordBean);
        }
        // When all tasks were cancelled, adding a file clears the flag through restore, which then
        // starts the next upload itself.
        if (isAllCanceled) {
            //存在暂停
            restore();
            return;
        }
        autoExecuteTask();
    }

    //获取所有待上传的任务组
    public List<FileInfo> getGroupList() {
        return mDataReductionKit.getGroupList();
    }

    //判断任务是否全部被停止
    public boolean isAllCanceled() {
        return isAllCanceled;
    }

    /**
     * 添加单个任务到任务队列中去
     * 添加到队列中去
     */
    private synchronized void addTask(FileInfo groupInfo) {
        if (isAllCanceled || isStopTask) return;
        L.i(TAG, "task queue length" + waitQueue.size());
        // With a core size of 1, a group that arrives while another is queued is marked waiting
        // and not queued.
        if (waitQueue.size() == mService.getCorePoolSize()) {
            onWaiting(groupInfo, false);
            return;
        }
        L.i(TAG, "add Task:" + groupInfo.toString());
        SendFileTask task = new SendFileTask(groupInfo, mDataReductionKit);
        waitQueue.add(task);
    }

    //用于队列中的任务上传
    public void executeTask() {
        if (mService.isShutdown()) {
            L.i(TAG, "threadPool closed");
            return;
        }
        // The head is already submitted and unchanged, so submitting it again would run it twice.
        if (sendFileTask != null && sendFileTask == waitQueue.peek()) {
            return;                         //当前任务仍在执行
        }
        if (sendFileTask != null) {
            // The previous task is disposed before the new head replaces it.
            sendFileTask.dispose();         //清除资源
        }
        // peek leaves the task in the queue; only dispose, pauseTask or aCertainWaitingTasks
        // remove it.
        sendFileTask = waitQueue.peek();
        if (sendFileTask != null) {
            mService.execute(sendFileTask);
        }
    }

    /*
      添加任务并执行
     */
    public synchronized void addAndExecuteTask(FileInfo fileInfo) {
        L.i(TAG, "addAndExecuteTask ++++++++++++++++++");
        // The group's retry state is updated before it is queued.
        mDataReductionKit.retryUpFile(fileInfo);
        addTask(fileInfo);
        executeTask();
        L.i(TAG, "addAndExecuteTask -----------------");
    }


    /**
     * 自动上传
     */
    public void autoExecuteTask() {
        //搜索优先级文件
        FileInfo fileInfo = mDataReductionKit.searchPriorityFileNext();
        // A priority group wins; the ordinary search runs only when none is found, and nothing
        // starts if both return null.
        if (fileInfo != null) {
            addAndExecuteTask(fileInfo);
        } else {
            fileInfo = mDataReductionKit.searchUpFileNext();
            if (fileInfo != null) {
                addAndExecuteTask(fileInfo);
            }
        }
    }

    /**
     * 暂停上传任务
     */
    public synchronized void pauseTask() {
        // Drops the queued head and cancels the running task; the cancel result is expected back
        // through onUpLoadPause.
        waitQueue.poll();
        if (sendFileTask != null) {
            sendFileTask.cancelled();
        }
    }

    /**
     * 暂停所有任务
     */
    public synchronized void allPauseTask() {
        // Empties the whole queue before cancelling the current task.
        waitQueue.clear();
        if (sendFileTask != null) {
            sendFileTask.cancelled();
        }
    }

    /**
     * 重新上传
     */
    public void restore() {
        isAllCanceled = false;
        autoExecuteTask();
    }

    /**
     * 清除队列中的指定任务
     */
    public void dispose() {
        // Called from UpLoadStatusKit.onUpLoadFinish and onUpLoadError. Clearing sendFileTask lets
        // the next executeTask submit the new head without disposing anything.
        waitQueue.poll();
        sendFileTask = null;
    }


    /**
     * 删除任务和更新数据,该操作是不可逆的
     */
    public void deleteTasks(FileInfo fileInfo) {
        // The listener gets null, meaning only the list changed, before the lesson and its files
        // are dropped from storage.
        getGroupList().remove(fileInfo);
        if (getProgressChangeListener() != null) {
            getProgressChangeListener().onUpLoadFinish(null);
        }
        upLoadStatusKit.getUpLoadDBKit().dropLessonInfoAndDropFile(fileInfo);
    }

    //上传某一门课程
    public void aCertainWaitingTasks(FileInfo fileInfo) {
        L.i(TAG, "aCertainWaitingTasks ++++++++++++++++++++++++");
        //去除任务队列
        if (sendFileTask != null) {
            // The running group is cancelled, its files are marked waiting, and it is removed from
            // the queue. sendFileTask stays set, so executeTask disposes it before starting the
            // chosen lesson.
            sendFileTask.currentTaskStateCancel();
            onWaiting(sendFileTask.getmFileInfo(), true);
            waitQueue.poll();
        }
        //编辑优先级
        mDataReductionKit.onEditPriority(fileInfo);
        //上传某个课程
        addAndExecuteTask(fileInfo);
        // Saves the reordered source data after the priority change.
        upLoadStatusKit.onEditPriority(mDataReductionKit.getSouseData());
        L.i(TAG, "aCertainWaitingTasks ------------------------");
    }

    //设置全部取消
    public void setAllCanceled(boolean allCanceled) {
        isAllCanceled = allCanceled;
        // Only setting true pauses; setting false just reopens the gate and starts no upload.
        if (isAllCanceled) allPauseTask();      //暂停所有任务
    }

    //停止所有任务
    public synchronized void stopTask() {
        //任务队列执行停止
        waitQueue.clear();
        if (sendFileTask != null) {
            // Unlike pauseTask, this cancels through currentTaskStateCancel and leaves
            // sendFileTask set.
            sendFileTask.currentTaskStateCancel();
        }
    }


    //停止所有任务全部清除
    public void onDestroy() {
        Log.i(TAG, "用户账号被挤掉，上传任务终止...");
        // Blocks createTask and addTask until genData runs again.
        isStopTask = true;
        stopTask();
        mDataReductionKit.clearData();
        //任务清除
        sendFileTask = null;
    }

    //上传完成
    public synchronized void onUpLoadFinish(FileInfo fileInfo) {
        // The status kit writes the database and then calls dispose, so the queue head is free
        // before the next file task is created.
        upLoadStatusKit.onUpLoadFinish(fileInfo);
        //本次上传task下一个任务 ,数据的下一个任务
        mDataReductionKit.createNextFileTask(fileInfo);
        if (getProgressChangeListener() != null) {
            getProgressChangeListener().onUpLoadFinish(fileInfo);
        }
    }

    //文件上传失败
    public void onUpLoadError(FileInfo fileInfo) {
        upLoadStatusKit.onError(fileInfo);
        if (getProgressChangeListener() != null) {
            getProgressChangeListener().onUpLoadError(fileInfo);
        }
        //出现错误释放该sendFileTask
        dispose();
        //实现队列中的上传，错误则进行下一个队列中的上传
        FileInfo fileInfoNext = mDataReductionKit.searchUpFile();
        // After an error, the next file found by searchUpFile is started, so one failure does not
        // halt the queue.
        if (fileInfoNext != null) {
            mDataReductionKit.createNextFileTask(fileInfoNext);
        }
    }

    //任务暂停
    public void onUpLoadPause(FileInfo groupInfo) {
        // The pause is saved before DataReductionKit looks for the next lesson to upload.
        upLoadStatusKit.onPause(groupInfo);
        if (getProgressChangeListener() != null) {
            getProgressChangeListener().onUpLoadPause(groupInfo);
        }
        //暂停则自动上传下一个任务
        mDataReductionKit.onPauseSearchNextLesson();
    }

    //全部任务暂停
    public void onAllPause(FileInfo fileInfo) {
        if (getProgressChangeListener() != null) {
            getProgressChangeListener().onUpLoadAllPause(fileInfo);
        }
        upLoadStatusKit.onAllPause(fileInfo);
    }

    //等待中
    private void onWaiting(FileInfo groupInfo, boolean isCancel) {
        // Files not yet finished become WAITING. In cancel mode the loop stops at the first paused
        // file, leaving that file and later ones unchanged.
        for (FileRecordBean fileRecordBean : groupInfo.fileRecordBeans) {
            if (isCancel && fileRecordBean.state == UpFileStatus.PAUSE) {
                break;
            }
            if (fileRecordBean.state != UpFileStatus.FINISH) {
                fileRecordBean.state = UpFileStatus.WAITING;
            }
        }
        if (getProgressChangeListener() != null) {
            // Waiting is reported through the all-pause path to both the listener and the
            // database.
            getProgressChangeListener().onUpLoadAllPause(groupInfo);
        }
        upLoadStatusKit.onAllPause(groupInfo);
    }

}
