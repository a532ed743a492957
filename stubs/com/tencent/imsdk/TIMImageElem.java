// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users and their messages kept in-process, delivered on the main looper.
package com.tencent.imsdk;

/** An image, by the path of its file. */
public class TIMImageElem extends TIMElem {
    private String path;

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    TIMElem copy() {
        TIMImageElem e = new TIMImageElem();
        e.path = path;
        return e;
    }
}
