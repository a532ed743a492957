package drl.arch.voice.basic;

/**
 * 语音事件
 */

public interface VoiceEvent {
    /**
     * 录音类型
     */
    int VOICE_TYPE_RECORD       = 1;

    /**
     * 录音类型，边录边送
     */
    int VOICE_TYPE_RECORD_FEED  = 2;
}
