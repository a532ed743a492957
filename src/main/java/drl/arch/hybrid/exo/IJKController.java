/*
 * Drives a video player's on-screen controls for an ExoPlayer Player. It binds views by id under a
 * page view and shows play or pause state in the button icon and the overlay. A self-reposting
 * Handler message keeps the seek bar and time labels in step with playback. Call setView, if used,
 * before create. Call setPlayer and setPrepared(true) before the play button acts. create attaches
 * listeners without null checks, so btn_screen, btn_controller and seekbar_progress must exist in
 * the page view.
 */
package drl.arch.hybrid.exo;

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
import drl.arch.hybrid.video.OnHideListener;
import drl.arch.hybrid.video.PlayController;
import drl.arch.hybrid.video.ScreenListener;

public class IJKController implements PlayController {

    /**
     * Goes from 0 to 1 the first time playback starts through updateUI or the play button and
     * never returns to 0; onStopTrackingTouch uses it so that a seek before the first play does
     * not start the progress loop.
     */
    private int state = 0;//记录播放状态，0 表示尚未开始播放
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller,
     * so the controller must be created on the UI thread for these view updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    // 更新进度信息
                    if (player != null) {
                        // The seek bar's max is set to the duration and its progress to the
                        // position, both in milliseconds, so seekTo in onStopTrackingTouch can
                        // pass the bar value directly.
                        long playedTime = player.getCurrentPosition();
                        long totalTime = player.getDuration();
                        seekbarProgress.setMax((int) totalTime);
                        seekbarProgress.setProgress((int) playedTime);
                        updateTextViewFormat(tvCurrentProgress, (int) playedTime);
                        updateTextViewFormat(tvTotalProgress, (int) totalTime);
                    }
                    // 递归调用延时消息去执行自身
                    mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 150);
                    break;
                default:
                    break;
            }
        }
    };
    private static final int UPDATE_PROGRESS = 1;
    private Activity mActivity;
    private View mPageView;
    private View imagePlayController;
    private View mView;
    private View layout_progress;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private ImageView btnController;
    private TextView tvCurrentProgress;
    private TextView tvTotalProgress;
    private ImageView btnScreen;
    private SeekBar seekbarProgress;
    private Player player;
    private boolean isVerticalScreen = true;
    private ScreenListener screenListener;
    private boolean prepared;

    @Override
    public void create(Activity activity) {
        mActivity = activity;
        // A view passed to setView wins; otherwise the window's decor view is searched, so setView
        // only matters when called before create.
        if (mPageView == null) {
            mPageView = mActivity.getWindow().getDecorView();
        }
        // initView must run before initListener, which uses the found views directly.
        initView();
        initListener();
        playDrawable = ContextCompat.getDrawable(mActivity, R.drawable.btn_play_ai_style);
        pauseDrawable = ContextCompat.getDrawable(mActivity, R.drawable.btn_pause_ai_style);
    }

    @Override
    public void setView(View view) {
        mPageView = view;
    }

    private void initView() {
        if (mPageView != null) {
            imagePlayController = mPageView.findViewById(R.id.image_player_controller);
            mView = mPageView.findViewById(R.id.lly_controller);
            seekbarProgress = mPageView.findViewById(R.id.seekbar_progress);
            btnController = mPageView.findViewById(R.id.btn_controller);
            btnScreen = mPageView.findViewById(R.id.btn_screen);
            tvCurrentProgress = mPageView.findViewById(R.id.tv_currentProgress);
            tvTotalProgress = mPageView.findViewById(R.id.tv_totalProgress);
            layout_progress = mPageView.findViewById(R.id.layout_progress);
            if (mView != null) {
                // The empty listener makes the controller bar clickable, so taps on it are
                // consumed instead of reaching views beneath it.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            if (imagePlayController != null) {
                imagePlayController.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (player != null) {
                            // An ended player does not replay when only playWhenReady is set, so
                            // it is rewound to 0 first.
                            if (player.getPlaybackState() == Player.STATE_ENDED) {
                                player.seekTo(0);
                            }
                            player.setPlayWhenReady(true);
                            // If the player is still buffering, isPlaying is false here and the
                            // overlay stays visible until updateUI is called again.
                            updateUI();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        if (layout_progress != null) {
            layout_progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (layout_progress != null) {
            layout_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnable(boolean enable) {
        if (btnController != null) {
            // Disabling both hides and disables the play button.
            if (enable) {
                btnController.setVisibility(View.VISIBLE);
            } else {
                btnController.setVisibility(View.GONE);
            }
            btnController.setEnabled(enable);
        }
    }

    @Override
    public void setSeekBarEnable(boolean enable) {
        if (seekbarProgress != null) {
            seekbarProgress.setEnabled(enable);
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

    /**
     * Only requests the orientation and notifies the listener; isVerticalScreen changes later
     * through onConfigurationChanged or setVerticalScreen.
     */
    public void setScreenLandscape() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (screenListener != null) {
            screenListener.onScreen();
        }
    }

    public void setScreenPortait() {
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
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
        if (player == null) {
            return;
        }
        // isPlaying picks the branch. While playing: pause icon, a restarted progress loop and a
        // hidden overlay. Otherwise: play icon, a stopped loop and a visible overlay.
        if (player.isPlaying()) {
            btnController.setImageDrawable(pauseDrawable);
            mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            if (state == 0) {
                state = 1;
            }
            if (imagePlayController != null) {
                imagePlayController.setVisibility(View.GONE);
            }
        } else {
            btnController.setImageDrawable(playDrawable);
            mHandler.removeMessages(UPDATE_PROGRESS);
            if (imagePlayController != null) {
                imagePlayController.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListener() {
        btnScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Choose the direction from isVerticalScreen, which tracks the last configuration
                // rather than this button's last tap.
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
                // Until setPrepared(true), a tap only shows a toast and leaves the player alone.
                if (prepared) {
                    if (player != null) {
                        if (player.isPlaying()) {
                            // 停止播放视频
                            btnController.setImageDrawable(playDrawable);
                            player.setPlayWhenReady(false);
                            mHandler.removeMessages(UPDATE_PROGRESS);
                            // Pausing also hides the loading indicator, which would otherwise stay
                            // visible while nothing is loading.
                            hideLoading();
                        } else {
                            // 重新开始播放视频
                            btnController.setImageDrawable(pauseDrawable);
                            // 视频播放结束后重新开始时，重置播放位置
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
                    }
                } else {
                    Toast.makeText(mActivity, R.string.lib_video_load_tips_no_click, Toast.LENGTH_LONG).show();
                }
            }
        });
        seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for user drags and for the loop's setProgress, so the current-time
                // label follows either one.
                updateTextViewFormat(tvCurrentProgress, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stop the loop while dragging, so ticks do not pull the thumb back to the
                // playback position.
                mHandler.removeMessages(UPDATE_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resume the loop only if playback has started at least once; the bar value is
                // already in milliseconds for seekTo.
                if (state != 0) {
                    mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }
                player.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            isVerticalScreen = true;
        } else {
            //横屏
            isVerticalScreen = false;
        }
    }


    @Override
    public void setVerticalScreen(boolean verticalScreen) {
        isVerticalScreen = verticalScreen;
    }

    private void updateTextViewFormat(TextView textView, int time) {
        // Truncates to whole seconds. Example: 3725000 ms gives 3725 s, hour 1, minute 2, second
        // 5, "01:02:05"; 65000 ms has hour 0 and gives "01:05".
        int totalSecond = time / 1000;
        int hour = (totalSecond) / 3600;
        int minute = ((totalSecond) % 3600) / 60;
        int second = (totalSecond) % 60;

        String display;
        if (hour != 0) {
            display = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            display = String.format("%02d:%02d", minute, second);
        }
        textView.setText(display);
    }

    @Override
    public void updateEnd() {
        if (mHandler != null) {
            // The loop is stopped first so that a pending tick cannot overwrite the final values
            // set below.
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
        // Both labels and the bar are set to the full duration, so the end state shows complete
        // playback rather than the last tick's position.
        long totalDuration = this.player.getDuration();
        updateTextViewFormat(tvCurrentProgress, (int) totalDuration);
        updateTextViewFormat(tvTotalProgress, (int) totalDuration);
        if (seekbarProgress != null) {
            seekbarProgress.setProgress((int) totalDuration);
        }
    }

    public void onPause() {
        // The loop is not restarted in onResume; updateUI or the play button restarts it.
        mHandler.removeMessages(UPDATE_PROGRESS);
    }

    public void onResume() {

    }

    @Override
    public void setOnHideListener(OnHideListener onHideListener) {

    }

    @Override
    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isShow() {
        // False when the controller bar was not found as well as when it is hidden or gone.
        return mView != null && mView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public boolean enableAutoHide() {
        return true;
    }
}
