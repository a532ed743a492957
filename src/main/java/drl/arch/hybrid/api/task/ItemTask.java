package drl.arch.hybrid.api.task;

import drl.arch.hybrid.cordova.JSCallback;

/**
 * HttpTask 队列中的一条请求
 */
public class ItemTask {
    /** 页面传入的请求参数（JSON） */
    public String param;
    /** 回复页面的回调 */
    public JSCallback callback;
    /** 发起请求的页面标识 */
    public String hid;
}
