/*
 * Phrase entity holding an English prompt and a Chinese prompt. toLabel joins them into one
 * display string.
 */
package com.quavovo.bean.entity;

/**
 * @des 句型实体类
 */

public class PhraseEntity {

    /**
     * chinese_prompt : 这个
     * english_prompt : this
     */

    private String chinese_prompt;
    private String english_prompt;

    public String getChinese_prompt() {
        return chinese_prompt;
    }

    public void setChinese_prompt(String chinese_prompt) {
        this.chinese_prompt = chinese_prompt;
    }

    public String getEnglish_prompt() {
        return english_prompt;
    }

    public void setEnglish_prompt(String english_prompt) {
        this.english_prompt = english_prompt;
    }

    /**
     * English text first, then two spaces and the Chinese text. With "this" and "这个" the label is
     * "this  这个". When only the Chinese prompt is set, the label starts with the two spaces, and
     * when both prompts are null it is empty.
     */
    public String toLabel() {
        StringBuffer result = new StringBuffer();

        if (null != english_prompt) {
            result.append(english_prompt);
        }

        if (null != chinese_prompt) {
            result.append("  ");
            result.append(chinese_prompt);
        }

        return result.toString();
    }
}
