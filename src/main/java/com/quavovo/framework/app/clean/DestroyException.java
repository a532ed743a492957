/*
 * Checked failure signalled by Presenter.destroy, carrying only a message.
 */
package com.quavovo.framework.app.clean;

public class DestroyException extends Exception {
    public DestroyException(String msg){
        super(msg);
    }
}
