/*
 * Estimates how long reading a text aloud takes, as a count of reading units taken in one pass
 * over the characters.
 */
package drl.arch.voice.util;

import android.text.TextUtils;

/**
 * 评测录音时长估算：按文本长度给出"朗读单位"数，调用方乘以每单位毫秒数（800 / 700）得到超时。
 * 每个英文单词（或数字串、每个汉字）一个单位，每个句末标点加一个单位停顿，再加 2 个单位反应时间。
 */
public class SpeechTime {
    /** 反应时间单位 */
    private static final int BASE_UNITS = 2;

    public static int textTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return BASE_UNITS;
        }
        int units = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isIdeographic(c)) {
                units++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!inWord) {
                    units++;
                    inWord = true;
                }
            } else if (inWord && (c == '\'' || c == '-')) {
                // don't / well-known: one word
            } else {
                inWord = false;
                if (c == '.' || c == '!' || c == '?' || c == ';' || c == ','
                        || c == '。' || c == '！' || c == '？' || c == '；' || c == '，') {
                    units++;
                }
            }
        }
        return units + BASE_UNITS;
    }
}
