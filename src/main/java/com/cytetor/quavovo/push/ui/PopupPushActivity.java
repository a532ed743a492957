/*
 * Handles a tap on a system push notice: the push SDK calls onSysNoticeOpened with the title, the
 * content and an extras map. The whole extras map is reported as a JSON string. Its "msg" value
 * then either stores a home tab index or, for "7" with a non-empty "key", opens a hybrid web page
 * and returns. In every case that does not return early, the app's entry screen is started by
 * class name on the UI thread and this activity finishes itself. With a null map the method only
 * logs.
 */
package com.cytetor.quavovo.push.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.cytetor.quavovo.push.PushReportCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.HomeCompat;

import drl.arch.hybrid.ui.HybridHorizontalActivity;
import drl.arch.hybrid.ui.HybridWebActivity;

import java.util.Map;


/**
 * 如果应用集成推送SDK时使用了弹窗推送功能，此类是必须创建的Activity，SDK将在PopupPushContent类型被点击时启动此类的Activity。
 */
public class PopupPushActivity extends AndroidPopupActivity {
    /**
     * Log tag passed to L for every message from this class.
     */
    static final String TAG = "PopupPushActivity";
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
    }
    @Override
    protected void onSysNoticeOpened(String s, String s1, Map<String, String> map) {
        L.i(TAG, "OnMiPushSysNoticeOpened, title: " + s + ", content: " + s1 + ", extMap: " + map);
        if(map != null){
            // A missing "msg" gives null, which equals none of the literals below, so that notice
            // goes straight to the entry-screen launch.
            String msg = map.get("msg");
            // Reporting comes before the branch, so every notice with extras is reported,
            // including ones that take the "7" early return.
            PushReportCompat.report(JSONObject.toJSONString(map));
            // Values "1" to "5" map to home indexes 0 to 4; for example, "3" stores index 2. The
            // entry screen is then launched further down.
            if(TextUtils.equals(msg, "1")){
                HomeCompat.setHomeIndex(0);
            }else if(TextUtils.equals(msg, "2")){
                HomeCompat.setHomeIndex(1);
            }else if(TextUtils.equals(msg, "3")){
                HomeCompat.setHomeIndex(2);
            }else if(TextUtils.equals(msg, "4")){
                HomeCompat.setHomeIndex(3);
            }else if(TextUtils.equals(msg, "5")){
                HomeCompat.setHomeIndex(4);
            }else if(TextUtils.equals(msg, "6")){

            }else if(TextUtils.equals(msg, "7")){
                // A "7" notice with an empty or missing key falls through to the entry-screen
                // launch like any other value.
                String key = map.get("key");
                if(!TextUtils.isEmpty(key)){
                    // The application context is not an Activity, so the intent below needs
                    // FLAG_ACTIVITY_NEW_TASK to start from it.
                    Context context = Lite.getContext();
                    Intent intent;
                    // Study devices get the horizontal hybrid screen, and all other devices get
                    // the regular web screen, for the same key.
                    if (HomeCompat.isIsStudyDevices()){
                        intent = HybridHorizontalActivity.buildIntent(context, key, HybridHorizontalActivity.class);
                    }else{
                        intent = HybridWebActivity.buildIntent(context, key, HybridWebActivity.class);
                    }
                    // CLEAR_TOP reuses an existing instance of the target in the task and clears
                    // the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    finish();
                    // Returning here skips the entry-screen launch, so only the hybrid page opens.
                    return;

                }
            }
            // The launch and finish are posted to the UI thread, after the rest of
            // onSysNoticeOpened has run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String cls = "";
                        // The entry screens are named as strings and resolved in this app's
                        // package, so a renamed class fails at runtime and is caught below.
                        if (HomeCompat.isIsStudyDevices())
                            cls = "com.cytetor.quavovo.login.activity.PadLandscapeActivity";
                        else
                            cls = "com.cytetor.quavovo.login.activity.SplashActivity";
                        String pack = getPackageName();

                        ComponentName cn = new ComponentName(pack, cls);
                        Intent intent = new Intent();
                        intent.setComponent(cn);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Finishing happens outside the try, so this popup activity closes even when
                    // the launch throws.
                    finish();
                }
            });
        }
    }
}
