/*
 * Callback that LogoutReceiver invokes on the UI thread to sign out.
 */
package com.quavovo.framework.app.receiver;

public interface LogoutListener {
    void logoutAccount();
}
