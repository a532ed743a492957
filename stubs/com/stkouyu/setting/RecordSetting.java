// Stand-in for the stkouyu speech-evaluation SDK (not served): records through AudioRecord (or takes
// fed PCM), writes the recording the settings ask for, and answers in the SDK's result form.
package com.stkouyu.setting;

/** What one recording evaluates and where its audio goes. */
public class RecordSetting {
    private String coreProvideType = "native";
    private String coreType;
    private String refText;
    private boolean vadEnabled;
    private int seek;
    private String audioType = "wav";
    private String recordName;
    private String recordFilePath;
    private boolean isStream;

    public RecordSetting() {
    }

    public RecordSetting(String coreType, String refText) {
        this.coreType = coreType;
        this.refText = refText;
    }

    public String getCoreProvideType() {
        return coreProvideType;
    }

    public void setCoreProvideType(String coreProvideType) {
        this.coreProvideType = coreProvideType;
    }

    public String getCoreType() {
        return coreType;
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    public String getRefText() {
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    public boolean isVADEnabled() {
        return vadEnabled;
    }

    public void setVADEnabled(boolean vadEnabled) {
        this.vadEnabled = vadEnabled;
    }

    public int getSeek() {
        return seek;
    }

    /** Score strictness 0..100 (100 usual). */
    public void setSeek(int seek) {
        this.seek = seek;
    }

    public String getAudioType() {
        return audioType;
    }

    /** "mp3" or "wav". */
    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public boolean isStream() {
        return isStream;
    }

    /** true: the audio is fed through SkEgnManager.feed instead of recorded. */
    public void setIsStream(boolean isStream) {
        this.isStream = isStream;
    }
}
