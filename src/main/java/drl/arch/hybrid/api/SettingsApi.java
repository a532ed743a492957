/*
 * Reports and opens device settings for the hybrid page. querySetting answers with 1/0 flags for
 * camera, mic, photo read access, notifications and the per-account putUserInfo choice.
 * openSetting either opens a system settings screen or stores that choice. The two share a cache
 * key built from the account mobile plus __SETINGS_LOGS, so a value saved by openSetting is what
 * querySetting reads back.
 */
package drl.arch.hybrid.api;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.auth.AccountCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.SettingsCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;

public class SettingsApi implements JsPlugin {
    public static String RegisterName = "setting";


    public static void querySetting(HybridInterface hybrid, String param, JSCallback callback) {

        L.i(RegisterName, "querySetting->", param);

        JSONObject object = new JSONObject();
        if (SystemUtil.hasCameraPermission()) {
            object.put("camera", 1);
        } else {
            object.put("camera", 0);

        }
        if (SystemUtil.hasAudioPermission()) {
            object.put("mic", 1);
        } else {
            object.put("mic", 0);
        }
        if (SystemUtil.checkPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            object.put("photo", 1);
        } else {
            object.put("photo", 0);
        }

        int putUserInfo =0;
        String accountMobile = AccountCompat.getMobile();
        // Read as int with default 1, so an account that never saved a choice reports putUserInfo
        // as 1; any other stored number reports 0.
        putUserInfo = Lite.kvCache.readToInt(accountMobile+"__SETINGS_LOGS",1);
        if(putUserInfo==1){
            object.put("putUserInfo", 1);
        }else {
            object.put("putUserInfo", 0);
        }
        boolean areNotificationsEnabled = NotificationManagerCompat.from(Lite.getContext()).areNotificationsEnabled();
        if(areNotificationsEnabled){
            object.put("notification", 1);
        }else {
            object.put("notification", 0);
        }

        JSCallback.call(callback, 200, null, object);
    }


    public static void openSetting(HybridInterface hybrid, String param, JSCallback callback) {

        L.i(RegisterName, "openSetting->", param);
        JSONObject object = JSON.parseObject(param);
        // Both keys must be present; otherwise nothing is opened or saved, yet the callback still
        // gets 200.
        if(object.containsKey("settingName")&&object.containsKey("settingValue")){
            String settingName = object.getString("settingName");
            String settingValue = object.getString("settingValue");
            if(TextUtils.equals(settingName,"camera")){
                // camera, mic and photo all open the same app detail settings page through
                // SettingsCompat; an unknown settingName does nothing.
                SettingsCompat.startDetailSetting(hybrid.getActivity());
            }else if(TextUtils.equals(settingName,"mic")){
                SettingsCompat.startDetailSetting(hybrid.getActivity());
            }else if(TextUtils.equals(settingName,"photo")){
                SettingsCompat.startDetailSetting(hybrid.getActivity());
            }else if(TextUtils.equals(settingName,"notification")){
                SettingsCompat.openSettings(Lite.getContext());
            }else if(TextUtils.equals(settingName,"putUserInfo")){//上传日志
                String accountMobile = AccountCompat.getMobile();
                // Stored as the raw settingValue string under the per-account key that
                // querySetting later reads back as an int.
                Lite.kvCache.save(accountMobile+"__SETINGS_LOGS",settingValue);
            }
        }

        JSCallback.call(callback,200,null);
    }

}
