/*
 * Hosts a live-lesson presenter chosen at run time. Callers start it through incomingSession,
 * which puts the presenter's class name into the Intent; onCreate builds that class by reflection,
 * binds it with init(this, this), sets its layout and calls create, and every later lifecycle
 * callback, result, permission answer and configuration change is forwarded while a presenter
 * exists. Through State the presenter sets the two static flags behind isRTS_CONNECTED and
 * isRtsCreateUI, and onDestroy clears both. Without a presenter the activity finishes at once.
 */
package com.cytetor.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.cytetor.live.module.State;
import com.cytetor.live.presenter.MediaPresenter;
import com.cytetor.rtc.conf.RTSDataImpl;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.app.clean.PresenterCompat;
import com.quavovo.framework.logger.L;

/**
 * Host of a live lesson. It is started with the class of its presenter (a {@link MediaPresenter},
 * e.g. the AI lesson presenter), creates it, binds it with init(this, this) and forwards the
 * lifecycle, results, permissions and configuration changes to it. It is the presenter's
 * {@link State}: the static flags tell the app whether a session is connected and whether the
 * live UI exists.
 */
public class EngineActivity extends BaseFragmentActivity implements State {
    private static final String TAG = "EngineActivity";

    public static final String KEY_INCOMING = "KEY_INCOMING";
    public static final String KEY_RTS_DATA = "KEY_RTS_DATA";
    public static final String KEY_SESSION_TYPE = "KEY_SESSION_TYPE";
    public static final String KEY_PRESENTER = "KEY_PRESENTER";

    /**
     * Static so they can be read without a reference to the activity; volatile so a write is seen
     * by readers on any thread.
     */
    private static volatile boolean RTS_CONNECTED = false;
    private static volatile boolean RTS_CREATE_UI = false;

    /**
     * Null when none could be built and again from onDestroy on; every forwarding call checks it.
     */
    private MediaPresenter presenter;
    private String lessonId;

    /**
     * true while the RTC session of a lesson is connected.
     */
    public static boolean isRTS_CONNECTED() {
        return RTS_CONNECTED;
    }

    /**
     * true while a live screen exists (created and not yet destroyed).
     */
    public static boolean isRtsCreateUI() {
        return RTS_CREATE_UI;
    }

    /**
     * Opens the live screen for an incoming call; presenter is the MediaPresenter class to host.
     */
    public static void incomingSession(Context context, RTSDataImpl rtsData, int type, Class<?> presenter) {
        // Without a context or presenter class the call is logged and nothing is started.
        if (context == null || presenter == null) {
            L.i(TAG, "incomingSession->no context or presenter");
            return;
        }
        L.i(TAG, "incomingSession->", rtsData, " type=", type, " presenter=", presenter.getName());
        Intent intent = new Intent(context, EngineActivity.class);
        intent.putExtra(KEY_INCOMING, true);
        intent.putExtra(KEY_RTS_DATA, rtsData);
        intent.putExtra(KEY_SESSION_TYPE, type);
        // Only the class name travels in the Intent; buildPresenter instantiates it by reflection,
        // so the class needs a public no-argument constructor.
        intent.putExtra(KEY_PRESENTER, presenter.getName());
        // NEW_TASK lets a non-activity context start the screen; SINGLE_TOP keeps a second
        // instance from being created when one is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Brings the running live screen back to the front.
     */
    public static void openSession(Activity activity) {
        // Called from the live screen itself it does nothing.
        if (activity == null || activity instanceof EngineActivity) {
            return;
        }
        L.i(TAG, "openSession->from ", activity.getClass().getSimpleName());
        Intent intent = new Intent(activity, EngineActivity.class);
        // REORDER_TO_FRONT brings an existing instance forward; this Intent has no presenter name,
        // so a newly created instance would finish at once in onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = buildPresenter(getIntent());
        if (presenter == null) {
            // Opened without a lesson (e.g. from a stale notification): nothing to host.
            L.i(TAG, "onCreate->no presenter, finish");
            // super.finish skips this class's finish, which would try to notify a presenter that
            // does not exist.
            super.finish();
            return;
        }
        // The UI flag is set before the presenter is bound and created, and only onDestroy clears
        // it.
        updateUiState(true);
        presenter.init(this, this);
        int layoutId = presenter.getLayoutId();
        // With 0, no content view is set here.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // create receives the saved state, so the presenter can restore itself after a recreate.
        presenter.create(savedInstanceState);
    }

    private static MediaPresenter buildPresenter(Intent intent) {
        String name = intent == null ? null : intent.getStringExtra(KEY_PRESENTER);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // A missing class, no accessible no-argument constructor or an exception in the
            // constructor all end in the catch and give null.
            Object object = Class.forName(name).newInstance();
            if (object instanceof MediaPresenter) {
                return (MediaPresenter) object;
            }
            L.i(TAG, "buildPresenter->not a MediaPresenter ", name);
        } catch (Exception e) {
            L.e(TAG, "buildPresenter->" + name, e);
        }
        return null;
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
        if (presenter != null) {
            // The field is cleared before the destroy call, so anything forwarded while destroying
            // finds no presenter.
            MediaPresenter p = presenter;
            presenter = null;
            PresenterCompat.destroy(p);
            // Both flags are reset only when a presenter existed, matching onCreate, which sets
            // the UI flag only in that case.
            updateRtcState(false);
            updateUiState(false);
        }
    }

    @Override
    public void finish() {
        if (presenter != null) {
            // The presenter is told before the activity finishes; logoutAccount also ends here
            // when there is no presenter, and then this step is skipped.
            presenter.onActivityFinish();
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter != null) {
            presenter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void logoutAccount() {
        L.i(TAG, "logoutAccount");
        if (presenter != null) {
            // With a presenter, logging out is left to it; without one the screen just closes.
            presenter.logout();
        } else {
            finish();
        }
    }

    /**
     * Back during a connected lesson moves the app to the background and keeps the session (it is
     * reopened through openSession); otherwise it closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && RTS_CONNECTED) {
            moveTaskToBack(true);
            // The key is consumed, so the activity is not finished and the session stays up.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableUiModeNight() {
        // A recreate would end the lesson.
        return false;
    }

    // ---- State ----

    @Override
    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public String getLessonId() {
        return lessonId;
    }

    @Override
    public void onEndLesson(int reason) {
        L.i(TAG, "onEndLesson->", reason, " lesson=", lessonId);
        // Screens opened from the lesson (image picker, picture viewer) close on this action.
        CoreAction.sendBroadcast(CoreAction.getActionEndLession());
    }

    @Override
    public void updateRtcState(boolean connected) {
        // Written by the presenter through State; onDestroy resets it to false.
        RTS_CONNECTED = connected;
    }

    @Override
    public void updateUiState(boolean created) {
        RTS_CREATE_UI = created;
    }
}
