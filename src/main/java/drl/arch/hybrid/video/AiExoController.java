/*
 * Drives a video controller bar for a media Player: it looks up the bar's views in a page view,
 * toggles play and pause, seeks from a SeekBar, and refreshes the position and duration labels
 * through a self-rescheduling Handler message. The expected order is setView (optional), then
 * create, which resolves the views and attaches listeners, then setPlayer, then setPrepared(true)
 * before the play button acts. Progress polling starts when updateUI or a play click finds
 * playback running. It stops on pause, updateEnd, onPause or the start of a seek drag. Clicks and
 * seeks also reset or cancel the hide timer of the OnHideListener.
 */
package drl.arch.hybrid.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.Player;

import drl.arch.hybrid.R;

/**
 * 视频控制器
 */
public class AiExoController implements PlayController {

    private Activity mActivity;

    private View mView;
    private View mPageView;
    private SeekBar seekbarProgress;
    private ImageView btnController;
    private TextView tvCurrentProgress;
    private TextView tvTotalProgress;

    /**
     * 是否正常播放
     * 0：未开始；1：正常播放
     */
    private int state = 0;

    private Player player;

    private View layout_progress;

    private static final int UPDATE_PROGRESS = 1;

    private boolean prepared;

    private Drawable playDrawable;
    private Drawable pauseDrawable;

    private ScreenListener screenListener;

    /**
     * 是否是竖屏
     */
    private boolean isVerticalScreen = true;

    @Override
    public void create(Activity activity) {
        this.mActivity = activity;
        // The window's decor view is only the fallback, so a page view from setView has to be set
        // before create to be used.
        if (null == mPageView) {
            mPageView = mActivity.getWindow().getDecorView();
        }
        // initView must run before initListener, because initListener attaches listeners to
        // btnController and seekbarProgress without null checks, so both ids must be found in the
        // page view.
        initView();

        initListener();
        // These cached drawables are used only by the click handler, while updateUI sets the same
        // icons by resource id.
        playDrawable = ContextCompat.getDrawable(mActivity,  R.drawable.btn_play_ai_style);
        pauseDrawable = ContextCompat.getDrawable(mActivity, R.drawable.btn_pause_ai_style);
    }

    @Override
    public void setView(View view) {
        // This takes effect only if called before create, since create reads mPageView once in
        // initView.
        this.mPageView = view;
    }

    /**
     * 初始化基础公共功能的ui
     */
    private void initView() {

        if (mPageView != null) {
            // lly_controller is the root that show, hide and isShow toggle, and layout_progress is
            // the buffering indicator driven by showLoading and hideLoading.
            mView = mPageView.findViewById(R.id.lly_controller);
            seekbarProgress = mPageView.findViewById(R.id.seekbar_progress);
            btnController = mPageView.findViewById(R.id.btn_controller);
            tvCurrentProgress = mPageView.findViewById(R.id.tv_currentProgress);
            tvTotalProgress = mPageView.findViewById(R.id.tv_totalProgress);
            layout_progress=mPageView.findViewById(R.id.layout_progress);
            }
    }


    /**
     * 显示播放控制器
     */
    public void show() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning true tells the caller this controller wants to be hidden automatically.
     */
    public boolean enableAutoHide(){
        return true;
    }

    /**
     * 隐藏播放控制器
     */
    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    public boolean isShow(){
        return mView!=null&&mView.getVisibility()==View.VISIBLE;
    }


    /**
     * 显示缓冲进度
     */
    public void showLoading() {
        if (layout_progress != null) {
            layout_progress.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 隐藏缓冲进度
     */
    public void hideLoading() {
        if (layout_progress != null) {
            layout_progress.setVisibility(View.GONE);
        }
    }

    public void setEnable(boolean isShow) {
        if (btnController != null) {
            if (isShow) {
                btnController.setVisibility(View.VISIBLE);
            } else {
                btnController.setVisibility(View.GONE);
            }
            // Visibility and the enabled state follow the same flag, so a hidden button also
            // ignores clicks.
            btnController.setEnabled(isShow);
        }
    }

    //控制进度条
    public void setSeekBarEnable(boolean isEnable) {
        if (seekbarProgress != null) {
            seekbarProgress.setEnabled(isEnable);
        }
    }

    @Override
    public void showButtonScreen() {
    }

    @Override
    public void hideButtonScreen() {
    }

    public void setScreenLandscape() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The listener is notified even when no activity is attached and no orientation was
        // requested.
        if (screenListener != null) {
            screenListener.onScreen();
        }
    }

    public void setScreenPortait() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The listener is notified even when no activity is attached and no orientation was
        // requested.
        if (screenListener != null) {
            screenListener.onScreen();
        }
    }

    /**
     * 重新设置exoplayer对象
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Does nothing until setPlayer has supplied a player.
     */
    public void updateUI() {
        if (null == player) {
            return;
        }
        if (player.isPlaying()) {
            btnController.setImageResource(R.drawable.btn_pause_ai_style);
            // Removing the pending message before sending a new one keeps a single UPDATE_PROGRESS
            // chain alive, so calling updateUI repeatedly does not speed up polling.
            mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            // state only moves from 0 to 1 in this class. Once playback has been seen, seek
            // releases restart polling.
            if (state == 0) {
                state = 1;
            }
        } else {
            btnController.setImageResource(R.drawable.btn_play_ai_style);
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
    }

    /**
     * 初始化基础公共功能的事件
     */
    private void initListener() {
        btnController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setPrepared(true), a click only shows a toast. player is dereferenced
                // without a null check, so setPlayer must also have been called.
                if (prepared) {
                    if (player.isPlaying()) {
                        btnController.setImageDrawable(playDrawable);
                        player.setPlayWhenReady(false);
                        mHandler.removeMessages(UPDATE_PROGRESS);
                        // Pausing also clears the buffering indicator, so it does not stay visible
                        // while nothing loads.
                        hideLoading();
                    } else {
                        btnController.setImageDrawable(pauseDrawable);
                        // At the end of playback, playing again first rewinds to 0 so the video
                        // restarts instead of staying at its end.
                        if (player.getPlaybackState() == Player.STATE_ENDED) {
                            player.seekTo(0);
                        }
                        player.setPlayWhenReady(true);
                        mHandler.removeMessages(UPDATE_PROGRESS);
                        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                        if (state == 0) {
                            state = 1;
                        }
                    }
                }else{
                    Toast.makeText(mActivity,R.string.lib_video_load_tips_no_click, Toast.LENGTH_LONG).show();
                }
                // The hide timer is reset on every click, including the unprepared case that shows
                // the toast.
                if(onHideListener!=null){
                    onHideListener.resetHideTimer();
                }
            }
        });


        seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling is restarted only if playback has started. Before that, the label keeps
                // the value from the drag.
                if (state != 0) {
                    mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }
                if (player != null) {
                    // Progress is in milliseconds, because the handler sets the bar's max to the
                    // duration in milliseconds, so it can be passed straight to seekTo.
                    player.seekTo(seekBar.getProgress());
                }
                if(onHideListener!=null){
                    onHideListener.resetHideTimer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 当进度条开始滑动时就取消显示隐藏播放控制器
                mHandler.removeMessages(UPDATE_PROGRESS);
                // Cancelling the hide timer keeps the bar on screen during the drag.
                // onStopTrackingTouch resets it afterwards.
                if(onHideListener!=null){
                    onHideListener.cancelHideTimer();
                }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // This fires for user drags and for the handler's setProgress alike, so the
                // current-time label follows both.
                updateTextViewFormat(tvCurrentProgress, progress);

            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation other than portrait, including undefined, sets the flag to false.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 当前为竖屏
            isVerticalScreen = true;
        } else {
            // 当前为横屏
            isVerticalScreen = false;
        }

    }

    @Override
    public void setVerticalScreen(boolean isVerticalScreen){
        this.isVerticalScreen=isVerticalScreen;
    }

    /**
     * 将int类型时间 转换成各种显示格式
     */
    private void updateTextViewFormat(TextView tv, int modelTime) {
        // Milliseconds are turned into whole seconds, dropping the remainder. Example: 3725000 ms
        // is 3725 s, giving hour 1, minute 2, second 5, which shows as "01:02:05".
        modelTime = modelTime / 1000;
        int minute, hour, second;
        hour = modelTime / 3600;

        minute = modelTime % 3600 / 60;
        second = modelTime % 60;
        // The hour field appears only when it is non-zero. 125000 ms shows as "02:05".
        if (hour != 0) {
            tv.setText(String.format("%02d:%02d:%02d", hour, minute, second));
        } else {
            tv.setText(String.format("%02d:%02d", minute, second));
        }

    }

    /**
     * 停止更新播放进度
     */
    public void updateEnd() {
        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
        // player is dereferenced without a null check. Both labels and the bar are set to the
        // duration, so the display reads as finished.
        long duration = player.getDuration();
        int modelTime = (int) duration;
        updateTextViewFormat(tvCurrentProgress, modelTime);
        updateTextViewFormat(tvTotalProgress, modelTime);
        if (null != seekbarProgress) {
            seekbarProgress.setProgress(modelTime);
        }
    }

    /**
     * 更新接收的View
     */
    private Handler mHandler = new Handler() {
        // A Handler built without a Looper binds to the thread that constructs the controller, so
        // the view updates below run there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    if (null != player) {
                        long curTime = player.getCurrentPosition();
                        long duration = player.getDuration();
                        // The max is refreshed on every tick so the bar follows the duration the
                        // player currently reports, not one captured once.
                        seekbarProgress.setMax((int) duration);
                        seekbarProgress.setProgress((int) curTime);
                        updateTextViewFormat(tvCurrentProgress, (int) curTime);
                        updateTextViewFormat(tvTotalProgress, (int) duration);
                    }
                    // The message reschedules itself every 150 ms even when player is null. Only
                    // removeMessages ends the chain.
                    mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 150);
                    break;
                default:
                    break;
            }
        }
    };


    public void onResume() {

    }

    public void onPause() {
        // onResume does nothing, so after a pause polling resumes only through updateUI, a play
        // click or the end of a seek drag.
        mHandler.removeMessages(UPDATE_PROGRESS);
    }

    @Override
    public void setScreenListener(ScreenListener listener) {
        this.screenListener = listener;
    }


    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public void setOnHideListener(OnHideListener listener) {
        // The click and seek handlers check this for null before use, so it may stay unset.
        this.onHideListener = listener;
    }

    private OnHideListener onHideListener;
}
