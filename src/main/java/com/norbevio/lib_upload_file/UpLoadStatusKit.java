/*
 * Saves each upload state change to the database. The callbacks write the FileRecordBean at the
 * group's currentUpLoadPosition through UpLoadDBKit, and onEditPriority writes a whole list.
 * onUpLoadFinish also calls back into the UpLoadManager singleton to free the queue head after
 * writing. Several methods synchronize on this kit instance.
 */
package com.norbevio.lib_upload_file;

import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.quavovo.framework.logger.L;

import java.util.List;

//任务状态记录的工具类
//每个上传状态编辑修改数据库
public class UpLoadStatusKit {

    private final String TAG = getClass().getSimpleName();
    private UpLoadDBKit upLoadDBKit;

    public UpLoadStatusKit() {
        this.upLoadDBKit = new UpLoadDBKit();
    }

    //上传完成
    public synchronized void onUpLoadFinish(FileInfo fileInfo) {
        L.i(TAG, "onUpLoadFinish ++++++++++++++++++++");
        L.i(TAG, "upData finish " + fileInfo.fileRecordBeans.get(fileInfo.currentUpLoadPosition) + "");
        // The bean's own state is written as it is; get throws IndexOutOfBoundsException if
        // currentUpLoadPosition lies outside the list.
        upLoadDBKit.editLessonStatus(fileInfo.fileRecordBeans.get(fileInfo.currentUpLoadPosition));
        //资源处理完毕,资源释放
        UpLoadManager.getInstance().dispose();
        L.i(TAG, "onUpLoadFinish --------------------");
    }

    //文件上传失败
    public void onError(FileInfo fileInfo) {
        L.i(TAG, "onError ++++++++++++++++++++");
        upLoadDBKit.editLessonStatus(fileInfo.fileRecordBeans.get(fileInfo.currentUpLoadPosition));
        L.i(TAG, "onError -------------------");
    }

    public synchronized void onPause(FileInfo groupInfo) {
        L.i(TAG, "onPause ++++++++++++++++++++");
        upLoadDBKit.editLessonStatus(groupInfo.fileRecordBeans.get(groupInfo.currentUpLoadPosition));
        L.i(TAG, "onPause ------------------------");
    }

    //用于单个数据对象，任务全部暂停
    public synchronized void onAllPause(FileInfo fileInfo) {
        L.i(TAG, "onAllPause ++++++++++++++++++++++++");
        upLoadDBKit.editLessonStatus(fileInfo.fileRecordBeans.get(fileInfo.currentUpLoadPosition));
        L.i(TAG, "onAllPause ------------------------");
    }

    //编辑优先级
    public void onEditPriority(List<FileRecordBean> fileRecordBeans) {
        // A null or empty list writes nothing.
        if (fileRecordBeans != null && fileRecordBeans.size() > 0) {
            for (FileRecordBean fileRecordBean : fileRecordBeans) {
                L.i(TAG, "onPriority ++++++++++++++++++++");
                upLoadDBKit.editLessonStatus(fileRecordBean);
                L.i(TAG, "onPriority ------------------------");
            }
        }
    }

    //任务等待
    public void onWaiting(FileInfo fileInfo) {
        // Saves only the bean at the current position, not the whole group.
        upLoadDBKit.editLessonStatus(fileInfo.fileRecordBeans.get(fileInfo.currentUpLoadPosition));
    }

    public UpLoadDBKit getUpLoadDBKit() {
        return upLoadDBKit;
    }

}
