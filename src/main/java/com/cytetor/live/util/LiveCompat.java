/*
 * Gathers static helpers for the live class. It builds the query string that describes the app,
 * the device, the screen and, on request, the student, teacher and room. It sends users into a
 * running session through EngineActivity, or for incoming calls after a permission dialog. It
 * posts and clears two status-bar notifications on one shared channel: id 0 for an ongoing class
 * and id 100 for a call alert. It also warns about low volume and reports screen orientation,
 * reading app-wide values from Lite, AppConf and ScreenUtil.
 */
package com.cytetor.live.util;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.cytetor.live.R;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.card.CardCompat;
import com.cytetor.live.module.Data;
import com.cytetor.rtc.conf.RTSDataImpl;
import com.quavovo.auth.AccountCompat;
import com.quavovo.client.rtm.CallLiveResult;
import com.quavovo.dialog.VolumeDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.permission.PermissionLiveCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ScreenUtil;

import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class LiveCompat {

    /**
     * buildUrlParameter writes its urlStart argument first: "?" starts a new query, and "&"
     * extends a URL that already has one.
     */
    public static final String URL_LOCAL_START = "?";
    public static final String URL_ONLINE_START = "&";

    /**
     * Always emits app, device, os, rtctype and the four screen values, plus appcode unless
     * reading it throws. The student fields, room, title and teacher fields follow only when
     * digSession is true. For example, with data.isPad false, data.video true and urlStart "?",
     * the result starts with "?app=" and the splash theme, then "&device=phone&os=android". Names,
     * the title and the avatar URL go through StringCompat.encode, while ids and accounts are
     * appended as they are.
     */
    public static String buildUrlParameter(Data data,String urlStart,boolean digSession,String resultNo){
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(urlStart);
        //app主题
        stringBuffer.append("app=").append(Lite.appConf.getSplashTheme());
        //设备类型
        stringBuffer.append("&device=");
        if(data.isPad){
            stringBuffer.append("pad");
        }else{
            stringBuffer.append("phone");
        }
        //操作系统
        stringBuffer.append("&os=");
        stringBuffer.append("android");
        // If reading AppConf.vCode throws, the appcode pair is dropped and the rest of the string
        // is still built.
        try {
            stringBuffer.append("&appcode=").append(AppConf.vCode);
        } catch (Exception e) {
        }
        //通讯协议的类型
        if(data.video){
            stringBuffer.append("&rtctype=1");
        }else{
            stringBuffer.append("&rtctype=0");
        }
        //状态栏高度
        stringBuffer.append("&uissh=").append(ScreenUtil.statusbarheight);
        //底部导航高度
        stringBuffer.append("&uinnh=").append(ScreenUtil.navbarheight);
        //宽度
        stringBuffer.append("&uisnh=").append(ScreenUtil.screenWidth);
        //高度
        stringBuffer.append("&uisnw=").append(ScreenUtil.screenHeight);
        if(digSession){
            //用户Uid
            stringBuffer.append("&suid=").append(AccountCompat.getAccountUid());
            stringBuffer.append("&saccount=").append(AccountCompat.getAccount());
            //学生的姓名
            stringBuffer.append("&sname=").append(StringCompat.encode(data.studentName));
            //学生的性别
            stringBuffer.append("&ssex=").append(data.getStudentSex());
        }
        if(digSession){
            //房间号码
            stringBuffer.append("&channelname=").append(data.channelID);
            //课件的名字
            String pptName = data.pptFileName;
            stringBuffer.append("&title=").append(StringCompat.encode(pptName));
            String teacherImgUrl = data.teacherImgUrl;
            //老师的ID号
            stringBuffer.append("&tid=").append(data.teacherId);
            //老师名字
            stringBuffer.append("&tname=").append(StringCompat.encode(data.teacherName));
            //老师的头像
            stringBuffer.append("&tavatar=").append(StringCompat.encode(teacherImgUrl));
            //老师标记
            stringBuffer.append("&taccount=").append(data.teacherAccount);
            //老师性别
            stringBuffer.append("&tsex=").append(data.getTeacherSex());
            //特殊标记
            if(!TextUtils.isEmpty(resultNo)){
                stringBuffer.append("&").append(resultNo);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 获取PPT的名称
     * @param pptName
     * @return
     */
    public static final String getPPTName(String pptName){
        // "/a/b/lesson.ppt" becomes "lesson". The name is only cut when there is a "/" and a "."
        // after the last one, so "lesson.ppt" and "/a.b/lesson" come back unchanged; an empty
        // input becomes null.
        if(!TextUtils.isEmpty(pptName)){
            if(pptName.indexOf("/") > -1 && pptName.lastIndexOf(".") > pptName.lastIndexOf("/")){
                pptName = pptName.substring(pptName.lastIndexOf("/") + 1 , pptName.lastIndexOf("."));
            }
        }else{
            pptName = null;
        }
        return pptName;
    }

    /**
     * 判断设备是否平板
     * @param context
     * @return
     */
    public static boolean isPad(Context context){
        // Reads the configured size class rather than pixels: large and xlarge layouts count as a
        // pad, and small and normal layouts do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 打开外教服务
     */
    public static void openSession(Activity activity){
        // While the RTS connection is up, the user goes back into the session. Otherwise the card
        // collecting screen opens instead.
        if(EngineActivity.isRTS_CONNECTED()){
            EngineActivity.openSession(activity);
        }else{
            CardCompat.openCardCollecting(activity);
        }
    }

    public static void incomingSession(
            RTSDataImpl rtsData, CallLiveResult result, Class<?> presenter){
        // Results that CallLiveResult.isWebRtc rejects are ignored entirely. Start type "2" asks
        // for permissions first, and every other start type enters the session at once with no
        // check here.
        if(CallLiveResult.isWebRtc(result)){
            if("2".equals(result.getStartType())){
                final Context context = Lite.getContext();
                // The context and activity are captured now because the permission callback runs
                // later. The activity is used only for the failure toast.
                final Activity activity = Lite.appInterface.getCurrentActivity().get();
                List<PermissionItem> permissionItems =
                        PermissionLiveCompat.build(context,1,"语音录音、发音测评","缓存图片、音视频课件，节约流量，提高访问速度","获取手机状态","智能外教视频通话、课程录像");
                HiPermission.create(context)
                        .permissions(permissionItems)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onFinish() {
                                // However the dialog ended, only RECORD_AUDIO and CAMERA decide
                                // the outcome. If both are granted the session starts; otherwise a
                                // toast is shown and nothing starts. onClose, onDeny and
                                // onGuarantee do nothing.
                                if(HiPermission.checkPermission(context,Manifest.permission.RECORD_AUDIO) &&
                                        HiPermission.checkPermission(context,Manifest.permission.CAMERA)){
                                    EngineActivity.incomingSession(Lite.getContext(), rtsData, 0,presenter);
                                }else{
                                    Toast.makeText(activity, "缺少必要权限!", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onDeny(String permission, int position) {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {

                            }
                        }, activity, null);
            }else{
                EngineActivity.incomingSession(Lite.getContext(), rtsData, 0,presenter);
            }
        }
    }

    public static boolean isAliveSession(){
        if(EngineActivity.isRTS_CONNECTED()){
            // Boolean.TRUE and FALSE unbox, so this just mirrors EngineActivity.isRTS_CONNECTED.
            // isAliveUISession does the same with isRtsCreateUI.
            return Boolean.TRUE;
        }else{
            return Boolean.FALSE;
        }
    }

    public static boolean isAliveUISession(){
        if(EngineActivity.isRtsCreateUI()){
            return Boolean.TRUE;
        }else{
            return Boolean.FALSE;
        }
    }

    //渠道ID
    private static final String CHANNEL_ID = "com.live.compat.channel";
    //通道创建
    private static void createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when absent, so a later call keeps the settings the channel
        // already has. Callers invoke this only on API 26 and up, where NotificationChannel
        // exists.
        if(notificationManager.getNotificationChannel(CHANNEL_ID) == null){
            String name = Lite.appConf.getAppName();

            // Low importance means posts on this channel make no sound. On API 26 and up the
            // channel settings, not the builder's setDefaults, govern sound and vibration.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mChannel.setDescription("上课服务提醒");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public static final void clearNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the one showNotification posts; the call alert uses id 100 and is cleared by
        // clearTipsNotification.
        manager.cancel(0);
    }

    /**
     * Posts the ongoing class notice under id 0, replacing any earlier notice with that id.
     * setAutoCancel(false) keeps it after a tap, so clearNotification must remove it. Tapping it
     * opens activityClass.
     */
    public static final void showNotification(Activity activity, Class<?> activityClass){
        // The channel must exist before notify on API 26 and up, so it is created first.
        if(android.os.Build.VERSION.SDK_INT >= 26){
            createChannel(Lite.getContext());
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        //2、创建一个通知，属性比较多，创建的时候使用builder模式，链式调用
        Notification.Builder builder = new Notification.Builder(activity);
        //设置通知栏小图标，必须设置，如果不设置通知不会显示
        builder.setSmallIcon(AppConf.appIcon);
        //设置通知标题
        builder.setContentTitle("上课");
        //通知显示的内容
        builder.setContentText("正在上课中");
        //通知产生的时间，会在通知信息中显示
        builder.setWhen(System.currentTimeMillis());
        //使用默认的声音、震动和灯光
        builder.setDefaults(Notification.DEFAULT_ALL);
        //设置是否点击之后取消该通知
        builder.setAutoCancel(false);
        //设置通知点击之后的意图，点击通知启动activity

        if(android.os.Build.VERSION.SDK_INT >= 26){
            //设置渠道ID
            builder.setChannelId(CHANNEL_ID);
        }

        final PendingIntent pIntent = PendingIntent.getActivity(activity, 0,
                new Intent(activity,activityClass),
                0);
        builder.setContentIntent(pIntent);
        //3：最后通过manager把通知显示到状态栏
        manager.notify(0, builder.build());
    }

    /**
     * Posts the call alert under id 100, so it can sit beside the class notice. It is dismissed
     * when tapped and opens the splash activity named by a fixed class name inside package
     * AppConf.pkg, so that activity must exist there.
     */
    public static final void showTipsNotification(){
        if(android.os.Build.VERSION.SDK_INT >= 26){
            createChannel(Lite.getContext());
        }
        Context context = Lite.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //2、创建一个通知，属性比较多，创建的时候使用builder模式，链式调用
        Notification.Builder builder = new Notification.Builder(context);
        //设置通知栏小图标，必须设置，如果不设置通知不会显示
        builder.setSmallIcon(AppConf.appIcon);
        //设置通知标题
        builder.setContentTitle("上课呼叫");
        //通知显示的内容
        builder.setContentText("外教正在呼叫,请打开APP上课");
        //通知产生的时间，会在通知信息中显示
        builder.setWhen(System.currentTimeMillis());
        //使用默认的声音、震动和灯光
        builder.setDefaults(Notification.DEFAULT_ALL);
        //设置是否点击之后取消该通知
        builder.setAutoCancel(true);
        //设置通知点击之后的意图，点击通知启动activity
        String appPackage = AppConf.pkg;
        ComponentName cn = new ComponentName(appPackage,"com.cytetor.quavovo.login.activity.SplashActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);

        if(android.os.Build.VERSION.SDK_INT >= 26){
            //设置渠道ID
            builder.setChannelId(CHANNEL_ID);
        }

        final PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        builder.setContentIntent(pIntent);
        //3：最后通过manager把通知显示到状态栏
        manager.notify(100, builder.build());
    }

    public static final void clearTipsNotification(){
        NotificationManager manager = (NotificationManager) Lite.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(100);
    }

    public static final void setupVolume(Activity activity){
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        final int calMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        final int calCurrent = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        Log.d("LiveCompat", "VIOCE CALL  max :   " + calMax+" current : "+calCurrent);
        final int musicMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int musicCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("LiveCompat", "MUSIC       max :   " + musicMax+" current : "+musicCurrent);
        // Integer division sets the threshold. With a maximum of 15 the bound is 15/4 = 3, so a
        // volume of 2 on either stream shows the dialog and a volume of 3 does not. Only one of
        // the two streams needs to be low.
        if(calCurrent < calMax / 4 || musicCurrent < musicMax / 4){
            VolumeDialog volumeDialog = new VolumeDialog(activity);
            volumeDialog.setAnimationEnable(true);
            volumeDialog.setCancelable(true);
            volumeDialog.setNegativeText(R.string.ok);
            volumeDialog.show();
        }
    }

    /**
     * A null activity gives false. The configuration orientation follows the activity's current
     * layout, which can differ from how the device is held when the activity's orientation is
     * locked.
     */
    public static boolean isLandscape(Activity activity){
        if(activity == null){
            return false;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 判断物理方向是否横屏
     * @param activity
     * @return
     */
    public static boolean isPhysicalLandscape(Activity activity){
        // Rotation is measured from the display's natural orientation. On a device whose natural
        // orientation is landscape, rotation 0 means landscape yet returns false.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }
}
