/*
 * Static helpers that build and check Android runtime permission requests for the HiPermission
 * library. Two methods start a record-audio request directly, with a callback that only logs.
 * check builds a list of PermissionItems for the caller to request, chosen by device type, SDK
 * level and Lite.kvCache entries, and the other methods read the current grant state.
 * openRecordAudioPermission writes a denied permission under its own name in the cache, and check
 * leaves out the microphone, phone and camera permissions that have such an entry.
 */
package com.quavovo.framework.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cytetor.core.R;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.HomeCompat;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class PermissionCompat {

    /**
     * 检查麦克风录音权限
     */
    public static void checkRecordAudio(Context context, String tip) {
        // Builds a one-item list and runs HiPermission's multi-permission flow for it. The
        // callback only logs, so the caller learns nothing of the outcome.
        List<PermissionItem> permissionItems = new ArrayList<>();
        PermissionItem item = new PermissionItem(android.Manifest.permission.RECORD_AUDIO, context.getString(R.string.permission_mic), R.drawable.permission_ic_micro_phone, tip);
        permissionItems.add(item);
        HiPermission.create(context)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.i("Permission", "onClose");
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.i("Permission", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.i("Permission", "onGuarantee");
                    }
                }, null, null);
    }

    public static boolean hasRecordAudioPermission() {
        // Uses the context from Lite, so no Activity is needed.
        return ContextCompat.checkSelfPermission(Lite.getContext(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请麦克风录音权限
     */
    public static void openRecordAudioPermission(String tip) {
        List<PermissionItem> permissionItems = new ArrayList<>();
        L.i("Permission", "unPermission-> ");
        Context context = Lite.getContext();
        PermissionItem item = new PermissionItem(android.Manifest.permission.RECORD_AUDIO, context.getString(R.string.permission_mic), R.drawable.permission_ic_micro_phone, tip);
        permissionItems.add(item);
        HiPermission.create(context)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.i("Permission", "onClose");
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.i("Permission", "onDeny");
                        // 记录被拒绝的权限
                        if (Lite.kvCache != null) {
                            // Stores the permission string as both key and value. When check later
                            // reads that key and finds it non-empty, it no longer adds the
                            // microphone item.
                            Lite.kvCache.save(permission, permission);
                        }
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.i("Permission", "onGuarantee");
                    }
                }, null, null);
    }

    /**
     * 检查权限
     *
     * @param context Context
     * @return List<PermissionItem>
     */
    public static List<PermissionItem> check(Context context, String tipMic, String tipStorage, String tipPhone, String tipCamera) {
        List<PermissionItem> permissionItems = new ArrayList<>();
        L.i("Permission", "unPermission-> ");
        // The list order is mic, storage, phone, camera. For example, a study device with mic
        // recorded as denied yields storage and camera, and any other device on SDK 29 with
        // nothing recorded yields storage and phone.
        if (HomeCompat.isIsStudyDevices()) {
            if (TextUtils.isEmpty(Lite.kvCache.read(android.Manifest.permission.RECORD_AUDIO))) {
                PermissionItem item = new PermissionItem(android.Manifest.permission.RECORD_AUDIO, context.getString(R.string.permission_mic), R.drawable.permission_ic_micro_phone, tipMic);
                permissionItems.add(item);
            }
        }
        // Storage is added on every call, whatever the device or cache state.
        PermissionItem item = new PermissionItem(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_storage), R.drawable.permission_ic_storage, tipStorage);
        permissionItems.add(item);


        if (!HomeCompat.isIsStudyDevices()){
            // 仅在Android 11以下申请电话权限
            if (Build.VERSION.SDK_INT < 30) {
                if (TextUtils.isEmpty(Lite.kvCache.read(Manifest.permission.READ_PHONE_STATE))){
                    item = new PermissionItem(Manifest.permission.READ_PHONE_STATE, context.getString(R.string.permission_phone), R.drawable.permission_ic_phone, tipPhone);
                    permissionItems.add(item);
                }

            }
        }

        if (HomeCompat.isIsStudyDevices()){
            if (TextUtils.isEmpty(Lite.kvCache.read(Manifest.permission.CAMERA))){
                item = new PermissionItem(Manifest.permission.CAMERA, context.getString(R.string.permission_camera), R.drawable.permission_ic_camera, tipCamera);
                permissionItems.add(item);
            }
        }

        return permissionItems;
    }

    /**
     * 是否已获得系统悬浮窗权限
     *
     * @return boolean
     */
    public static boolean hasSystemAlterDialogPermission() {
        // From API 23, overlay access is a special setting read through Settings.canDrawOverlays;
        // earlier levels use a normal permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(Lite.getContext());
        }
        return ContextCompat.checkSelfPermission(Lite.getContext(), android.Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
    }
}
