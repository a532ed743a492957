// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users and their messages kept in-process, delivered on the main looper.
package com.tencent.imsdk;

/** One part of a message. */
public class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }

    /** A copy for the receiving side. */
    TIMElem copy() {
        TIMElem e = new TIMElem();
        e.type = type;
        return e;
    }
}
