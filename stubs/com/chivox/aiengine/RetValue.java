// Stand-in for the Chivox aiengine result types (not served): the return value of an engine call.
package com.chivox.aiengine;

/** An engine call's outcome: errId 0 for success, else the error id and its message. */
public class RetValue {
    public int errId;
    public String error;

    public RetValue() {
    }

    public RetValue(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    @Override
    public String toString() {
        return "RetValue{errId=" + errId + ", error=" + error + "}";
    }
}
