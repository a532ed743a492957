/*
 * A horizontal playback bar built entirely in code, holding a play/pause button, a time label, a
 * stretching SeekBar and a duration label. setMediaPlayer supplies the MediaPlayerControl, and
 * show/hide switch visibility and the mShowing flag. updateUI redraws the button and progress and,
 * while showing, restarts the mShowProgress loop, which reposts itself while the player is
 * playing. A touch drag sets mDragging, which freezes that loop and lets each thumb move seek at
 * once; releasing the thumb resumes it. hide and onDetachedFromWindow remove both pending
 * runnables, so none runs against a hidden or detached view.
 */
package drl.arch.hybrid.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 内嵌的播放控制条（android.widget.MediaController 的内嵌版本，可写在布局里）。
 * 播放/暂停按钮、当前时间、进度条、总时长；由 MediaPlayerControl 驱动。
 */
public class LibMediaController extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Positions map to 0..1000 parts of the duration, so on a 2-minute clip one SeekBar step is
     * 120 ms.
     */
    private static final int PROGRESS_MAX = 1000;
    private static final long REFRESH_MS = 500;

    private MediaController.MediaPlayerControl mPlayer;
    private ImageButton mPauseButton;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private SeekBar mProgress;
    /**
     * Set by show and cleared by hide; the refresh loop and updateUI only repost while it is true.
     */
    private boolean mShowing;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; setProgress leaves the views alone
     * meanwhile, so the thumb is not pulled away from the finger.
     */
    private boolean mDragging;

    /**
     * Posted by show with a non-zero timeout; every show removes it first, so only the latest
     * timeout counts.
     */
    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                // The delay aligns ticks to 500 ms steps of playback position: at pos 1200 it
                // waits 500 - 200 = 300 ms. The loop ends by itself on pause, drag or hide, and
                // updateUI restarts it.
                postDelayed(mShowProgress, REFRESH_MS - (pos % REFRESH_MS));
            }
        }
    };

    public LibMediaController(Context context) {
        this(context, null);
    }

    public LibMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All child views are created here, so the view fields stay null until initView runs; the
        // null checks in setEnabled and updatePausePlay rely on this.
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding for both time labels, rounded to pixels by dp.
        int pad = dp(8);

        mPauseButton = new ImageButton(context);
        mPauseButton.setBackgroundColor(Color.TRANSPARENT);
        mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        mPauseButton.setOnClickListener(this);
        addView(mPauseButton, new LayoutParams(dp(40), dp(40)));

        mCurrentTime = newTimeView(context, pad);
        addView(mCurrentTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mProgress = new SeekBar(context);
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setOnSeekBarChangeListener(this);
        // Zero width with weight 1 gives the SeekBar all the space left by the fixed button and
        // the wrap-content labels.
        addView(mProgress, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mEndTime = newTimeView(context, pad);
        addView(mEndTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newTimeView(Context context, int pad) {
        TextView tv = new TextView(context);
        tv.setPadding(pad, 0, pad, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setText(stringForTime(0));
        return tv;
    }

    private int dp(int v) {
        // Rounds half up to whole pixels, e.g. dp(8) at density 1.33 is 10.64 + 0.5, giving 11.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        // Redraws at once; with a null player the button shows play and the progress is left as it
        // was.
        updateUI();
    }

    /**
     * 显示控制条并开始刷新进度。timeout 为 0 时一直显示，否则 timeout ms 后隐藏。
     */
    public void show(int timeout) {
        mShowing = true;
        setVisibility(VISIBLE);
        updateUI();
        // A timeout of 0 posts nothing, so the bar stays until hide is called.
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        mShowing = false;
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** 刷新播放按钮与进度 */
    public void updateUI() {
        updatePausePlay();
        setProgress();
        // Removing before posting keeps at most one refresh loop queued, however often updateUI is
        // called.
        removeCallbacks(mShowProgress);
        if (mShowing) {
            post(mShowProgress);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            // Seeking is allowed only if the player can seek in some direction; with no player yet
            // it simply follows enabled.
            mProgress.setEnabled(enabled && (mPlayer == null || mPlayer.canSeekBackward() || mPlayer.canSeekForward()));
        }
        super.setEnabled(enabled);
    }

    private void updatePausePlay() {
        if (mPauseButton == null) {
            return;
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Returns the position in ms for the refresh loop's alignment. It returns 0 without touching
     * any view when there is no player or a drag is in progress.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // The long cast keeps the product in range: 3,000,000 ms × 1000 would overflow int.
            // For example, 45,000 of 180,000 ms gives 250.
            mProgress.setProgress((int) (PROGRESS_MAX * (long) position / duration));
        } else {
            mProgress.setProgress(0);
        }
        // The buffer percentage is clamped to 0..100 and scaled to the 1000 range, so 40% becomes
        // a secondary progress of 400.
        int percent = Math.max(0, Math.min(100, mPlayer.getBufferPercentage()));
        mProgress.setSecondaryProgress(percent * PROGRESS_MAX / 100);
        // A negative (unknown) duration shows as 00:00.
        mEndTime.setText(stringForTime(Math.max(duration, 0)));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    /**
     * Drops milliseconds, and shows hours only from one hour up: 3,725,000 ms gives "1:02:05",
     * while 65,000 ms gives "01:05". Locale.US keeps the digits ASCII.
     */
    private static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onClick(View v) {
        if (mPlayer == null) {
            return;
        }
        // A playing player that cannot pause is left playing; only the icon and progress refresh.
        if (mPlayer.isPlaying()) {
            if (mPlayer.canPause()) {
                mPlayer.pause();
            }
        } else {
            mPlayer.start();
        }
        updateUI();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls arrive with fromUser false, so only touches and key presses seek, and
        // each step of a drag seeks right away.
        if (!fromUser || mPlayer == null) {
            return;
        }
        long duration = mPlayer.getDuration();
        if (duration > 0) {
            // Scales the 0..1000 progress back to ms in long arithmetic: 250 of a 180,000 ms clip
            // gives 45,000.
            int newPosition = (int) (duration * progress / PROGRESS_MAX);
            mPlayer.seekTo(newPosition);
            mCurrentTime.setText(stringForTime(newPosition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        // Stops the refresh loop so it cannot move the thumb during the drag.
        removeCallbacks(mShowProgress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        // Clears the flag before updateUI, so setProgress reads the new position and the loop
        // restarts.
        updateUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending fade and refresh runnables would otherwise still run after detach.
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
        super.onDetachedFromWindow();
    }
}
