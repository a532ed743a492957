/*
 * Generic reply wrapper holding an int error code, a message and a typed payload, with one static
 * check that decides success.
 */
package com.quavovo.bean.result;

/**
 * Common API reply {errcode, errmsg, data}.
 */
public class Result<T> {

    private int errcode;
    private String errmsg;
    private T data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * A reply is OK when it exists and its errcode is 0 or 200.
     */
    public static boolean isResultOK(Result result) {
        // Handles null: a missing reply is a failure. An errcode never set stays at Java's default
        // of 0 and counts as OK, and 200 also passes, while 401 or -1 fail.
        return result != null && (result.errcode == 0 || result.errcode == 200);
    }

}
