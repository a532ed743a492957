/*
 * Drives the upload list screen. It loads UpLoadManager's lesson groups into a RecyclerView
 * adapter, turns taps on a row's state icon or right-hand text into pause, resume and delete calls
 * on the manager, and refreshes rows when the manager calls back through OnProgressChangeListener.
 * The constructor registers this view as the manager's listener and onDestroy removes it, so the
 * two calls must be paired. Each row's state is read from the record at that FileInfo's
 * currentUpLoadPosition.
 */
package com.norbevio.lib_upload_file.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lufficc.stateLayout.StateLayout;
import com.norbevio.lib_upload_file.R;
import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.dialog.TipDialog;
import com.norbevio.lib_upload_file.interfaces.OnProgressChangeListener;
import com.norbevio.lib_upload_file.utils.NetDetectionUtil;
import com.norbevio.lib_upload_file.db.UpFileStatus;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.tips.ToastTips;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 上传管理界面控制中心
 */

public class UpFileView implements OnProgressChangeListener {

    private final String TAG = getClass().getSimpleName();

    private Context context;
    private RecyclerView list_rv;

    private StateLayout mStateLayout;

    private UpLoadFileAdapter mAdapter;

    /**
     * 设置全局context,初始化RecyclerView
     *
     * @param context
     * @param list_rv
     * @param stateLayout
     */
    public UpFileView(final Context context, RecyclerView list_rv,StateLayout stateLayout) {
        L.i(TAG,"UpFileView structure +++++++++++++");
        this.context = context;
        this.list_rv = list_rv;
        this.mStateLayout = stateLayout;
        initRecyclerView();
        // The groups are loaded 500 ms after construction, and until then the adapter holds an
        // empty list. With at least one group the state layout is hidden; otherwise it shows the
        // empty text.
        list_rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<FileInfo> mGroupList = UpLoadManager.getInstance().getGroupList();
                if (mGroupList.size() > 0){
                    mStateLayout.setVisibility(View.GONE);
                    mAdapter.setNewData(mGroupList);
                }else {
                    mStateLayout.showEmptyView(getString(R.string.upload_file_empty_text));
                }
            }
        },500);
        NetDetectionUtil.init(context);
        UpLoadManager.getInstance().setProgressChangeListener(this);
        L.i(TAG,"UpFileView structure ------------------");
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        L.i(TAG,"initRecyclerView ++++++++++++++++++++++++++");
        // The adapter starts with an empty list, which setNewData replaces once the delayed load
        // runs.
        ArrayList<FileInfo> list = new ArrayList<>();
        mAdapter = new UpLoadFileAdapter(list_rv,list);
        mAdapter.setOnItemCLickListener(new UpLoadFileAdapter.OnItemCLickListener() {
            @Override
            public void onItemClick(UpLoadFileAdapter adapter, View view, final FileInfo fileInfo) {
                if (view.getId() == R.id.state_iv){
                    // Only the record at currentUpLoadPosition is checked, which is the one the
                    // upload progress callback last switched to.
                    FileRecordBean record = fileInfo.fileRecordBeans.get(fileInfo.currentUpLoadPosition);
                    if (record.state == UpFileStatus.UPLOADING){
                        // pauseTask takes no argument, so the pause is not tied to the tapped
                        // lesson.
                        UpLoadManager.getInstance().pauseTask();
                    }else if (record.state == UpFileStatus.PAUSE|| record.state == UpFileStatus.ERROR){
                        // When isConnectType returns true, a dialog asks first: confirming queues
                        // the lesson, cancelling sets the manager's all-canceled flag. When it
                        // returns false, the lesson is queued at once.
                        boolean isnet = NetDetectionUtil.isConnectType();
                        Log.e("zzz", "网络状态："+isnet);
                        if (isnet){
                            TipDialog.showDialog(context, getString(R.string.upload_file_network_change), getString(R.string.upload_file_update_str), new TipDialog.TipDialogListenerImp() {
                                @Override
                                public void onSure() {
                                    UpLoadManager.getInstance().aCertainWaitingTasks(fileInfo);
                                }

                                @Override
                                public void onCancel() {
                                    UpLoadManager.getInstance().setAllCanceled(true);
                                }
                            });
                        }else {
                            UpLoadManager.getInstance().aCertainWaitingTasks(fileInfo);
                        }
                    }else if(record.state == UpFileStatus.WAITING){
                        // A WAITING lesson is queued again and the whole list is redrawn at once.
                        UpLoadManager.getInstance().aCertainWaitingTasks(fileInfo);
                        mAdapter.notifyDataSetChanged();
                    }
                }else if (view.getId() == R.id.right_tv){
                    // Deletion is refused with a short toast while the current record is
                    // uploading. Otherwise a dialog naming the file must be confirmed before
                    // deleteTasks runs.
                    if (fileInfo.fileRecordBeans.get(fileInfo.currentUpLoadPosition).state == UpFileStatus.UPLOADING){
                        ToastTips.builder((Activity) context).showTipsTimeOut(getString(R.string.upload_toast_ongoing),500);
                    }else {
                        String title = fileInfo.fileRecordBeans.get(fileInfo.currentUpLoadPosition).filename;
                        String tit = String.format(getString(R.string.upload_dialog_message),title);
                        TipDialog.showDialog(context, tit, getString(R.string.upload_dialog_delete), new TipDialog.TipDialogListenerImp() {
                            @Override
                            public void onSure() {
                                UpLoadManager.getInstance().deleteTasks(fileInfo);
                            }
                        });
                    }
                }
            }
        });
        list_rv.setAdapter(mAdapter);
        L.i(TAG,"initRecyclerView --------------------------");
    }

    /**
     * 上传任务单章章节更新操作
     * @param mFileInfo 课程实体
     */
    @Override
    synchronized public void onProgressChange(FileInfo mFileInfo) {
        Log.i(TAG,"onProgressChange ++++++++++++++++++++++++++");
        int position = mAdapter.getData().indexOf(mFileInfo);
        Log.i(TAG,"upData position:"+position);
        if (position != -1){
            mAdapter.notifyDataItemChanged(position);
        }
        Log.i(TAG,"onProgressChange -------------------------");
    }

    @Override
    public void onUpLoadFinish(FileInfo mFileInfo) {
        L.i(TAG,"onUpLoadFinish +++++++++++++++++++++++");
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getData().size() > 0){
            mStateLayout.setVisibility(View.GONE);
        }else {
            mStateLayout.setVisibility(View.VISIBLE);
            mStateLayout.showEmptyView(getString(R.string.upload_file_empty_text));
        }
        L.i(TAG,"onUpLoadFinish -----------------------");
    }

    @Override
    public void onUpLoadError(FileInfo mFileInfo) {
        L.i(TAG,"onUpLoadError +++++++++++++++++++++++");
        mAdapter.notifyDataSetChanged();
        L.i(TAG,"onUpLoadError -----------------------");
    }

    @Override
    public void onUpLoadPause(FileInfo mFileInfo) {
        L.i(TAG,"onUpLoadPause +++++++++++++++++++++++");
        mAdapter.notifyDataSetChanged();
        L.i(TAG,"onUpLoadPause -----------------------");
    }

    @Override
    public void onUpLoadAllPause(FileInfo mFileInfo) {
        L.i(TAG,"onUpLoadAllPause +++++++++++++++++++++++");
        mAdapter.notifyDataSetChanged();
        L.i(TAG,"onUpLoadAllPause -----------------------");
    }

    /**
     * Removes the listener set in the constructor, so the manager stops calling into this view.
     */
    public void onDestroy(){
        L.i(TAG,"onDestroy +++++++++++++++++++++++");
        UpLoadManager.getInstance().removeProgressChangeListener();
        L.i(TAG,"onDestroy -----------------------");
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int res){
        return getResources().getString(res);
    }

    /**
     * 上传课程
     * @param mFileInfo
     */
    public void uploadStart(final FileInfo mFileInfo) {
        UpLoadManager.getInstance().setAllCanceled(false);
        UpLoadManager.getInstance().addAndExecuteTask(mFileInfo);
        mAdapter.notifyDataSetChanged();
    }
}
