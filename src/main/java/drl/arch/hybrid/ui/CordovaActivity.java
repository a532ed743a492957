/*
 * Base activity for pages that host web content. It keeps three kinds of per-page state: back-key
 * listeners asked newest first, disposables released when the page is destroyed, and at most one
 * audio controller, created lazily and driven by the lifecycle callbacks. onPostCreate wires the
 * error view's retry to onClickErrorAction and warns when there is no network. Subclasses supply
 * loadWebView and may override the retry and exit behaviour.
 */
package drl.arch.hybrid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lufficc.stateLayout.StateLayout;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.disposable.UiDisposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.sys.NetworkUtil;

import drl.arch.hybrid.R;
import drl.arch.hybrid.api.PageOption;
import drl.arch.hybrid.basis.OnKeyBackListener;
import drl.arch.hybrid.media.HybridMediaController;
import drl.arch.hybrid.media.impl.HybridMediaControllerV2Impl;
import drl.arch.hybrid.video.HybridVideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * H5页面容器的基类：按键拦截（OnKeyBackListener）、随页面释放的资源（Disposable）、
 * 页面音频面板（HybridMediaController）和插件调用的页面操作（loadWebView / openVideoPanel）。
 */
public abstract class CordovaActivity extends BaseFragmentActivity {
    private static final String TAG = "CordovaActivity";

    /**
     * Registration order matters, because isInterceptKeyCode walks this list from the end.
     */
    private final List<OnKeyBackListener> onKeyBackListeners = new ArrayList<>();
    private final List<Disposable> disposables = new ArrayList<>();
    /**
     * Null until onCreateHybridMediaController runs, and null again after onDestroy.
     */
    private HybridMediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 错误页的重试按钮
        View view = findViewById(R.id.stateLayout);
        // Runs in onPostCreate, so the content view set in the subclass's onCreate is already in
        // place. If the layout has no StateLayout with that id, no retry action is wired.
        if (view instanceof StateLayout) {
            ((StateLayout) view).setErrorAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickErrorAction();
                }
            });
        }
        // 打开时无网络，提示网络设置
        if (!NetworkUtil.isNetworkConnected(Lite.getContext())) {
            showNetwrokError(isShowNetworkErrorExit(), true);
        }
    }

    /**
     * 无网络提示框点击"设置"后是否关闭当前页面
     */
    protected boolean isShowNetworkErrorExit() {
        return Boolean.TRUE;
    }

    /**
     * 错误页重试
     */
    public void onClickErrorAction() {
    }

    /**
     * 在当前页面加载新的H5页面（page.loadWebView）
     */
    public abstract void loadWebView(PageOption option);

    /**
     * 打开全屏视频页面（page.openVideoPanel）
     */
    public void openVideoPanel(String url, String screen, String enableScreen, String title, int titleBarColor, int statusbarColor,
                               boolean hideTitleBar, boolean fullScreen, boolean enable, boolean loop, String playStyle) {
        L.i(TAG, "openVideoPanel->", url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the exact string "enable" turns screen switching on; "ENABLE", "true" or null leave
        // it off.
        boolean screenEnable = TextUtils.equals(enableScreen, "enable");
        HybridVideoActivity.start(this, url, screen, screenEnable, title, titleBarColor, statusbarColor,
                hideTitleBar, fullScreen, enable, loop, playStyle);
    }

    /*************************按键拦截**************************/

    public void addOnKeyBackListener(OnKeyBackListener listener) {
        // Null and already present listeners are ignored, so adding a listener twice does not make
        // it run twice.
        if (listener != null && !onKeyBackListeners.contains(listener)) {
            onKeyBackListeners.add(listener);
        }
    }

    public void removeOnKeyBackListener(OnKeyBackListener listener) {
        onKeyBackListeners.remove(listener);
    }

    /**
     * 交给已登记的监听处理（后登记的先处理），有一个处理则返回true
     */
    protected boolean isInterceptKeyCode(int keyCode, KeyEvent event) {
        // Iterates over a copy so a listener can add or remove listeners while handling the key.
        // With A added before B, B is asked first, and A only if B returns false.
        List<OnKeyBackListener> copy = new ArrayList<>(onKeyBackListeners);
        for (int i = copy.size() - 1; i >= 0; i--) {
            if (copy.get(i).onUiKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    /*************************资源释放**************************/

    /**
     * 页面销毁时释放
     */
    public void addDisposable(Disposable disposable) {
        if (disposable != null && !disposables.contains(disposable)) {
            disposables.add(disposable);
        }
    }

    private void disposeAll() {
        // The list is cleared before disposing, so a disposable added during a dispose call is not
        // run in this pass. Each dispose is caught on its own, so one failure does not skip the
        // rest.
        List<Disposable> copy = new ArrayList<>(disposables);
        disposables.clear();
        for (Disposable disposable : copy) {
            try {
                disposable.dispose();
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    }

    /*************************音频面板**************************/

    protected void onCreateHybridMediaController(View panel, String url, String fileUrl, String h5appId, String openId) {
        // Only the first call builds the controller; later calls with other arguments are ignored.
        if (mediaController == null) {
            mediaController = new HybridMediaControllerV2Impl(this, panel, url, fileUrl, h5appId, openId);
        }
    }

    /**
     * Can return null before the panel is created or after destroy.
     */
    public HybridMediaController webMediaController() {
        return mediaController;
    }

    /**
     * 隐藏音频面板并停止播放（页面后退时）
     */
    protected void hideMediaController() {
        if (mediaController != null) {
            mediaController.hideUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaController != null) {
            mediaController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaController != null) {
            mediaController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only UiDisposable entries are stopped, and none are removed; the full dispose waits for
        // onDestroy.
        for (Disposable disposable : new ArrayList<>(disposables)) {
            if (disposable instanceof UiDisposable) {
                ((UiDisposable) disposable).stopDisposable();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release order is key listeners, then disposables, then the media controller. A failure
        // in the controller is logged so that no exception escapes onDestroy.
        onKeyBackListeners.clear();
        disposeAll();
        if (mediaController != null) {
            try {
                mediaController.onDestroy();
            } catch (Exception e) {
                L.e(TAG, e);
            }
            mediaController = null;
        }
    }
}
