/*
 * Thin shell around SplashPresenterImpl. It sets the presenter's layout, forwards the lifecycle,
 * activity-result and permission callbacks to it, and destroys and drops it in onDestroy. When the
 * activity closes itself at once in onCreate, presenter stays null, which is why every forward
 * checks for null. Back simply finishes the activity without calling the base behaviour.
 */
package com.cytetor.quavovo.login.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cytetor.quavovo.login.presenter.SplashPresenterImpl;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.app.clean.PresenterCompat;
import com.quavovo.framework.app.clean.SplashPresenter;
import com.quavovo.framework.logger.L;

/**
 * The phone launcher. Its {@link SplashPresenterImpl} asks for the terms agreement on first run,
 * runs the start-up (InitTask), shows the splash for a short time and then opens home through
 * the action com.quavovo.main.home.
 */
public class SplashActivity extends BaseFragmentActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Null until onCreate passes the task-root check, and null again after onDestroy.
     */
    private SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched again from the launcher while the app runs: the task below is kept as it is.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            // Only a launcher MAIN intent is dropped; any other launch that is not the task root
            // still builds the splash.
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intent.getAction())) {
                L.i(TAG, "not task root, finish");
                finish();
                return;
            }
        }
        presenter = new SplashPresenterImpl(this);
        // The layout must be set before create, which looks up splash_version in it.
        setContentView(presenter.getLayoutId());
        presenter.create(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after super and then dropped, so any later callback sees
        // null.
        PresenterCompat.destroy(presenter);
        presenter = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (presenter != null) {
            presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the splash leaves the app; the start-up keeps running in the background.
        finish();
    }

    @Override
    protected boolean regeterLogoutAction() {
        // Answers false to the base class's regeterLogoutAction hook.
        return false;
    }
}
