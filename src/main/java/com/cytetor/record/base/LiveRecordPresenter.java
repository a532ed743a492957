/*
 * UserPresenter contract that adds a query for user acceptance and a callback for accepting.
 */
package com.cytetor.record.base;

import com.quavovo.framework.app.clean.UserPresenter;

public interface LiveRecordPresenter extends UserPresenter {

    boolean isUserAccept();

    void onAccept();
}
