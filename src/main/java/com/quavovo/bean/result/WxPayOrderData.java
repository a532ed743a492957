/*
 * Plain bean for a pay order passed in from a page: a return code and message, both strings, and a
 * url. Nothing here checks the code or the url, so callers decide what counts as success.
 */
package com.quavovo.bean.result;

/**
 * WeChat pay order handed over by the page: {return_code, return_msg, url}.
 */
public class WxPayOrderData {

    private String return_code;
    private String return_msg;
    private String url;

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
