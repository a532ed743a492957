/*
 * Bean that fastjson fills from the page's JSON for list playback. It also has static helpers that
 * turn the loosely typed string switches, from this bean or AudioItemResult, into booleans. The
 * helpers are tolerant: null or empty input always means off, matching ignores case except where
 * noted, and several spellings count as on.
 */
package drl.arch.hybrid.media.result;

import android.text.TextUtils;

import java.util.List;

/**
 * 音频列表参数（material.showMediaPanel / playAudioList / pauseAudioList），fastjson 解析。
 * Also holds the flag checks shared by the audio controller.
 */
public class AudioResult {
    /** 列表前缀域名 */
    private String domain;
    /** 音频地址列表 */
    private List<String> list;
    /** 地址类型: http / file / 空 */
    private String urlType;
    /**
     * A missing index reads as 0, the first item.
     */
    private int playIndex;
    /** 音频名称列表 */
    private List<String> nameList;
    private boolean loop;
    /** none: 显示播放面板; background: 后台播放 */
    private String playType;
    /** 回调开关: "info" 播放状态回调, "progress" 进度回调, 可组合 ("info,progress")；"all" / "true" / "1" 两者都开 */
    private String enableInfo;

    /** playType 为 none（或未给）时显示播放面板 */
    public static boolean isPlayTypeNone(String playType) {
        // The comparison is case-sensitive: null, "" and "none" qualify, but "None" does not.
        return TextUtils.isEmpty(playType) || TextUtils.equals(playType, "none");
    }

    /** onPreparedStart / onPlayerInfo 回调 */
    public static boolean isEnableInfo(String info) {
        return hasFlag(info, "info");
    }

    /** onPlayerProgress 回调 */
    public static boolean isEnableProgress(String info) {
        return hasFlag(info, "progress");
    }

    /** "true" / "1" / "start" 为开 */
    public static boolean isStart(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String v = value.trim();
        // Trims first, so " TRUE " and "1" are on and "start" matches ignoring case, while values
        // such as "all" or "yes" are off.
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("start");
    }

    private static boolean hasFlag(String info, String flag) {
        if (TextUtils.isEmpty(info)) {
            return false;
        }
        // Each single comma, pipe, semicolon or space is a separator. For "Info | progress" the
        // tokens are "Info", two empty strings and "progress"; empty tokens never match.
        for (String item : info.split("[,|; ]")) {
            String v = item.trim();
            // A token equal to all, true or 1 enables every flag, so "1" turns on both info and
            // progress.
            if (v.equalsIgnoreCase(flag) || v.equalsIgnoreCase("all") || v.equalsIgnoreCase("true") || v.equals("1")) {
                return true;
            }
        }
        return false;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public List<String> getNameList() {
        return nameList;
    }

    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getEnableInfo() {
        return enableInfo;
    }

    public void setEnableInfo(String enableInfo) {
        this.enableInfo = enableInfo;
    }
}
