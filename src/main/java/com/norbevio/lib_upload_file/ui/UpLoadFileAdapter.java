/*
 * Binds each upload entry to a swipeable list row showing a progress bar, file name, size,
 * progress text, a status icon and a status line. For every bind it asks UpLoadManager whether the
 * entry is still tracked. It then reads the record at the entry's current upload position and
 * styles the row from that record's state: uploading, finished, paused, error or waiting. Binding
 * also writes the computed size text back into the record and, when the file is missing, an error
 * string id. Taps on the status icon and on the swipe menu's right button both go to one listener,
 * which tells them apart by the view it is passed.
 */
package com.norbevio.lib_upload_file.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.norbevio.lib_upload_file.R;
import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.db.UpFileStatus;
import com.quavovo.framework.recyclerview.adapter.BaseFetchLoadAdapter;
import com.quavovo.framework.recyclerview.holder.BaseViewHolder;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class UpLoadFileAdapter extends BaseFetchLoadAdapter<FileInfo, BaseViewHolder> {

    /**
     * Single listener for both clickable views; it stays null until set, and while it is null taps
     * do nothing.
     */
    private OnItemCLickListener onItemCLickListener;

    public UpLoadFileAdapter(RecyclerView recyclerView, List<FileInfo> list) {
        super(recyclerView, R.layout.item_file_up, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, final FileInfo item, int position, boolean payloads) {

        Resources resources = holder.convertView.getResources();

        //进度条
        LinearProgressIndicator proiLine = (LinearProgressIndicator) holder.getView(R.id.progress_line);

        //滑动view
        EasySwipeMenuLayout fileUpEsml = (EasySwipeMenuLayout) holder.getView(R.id.file_up_esml);

        //获取当前课程,找不到则不更新
        int lessonInfo = UpLoadManager.getInstance().getLessonInfo(item);
        // A lesson index of -1 means the manager no longer tracks this item, so the row is
        // cleared and its click listeners are removed.
        if (lessonInfo == -1) {
            proiLine.setProgress(0);
            holder.setText(R.id.file_name_tv, "");
            holder.setText(R.id.file_size_tv, "");
            holder.setText(R.id.progress_tv, "");
            holder.getView(R.id.error_tv).setVisibility(View.INVISIBLE);
            holder.getView(R.id.state_iv).setOnClickListener(null);
            holder.getView(R.id.right_tv).setOnClickListener(null);
            return;
        }

        //获取当前要更新的课程
        final FileRecordBean fileInfoBean = item.fileRecordBeans.get(item.currentUpLoadPosition);

        //设置进度
        proiLine.setProgress(fileInfoBean.progress);

        //标题
        holder.setText(R.id.file_name_tv, fileInfoBean.filename);

        //图标
        ImageView StateImg = (ImageView) holder.getView(R.id.state_iv);
        // Rows are recycled and the FINISH branch hides this icon, so each bind makes it visible
        // again before the state decides.
        StateImg.setVisibility(View.VISIBLE);

        //设定进度字体颜色
        holder.setTextColor(R.id.progress_tv, resources.getColor(R.color.upload_ongoing_textColor));

        //设定进度字
        holder.setText(R.id.progress_tv, String.format(resources.getString(R.string.upload_progress), fileInfoBean.progress, fileInfoBean.currentGroup + 1, item.fileRecordBeans.size()));

        //文件大小
        File file = new File(fileInfoBean.realFilePath);
        if (file.exists()) {
            // Bytes to megabytes, computed in float before widening to double; 1,572,864 bytes
            // gives 1.5, which setScale turns into 1.50.
            double fileSize = file.length() * 1.0f / 1024 / 1024;
            BigDecimal bigDecimal = new BigDecimal(fileSize).setScale(2, RoundingMode.HALF_DOWN);
            fileInfoBean.fileSize = String.format(resources.getString(R.string.upload_file_file_unit_mb), bigDecimal);
            holder.setText(R.id.file_size_tv, fileInfoBean.fileSize);
        } else {
            // A missing file stores the loss message id in fileError, which the ERROR branch later
            // shows in place of the progress text.
            fileInfoBean.fileError = R.string.upload_file_error_loss;
            fileInfoBean.fileSize = mContext.getString(R.string.upload_file_empty_size);
            holder.setText(R.id.file_size_tv, fileInfoBean.fileSize);
        }

        //error
        TextView errorTv = (TextView) holder.getView(R.id.error_tv);
        // Made visible for every bind; of the five handled states only FINISH keeps it shown,
        // because the other branches hide it again.
        errorTv.setVisibility(View.VISIBLE);
        holder.setTextColor(R.id.error_tv, resources.getColor(R.color.upload_status_textColor));

        //item点击事件
        holder.getView(R.id.state_iv).setOnClickListener(view -> {
            //暂停或者开始
            if (onItemCLickListener != null)
                onItemCLickListener.onItemClick(UpLoadFileAdapter.this, view, item);
        });

        //右边滑动菜单点击事件
        holder.getView(R.id.right_tv).setOnClickListener(view -> {
            if (onItemCLickListener != null) {
                // The swipe menu is closed before the callback, and only when a listener is set.
                fileUpEsml.resetStatus();
                onItemCLickListener.onItemClick(UpLoadFileAdapter.this, view, item);
            }
        });

        //根据状态设置ui
        if (fileInfoBean.state == UpFileStatus.UPLOADING) {
            //上传中的状态,显示进度

            //上传中进度条颜色  灰色背景
            progressBarColor(resources, proiLine, R.color.upload_ongoing_progress, R.color.upload_ongoing_pause_background);

            //进度图标
            StateImg.setImageResource(R.mipmap.icon_update_proceed);

            errorTv.setVisibility(View.INVISIBLE);
        } else if (fileInfoBean.state == UpFileStatus.FINISH) {
            //上传成功的状态,显示完成

            //上传中进度条颜色  灰色背景
            progressBarColor(resources, proiLine, R.color.upload_ongoing_progress, R.color.upload_ongoing_pause_background);

            //隐藏进度图标
            StateImg.setVisibility(View.GONE);

            //显示上传成功
            errorTv.setText(R.string.upload_success);
        } else if (fileInfoBean.state == UpFileStatus.PAUSE) {

            //暂停的状态

            //暂停进度条颜色  灰色背景
            progressBarColor(resources, proiLine, R.color.upload_pause_progress, R.color.upload_ongoing_pause_background);

            //进度图标
            StateImg.setImageResource(R.mipmap.icon_update);

            errorTv.setVisibility(View.INVISIBLE);
        } else if (fileInfoBean.state == UpFileStatus.ERROR) {
            //出错的状态,显示错误

            //错误进度条颜色
            progressBarColor(resources, proiLine, R.color.upload_error_progress, R.color.upload_error_progress_background);

            //进度图标
            StateImg.setImageResource(R.mipmap.icon_update);

            errorTv.setVisibility(View.INVISIBLE);

            //字体显示错误
            holder.setText(R.id.progress_tv, fileInfoBean.fileError);
            holder.setTextColor(R.id.progress_tv, resources.getColor(R.color.upload_status_textColor));

        } else if (fileInfoBean.state == UpFileStatus.WAITING) {
            //显示等待上传

            if (fileInfoBean.progress > 0) {
                //暂停进度条颜色  灰色背景
                progressBarColor(resources, proiLine, R.color.upload_pause_progress, R.color.upload_ongoing_pause_background);
            } else {
                //错误进度条颜色
                progressBarColor(resources, proiLine, R.color.upload_error_progress, R.color.upload_error_progress_background);
            }

            //进度图标
            StateImg.setImageResource(R.mipmap.icon_update);

            errorTv.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * progressIndicator进度与背景颜色更改
     */
    private void progressBarColor(Resources resources, LinearProgressIndicator progressIndicator, int light, int dark) {
        progressIndicator.setTrackColor(resources.getColor(dark));
        progressIndicator.setIndicatorColor(resources.getColor(light));
    }

    public void setOnItemCLickListener(OnItemCLickListener onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }

    public interface OnItemCLickListener {
        public void onItemClick(UpLoadFileAdapter adapter, View view, FileInfo fileInfo);
    }
}
