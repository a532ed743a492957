/*
 * Drives a video controller bar for a media Player: it looks up the bar's views in a page view,
 * toggles play and pause, seeks from a SeekBar, switches the activity between portrait and
 * landscape, and refreshes the time labels through a self-rescheduling Handler message. create
 * must run before the controls work, and setPlayer and setPrepared(true) are needed before the
 * play button acts. Progress polling starts when updateUI or a play click finds playback running.
 * It stops on pause, updateEnd, onPause or the start of a seek drag. There is no hide-timer
 * support: setOnHideListener ignores its argument and enableAutoHide reports false.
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
public class ExoController implements PlayController {

    private Activity mActivity;
    private View mView;
    private View mPageView;
    private SeekBar seekbarProgress;
    private ImageView btnController;
    private ImageView btnScreen;
    private TextView tvCurrentProgress;
    private TextView tvTotalProgress;
    private View layout_progress;

    /**
     * 是否正常播放
     * 0：未开始；1：正常播放
     */
    private int state = 0;

    private Player player;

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
        // With mPageView unset, the window's decor view is always used, so initView searches the
        // whole window.
        if (null == mPageView) {
            mPageView = mActivity.getWindow().getDecorView();
        }
        // initView must run before initListener, because initListener attaches listeners to
        // btnScreen, btnController and seekbarProgress without null checks, so all three ids must
        // be found.
        initView();
        initListener();
        playDrawable = ContextCompat.getDrawable(mActivity,  R.drawable.btn_play_style);
        pauseDrawable = ContextCompat.getDrawable(mActivity, R.drawable.btn_pause_style);
    }


    @Override
    public void setView(View view) {
        // This sets the controller root directly, but create later replaces mView with the
        // lly_controller lookup, so a view set before create does not survive.
        this.mView=view;
    }

    /**
     * 初始化基础公共功能的ui
     */
    private void initView() {
        if (mPageView != null) {
            mView = mPageView.findViewById(R.id.lly_controller);
            seekbarProgress = mPageView.findViewById(R.id.seekbar_progress);
            btnController = mPageView.findViewById(R.id.btn_controller);
            // btn_screen is the orientation toggle that showButtonScreen and hideButtonScreen
            // control.
            btnScreen = mPageView.findViewById(R.id.btn_screen);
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

    @Override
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

    @Override
    public void setSeekBarEnable(boolean isEnable) {
        if (seekbarProgress != null) {
            seekbarProgress.setEnabled(isEnable);
        }
    }

    @Override
    public void showButtonScreen() {
        if (btnScreen != null) {
            btnScreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideButtonScreen() {
        if (btnScreen != null) {
            btnScreen.setVisibility(View.GONE);
        }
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


    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void updateUI() {
        // Does nothing until setPlayer has supplied a player.
        if (null == player) {
            return;
        }
        if (player.isPlaying()) {
            btnController.setImageResource(R.drawable.btn_pause_style);
            // Removing the pending message before sending keeps a single UPDATE_PROGRESS chain, so
            // repeated calls do not speed up polling.
            mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            // state only moves from 0 to 1 in this class. Once playback has been seen, seek
            // releases restart polling.
            if (state == 0) {
                state = 1;
            }
        } else {
            btnController.setImageResource(R.drawable.btn_play_style);
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
    }

    /**
     * 初始化基础公共功能的事件
     */
    private void initListener() {
        btnScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The direction depends on isVerticalScreen, which onConfigurationChanged or
                // setVerticalScreen must keep current. Otherwise the button requests the
                // orientation the screen already has.
                if (isVerticalScreen) {
                    setScreenLandscape();
                } else {
                    setScreenPortait();
                }
            }
        });

        btnController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until setPrepared(true), a click only shows a toast. player is dereferenced
                // without a null check.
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
                        // restarts from the start.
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
                    Toast.makeText(mActivity,R.string.lib_video_load_tips_no_click,Toast.LENGTH_LONG).show();
                }

            }
        });


        seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling is restarted only after playback has begun. Before that, the label keeps
                // the value from the drag.
                if (state != 0) {
                    mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }
                // Progress is in milliseconds because the handler sets the bar's max to the
                // duration. player is used without a null check.
                player.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 拖动进度条时暂停进度更新
                mHandler.removeMessages(UPDATE_PROGRESS);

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
        // Any orientation other than portrait, including undefined, sets the flag to false, which
        // makes the next screen-button click request portrait.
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
        // Milliseconds become whole seconds, dropping the remainder. Example: 3725000 ms is 3725
        // s, giving hour 1, minute 2, second 5, which shows as "01:02:05".
        modelTime = modelTime / 1000;
        int minute, hour, second;
        hour = modelTime / 3600;

        minute = modelTime % 3600 / 60;
        second = modelTime % 60;
        // The hour field appears only when it is non-zero. 125000 ms is 125 s and shows as
        // "02:05".
        if (hour != 0) {
            tv.setText(String.format("%02d:%02d:%02d", hour, minute, second));
        } else {
            tv.setText(String.format("%02d:%02d", minute, second));
        }

    }

    /**
     * 停止更新播放进度
     */
    public void updateEnd(){
        if(mHandler!=null){
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
        // player is dereferenced without a null check. Both labels and the bar are set to the
        // duration, so the display reads as finished.
        long duration = player.getDuration();
		int modelTime= (int) duration;
        updateTextViewFormat(tvCurrentProgress, modelTime);
        updateTextViewFormat(tvTotalProgress, modelTime);
        if(null!=seekbarProgress){
            seekbarProgress.setProgress(modelTime);
        }
    }

    /**
     * 更新接收的View
     */
    private Handler mHandler = new Handler() {
        // A Handler built without a Looper binds to the thread that constructs the controller, so
        // the view updates run on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    if (null != player) {
                        long curTime = player.getCurrentPosition();
                        long duration = player.getDuration();
                        // The max is refreshed on every tick so the bar follows the duration the
                        // player currently reports.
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
        // onResume does nothing, so polling resumes only through updateUI, a play click or the end
        // of a seek drag.
        mHandler.removeMessages(UPDATE_PROGRESS);
    }

    @Override
    public void setScreenListener(ScreenListener listener) {
        this.screenListener = listener;
    }

    @Override
    public void setOnHideListener(OnHideListener listener) {

    }

    @Override
    public boolean enableAutoHide() {
        // Returning false tells the caller this controller should not be hidden automatically.
        return false;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
