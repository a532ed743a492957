/*
 * Builds the media-playback notification whose buttons and compact layout follow a
 * PlaybackStateCompat. The constructor prepares the play, pause, previous and next actions once,
 * each firing a broadcast with one of HybridMediaControllerV2Impl's button strings. Each
 * getNotification call creates the channel when needed, then builds a fresh MediaStyle
 * notification, choosing play or pause from the state and adding previous and next only when the
 * state's action bitmask allows them. Dismissing or cancelling the notification sends the stop
 * broadcast.
 */
package drl.arch.hybrid.media.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import drl.arch.hybrid.R;
import drl.arch.hybrid.media.impl.HybridMediaControllerV2Impl;

import java.util.Arrays;

/**
 * 通知控制
 * 根据Media播放状态 决定通知样式
 */
public class MediaNotificationManager {
    private static final String TAG = "MediaNotificationManager";
    public static final int NOTIFICATION_ID = 412;
    private static final int REQUEST_CODE = 501;

    // 自定义Channel ID
    private static final String CHANNEL_ID = "com.example.android.musicplayer.channel";

    private final Context mService;
    private final NotificationManager mNotificationManager;
    private final NotificationCompat.Action mPlayAction;
    private final NotificationCompat.Action mPauseAction;
    private final NotificationCompat.Action mNextAction;
    private final NotificationCompat.Action mPrevAction;

    public MediaNotificationManager(Context context) {
        // Keeps the application context rather than the one passed in, so every channel,
        // notification and pending intent built later uses it.
        mService = context.getApplicationContext();

        mNotificationManager = (NotificationManager) mService
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The four actions are built once and reused by every notification; only their order and
        // which ones appear change per build.
        mPlayAction = generateAction(mService, R.drawable.ic_play_arrow_white_24dp, "播放",
                HybridMediaControllerV2Impl.BUTTON_PLAY);

        mPauseAction = generateAction(mService, R.drawable.ic_pause_white_24dp, "暂停"
                ,HybridMediaControllerV2Impl.BUTTON_PAUSE);

        mNextAction = generateAction(mService, R.drawable.ic_skip_next_white_24dp, "下一曲"
                ,HybridMediaControllerV2Impl.BUTTON_NEXT);

        mPrevAction = generateAction(mService, R.drawable.ic_skip_previous_white_24dp, "上一曲"
                , HybridMediaControllerV2Impl.BUTTON_PREV);
    }


    /**
     * Each action broadcasts an Intent whose only content is the action string, with request code
     * 0; FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same action before making a
     * new one.
     */
    private NotificationCompat.Action generateAction(Context context, int icon,
                                                     String title, String action) {
        return new NotificationCompat.Action(
                icon, title,
                PendingIntent.getBroadcast(
                        context, 0,
                        new Intent(action),
                        PendingIntent.FLAG_CANCEL_CURRENT));
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
    }


    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }


    public Notification getNotification(PlaybackStateCompat state, String title, String message) {
        // Only STATE_PLAYING counts as playing, so paused, buffering or stopped states all show
        // the play button.
        boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        NotificationCompat.Builder builder = buildNotification(state, isPlaying, title, message);
        return builder.build();
    }


    private NotificationCompat.Builder buildNotification(PlaybackStateCompat state
            , boolean isPlaying, String title, String message) {

        // NotificationChannel exists only from API 26. Creating a channel with an ID that already
        // exists does not reset its importance or other settings.
        if (isAndroidOOrHigher()) {
            createChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mService, CHANNEL_ID);

        // Set the notification style
        int actionCount = 1
                + ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0 ? 1 : 0)
                + ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0 ? 1 : 0);
        PendingIntent intent = createContentIntent();
        // With previous and next both allowed, actionCount is 3 and the compact view shows indices
        // {0, 1, 2}; with only next it is 2 and shows {0, 1}, which match the order of the
        // addAction calls below.
        notificationBuilder
                .setStyle(new MediaStyle()
                        // Show the Cancel button on
                        // pre-Lollipop devices.
                        .setShowActionsInCompactView(Arrays.copyOf(new int[]{0, 1, 2}, actionCount))
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createBroadcastIntent(
                                HybridMediaControllerV2Impl.BUTTON_ACTION_STOP)))
                .setColor(ContextCompat.getColor(mService, R.color.notification_bg))
                .setSmallIcon(R.drawable.ic_stat_image_audiotrack)
                .setContentIntent(intent)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)//设置该通知优先级
                .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
                .setDeleteIntent(createBroadcastIntent(HybridMediaControllerV2Impl.BUTTON_ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Actions are added as previous, play/pause, next, so play/pause is at index 0 when
        // previous is absent and at index 1 when it is present.
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(mPrevAction);
        }
        notificationBuilder.addAction(isPlaying ? mPauseAction : mPlayAction);
        // Ongoing, not auto-cancelled, so tapping the notification body leaves it in place.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);


        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(mNextAction);
        }
        return notificationBuilder;
    }

    /**
     * Importance HIGH, no vibration, and allowed to bypass Do Not Disturb; on the lock screen this
     * channel asks for private visibility.
     */
    private void createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "教材音频播放"
                , NotificationManager.IMPORTANCE_HIGH);

        // Configure the notification channel.
        notificationChannel.setDescription("教材音频播提醒");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setBypassDnd(true);
        mNotificationManager.createNotificationChannel(notificationChannel);
        Log.d(TAG, "createChannel: New channel created");

    }


    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


    private PendingIntent createContentIntent() {
        Intent intent = new Intent();
        return PendingIntent.getActivity(mService, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    }

    /**
     * Uses REQUEST_CODE instead of generateAction's 0 and is called again on every build, so
     * FLAG_CANCEL_CURRENT replaces the previous stop PendingIntent each time.
     */
    private PendingIntent createBroadcastIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(mService, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
