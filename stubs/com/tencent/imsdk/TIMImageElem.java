// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users sign in to the app's stand-in server with the user sig it issued, and their
// messages travel through it (see TIMManager); listeners are called on the main looper.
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

    /**
     * Only this path travels to the receiver; the Tencent SDK uploads the image and gives
     * receivers its URLs instead.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
