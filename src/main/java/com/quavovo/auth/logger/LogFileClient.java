/*
 * Holds one static log file client, created by reflection in install and torn down by unInstance,
 * plus a per-instance list of files to filter. A file is bound to an account by storing the mobile
 * in kvCache under the MD5 of the file path, the same key SignTask writes when it signs in.
 */
package com.quavovo.auth.logger;

import android.text.TextUtils;

import com.quavovo.auth.AccountCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.util.string.MD5;

import java.util.ArrayList;
import java.util.List;

public abstract class LogFileClient implements Disposable {

    private static LogFileClient INSTANCE;

    public abstract void updateAsync();


    public abstract void reportFile(String mobile, String key);

    public abstract void reportFile(String mobile, String key, String desc, long fileSize, long fileTime);

    /**
     * Null until install succeeds, and null again after unInstance.
     */
    public static final LogFileClient getInstance() {
        return INSTANCE;
    }

    public static final void unInstance() {
        if (INSTANCE != null) {
            INSTANCE.dispose();
            INSTANCE = null;
        }
    }

    /**
     * Only the first successful install creates an instance, and later calls with another class
     * are ignored. If newInstance throws IllegalAccessException or InstantiationException, the
     * stack trace is printed and the instance stays null.
     */
    public static final void install(Class<? extends LogFileClient> clazz) {
        synchronized (LogFileClient.class) {

            if (INSTANCE == null) {

                synchronized (LogFileClient.class) {

                    try {
                        INSTANCE = clazz.newInstance();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }

                }

            }


        }

    }

    public static final String readFileBindAccount(final String file, final String def) {
        // Returns def when the file has no bound account.
        return Lite.kvCache.read(MD5.getStringMD5(file), def);
    }

    public static final void bindAccountLoggerFile(String file) {
        // Nothing is stored when no account is logged in.
        String mobile = AccountCompat.getAccount();
        if (!TextUtils.isEmpty(mobile)) {
            Lite.kvCache.save(MD5.getStringMD5(file), mobile);
        }
    }

    public static final void unbindAccountLoggerFile(String file) {
        if (TextUtils.isEmpty(file)) {
        } else {
            // Deleting the MD5 key clears the account that bindAccountLoggerFile or SignTask
            // stored for this file.
            Lite.kvCache.del(MD5.getStringMD5(file));
        }
    }

    private List<String> mFilterList = new ArrayList<>();

    /**
     * 添加过滤的文件，并绑定当前账号.
     */
    public void addFilterFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        // Binding runs on every add, so adding a file again rebinds it to the current account,
        // while the list itself holds no duplicates.
        bindAccountLoggerFile(file);

        if (!mFilterList.contains(file)) {
            mFilterList.add(file);
        }
    }

    public void removeFilterFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        mFilterList.remove(file);
    }

    /**
     * 对文件过滤.
     *
     * @return true表示文件在过滤列表中.
     */
    public boolean isFilter(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        return mFilterList.contains(file);
    }

    @Override
    public void dispose() {
        // Clears only the filter list; the account bindings in kvCache remain.
        mFilterList.clear();
    }
}
