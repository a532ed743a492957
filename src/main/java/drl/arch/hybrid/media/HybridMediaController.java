/*
 * Defines the audio operations a page plugin can drive, in two families: list playback by index,
 * and single-audio playback identified by url and audioId. Concrete subclasses do the playing.
 * This base only keeps the reply callback and a loop flag, and gives onResume and onPause empty
 * defaults so subclasses override only what they need.
 */
package drl.arch.hybrid.media;

import java.util.List;

import drl.arch.hybrid.cordova.JSCallback;

/**
 * 页面音频播放控制的基类（教材音频列表 + 单条音频）。
 * The page's JS plugin (material) drives it; the host activity forwards onResume/onPause/onDestroy.
 * Events go back to the page through the last JSCallback the plugin set.
 */
public abstract class HybridMediaController {

    /**
     * Replaced by each setJsCallback call and null until the first one, so getJsCallback can
     * return null.
     */
    private JSCallback jsCallback;
    /**
     * Defaults to off; kept separately from the loop arguments that the play methods receive.
     */
    private boolean loop = false;

    public void setJsCallback(JSCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    public JSCallback getJsCallback() {
        return jsCallback;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isLoop() {
        return loop;
    }

    /** 页面恢复 */
    public void onResume() {
    }

    /** 页面暂停 */
    public void onPause() {
    }

    /** 页面销毁，释放播放器 */
    public abstract void onDestroy();

    /** 显示播放面板 */
    public abstract void showUI();

    /** 隐藏播放面板并停止播放 */
    public abstract void hideUI();

    /** 准备播放列表，不播放 */
    public abstract void showUI(List<String> datas, List<String> smallDatas, int index, boolean loop, String playType, String info);

    /** 播放列表中的第index条 */
    public abstract void start(List<String> datas, List<String> smallDatas, int index, boolean loop, String playType, String info);

    /** 暂停列表播放 */
    public abstract void pause(List<String> datas, List<String> smallDatas, int index, String playType);

    /** 拖动进度 progress: 0..1000 */
    public abstract void seekTo(int progress, int index, int lastIndex);

    /** 播放单条音频 */
    public abstract void startAudio(String url, String audioId, boolean loop, long position, String info, String isAutoPlay);

    public abstract void pauseAudio(String url, String audioId);

    public abstract void playResumeStartAudio(String url, String audioId);

    public abstract void stopAudio(String url, String audioId);
}
