/*
 * Supplies the ZegoLiveRoom SDK with its runtime context: the log directory comes from the app's
 * storage utility, the application is held through a weak reference, and the other settings get
 * fixed answers. The application is captured from Lite.app when the object is built. After dispose
 * the reference field is null, so getAppContext must only be called before dispose.
 */
package com.quavovo.ailive.engine.impl;

import android.app.Application;

import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLogHookCallback;

import java.lang.ref.WeakReference;

public class SDKContextExImpl implements ZegoLiveRoom.SDKContextEx, Disposable {

    /**
     * Weak, so this context object does not by itself keep the application alive; get() returns
     * null once the reference is cleared.
     */
    WeakReference<Application> reference = null;

    public SDKContextExImpl() {
        Application app = Lite.app;
        reference = new WeakReference<>(app);
    }

    @Override
    public String getSoFullPath() {
        return null;
    }

    @Override
    public String getLogPath() {
        return StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG);
    }

    @Override
    public String getSubLogFolder() {
        return null;
    }

    @Override
    public Application getAppContext() {
        return reference.get();
    }

    @Override
    public IZegoLogHookCallback getLogHookCallback() {
        return null;
    }

    @Override
    public void dispose() {
        // The null check lets dispose run twice without failing.
        if (reference != null) {
            reference.clear();
        }
        reference = null;
    }

    @Override
    public long getLogFileSize() {
        return 50;
    }
}
