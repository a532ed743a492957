/*
 * Handles AiModule errors. showConnectError posts a network-error dialog to the UI thread and arms
 * a 40 s OverTime. If that timer fires, onOverTime ends the session. dismissConnectError closes
 * the dialog and cancels the timer. SDK error codes are turned into messages and only logged.
 * Poor-network tips are throttled to one per 20 s.
 */
package com.quavovo.ailive.module.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.cytetor.core.R;
import com.quavovo.ailive.module.AiError;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.task.OnOverTaskListener;
import com.quavovo.framework.task.OverTime;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.zego.zegoavkit2.error.ZegoError;

public class AiErrorImpl extends AiError implements OnOverTaskListener{

	
	/**
	 * Set once the SDK reports init code 0 and never reset here.
	 */
	private boolean sdkInit = false;
    private int TIME_OUT_CONNECT = 40 * 1000;
    /**
     * Tag given to OverTime and passed back to onOverTime, which uses it to recognise the connect
     * timeout.
     */
    private final int CODE_TIMEOUT_CONNECT = 100;

    private OverTime mOverTime = null;
    
    
    private Dialog mDialog = null;

    public AiErrorImpl(AiModule module) {
        super(module);
    }
    
    @Override
    public void onInitSDK(int code) {
    	if(code == 0) {
			sdkInit = true;
		}
    }
    
    @Override
	public void dispose() {
		super.dispose();
		
		//清除定时任务
		L.i("AiError", "dispose");
        // Cancels a pending timeout so it cannot end the session after disposal.
        clearTask();
	}

    @Override
    public void onCallError(int code) {
        // Starts from the SDK's own message and replaces it with local text for a few
        // configuration-server codes. The result is only logged.
        String error = ZegoError.getErrorMsg(code);
        if(code == 21200007) {
            error = "无法连接配置服务器,请检查网络是否正常";
        } else if(code == 21200028) {
            error = "连接配置服务器超时,请检查网络是否正常";
        } else if(code == 20000001) {
            error = "配置文件解密失败,请检查 AppID 和 AppSign 是否正确";
        } else if(code == 20000002) {
            error = "测试环境已过期,请重新申请";
        } else if(code == 20000001) {
            error = "环境不对,请确认是否调用SDK接口设置了测试环境";
        }
        L.i("AiError", "onCallError->code=", code, ",error=", error);
    }

    @Override
    public void showConnectError() {


        L.i("AiError", "showConnectError");

        //网络错误弹框
        if(!isShowDialog()) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    AiModule aiModule = getModule();
                    if(aiModule != null) {
                        showNetwrokError(aiModule.activity);
                    }
                }
            });
            //设置超时
            setupTask();
        }
    }


    public void setupTask() {
        L.i("AiError", "setupTask");
        // Any earlier OverTime is cleared before being replaced.
        clearTask();
        mOverTime = new OverTime(CODE_TIMEOUT_CONNECT, this);
        // Calls onOverTime(100) after 40 000 ms unless clearTask runs first.
        mOverTime.setupTask(TIME_OUT_CONNECT);
    }

    private void clearTask() {
        L.i("AiError", "clearTask");
        if(mOverTime != null) {
            mOverTime.clearTask();
            mOverTime = null;
        }
    }

    //显示网络错误
    public final void showNetwrokError(final Activity activity) {
        L.i("AiError", "showNetwrokError");
        if (ActivityUtil.isDestroyed(activity)) {
            return;
        }
        // Dismisses any earlier visible dialog so that only one is kept in mDialog.
        clearDialog(activity);

        PromptDialog promptDialog = new PromptDialog(activity, 0);
        promptDialog.setContentText(R.string.network_error_title);
        promptDialog.setCancelable(false);
        promptDialog.setPositiveListener(R.string.network_settings, new OnPositiveListener() {

            @Override
            public void onClick(Dialog dialog) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        
        promptDialog.show();
        promptDialog.setupNetWorkListener();
        mDialog = promptDialog;
    }
    
    private final boolean isShowDialog() {
        L.i("AiError", "isShowDialog");
    	return mDialog != null && mDialog.isShowing();
    }
    
    private final void clearDialog(Activity activity) {
    	// Dismisses only while the dialog is showing and the activity is alive. Otherwise mDialog
    	// keeps its old reference.
    	if(mDialog != null && activity != null && mDialog.isShowing() && !ActivityUtil.isDestroyed(activity)) {
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }

    @Override
    public void dismissConnectError() {
        L.i("AiError", "dismissConnectError");
        final AiModule aiModule = getModule();
        if(aiModule != null) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    clearDialog(aiModule.activity);
                }
            });
            //网络错误消除任务
            clearTask();
        }
    }

    /**
     * Starts at construction, so tips are suppressed for the first 20 s. With a last tip at t=0, a
     * call at 10 s is dropped and a call at 25 s shows a tip and resets the clock.
     */
    private long poorTime = System.currentTimeMillis();
    private final long MIN_POOR_TIME = 20 * 1000;
    @Override
    public void onPoorNetwork() {
        L.i("AiError", "onPoorNetwork");
        if((System.currentTimeMillis() - poorTime) > MIN_POOR_TIME) {
            AiModule module = getModule();
            if(module != null && module.views != null) {
                String poorNetwork = Lite.getContext().getString(com.quavovo.ailive.R.string.text_poor_network);
                module.views.showStatusTips(poorNetwork, null, null, null);
            }
            poorTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onOverTime(int type) {
        L.i("AiError", "onOverTime->", type);
        if(type == CODE_TIMEOUT_CONNECT) {
            AiModule module = getModule();
            if (module != null) {
                // The connect timeout expired with no dismissConnectError, so the session is
                // ended.
                module.session.onEndSession(0, "reconnect timeout");
            }
        }
    }
}
