/*
 * Builds a PermissionItem list for a request, chosen by the type argument, the SDK level and
 * entries in Lite.kvCache. It only returns the list and requests nothing itself. Microphone and
 * storage are added on every call.
 */
package com.quavovo.framework.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cytetor.core.R;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.PermissionItem;

public class PermissionLiveCompat {

    public static List<PermissionItem> build(Context context, int type, String tipMic, String tipStorage, String tipPhone, String tipCamera){
        List<PermissionItem> permissionItems = new ArrayList<>();
        L.i("Permission", "unPermission-> ");
        // 不需要判断，直接进行申请
        PermissionItem item = new PermissionItem(Manifest.permission.RECORD_AUDIO, context.getString(R.string.permission_mic), R.drawable.permission_ic_micro_phone, tipMic);
        permissionItems.add(item);

        // 存储权限
        item = new PermissionItem(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,  context.getString(R.string.permission_storage),R.drawable.permission_ic_storage, tipStorage);
        permissionItems.add(item);

        // 仅在Android 11以下申请电话权限
        if (Build.VERSION.SDK_INT < 30) {
            // The phone item is added only when the cache has no entry for it.
            String permissionPhone = Lite.kvCache.read(Manifest.permission.READ_PHONE_STATE);
            if (TextUtils.isEmpty(permissionPhone)) {
                item = new PermissionItem(Manifest.permission.READ_PHONE_STATE, context.getString(R.string.permission_phone), R.drawable.permission_ic_phone, tipPhone);
                permissionItems.add(item);
            }

        }
        String permissionCamera = Lite.kvCache.read(Manifest.permission.CAMERA);
        // Camera uses the opposite cache test to phone: it is added when an entry exists, or
        // whenever type is 1. For example, type 0 on SDK 31 with nothing cached gives mic and
        // storage; type 1 on SDK 29 with nothing cached gives mic, storage, phone and camera.
        if (!TextUtils.isEmpty(permissionCamera) || type == 1) {
            item = new PermissionItem(Manifest.permission.CAMERA,  context.getString(R.string.permission_camera), R.drawable.permission_ic_camera, tipCamera);
            permissionItems.add(item);
        }
        return permissionItems;
    }
}
