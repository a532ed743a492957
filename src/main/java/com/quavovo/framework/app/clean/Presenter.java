/*
 * Lifecycle hooks from create to destroy; only destroy may throw DestroyException.
 */
package com.quavovo.framework.app.clean;

import android.os.Bundle;

public interface Presenter {
    void create(Bundle bundle);

    void resume();

    void pause();

    void stop();

    void destroy() throws DestroyException;
}
