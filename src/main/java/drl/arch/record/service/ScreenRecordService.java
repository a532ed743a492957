/*
 * Foreground service that turns a screen-capture permission result into a MediaProjection and
 * passes it to one statically registered listener. On API 26 and later, each start command first
 * ensures a low-importance notification channel exists. It then calls startForeground with a
 * notification that opens an activity when tapped. Next it reads the result code and the "data"
 * intent extra and asks MediaProjectionManager for the projection. Any failure on that path, such
 * as a missing intent or extras, is caught and only printed. Below API 26, a start command only
 * logs.
 */
package drl.arch.record.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.logger.L;

public class ScreenRecordService extends Service {

    private String TAG = "ScreenRecordService";

    /**
     * Static, so one listener is shared by every instance of the service and must be set before
     * the start command arrives; it stays until replaced through the setter.
     */
    private static OnMediaProjectListener onMediaProjectListener;
    public static void setOnMediaProjectListener(OnMediaProjectListener l){
        onMediaProjectListener = l;
    }
    public ScreenRecordService(){}

    private final String CHANNEL_ID = "ScreenRecordChannelId";
    private final String CHANNEL_NAME = "课程录屏服务";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(TAG, "onStartCommand");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // 注册通道
            createNotificationChannel();

            Bundle bundle = intent != null ? intent.getExtras() : null;
            MediaProjectionManager mediaProjectionManager;
            MediaProjection mediaProjection;
            try {
                mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // The result code defaults to -1 when absent; a null bundle throws here and lands
                // in the catch, so the listener is not called.
                mediaProjection = mediaProjectionManager.getMediaProjection(bundle.getInt("code", -1), intent.getParcelableExtra("data"));
                if( onMediaProjectListener != null ){
                    onMediaProjectListener.onMediaProject(mediaProjection);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // START_STICKY lets the system restart the service with a null intent; on API 26+ that
        // null leaves the bundle null and also ends in the catch.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器

        // 用于点击通知跳转
        Intent intent = new Intent();
        intent.setClassName(AppConf.pkg, "com.cytetor.live.activity.EngineActivity");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0); //设置PendingIntent
        builder.setContentIntent(pendingIntent)   //设置通知栏点击意图
                .setContentText("录屏中...")   //设置内容
                .setWhen(System.currentTimeMillis());  //设置发送时间

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  //获取通知管理器对象
            // An existing channel with this id is reused, so repeated start commands do not
            // recreate it.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);//获取通道
            if (notificationChannel == null) {//没有该通道
                notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Notification builder_notification = builder.build(); //创建通知
        builder_notification.defaults = Notification.DEFAULT_SOUND;  //设置通知的提示音
        // Promotes the service to the foreground with notification id 110; onStartCommand runs
        // this before the projection is requested.
        startForeground(110, builder_notification);
    }
}
