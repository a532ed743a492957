/*
 * Shows a dialog with two seek bars that mirror and set the device's voice-call and music stream
 * volumes through AudioManager, plus a close button. onCreate inflates the layout, reads both
 * streams into the bars and registers the dialog as their listener. User drags go through
 * onProgressChanged and hardware volume keys through dispatchKeyEvent. Drags keep either stream at
 * or above a quarter of its maximum, the volume-down key does the same for the call stream, and
 * update() then re-reads the real volumes into the bars. The in and out animations are loaded at
 * construction and only play after setAnimationEnable(true); otherwise dismiss closes at once.
 */
package com.quavovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.SeekBar;
import android.widget.TextView;

public class VolumeDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView mNegativeBtn;
    private CharSequence mNegativeText;
    /**
     * Stays null until onCreate, which is why dispatchKeyEvent and update check it before use.
     */
    private AudioManager mAudioManager;
    private SeekBar mSeeker_voice_call, mSeeker_steam_music;
    private AnimationSet mAnimIn;
    private AnimationSet mAnimOut;
    /**
     * False by default and read by onStart and dismiss, so it has to be set before show for the
     * in-animation to play.
     */
    private boolean mIsShowAnim;
    /**
     * The window's content frame, found in onCreate; both animations run on it rather than on the
     * inflated layout.
     */
    private View mDialogView;

    public VolumeDialog(Context context) {
        this(context, R.style.color_dialog);
    }

    public VolumeDialog(Context context, int theme) {
        super(context, R.style.color_dialog);
        init();
    }

    /**
     * Only stored here; onCreate copies it to the close button, so it has to be set before the
     * dialog is first shown.
     */
    public void setNegativeText(CharSequence negativeText) {
        mNegativeText = negativeText;
    }

    public void setNegativeText(int negativeTextId) {
        this.mNegativeText = getContext().getText(negativeTextId);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(this.getContext().getText(titleId));
    }

    /**
     * Calls Dialog.dismiss directly, bypassing the overridden dismiss, so that the end of the
     * out-animation closes the window instead of starting the animation again.
     */
    private void callDismiss() {
        super.dismiss();
    }

    private void init() {
        mAnimIn = AnimationLoader.getInAnimation(getContext());
        mAnimOut = AnimationLoader.getOutAnimation(getContext());
        initAnimListener();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are consumed for both the down and the up event so the system does not also
        // handle them, but the volume changes only on ACTION_DOWN. Mute is swallowed with no
        // effect, and every other key goes to Dialog.
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (null != mAudioManager && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Raises only the voice-call stream by one step; update() then resyncs both
                    // bars from the real volumes.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    update();
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (null != mAudioManager && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int voice_max_value = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    // keep the call volume at no less than a quarter of its maximum
                    if (currentVolume < voice_max_value / 4) {
                        mSeeker_voice_call.setProgress(voice_max_value / 4);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voice_max_value / 4, AudioManager.FLAG_PLAY_SOUND);
                    }

                    update();
                }
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;
            default: {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and set as content, and mDialogView is the
        // android.R.id.content frame that wraps it.
        View contentView = View.inflate(getContext(), R.layout.view_tips_volume, null);
        setContentView(contentView);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        mSeeker_voice_call = (SeekBar) contentView.findViewById(R.id.seekbar_voice_call);
        mSeeker_steam_music = (SeekBar) contentView.findViewById(R.id.seekbar_steram_music);
        mNegativeBtn = (TextView) contentView.findViewById(R.id.tv_set_close);
        mNegativeBtn.setOnClickListener(this);
        mNegativeBtn.setText(mNegativeText);
        mNegativeBtn.setBackgroundResource(R.drawable.sel_cancel_blue_dialog);

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // A call volume already at its maximum is shown at half the bar, e.g. 7 of 7 shows as 3;
        // the stream itself is not changed here, and the next update() shows the real value.
        int voice_max_value = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int voice_value = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        mSeeker_voice_call.setMax(voice_max_value);
        if (voice_value == voice_max_value) {
            mSeeker_voice_call.setProgress(voice_max_value / 2);
        } else {
            mSeeker_voice_call.setProgress(voice_value);
        }

        int stream_max_value = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int stream_value = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSeeker_steam_music.setMax(stream_max_value);
        // Music at its maximum or at 0 is also shown at half: with a maximum of 15 the bar shows
        // 7.
        if (stream_value == stream_max_value) {
            mSeeker_steam_music.setProgress(stream_max_value / 2);
        } else if (stream_value == 0) {
            mSeeker_steam_music.setProgress(stream_max_value / 2);
        } else {
            mSeeker_steam_music.setProgress(stream_value);
        }

        // Listeners are attached after the initial setProgress calls; those calls would arrive
        // with fromUser false and be ignored anyway.
        mSeeker_voice_call.setOnSeekBarChangeListener(this);
        mSeeker_steam_music.setOnSeekBarChangeListener(this);

        // On API 28 and up, when DialogCompat.isBangs reports true, the window is allowed to lay
        // out into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(DialogCompat.isBangs(getContext())) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(params);
            }
        }

    }

    /**
     * Copies the current stream volumes into the bars, skipping each one until onCreate has
     * created it and the AudioManager. These setProgress calls reach onProgressChanged with
     * fromUser false, so they never write back to the streams.
     */
    public void update() {
        if (null != mSeeker_voice_call && null != mAudioManager) {
            int current_voice_value = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            mSeeker_voice_call.setProgress(current_voice_value);
        }

        if (null != mSeeker_steam_music && null != mAudioManager) {
            int current_steam_value = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mSeeker_steam_music.setProgress(current_steam_value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user write to AudioManager; the floor correction below calls
        // setProgress, which re-enters this method with fromUser false and so stops here.
        if (fromUser) {
            if (seekBar == mSeeker_voice_call) {
                int voice_max_value = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                // Dropping the call bar below a quarter snaps both the bar and the stream to the
                // quarter: a maximum of 7 gives 7 / 4 = 1, so dragging to 0 sets 1.
                if (progress < voice_max_value / 4) {
                    mSeeker_voice_call.setProgress(voice_max_value / 4);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voice_max_value / 4, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            } else if (seekBar == mSeeker_steam_music) {
                int stream_max_value = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Music uses the same floor, e.g. a maximum of 15 gives 3, so dragging to 2 sets
                // 3.
                if (progress < stream_max_value / 4) {
                    mSeeker_steam_music.setProgress(stream_max_value / 4);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, stream_max_value / 4, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // mDialogView has already been set by onCreate, which runs before onStart.
        startWithAnimation(mIsShowAnim);
    }

    @Override
    public void dismiss() {
        // With animations enabled the window stays until the out-animation ends; otherwise it
        // closes right here.
        dismissWithAnimation(mIsShowAnim);
        if (null != mSeeker_voice_call)
            mSeeker_voice_call.setOnSeekBarChangeListener(this);
        if (null != mSeeker_steam_music)
            mSeeker_steam_music.setOnSeekBarChangeListener(this);
    }

    private void startWithAnimation(boolean isShowAnim) {
        if (isShowAnim) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    private void dismissWithAnimation(boolean isShowAnim) {
        if (isShowAnim) {
            mDialogView.startAnimation(mAnimOut);
        } else {
            super.dismiss();
        }
    }

    private void initAnimListener() {
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The close is posted to the view's message queue and runs after this callback
                // returns, not inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        callDismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button is the only view with this listener; it goes through the overridden
        // dismiss so the animation setting is honoured.
        if (id == R.id.tv_set_close) {
            dismiss();
        }
    }

    /**
     * Returns this for chaining; call it before show for the in-animation and before dismiss for
     * the out-animation.
     */
    public VolumeDialog setAnimationEnable(boolean is) {
        mIsShowAnim = is;
        return this;
    }
}
