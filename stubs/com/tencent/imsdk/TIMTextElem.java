// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users and their messages kept in-process, delivered on the main looper.
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
    }

    @Override
    TIMElem copy() {
        TIMTextElem e = new TIMTextElem();
        e.text = text;
        return e;
    }
}
