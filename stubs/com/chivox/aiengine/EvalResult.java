// Stand-in for the Chivox aiengine result types (not served): one evaluation result.
package com.chivox.aiengine;

import org.json.JSONException;
import org.json.JSONObject;

/** One result of an evaluation: its JSON text, or binary data, and the recording it came from. */
public class EvalResult {
    /** Kinds of result. */
    public enum Type {
        TEXT, BINARY, VAD, SOUND
    }

    private String tokenId;
    private boolean isLast;
    private Type type = Type.TEXT;
    private String text;
    private byte[] data;
    private String recFilePath;

    public EvalResult() {
    }

    public String tokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public Type type() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String text() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] data() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String recFilePath() {
        return recFilePath;
    }

    public void setRecFilePath(String recFilePath) {
        this.recFilePath = recFilePath;
    }

    /** Makes the text the error JSON {"errId":..,"error":..}. */
    public void setTextAsError(int errId, String error) {
        try {
            JSONObject o = new JSONObject();
            o.put("errId", errId);
            o.put("error", error);
            o.put("tokenId", tokenId);
            text = o.toString();
        } catch (JSONException e) {
            text = "{\"errId\":" + errId + "}";
        }
        type = Type.TEXT;
        isLast = true;
    }

    @Override
    public String toString() {
        return "EvalResult{tokenId=" + tokenId + ", isLast=" + isLast + ", type=" + type
                + ", text=" + text + ", recFilePath=" + recFilePath + "}";
    }
}
