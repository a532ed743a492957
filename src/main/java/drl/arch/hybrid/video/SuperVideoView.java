/*
 * A RelativeLayout that inflates a VideoView together with its own controls: a play/pause button,
 * a seek bar with elapsed and total time labels, an orientation-toggle button and a loading
 * overlay. A Handler loop refreshes the bar and labels every 100 ms during playback. updateUI and
 * the play button start it; pausing, touching the bar and reaching the end stop it. The host calls
 * register and setPrepared and supplies the listeners, and the play button only acts once prepared
 * is true. Playback begins with setVideoPath followed by startVideo, and onPause and onResume save
 * and restore the position.
 */
package drl.arch.hybrid.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quavovo.framework.util.sys.ScreenUtil;

import drl.arch.hybrid.R;

public class SuperVideoView extends RelativeLayout {

    /**
     * The handler's only message. Each one triggers a single progress refresh.
     */
    private static final int UPDATE_PROGRESS = 1;
    private Context mContext;
    private Activity mActivity;
    private View videoLayout;
    private VideoView videoView;
    private boolean prepared;
    private SeekBar seekbarProgress;
    private ImageView btnController;
    private ImageView btnScreen;
    private TextView tvCurrentProgress;
    private TextView tvTotalProgress;
    private String mVideoPath;
    /**
     * Position in milliseconds, saved by onPause and sought to by onResume.
     */
    private int videoPos;
    /**
     * 0 until playback is first started through updateUI or the play button, then 1. Releasing the
     * seek bar restarts the progress loop only when it is 1.
     */
    private int state = 0;
    /**
     * Updated from configuration changes; it decides which way the screen button toggles.
     */
    private boolean isVerticalScreen = true;
    private RelativeLayout rlContainer;
    private ScreenListener screenListener;
    private View layout_progress;

    public SuperVideoView(Context context) {
        this(context, null);
    }

    public SuperVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before initListener, which attaches listeners to the views that initView
     * finds.
     */
    public SuperVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
        initView();
        initData();
        initListener();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Each tick
     * compares position with duration. At or past the end it rewinds to 0, resets the bar, shows
     * the play icon and drops queued ticks. Otherwise it sets the bar's max to the duration, moves
     * the bar, updates both labels and reschedules itself in 100 ms. For example, 65,000 of
     * 120,000 ms shows 01:05 and 02:00.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    int current = videoView.getCurrentPosition();
                    int total = videoView.getDuration();
                    if (current >= total) {
                        videoView.pause();
                        videoView.seekTo(0);
                        seekbarProgress.setProgress(0);
                        btnController.setImageResource(R.drawable.btn_play_style);
                        updateTextViewFormat(tvCurrentProgress, 0);
                        mHandler.removeMessages(UPDATE_PROGRESS);
                    } else {
                        seekbarProgress.setMax(total);
                        seekbarProgress.setProgress(current);
                        updateTextViewFormat(tvCurrentProgress, current);
                        updateTextViewFormat(tvTotalProgress, total);
                        mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 100);
                    }
                    break;
            }
        }

        ;
    };

    private void init() {

    }

    /**
     * Without this call, the screen button only notifies the screen listener and cannot change the
     * orientation.
     */
    public void register(Activity activity) {
        this.mActivity = activity;
    }

    private void initData() {
    }

    /**
     * Strings starting with "http" (which covers "https") are parsed as a URI; anything else is
     * treated as a file path. A null argument throws at startsWith, so callers check for emptiness
     * first, as the activity does.
     */
    public void setVideoPath(String videoPath) {
        this.mVideoPath = videoPath;
        if (videoPath.startsWith("http") || videoPath.startsWith("https")) {
            videoView.setVideoURI(Uri.parse(videoPath));
        } else {
            videoView.setVideoPath(this.mVideoPath);
        }
    }

    /**
     * Does nothing until a non-empty path has been set.
     */
    public void startVideo() {
        if (!TextUtils.isEmpty(mVideoPath)) {
            videoView.start();
        }
    }

    private void initView() {
        // With attachToRoot true, the returned view is this layout itself, so the lookups below
        // search its inflated children.
        videoLayout = LayoutInflater.from(mContext).inflate(R.layout.lib_video_layout, this, true);
        videoView = (VideoView) videoLayout.findViewById(R.id.videoView);
        seekbarProgress = (SeekBar) videoLayout.findViewById(R.id.seekbar_progress);
        btnController = (ImageView) videoLayout.findViewById(R.id.btn_controller);
        btnScreen = (ImageView) videoLayout.findViewById(R.id.btn_screen);
        tvCurrentProgress = (TextView) videoLayout.findViewById(R.id.tv_currentProgress);
        tvTotalProgress = (TextView) videoLayout.findViewById(R.id.tv_totalProgress);
        rlContainer = (RelativeLayout) videoLayout.findViewById(R.id.rl_container);
        layout_progress = (View) videoLayout.findViewById(R.id.layout_progress);
    }

    public void showLoading() {
        if (layout_progress != null) {
            layout_progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (layout_progress != null) {
            layout_progress.setVisibility(View.GONE);
        }
    }


    /**
     * Shows and enables the button together, or hides and disables it together. The activity
     * passes false after an error.
     */
    public void setEnable(boolean enable) {
        if (btnController != null) {
            if (enable) {
                btnController.setVisibility(View.VISIBLE);
            } else {
                btnController.setVisibility(View.GONE);
            }
            btnController.setEnabled(enable);
        }
    }

    public void setSeekBarEnable(boolean enable) {
        if (seekbarProgress != null) {
            seekbarProgress.setEnabled(enable);
        }
    }

    public void showButtonScreen() {
        if (btnScreen != null) {
            btnScreen.setVisibility(View.VISIBLE);
        }
    }

    public void hideButtonScreen() {
        if (btnScreen != null) {
            btnScreen.setVisibility(View.GONE);
        }
    }

    /**
     * isVerticalScreen does not change here; it changes only when onConfigurationChanged later
     * reports the new orientation.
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

    /**
     * A playing or prepared player gets the pause icon, starts the progress loop and marks state
     * as started. Otherwise the play icon is shown and queued ticks are removed.
     */
    public void updateUI() {
        if (videoView.isPlaying() || prepared) {
            btnController.setImageResource(R.drawable.btn_pause_style);
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            if (state == 0) {
                state = 1;
            }
        } else {
            btnController.setImageResource(R.drawable.btn_play_style);
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
    }

    private void initListener() {
        btnScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Taps before preparation only show a toast. Pausing also hides the overlay, and
                // resuming restarts the progress loop.
                if (prepared) {
                    if (videoView.isPlaying()) {
                        btnController.setImageResource(R.drawable.btn_play_style);
                        videoView.pause();
                        mHandler.removeMessages(UPDATE_PROGRESS);
                        hideLoading();
                    } else {
                        btnController.setImageResource(R.drawable.btn_pause_style);
                        videoView.start();
                        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                        if (state == 0) {
                            state = 1;
                        }
                    }
                } else {
                    Toast.makeText(getContext(), R.string.lib_video_load_tips_no_click, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The only prepared listener on the VideoView. It refreshes the controls first and then
        // calls the host listener stored by setOnPreparedListener.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                updateUI();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });

        seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The labels follow the bar on every change, including the changes made by the
                // progress loop.
                updateTextViewFormat(tvCurrentProgress, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The loop stops while the user drags, so ticks do not move the thumb under the
                // finger.
                mHandler.removeMessages(UPDATE_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The loop restarts only if playback has started before, but the seek to the
                // released position happens in either case.
                if (state != 0) {
                    mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }
                videoView.seekTo(seekBar.getProgress());
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait gives the video the full width and a height of 290 dp converted to pixels;
        // landscape fills both directions. A View gets this call only when the activity handles
        // the configuration change itself.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isVerticalScreen = true;
            setVideoViewScale(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(290));
        } else {
            isVerticalScreen = false;

            setVideoViewScale(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The VideoView and rl_container get the same size. The container's params are cast to
     * RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    public void setVideoViewScale(int width, int height) {
        ViewGroup.LayoutParams layoutParams = this.videoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.videoView.setLayoutParams(layoutParams);

        LayoutParams params = (LayoutParams) rlContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        rlContainer.setLayoutParams(params);
    }

    /**
     * Formats milliseconds as mm:ss, adding hours only when they are non-zero. For example,
     * 3,725,000 ms is 3725 s: 1 h, 125 % 3600 / 60 = 2 min and 5 s, shown as 01:02:05. 65,000 ms
     * shows as 01:05.
     */
    private void updateTextViewFormat(TextView textView, int millisecond) {
        int second = millisecond / 1000;
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;
        String strTemp = null;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            strTemp = String.format("%02d:%02d", mm, ss);
        }
        textView.setText(strTemp);
    }

    public final void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    public void onPause() {
        // The position is read before stopPlayback releases the player, then the progress loop is
        // stopped.
        videoPos = videoView.getCurrentPosition();
        videoView.stopPlayback();
        mHandler.removeMessages(UPDATE_PROGRESS);
    }

    /**
     * Seeks to the position saved by onPause before asking VideoView to resume. The activity then
     * calls startVideo.
     */
    public void onResume() {
        videoView.seekTo(videoPos);
        videoView.resume();
    }

    public void onDestroy() {
    }

    public void setProgressBg(Drawable drawable) {
        seekbarProgress.setProgressDrawable(drawable);
    }

    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    /**
     * Holds the host's listeners. Completion, info and error listeners are also passed straight to
     * the VideoView; the prepared listener is called only from the wrapper in initListener.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
        if (videoView != null) {
            videoView.setOnCompletionListener(l);
        }

    }

    private MediaPlayer.OnPreparedListener onPreparedListener;

    /**
     * Not passed to the VideoView, because replacing the wrapper there would skip its updateUI
     * call.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    private MediaPlayer.OnInfoListener onInfoListener;

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
        if (videoView != null) {
            videoView.setOnInfoListener(l);
        }
    }

    private MediaPlayer.OnErrorListener onErrorListener;

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
        if (videoView != null) {
            videoView.setOnErrorListener(l);
        }
    }

    /**
     * Gates the play button and makes updateUI treat the player as active even when it is not
     * playing.
     */
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
