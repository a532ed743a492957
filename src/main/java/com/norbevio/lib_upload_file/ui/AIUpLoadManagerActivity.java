/*
 * Hosts the upload management screen and hands its lifecycle to an UpLoadFilePresenter. onCreate
 * sets the layout and then creates and initializes the presenter. onResume forwards to resume, and
 * logoutAccount lets the presenter log out before the base class does. The two night-mode hooks
 * return true and false respectively.
 */
package com.norbevio.lib_upload_file.ui;

import android.os.Bundle;

import com.norbevio.lib_upload_file.R;
import com.norbevio.lib_upload_file.presenter.UpLoadFilePresenter;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.logger.L;

/**
 * @description: 课程录屏文件上传管理主页
 */
public class AIUpLoadManagerActivity extends BaseFragmentActivity {

    private final String TAG = getClass().getSimpleName();

    private UpLoadFilePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_upload_manager);
        StatusBarCompat.setSystemUiVisibility(this);
        L.i(TAG,"onCreate ++++++++++++++++++++");
        // The presenter is built only after setContentView, so the layout is already in place when
        // init and create run.
        mPresenter = new UpLoadFilePresenter();
        mPresenter.init(this);
        mPresenter.create(savedInstanceState);
        L.i(TAG,"onCreate --------------------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG,"onResume ++++++++++++++++++++");
        if (mPresenter != null) {
            mPresenter.resume();
        }
        L.i(TAG,"onResume --------------------");
    }

    @Override
    public void logoutAccount() {
        L.i(TAG,"logoutAccount ++++++++++++++++++++");
        // The presenter's logout runs first, before the base class handles the account logout.
        mPresenter.logout();
        super.logoutAccount();
        L.i(TAG,"logoutAccount --------------------");
    }

    @Override
    protected boolean onUiModeNightYes() {
        return true;
    }

    @Override
    protected boolean onUiModeNightNo() {
        return false;
    }
}
