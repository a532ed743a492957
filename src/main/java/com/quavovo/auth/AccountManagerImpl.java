/*
 * Concrete account manager. loginAsync posts a SignTask to Lite.task; its callback sets the login
 * flag on the callback thread, then on the UI thread notifies listeners and the caller.
 * exitAccount clears the in-memory account, the login flag and several cache keys, then posts
 * STATE_LOGOUT on the UI thread. checkEnv and refreshToken only log.
 */
package com.quavovo.auth;

import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.task.ResultCallback;
import com.quavovo.framework.util.StringCompat;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 账号控制
 */
class AccountManagerImpl extends AccountManager {

    // 退出进行中标记
    private boolean exitTask = Boolean.FALSE;

    /**
     * True from the posting of the sign task until its callback runs; while set, further calls to
     * the single-argument loginAsync get onSuccess at once without waiting for the running
     * sign-in.
     */
    private AtomicBoolean mLogging = new AtomicBoolean(false);

    public AccountManagerImpl() {
        L.i(TAG, "new ...");
    }

    @Override
    public void checkEnv() {
        L.i(TAG, "checkEnv +");
    }

    @Override
    public void autoAsync() {
        L.i(TAG, StringCompat.string("autoAsync---->isLogin=", isLogin()));
        // Starts a sign-in only when not already logged in; no callback is passed.
        if (!isLogin()) {
            loginAsync(null);
        }
    }

    @Override
    public void loginAsync(ResultCallback call) {
        if (mLogging.get()) {
            if (call != null) {
                call.onSuccess();
            }
            return;
        }
        L.i(TAG, StringCompat.string("loginAsync+ isLogin=", isLogin()));
        if (!isLogin()) {
            mLogging.set(true);
            SignTask signTask = new SignTask();
            // The phone is read from the SignTask before it is posted and becomes the data string
            // in the listener notifications.
            final String userId = signTask.getPhone();
            signTask.setApiCall(new ResultCallback() {
                @Override
                public void onSuccess() {
                    setLogin(Boolean.TRUE);
                    L.i(TAG, "loginAsync result: login ok");
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            notifyListener(AccountListener.STATE_LOGINED, userId, false);
                            if (call != null) {
                                call.onSuccess();
                            }
                        }
                    });
                    // Cleared after the UI runnable is posted, not after it runs, so a new login
                    // can start before listeners have been told.
                    mLogging.set(false);
                }

                @Override
                public void onFailure(final int code, final String msg) {
                    setLogin(Boolean.FALSE);
                    L.i(TAG, "loginAsync result: login error");
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners get STATE_LOGIN_ERROR in place of a zero code, while the
                            // caller still gets the original code: onFailure(0, msg) sends 0x28 to
                            // listeners and 0 to the callback.
                            int ergcode = code;
                            if (code == 0) {
                                ergcode = AccountListener.STATE_LOGIN_ERROR;
                            }
                            notifyListener(ergcode, userId, false);
                            if (call != null) {
                                call.onFailure(code, msg);
                            }
                        }
                    });
                    mLogging.set(false);
                }
            });

            Lite.task.post(signTask);
        } else if (call != null) {
            call.onSuccess();
        }
        L.i(TAG, "loginAsync-");
    }


    @Override
    public void loginAsync(final String user, String passwore, final AccountItem accountItem, final ResultCallback call) {
        L.i(TAG, StringCompat.string("loginAsync+++ u:", user, " ,isLogin=", isLogin()));
        // Unlike the other loginAsync, this has no in-progress guard; when already logged in
        // the callback reports success right away.
        if (!isLogin()) {
            SignTask signTask = new SignTask(user, passwore, accountItem);
            signTask.setApiCall(new ResultCallback() {
                @Override
                public void onSuccess() {
                    setLogin(Boolean.TRUE);
                    L.i(TAG, "loginAsync result: login ok");
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            notifyListener(AccountListener.STATE_LOGINED, user, false);
                            if (call != null) {
                                call.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String msg) {
                    setLogin(Boolean.FALSE);
                    L.i(TAG, "loginAsync result: login error");
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            // This variant always reports STATE_LOGIN_ERROR to listeners, whatever
                            // the failure code.
                            notifyListener(AccountListener.STATE_LOGIN_ERROR, user, false);
                            if (call != null) {
                                call.onFailure(code, msg);
                            }
                        }
                    });
                }
            });
            Lite.task.post(signTask);
        } else if (call != null) {
            call.onSuccess();
        }
        L.i(TAG, "loginAsync----");
    }


    @Override
    public void refreshToken() {
        L.i(TAG, "refreshToken");
    }

    /**
     * 退出登录
     */
    @Override
    public void exitAccount(final boolean active) {
        L.i(TAG, "exitAccount->", active);
        // Read before setAccountItem(null) so the logout notice carries the departing account's
        // phone.
        final String user = getAccountUser();
        // When not logged in, the clearing is skipped but the STATE_LOGOUT notice below is still
        // posted, so each call notifies listeners.
        if (isLogin() && !exitTask) {
            exitTask = Boolean.TRUE;
            // setAccountItem(null) leaves the cache alone, so the stored keys are deleted
            // explicitly below.
            setAccountItem(null);
            setLogin(Boolean.FALSE);
            if (Lite.kvCache != null) {
                Lite.kvCache.del(Keys.KEY_ACCOUNT);
                Lite.kvCache.del(Keys.KEY_PHP_ACCOUNT);
                Lite.kvCache.del(Keys.keySignIn());
                Lite.kvCache.del("_KEY_UNIACID");
                Lite.kvCache.del("_KEY_UID");
                Lite.kvCache.del("_KEY_APP_ACCESS");
                Lite.kvCache.del("_KENV_APITYPE");
            }
            exitTask = Boolean.FALSE;
        }
        // UI
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                notifyListener(AccountListener.STATE_LOGOUT, user, active);
            }
        });
        L.i(TAG, "exitAccount-");
    }

}
