/*
 * A request is built with create then permissions, and checkMutiPermission drops granted items and
 * passes the rest, as Intent extras, to a presenter or to PermissionActivity. The callback either
 * fires at once or goes along with the request: straight into the presenter, or through
 * PermissionActivity's static slot.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a list of permissions. Permissions already granted are dropped first; the rest go to a
 * {@link HiPresenter} hosted by the caller's activity, or to {@link PermissionActivity} when the
 * caller gives no activity or no presenter.
 */
public class HiPermission {

    private final Context mContext;
    private List<PermissionItem> mCheckPermissions;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> permissionItems) {
        mCheckPermissions = permissionItems;
        return this;
    }

    /**
     * @return the presenter running in activity, or null when nothing is left to ask or the flow
     * runs in PermissionActivity
     */
    public HiPresenter checkMutiPermission(PermissionCallback callback, Activity activity,
                                          Class<? extends HiPresenter> presenter) {
        ArrayList<PermissionItem> denied = new ArrayList<>();
        // A null list counts as nothing to ask, so onFinish fires right away.
        if (mCheckPermissions != null) {
            for (PermissionItem item : mCheckPermissions) {
                if (!checkPermission(mContext, item.Permission)) {
                    denied.add(item);
                }
            }
        }
        if (denied.isEmpty()) {
            if (callback != null) {
                callback.onFinish();
            }
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("data_permission_type", PermissionActivity.PERMISSION_TYPE_MUTI);
        intent.putExtra("data_style_id", -1);
        intent.putExtra("data_anim_style", -1);
        intent.putExtra("data_permissions", denied);
        if (activity != null && presenter != null) {
            try {
                // The presenter needs a public no-argument constructor; if reflection fails, the
                // flow falls back to PermissionActivity below.
                HiPresenter hiPresenter = presenter.newInstance();
                hiPresenter.create(activity, intent, callback);
                return hiPresenter;
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        // Prefers the caller's activity as the launching context and uses the stored context only
        // when none is given.
        Context context = activity != null ? activity : mContext;
        intent.setClass(context, PermissionActivity.class);
        // The class name goes along so PermissionActivity can try to build the same presenter.
        if (presenter != null) {
            intent.putExtra(PermissionActivity.DATA_PRESENTER, presenter.getName());
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The callback is stored before launch; PermissionActivity takes it and clears it in
        // onCreate.
        PermissionActivity.setCallBack(callback);
        context.startActivity(intent);
        return null;
    }

    /**
     * @return true if permission is granted
     */
    public static boolean checkPermission(Context context, String permission) {
        // Asks the platform through ContextCompat, so it works on every API level the support
        // library covers.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
