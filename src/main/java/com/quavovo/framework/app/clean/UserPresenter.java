/*
 * Adds a logout hook to the CleanPresenter contract.
 */
package com.quavovo.framework.app.clean;

public interface UserPresenter extends CleanPresenter {
    /**
     * * 注销
     */
    void logout();
}
