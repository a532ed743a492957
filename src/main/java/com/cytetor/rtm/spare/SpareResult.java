/*
 * Plain bean for one spare message. type selects how it is handled, and data stays an unparsed
 * string for the handler of that type.
 */
package com.cytetor.rtm.spare;

/**
 * A "spare" message carried as an IM custom message: {"type": ..., "data": ...}. Types are
 * begin/end/msg, ai-begin/ai-end/ai-msg, and the replies accept/refuse.
 */
public class SpareResult {
    private String type;
    private String data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
