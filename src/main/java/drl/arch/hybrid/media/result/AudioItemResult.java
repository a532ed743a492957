/*
 * Plain bean that fastjson fills through its setters from the page's JSON for one audio; fields
 * missing from the JSON keep their Java defaults.
 */
package drl.arch.hybrid.media.result;

/**
 * 单条音频参数（material.playAudio / pauseAudio / stopAudio / playResumeStartAudio），fastjson 解析。
 */
public class AudioItemResult {
    private String url;
    private String audioId;
    /**
     * A missing loop reads as false; likewise a missing seekTime below is 0, so playback starts
     * from the beginning.
     */
    private boolean loop;
    /** 开始位置 ms */
    private long seekTime;
    /** 回调开关，见 AudioResult.isEnableInfo / isEnableProgress */
    private String enableInfo;
    /** 结束事件延迟 500ms，见 AudioResult.isStart */
    private String delayEnd;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public long getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public String getEnableInfo() {
        return enableInfo;
    }

    public void setEnableInfo(String enableInfo) {
        this.enableInfo = enableInfo;
    }

    /**
     * Raw string such as "true", "1" or "start"; AudioResult.isStart decides whether it is on, and
     * any other value means off.
     */
    public String getDelayEnd() {
        return delayEnd;
    }

    public void setDelayEnd(String delayEnd) {
        this.delayEnd = delayEnd;
    }
}
