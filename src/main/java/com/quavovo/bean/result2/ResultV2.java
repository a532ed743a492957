/*
 * Generic reply wrapper that uses code and msg where Result uses errcode and errmsg, with an
 * instance success check.
 */
package com.quavovo.bean.result2;

/**
 * Reply of the IM-server v2 interfaces: {code, msg, data}.
 */
public class ResultV2<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Successful when code is 0 or 200.
     */
    public boolean isSuccessful() {
        // Same rule as Result.isResultOK (0 or 200), but as an instance method, so the caller must
        // null-check the reply first.
        return code == 0 || code == 200;
    }

}
