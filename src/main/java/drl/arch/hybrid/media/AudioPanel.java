/*
 * Shows a full-screen, bottom-anchored popup that plays one audio URL with an ExoPlayer instance
 * and serves it to the embedded LibMediaController through the MediaController.MediaPlayerControl
 * methods. The constructor inflates the layout, loads the avatar image and registers a receiver
 * for the audio-becoming-noisy broadcast. show() then places the popup, builds a fresh player and
 * calls start(). PlayerEventListener moves mCurrentState from preparing to prepared, applies any
 * seek stored in mSeekWhenPrepared and refreshes the controller, while a player error shows a
 * toast and dismisses the popup. Dismissing stops and releases the player, and dispose()
 * unregisters the receiver and then dismisses if still showing.
 */
package drl.arch.hybrid.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.disposable.UiDisposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.media.audio.ExoAudioPlayer;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;

import drl.arch.hybrid.R;
import drl.arch.hybrid.view.LibMediaController;

import java.lang.reflect.Method;

public class AudioPanel  extends PopupWindow implements MediaController.MediaPlayerControl, UiDisposable {

    String TAG = "AudioPanel";

    SimpleExoPlayer mMediaPlayer;
    private Uri avatorUrl;
    private String audioUrl;

    /**
     * These three flags stay false until the player first reports STATE_READY, so the controller
     * offers no pause or seek while the source is still loading.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    //当前播放状态
    private int mCurrentState = STATE_IDLE;


    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;

    LibMediaController mMediaController;
    Context activity;
    int mAnimationStyle = 0;
    View mView;
    LayoutInflater inflater;
    private PlayerEventListener mPlayerEventListener;
    String userAgent;
    private int mAudioSession;
    ImageView mSimpleDraweeView;
    /**
     * Seek target in milliseconds held while the player cannot seek yet; it is applied and cleared
     * on the first READY.
     */
    private int mSeekWhenPrepared;
    private AudioPanelReceiver mAudioPanelReceiver;

    public AudioPanel(Activity context, String url, Uri avatorUrl) {
        super(context);
        this.audioUrl = url;
        this.avatorUrl = avatorUrl;
        activity = context;
        inflater = LayoutInflater.from(context);

        // Inflated with no parent because the view becomes the popup's content, which supplies its
        // own window.
        mView = inflater.inflate(R.layout.pop_windows_audio_player, null);
        userAgent = Util.getUserAgent(Lite.getContext(), Lite.appConf.getSplashTheme());
        mMediaController = mView.findViewById(R.id.media_controller);
        mSimpleDraweeView=mView.findViewById(R.id.iv_user_photo);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // A focusable popup receives key events and back presses instead of the activity beneath
        // it.
        setFocusable(true);
        setClippingEnabled(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAnimationStyle = R.style.AnimBottom;
        setAnimationStyle(R.style.AnimBottom);
        // A transparent background drawable lets the area above the panel show the activity
        // beneath it.
        setBackgroundDrawable(new ColorDrawable(0x0));
        // The listener returns true for every event, so touches never pass through to views
        // underneath.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only a release above the panel's top edge dismisses; for example, with
                // pop_layout's top at 400 px, ACTION_UP at y=250 dismisses and at y=600 does not.
                int height = mView.findViewById(R.id.pop_layout).getTop();

                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        mAudioPanelReceiver = new AudioPanelReceiver(this);
        IntentFilter noisyIntentFilter = new IntentFilter();
        noisyIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        GlideCompat.showImageHeadCircleStroke(mSimpleDraweeView,avatorUrl);
        // A registration failure is swallowed, so the panel still opens without pausing on the
        // noisy broadcast.
        try {
            this.activity.registerReceiver(mAudioPanelReceiver, noisyIntentFilter);
        }catch (Exception e){

        }
    }

    @Override
    public void dismiss() {
        // Playback is stopped here, so every route that closes the popup, whether a touch outside,
        // a player error or dispose(), also releases the player.
        super.dismiss();
        stopPlayback();
    }

    private void openVideo() {
        // With no URL no player is built, and isInPlaybackState stays false for every control
        // call.
        if (audioUrl == null)
            return;

        // Drops any earlier player and its listener, so at most one instance is held at a time.
        release();
        mMediaPlayer = new SimpleExoPlayer.Builder(Lite.getContext()).build();
        mMediaController.setMediaPlayer(this);
        mPlayerEventListener = new PlayerEventListener();
        mMediaPlayer.addListener(mPlayerEventListener);
        // Passing true lets ExoPlayer manage audio focus; a transient focus loss then arrives as a
        // playback suppression reason handled below.
        mMediaPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        mMediaPlayer.setPlayWhenReady(true);//如果要边prepare变播放则设置为true
        MediaSource s = buildMediaSource(audioUrl);
        // Set before prepare() so the READY callback can tell the first ready state from later
        // ones.
        mCurrentState = STATE_PREPARING;
        mMediaPlayer.prepare(s);
    }

    private class PlayerEventListener implements Player.EventListener{

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            L.i(TAG,"onTracksChanged");
        }

        /**
         * Set true on STATE_BUFFERING and false on STATE_READY or STATE_ENDED.
         */
        boolean state_buffering =false;
       @Override
       public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
           L.i(
                   TAG,
                   StringCompat.string(
                           "onPlaybackSuppressionReasonChanged->",
                           playbackSuppressionReason));
           switch (playbackSuppressionReason) {
               case Player.PLAYBACK_SUPPRESSION_REASON_NONE:
                   break;
               // Clearing playWhenReady through pause() keeps playback stopped after focus
               // returns, and the controller is shown so the user can resume it.
               case Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS:
                   pause();
                   if(mMediaController!=null){
                       mMediaController.show(0);
                       mMediaController.updateUI();
                   }
                   break;
               default:
                   break;
           }
       }

         @Override
         public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
               L.i(
                       TAG,
                       StringCompat.string(
                               "PlayerEventListener->onPlayerStateChanged->=playWhenReady=",
                               playWhenReady,
                               ",playbackState=",
                               playbackState,
                               " ",
                               ExoAudioPlayer.getPlayerState(playbackState)));
                   // At the end of the track only the controller's UI is refreshed; start() later
                   // seeks back to 0 to replay.
                   if (playbackState == Player.STATE_ENDED) {
                                   state_buffering =false;
                                   if(mMediaController!=null){
                                       mMediaController.updateUI();
                               }
                    } else if (playbackState == Player.STATE_READY) {
                        state_buffering =false;
                               // Set the state to playing
                               mCanPause = mCanSeekBack = mCanSeekForward = true;

                               // Only the first READY after prepare enables the controller and
                               // applies the pending seek.
                               if (mCurrentState == STATE_PREPARING) {
                                    mCurrentState = STATE_PREPARED;
                                    if (mMediaController != null) {
                                       mMediaController.setEnabled(true);
                                    }
                                 // The copy matters because seekTo now resets the field:
                                 // seekTo(5000) before ready stored 5000, and here
                                 // isInPlaybackState is true, so seekTo calls the player and sets
                                 // the field to 0.
                                 int seekToPosition = mSeekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
                                            if (seekToPosition != 0) {
                                                seekTo(seekToPosition);
                                            }
                                    if (mMediaController != null) {
                                           mMediaController.show(0);
                                        }

                               } else if(playWhenReady&&mCurrentState==STATE_PREPARED){
                                   if(mMediaController!=null)
                                            mMediaController.show(0);

                               }

                           // Runs on every READY, including later ones after buffering or seeking,
                           // to keep the controller visible and current.
                           if(mMediaController!=null){
                               mMediaController.show(0);
                                mMediaController.updateUI();
                           }
                   }else if (playbackState == Player.STATE_BUFFERING) {
                       state_buffering =true;
                  }

           }


        @Override
        public void onPlayerError(ExoPlaybackException error) {

            L.i(TAG,StringCompat.string("onPlayerError->",audioUrl));
            L.i(TAG,StringCompat.exceptionString(error));
            // dismiss() below also stops and releases the failed player through stopPlayback.
            Toast.makeText(activity, R.string.player_error_v2, Toast.LENGTH_LONG).show();
            dismiss();

        }

     }


    private MediaSource buildMediaSource(String uri) {
        Uri contentUri = Uri.parse(uri);
        DataSource.Factory dataSourceFactory;
        // The prefix test matches both http and https URLs, which load through the shared OkHttp
        // client; any other URI, such as a file or content URI, uses DefaultDataSourceFactory.
        if(uri.startsWith("http")) {
            dataSourceFactory = new OkHttpDataSourceFactory(RetrofitCompat.buildOKHttpClient(),userAgent);
        }else {
            dataSourceFactory =new DefaultDataSourceFactory(Lite.getContext(),userAgent);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(contentUri);
    }

    /**
     * Unlike release(), this keeps the listener reference and calls stop() without reset;
     * afterwards resume() rebuilds the player because the field is null.
     */
    public void stopPlayback() {
        if (mMediaPlayer !=null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            if(mPlayerEventListener!=null){
                mMediaPlayer.removeListener(mPlayerEventListener);
            }
            mPlayerEventListener =null;
            // stop(true) also resets the player's media and position before release.
            mMediaPlayer.stop(true);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public static int getNavigationBarHeight(Context context) {
        // Stays 0 unless a navigation bar is reported and the device has both a permanent menu key
        // and a back key; only then is the system navigation_bar_height dimension read.
        int result = 0;
        if (hasNavBar(context)) {
            Resources res = context.getResources();
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (hasMenuKey && hasBackKey) {
                int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = res.getDimensionPixelSize(resourceId);
                }
            }
        }
        return result;
    }

    /**
     * 检查是否存在虚拟按键栏
     * @param context
     * @return
     */
    public static boolean hasNavBar(Context context) {
        // Reads the system config_showNavigationBar flag; a qemu.hw.mainkeys override of "1"
        // forces false and "0" forces true.
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without the system resource, a device lacking a permanent menu key is taken to have
            // an on-screen bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * 判断虚拟按键栏是否重写
     * @return
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        // SystemProperties is not public API, so it is reached by reflection; any failure leaves
        // null, and hasNavBar then keeps the resource value.
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
        }
        return sNavBarOverride;
    }


    public void show(View v) {
        // Prefers the top_anchor_point view as the window token, falling back to the given view;
        // the y offset lifts the panel by the navigation bar height.
        View mPanel = v.findViewById(R.id.top_anchor_point);
        if(mPanel!=null) {
            showAtLocation(mPanel, Gravity.BOTTOM, 0, getNavigationBarHeight(mView.getContext()));
        }else {
            showAtLocation(v, Gravity.BOTTOM, 0, getNavigationBarHeight(mView.getContext()));
        }
        // Each show builds a new player, and start() then makes sure playWhenReady is set.
        openVideo();
        start();
    }
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.setPlayWhenReady(true);
            // Seeking to 0 after STATE_ENDED makes start() replay the track from the beginning.
            if(mMediaPlayer.getPlaybackState() ==Player.STATE_ENDED){
                mMediaPlayer.seekTo(0);
            }
            if(mMediaController!=null)
                mMediaController.show(0);
        }
        // stopDisposable sets the style to 0; start restores the bottom animation and calls
        // update() so the showing popup uses it again.
        if (mAnimationStyle == 0) {
            mAnimationStyle = R.style.AnimBottom;
            setAnimationStyle(R.style.AnimBottom );
            update();
        }
    }

    @Override
    public void pause() {
        // Every branch sets playWhenReady false whenever a player exists, so pause works in any
        // player state.
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.setPlayWhenReady(false);
            }else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setPlayWhenReady(false);
                }
            }

        }else {
            if(mMediaPlayer!=null) {
                mMediaPlayer.setPlayWhenReady(false);
            }
        }

        if(mMediaController!=null){
            mMediaController.updateUI();
        }
    }

    public void resume(){
        // Does nothing while the popup is hidden; otherwise it restarts an existing player or
        // builds a new one when stopPlayback has cleared it.
        if (!isShowing()) {
            return;
        }
        if (mMediaPlayer != null) {
            start();
        } else {
            openVideo();
        }
    }

    @Override
    public int getDuration() {
        // Returns -1 while there is no player or it is idle, so the controller can treat the
        // length as unknown.
        if (isInPlaybackState()) {
            return (int)mMediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int)mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks at once when the player has left STATE_IDLE; otherwise it stores the target for
        // the first READY callback.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {

        if (mMediaPlayer != null) {
            return  (int)mMediaPlayer.getBufferedPosition();
        }
        return 0;
    }

    /**
     * 准备状态ready 是指 视频源准备好 并且 知道视频有多少帧。
     * buffering 是指视频暂时卡在那里 用于缓冲。
     * 所以buffering的前提是可以播放的。 缓冲类似与flash buffer
     * @return
     */
    private boolean isInPlaybackState() {
        // True for STATE_BUFFERING, STATE_READY and STATE_ENDED, so an ended track still counts
        // and start() can seek it back to 0.
        return (mMediaPlayer != null &&
                mMediaPlayer.getPlaybackState() != Player.STATE_IDLE);
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        // Caches the last session id, so the value is still returned after the player has been
        // released.
        if (mMediaPlayer != null) {
            mAudioSession = mMediaPlayer.getAudioSessionId();
        }

        return mAudioSession;
    }

    @Override
    public void dispose() {
        try {
            // Unregistering first means a later noisy broadcast can no longer call pause() on this
            // panel; an exception here, for example when registration failed, is ignored.
            activity.unregisterReceiver(mAudioPanelReceiver);
            mAudioPanelReceiver =null;
        }catch (Exception e){

        }

        try{
            if (isShowing()) {
                // dismiss() runs only while showing and also stops playback.
                dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void stopDisposable() {
        // Pauses without releasing the player, so resume() can continue from the same position.
        pause();
        if(mMediaController!=null){
            mMediaController.updateUI();
        }
        mAnimationStyle = 0;
        // Animation style 0 makes the popup update without animating; start() restores AnimBottom.
        setAnimationStyle(0);
        update();
    }

  /**
   * Holds the panel it pauses; it is registered only for ACTION_AUDIO_BECOMING_NOISY, which
   * Android sends when output is about to move to the speaker, for example when headphones are
   * unplugged.
   */
  private class AudioPanelReceiver extends BroadcastReceiver {
        private AudioPanel mImpl;
        private String TAG ="AudioPanelReceiver";
        public AudioPanelReceiver(AudioPanel mImpl) {
            this.mImpl = mImpl;

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            L.i(TAG, "Action ---->" + action);
            try {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    mImpl.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
  }
}
