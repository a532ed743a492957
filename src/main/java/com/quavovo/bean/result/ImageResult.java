/*
 * Reply bean for a courseware image list, holding two code fields and an error message beside a
 * list of image url strings. Unlike Result, its errcode is a string and it has a second code
 * field, and Result.isResultOK only accepts a Result.
 */
package com.quavovo.bean.result;

import java.util.List;

/**
 * Courseware image list: {errcode, code, errmsg, data:[image urls]}.
 */
public class ImageResult {

    private String errcode;
    private String code;
    private String errmsg;
    private List<String> data;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

}
