/*
 * Runs the in-app update check through the update library's UpdateAppManager, and only while the
 * application's isCheckVersion flag is set. The manager gets its reply through UpdateAppHttpUtil.
 * parseJson turns that JSON into an UpdateAppBean carrying a "Yes" or "No" update flag, and the
 * library then calls hasNewApp or noNewApp. hasNewApp shows the update dialog and clears the flag.
 * onAfter opens a progress dialog that hasNewApp and noNewApp both cancel, and each UI step is
 * posted with runOnUiThread.
 */
package com.cytetor.quavovo.util;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.VersionData;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

public class VersionCompat {
    public static void checkNewVersion(final FragmentActivity aty) {
        // Once hasNewApp clears this flag, later calls return at once unless something sets the
        // flag true again.
        if(RalbeRenApplicon.getInstance().isCheckVersion()){
            UpdateAppManager.Builder b = new UpdateAppManager.Builder();
            // Requests go through UpdateAppHttpUtil, whose re-serialized Result string is what
            // parseJson below receives. The dialog uses the app's primary colour.
            b.setActivity(aty)
                    .setUpdateUrl("https://updates.example")
                    .setHttpManager(new UpdateAppHttpUtil())
                    .setThemeColor(ContextCompat.getColor(aty, R.color.colorPrimary))
                    .dismissNotificationProgress();

            if("com.joy.joytalk".equals("com.cytetor.quavovo")){
                b.setTopPic(R.mipmap.top_3);
            }else if("com.joy.joytalk".equals("com.joy.joytalk")){
            }

            b.build().checkNewApp(new UpdateCallback() {
                /**
                 * 解析json,自定义协议
                 *
                 * @param json 服务器返回的json
                 * @return UpdateAppBean
                 */
                @Override
                protected UpdateAppBean parseJson(String json) {
                    // A bean is always returned. If parsing throws or data is null, every field
                    // stays at its default.
                    UpdateAppBean updateAppBean = new UpdateAppBean();
                    try {
                        Result<VersionData> result = JSON.parseObject(json, new TypeReference<Result<VersionData>>() {
                        });
                        VersionData vData = result.getData();
                        if (vData != null) {
                            // Only data for the fixed package is evaluated. Any other pkg forces
                            // "No".
                            if(TextUtils.equals("com.joy.joytalk",vData.getPkg())){
                                // isOpen sets the starting value, which the version checks below
                                // may override.
                                if(vData.isOpen()){
                                    updateAppBean.setUpdate("Yes");
                                }else{
                                    updateAppBean.setUpdate("No");
                                }
                                // When new_version differs from "3.1.8", the flag becomes "Yes". A
                                // versionCode of 50 keeps it "Yes", 40 turns it "No", and exactly
                                // 47 leaves it "Yes".
                                if(!TextUtils.equals("3.1.8",vData.getNew_version())){
                                    updateAppBean.setUpdate("Yes");
                                    if(vData.getVersionCode()> 47){
                                        updateAppBean.setUpdate("Yes");
                                    }else if(vData.getVersionCode() < 47){
                                        updateAppBean.setUpdate("No");
                                    }
                                }else{
                                    // When new_version matches, 48 or more gives "Yes" and exactly
                                    // 47 gives "No". Below 47 keeps the isOpen value, so 45 with
                                    // isOpen true stays "Yes".
                                    if(vData.getVersionCode()> 47){
                                        updateAppBean.setUpdate("Yes");
                                    }else if(vData.getVersionCode() == 47){
                                        updateAppBean.setUpdate("No");
                                    }
                                }
                            }else{
                                updateAppBean.setUpdate("No");
                            }
                            // These fields are copied whatever the flag is, and
                            // setConstraint(true) is applied to every reply that parses with data.
                            updateAppBean.setNewVersion(vData.getNew_version());
                            updateAppBean.setApkFileUrl(vData.getFile_url());
                            updateAppBean.setTargetSize(vData.getTarget_size());
                            updateAppBean.setUpdateLog(vData.getUpdate_log());
                            updateAppBean.setConstraint(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return updateAppBean;
                }

                /**
                 * 有新版本
                 *
                 * @param updateApp        新版本信息
                 * @param updateAppManager app更新管理器
                 */
                @Override
                protected void hasNewApp(UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
                    try {
                        aty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs on the UI thread at the moment the runnable
                                // executes, so the dialog fragment is shown only on a live
                                // activity.
                                if ( aty!=null && !ActivityUtil.isDestroyed(aty)) {
                                    updateAppManager.showDialogFragment();

                                }
                            }
                        });
                        // Clearing the flag here makes later checkNewVersion calls skip the check.
                        RalbeRenApplicon.getInstance().setCheckVersion(false);
                        aty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CProgressDialogUtils.cancelProgressDialog(aty);
                            }
                        });
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                /**
                 * 网络请求之前
                 */
                @Override
                protected void onBefore() {
                }

                /**
                 * 网路请求之后
                 */
                @Override
                protected void onAfter() {
                    // Shows the progress dialog that hasNewApp and noNewApp dismiss. It is posted
                    // with runOnUiThread because this callback may not run on the UI thread.
                    aty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CProgressDialogUtils.showProgressDialog(aty);
                        }
                    });
                }

                @Override
                protected void noNewApp() {
                    // Dismisses the dialog opened in onAfter without touching the check flag, so
                    // the next checkNewVersion call checks again.
                    aty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CProgressDialogUtils.cancelProgressDialog(aty);
                        }
                    });
                }
            });
        }
    }
}
