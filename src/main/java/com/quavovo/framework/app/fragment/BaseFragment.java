/*
 * Base fragment that adds shared UI helpers on top of the platform Fragment. It offers a
 * network-error prompt whose button opens Wi-Fi settings, and toast display that switches to the
 * activity's UI thread when called from another thread. It also provides empty hooks that
 * subclasses override for network changes, logout, page events and back presses. Most lifecycle
 * callbacks call the superclass first and then log under the runtime class's simple name. The
 * prompt is remembered in mDialog so clearDialog can dismiss it later, and one ToastTips instance
 * is created on first display and reused by later toasts and by clearToast.
 */
package com.quavovo.framework.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cytetor.core.R;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.tips.ToastTips;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.sys.ActivityUtil;

public class BaseFragment extends Fragment {
    public static final String EVENT_VISIBLE = "VISIBLE";
    public static final String EVENT_GONE = "GONE";
    public static final int AUTO_EXIT_CODE = 0x01A8;
    /**
     * Only stored and returned through isAutoExit and setAutoExit; starts as false.
     */
    private boolean autoExit = false;
    /**
     * Holds the dialog last shown by showNetwrokError, or null if none has been shown or it was
     * cleared.
     */
    private Dialog mDialog = null;
    private int pageIndex;
    /**
     * Taken from the runtime class, so a subclass such as HomeFragment logs under "HomeFragment"
     * rather than "BaseFragment".
     */
    private String name = getClass().getSimpleName();
    /**
     * Created on first use in showToastImpl and reused afterwards.
     */
    private ToastTips mToast;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getName() {
        return name;
    }

    protected void post(Runnable runnable) {
        Lite.task.post(runnable);
    }

    /**
     * The dialog is dismissed and forgotten only while it is still showing and the host activity
     * is alive; in every other case the reference is kept unchanged.
     */
    public final void clearDialog() {
        if (mDialog != null && mDialog.isShowing() && !ActivityUtil.isDestroyed(getActivity())) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public final void showNetwrokError() {
        // A detached fragment or destroyed activity has no window to attach the dialog to, so the
        // call does nothing then.
        if (getActivity() == null || ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        PromptDialog dialog = new PromptDialog(getActivity(), 0);
        dialog.setContentText(R.string.network_error_title);
        // Not cancelable, so the user can close it only through the settings button.
        dialog.setCancelable(false);
        dialog.setPositiveListener(R.string.network_settings, new OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Starting the settings screen can fail, for example when no activity handles the
                // Wi-Fi settings action; the exception is logged and the dialog is still
                // dismissed.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // Replaces any earlier tracked dialog, so clearDialog reaches only this latest one.
        mDialog = dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        L.i(name,"onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        L.i(name,"onStart");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i(name,"onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(name,"onViewCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.i(name, "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(name,"onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(name,"onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Overridden only to log each visibility change after the superclass records it.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.i(name,"setUserVisibleHint:-->" + isVisibleToUser);
    }

    /**
     * Default does nothing; subclasses override it to react to connectivity changes.
     */
    public void onNetworkChange() {

    }

    public void onLogout() {
    }

    public void onPageEvent(String event) {
    }

    /**
     * Returns early without an activity; on the main thread the toast is shown at once, otherwise
     * it is posted to the activity's UI thread.
     */
    protected void showErrorToast(String error) {
        if (getActivity() == null || ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        if (SystemUtil.isMainThread()) {
            showToastImpl(error, 1);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastImpl(error, 1);
                }
            });
        }
    }

    /**
     * Follows the same guard and thread switch as showErrorToast and passes 1 as the time to
     * showToastImpl.
     */
    protected void showLoadToast(String error, int time) {
        if (getActivity() == null || ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        if (SystemUtil.isMainThread()) {
            showToastImpl(error, 1);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastImpl(error, 1);
                }
            });
        }
    }

    /**
     * The resource id is resolved through Lite.getContext() rather than the activity, either
     * directly on the main thread or inside the posted runnable.
     */
    protected void showLoadToast(int error, int time) {
        if (getActivity() == null || ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        if (SystemUtil.isMainThread()) {
            showToastImpl(Lite.getContext().getString(error),1);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastImpl(Lite.getContext().getString(error),1);
                }
            });
        }
    }

    protected void showErrorToast(int error) {
        if (getActivity() == null || ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        if (SystemUtil.isMainThread()) {
            showToastImpl(Lite.getContext().getString(error),1);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastImpl(Lite.getContext().getString(error),1);
                }
            });
        }
    }

    /**
     * Unlike the error and load variants, this forwards the caller's time value to showToastImpl.
     */
    protected void showToast(final String text, final int time) {
        if (getActivity() == null || ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        if (SystemUtil.isMainThread()) {
            showToastImpl(text, time);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastImpl(text, time);
                }
            });
        }
    }

    /**
     * Must run on the UI thread, which every caller in this class arranges. The ToastTips instance
     * is bound to the activity present on the first call, and this implementation does not read
     * the time argument.
     */
    protected void showToastImpl(String text, int time) {
        if (mToast == null) {
            mToast = ToastTips.builder(getActivity());
        }
        mToast.showTips(text);
    }

    /**
     * Has no effect until at least one toast has been shown.
     */
    public void clearToast(){
        if(mToast != null){
            mToast.closeTips();
        }
    }

    public boolean isAutoExit() {
        return autoExit;
    }

    public void setAutoExit(boolean autoExit) {
        this.autoExit = autoExit;
    }

    /**
     * Returns false by default; a subclass overrides it to return its own answer.
     */
    public boolean onBackPressed() {
        return false;
    }
}
