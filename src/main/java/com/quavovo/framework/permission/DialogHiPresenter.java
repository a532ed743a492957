/*
 * Implements HiPresenter to run a permission request flow for a host Activity, which forwards
 * create, onRequestPermissionsResult and onActivityResult to it. create reads the request settings
 * from the Intent. A single-permission request goes straight to the system prompt; a
 * multi-permission request first shows a custom dialog whose button asks for all of them. Denied
 * permissions are then asked for one at a time with an explanatory alert, and a second denial
 * offers the app's system settings page, after which the remaining list is checked again. Outcomes
 * go to a static PermissionCallback that every instance shares.
 */
package com.quavovo.framework.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytetor.core.R;
import com.quavovo.framework.logger.L;

import java.util.List;
import java.util.ListIterator;

import me.weyye.hipermission.HiPresenter;
import me.weyye.hipermission.PermissionActivity;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;
import me.weyye.hipermission.PermissionView;
import me.weyye.hipermission.adapter.PermissionRvAdapter;

/**
 * 使用对话框形式进行权限申请
 */
public class DialogHiPresenter implements HiPresenter {
    private String TAG = "DialogHiPresenter";  // Tag
    /**
     * The result handlers switch on these request codes, so the three prompt codes and the
     * settings code must stay distinct.
     */
    private static final int REQUEST_SETTING = 110; //去系统设置请求码
    private static final int REQUEST_CODE_SINGLE = 1; //单个权限申请请求码
    private static final int REQUEST_CODE_MUTI = 2; //多个权限申请请求码
    public static final int REQUEST_CODE_MUTI_SINGLE = 3; //多个权限单个申请

    private Context mContext; //Context
    private Activity mActivity; //Activity
    private Intent intentData; //传递的数据
    /**
     * Static, so setCallBack, destroy and release on any instance replace or clear the callback
     * that every instance reports to.
     */
    private static PermissionCallback mCallback;  // 权限回调
    private int mPermissionType; //本次请求权限类型
    /**
     * Holds the permissions still outstanding. The multi-request result removes granted items, and
     * checkPermission prunes the list after a settings visit.
     */
    private List<PermissionItem> mCheckPermissions; //当前检查的权限

    private CharSequence mAppName; //应用名称
    private Dialog mDialog; //对话框
    /**
     * Position in mCheckPermissions of the permission being asked for again one by one; it is
     * reset to 0 after a return from settings.
     */
    private int mRePermissionIndex; //请求被拒绝权限的索引
    private String mTitle; //对话框标题
    private String mMsg; //对话框提示信息
    private int mFilterColor; //图标的背景颜色
    /**
     * Style and animation ids use -1 to mean none was given, which is the Intent default.
     */
    private int mStyleId; //对话框style
    private int mAnimStyleId; //对话框动画

    /**
     * 设置权限结果回调
     *
     * @param callback PermissionCallback
     */
    public static void setCallBack(PermissionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void create(Activity activity, Intent intentData, PermissionCallback callback) {
        L.i(TAG, "create");
        setCallBack(callback);
        mActivity = activity;
        this.intentData = intentData;
        mContext = activity.getApplicationContext();
        // Must run before the branch below, because mPermissionType and mCheckPermissions come
        // from the Intent.
        getDatas();//获取传递参数
        if (mPermissionType == PermissionActivity.PERMISSION_TYPE_SINGLE) { //单个权限申请
            // With no permissions given, nothing is requested and no callback fires.
            if (mCheckPermissions == null || mCheckPermissions.size() == 0) { //判断参数
                return;
            }
            // Only the first item is requested, under REQUEST_CODE_SINGLE.
            requestPermission(new String[]{mCheckPermissions.get(0).Permission}, REQUEST_CODE_SINGLE);
        } else {  //申请多个权限
            // The app label is loaded only here, because the dialog title, message and alert
            // formats insert it. The single path leaves it unset.
            mAppName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()); //APP Name
            showPermissionDialog(); //显示权限对话框
        }
    }

    @Override
    public void resume() {
        L.i(TAG, "resume");
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
    }

    @Override
    public void destroy() {
        L.i(TAG, "destroy");
        // Clearing the shared callback means later results from this flow no longer reach the
        // caller.
        mCallback = null;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        // Drops the shared callback and the Activity reference. It is reached only through the
        // closing paths onClose and finish.
        if (mCallback != null) { //回调接口
            setCallBack(null);
        }
        if (mActivity != null) {
            mActivity = null;
        }
    }

    /**
     * 得到权限标题
     *
     * @return String
     */
    private String getPermissionTitle() {
        // A null or empty custom title falls back to the permission_dialog_title resource,
        // formatted with the app label.
        return TextUtils.isEmpty(mTitle) ? String.format(mContext.getString(R.string.permission_dialog_title), mAppName) : mTitle;
    }

    /**
     * 获取Resources
     */
    Resources getResources() {
        return mContext.getResources();
    }

    String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * 权限对话框
     */
    private void showPermissionDialog() {
        L.i(TAG, "showPermissionDialog");
        String dialogTitle = getPermissionTitle();
        // The message follows the same fallback rule as the title, using permission_dialog_msg.
        String msg = TextUtils.isEmpty(mMsg) ? String.format(mContext.getString(R.string.permission_dialog_msg), mAppName) : mMsg;
        PermissionView mPermissionView = new PermissionView(mActivity);  //视图view
        mPermissionView.setTitle(dialogTitle);
        mPermissionView.setMsg(msg);
        PermissionRvAdapter adapter = new PermissionRvAdapter(mContext, mCheckPermissions);
        mPermissionView.setAdapter(adapter);

        // A missing style (-1) selects the default style and also replaces any filter color from
        // the Intent with the green resource color. A given style keeps the Intent's color, which
        // is 0 if none was passed.
        if (mStyleId == -1) { //默认Style
            mStyleId = R.style.PermissionDefaultNormalStyle;
            mFilterColor = getResources().getColor(R.color.permissionColorGreen);
        }
        mPermissionView.setStyleId(mStyleId);
        mPermissionView.setFilterColor(mFilterColor);

        adapter.notifyDataSetChanged();
        mPermissionView.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the list dialog, then asks for every remaining permission at once under
                // REQUEST_CODE_MUTI.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                String[] permissionArray = getPermissionStrArray();
                ActivityCompat.requestPermissions(mActivity, permissionArray, REQUEST_CODE_MUTI);
            }
        });
        mDialog = new Dialog(mActivity); //对话框
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mPermissionView); //设置视图
        if (mAnimStyleId != -1) {
            mDialog.getWindow().setWindowAnimations(mAnimStyleId);
        }
        // Touch outside and the back key cannot cancel the dialog. If it is cancelled in code, the
        // listener routes that to onClose.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                onClose(); //关闭
            }
        });
        // While the Activity is finishing, the dialog is built but not shown.
        if (!mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * 多个权限单个申请
     */
    private void reRequestPermission(final String permission) {
        // Looks the name up in mCheckPermissions, so the permission must still be in that list.
        // Confirming asks for just this permission under REQUEST_CODE_MUTI_SINGLE.
        PermissionItem permissionItem = getPermissionItem(permission);
        final String permissionName = permissionItem.PermissionName;
        String msg = String.format(getString(R.string.permission_denied), permissionName, mAppName);
        showAlertDialog(String.format(getString(R.string.permission_title), permissionName), msg, getString(R.string.permission_cancel), getString(R.string.permission_ensure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermission(new String[]{permission}, REQUEST_CODE_MUTI_SINGLE);
            }
        });
    }

    private void requestPermission(final String[] permission, int requestCode) {
        ActivityCompat.requestPermissions(mActivity, permission, requestCode);
    }

    /**
     * 弹出拒绝对话框
     *
     * @param title
     * @param message
     * @param negative
     * @param position
     * @param listener
     */
    private void showAlertDialog(String title, String message, String negative, String position, DialogInterface.OnClickListener listener) {
        // The alert cannot be cancelled. Its negative button closes the whole flow through
        // onClose, and the positive button runs the caller's listener.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onClose();
                    }
                })
                .setPositiveButton(position, listener)
                .create().show();
    }

    /**
     * 将权限数组转为str
     *
     * @return String[]
     */
    private String[] getPermissionStrArray() {
        // The order matches mCheckPermissions, so result position i maps back to item i of the
        // list at request time.
        String[] permissionStringArray = new String[mCheckPermissions.size()];
        for (int i = 0; i < mCheckPermissions.size(); i++) {
            permissionStringArray[i] = mCheckPermissions.get(i).Permission;
        }
        return permissionStringArray;
    }

    /**
     * 获取Intent中的数据
     */
    private void getDatas() {
        Intent intent = intentData;
        // Missing extras fall back to a single-permission request, no custom title or message,
        // color 0, and -1 for the style and animation ids.
        mPermissionType = intent.getIntExtra("data_permission_type", PermissionActivity.PERMISSION_TYPE_SINGLE);
        mTitle = intent.getStringExtra("data_title");
        mMsg = intent.getStringExtra("data_msg");
        mFilterColor = intent.getIntExtra("data_color_filter", 0);
        mStyleId = intent.getIntExtra("data_style_id", -1);
        mAnimStyleId = intent.getIntExtra("data_anim_style", -1);
        mCheckPermissions = (List<PermissionItem>) intent.getSerializableExtra("data_permissions");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        L.i(TAG, "onRequestPermissionsResult->requestCode=", requestCode, ",permissions=", permissions, ",grantResults=", grantResults);
        // Results with empty grant arrays, as the system returns when the prompt is interrupted,
        // are ignored and leave the flow waiting.
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_CODE_SINGLE: //单个权限申请
                    // The single path reports one outcome at position 0, then ends through finish,
                    // which does not call the callback's onFinish.
                    String permission = getPermissionItem(permissions[0]).Permission;
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onGuarantee(permission, 0);
                    } else {
                        onDeny(permission, 0);
                    }
                    finish();//提前结束
                    break;
                case REQUEST_CODE_MUTI: //多个权限申请
                    // Granted items are removed from mCheckPermissions as they are reported, so
                    // the items left after the loop are the denied ones.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { //通过
                            PermissionItem permissionItem = getPermissionItem(permissions[i]);
                            mCheckPermissions.remove(permissionItem);
                            onGuarantee(permissions[i], i);
                        } else { //拒绝
                            onDeny(permissions[i], i);
                        }
                    }
                    // Denied permissions are asked for again one at a time, starting at
                    // mRePermissionIndex. For example, if mic, storage and camera are requested
                    // and only storage is granted, mic and camera remain, and mic is asked first
                    // when the index is 0.
                    if (mCheckPermissions.size() > 0) { //单个申请
                        reRequestPermission(mCheckPermissions.get(mRePermissionIndex).Permission);
                    } else { //成功
                        onFinish();
                    }
                    break;
                case REQUEST_CODE_MUTI_SINGLE: //多个权限单个申请
                    // Granted items stay in the list here, and only the index moves. With two
                    // items left, a grant at index 0 moves to index 1 and asks for the second;
                    // granting that makes 1 < 1 false and ends in onFinish.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onGuarantee(permissions[0], 0);
                        if (mRePermissionIndex < mCheckPermissions.size() - 1) {
                            ++mRePermissionIndex;
                            reRequestPermission(mCheckPermissions.get(mRePermissionIndex).Permission);
                        } else {
                            onFinish();
                        }
                    } else {
                        // A second denial offers the system app details page, and its result
                        // returns through onActivityResult under REQUEST_SETTING. Any exception
                        // while building this alert closes the flow.
                        try {
                            PermissionItem permissionItem = getPermissionItem(permissions[0]);
                            final String permissionName = permissionItem.PermissionName;
                            String msg = String.format(getString(R.string.permission_denied_with_naac), mAppName, permissionName, mAppName);
                            showAlertDialog(String.format(getString(R.string.permission_title), permissionName), msg, getString(R.string.permission_reject), getString(R.string.permission_go_to_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        mActivity.startActivityForResult(intent, REQUEST_SETTING);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onClose();
                                    }
                                }
                            });
                            // The denial is reported while the alert is still open.
                            onDeny(permissions[0], 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onClose();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult--requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            // Only the settings round trip is handled. The list is pruned of newly granted
            // permissions, and asking again restarts at index 0; if nothing is left, the flow
            // finishes.
            case REQUEST_SETTING: //去设置界面只有多个权限
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                checkPermission();
                if (mCheckPermissions.size() > 0) {
                    mRePermissionIndex = 0;
                    reRequestPermission(mCheckPermissions.get(0).Permission);
                } else {
                    onFinish();
                }
                break;
        }
    }

    /**
     * 再次复核检查权限是否都通过
     */
    private void checkPermission() {
        // Removing through the ListIterator lets items be dropped during the walk without a
        // concurrent modification error.
        ListIterator<PermissionItem> iterator = mCheckPermissions.listIterator();
        while (iterator.hasNext()) {
            PermissionItem permissionItem = iterator.next();
            int permissionCheck = ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permissionItem.Permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
    }

    /**
     * 权限申请流程结束
     */
    private void onFinish() {
        L.i(TAG, "onFinish");
        // Normal completion fires the callback's onFinish but does not call release, so the
        // callback and Activity stay referenced.
        if (mCallback != null) {
            mCallback.onFinish();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 关闭对话框
     */
    private void onClose() {
        L.i(TAG, "onClose");
        try {
            // When the user abandons the flow, the callback hears onClose and then onFinish, the
            // dialog is dismissed and references are released. Exceptions are printed, not thrown.
            if (mCallback != null) {
                mCallback.onClose();
            }
            if (mCallback != null) {
                mCallback.onFinish();
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 结束申请流程
     */
    private void finish() {
        // Ends the single-permission path; unlike onFinish, it sends no callback and only
        // dismisses and releases.
        L.i(TAG, "finish");
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 拒绝了某个权限
     *
     * @param permission String
     * @param position   int
     */
    private void onDeny(String permission, int position) {
        L.i(TAG, "onDeny->permission=", permission, ",position=", position);
        if (mCallback != null) {
            mCallback.onDeny(permission, position);
        }
    }

    /**
     * 通过了某个权限
     *
     * @param permission String
     * @param position   int
     */
    private void onGuarantee(String permission, int position) {
        if (mCallback != null) {
            mCallback.onGuarantee(permission, position);
        }
    }

    /**
     * 根据permission得到权限描述项
     *
     * @param permission String
     * @return PermissionItem
     */
    private PermissionItem getPermissionItem(String permission) {
        // Linear match on the permission string. It returns null when the permission is not in
        // mCheckPermissions, for example after it was removed as granted.
        List<PermissionItem> list = mCheckPermissions;
        for (PermissionItem item : list) {
            if (item.Permission.equals(permission)) {
                return item;
            }
        }
        return null;
    }

}
