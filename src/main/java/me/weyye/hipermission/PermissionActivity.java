/*
 * Takes the callback that HiPermission stored, builds the named presenter and wraps the callback
 * so the activity finishes when the flow ends. Every lifecycle and result event is then passed
 * straight to the presenter.
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.flyco.tablayout.R;

import com.quavovo.framework.permission.DialogHiPresenter;

/**
 * Hosts a permission flow for callers that have no activity of their own. It runs the presenter
 * named by {@link #DATA_PRESENTER} ({@link DialogHiPresenter} by default) and closes when the flow
 * finishes or is closed.
 */
public class PermissionActivity extends Activity {

    public static final int PERMISSION_TYPE_SINGLE = 1;
    public static final int PERMISSION_TYPE_MUTI = 2;
    /** Intent extra: class name of the HiPresenter to run. */
    public static final String DATA_PRESENTER = "data_presenter";

    /**
     * Static handoff from HiPermission that holds one pending callback, so a second request made
     * before onCreate replaces the first.
     */
    private static PermissionCallback sCallback;
    /**
     * Always set in onCreate, so the forwarding methods below do not check for null.
     */
    private HiPresenter mPresenter;

    public static void setCallBack(PermissionCallback callback) {
        sCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter's dialogs are AppCompat ones, which need an AppCompat theme.
        setTheme(R.style.HiPermissionTheme);
        // The theme is set before super.onCreate so that it applies.
        super.onCreate(savedInstanceState);
        final PermissionCallback callback = sCallback;
        // Cleared on read, so a later launch without a callback does not reuse this one.
        sCallback = null;
        String name = getIntent().getStringExtra(DATA_PRESENTER);
        try {
            // No presenter name means the default; a bad name or a failed instantiation also falls
            // back to it.
            mPresenter = name == null ? new DialogHiPresenter()
                    : (HiPresenter) Class.forName(name).newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            mPresenter = new DialogHiPresenter();
        }
        // onClose and onFinish end the flow and finish this activity, while onDeny and onGuarantee
        // are only forwarded; a null caller callback is tolerated.
        mPresenter.create(this, getIntent(), new PermissionCallback() {
            @Override
            public void onClose() {
                if (callback != null) {
                    callback.onClose();
                }
                finish();
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
                finish();
            }

            @Override
            public void onDeny(String permission, int position) {
                if (callback != null) {
                    callback.onDeny(permission, position);
                }
            }

            @Override
            public void onGuarantee(String permission, int position) {
                if (callback != null) {
                    callback.onGuarantee(permission, position);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.stop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own destroy runs, unlike the other
        // events, which follow the super call.
        mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
