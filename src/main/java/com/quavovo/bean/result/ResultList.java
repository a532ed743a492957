/*
 * Reply wrapper like Result, but its payload is a typed list. It has no success helper, so callers
 * compare errcode themselves, because Result.isResultOK only accepts a Result.
 */
package com.quavovo.bean.result;

import java.util.List;

/**
 * API reply whose data is a list: {errcode, errmsg, data:[...]}.
 */
public class ResultList<T> {

    private int errcode;
    private String errmsg;
    private List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

}
