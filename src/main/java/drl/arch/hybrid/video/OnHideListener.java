package drl.arch.hybrid.video;

/**
 * 控制栏自动隐藏计时：控制器在用户操作时重置或取消宿主的隐藏计时。
 */
public interface OnHideListener {

    /** 重新开始隐藏计时 */
    void resetHideTimer();

    /** 取消隐藏计时（拖动进度时） */
    void cancelHideTimer();
}
