/*
 * A single-method callback, so a host can pass a lambda or an anonymous class.
 */
package drl.arch.hybrid.video;

/**
 * 横竖屏切换按钮被点击。
 */
public interface ScreenListener {

    void onScreen();
}
