/*
 * Abstract base that holds the shared account state: the current AccountItem, a login flag, the
 * day of login and the listener list. getInstance creates AccountManagerImpl on first use.
 * Subclasses implement login, exit and environment checks and report results through setLogin,
 * setAccountItem and notifyListener. setAccountItem persists the account through
 * updateAccountAccess, which writes the account JSON and its access token to Lite.kvCache.
 * isSecondDay compares the stored login day with today.
 */
package com.quavovo.auth;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cache.KVCache;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.task.ResultCallback;
import com.quavovo.framework.util.DataUtil;
import com.quavovo.framework.util.StringCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号，用户管理
 */
public abstract class AccountManager {


    /**
     * The first call creates AccountManagerImpl, and every later call returns that same instance.
     */
    public static final AccountManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountManagerImpl();
        }
        return INSTANCE;
    }

    /**
     * 是否有缓存
     */
    public final boolean isLoginCache() {
        L.i(TAG, "isLoginCache");
        // The sign-in flag counts only when the value stored under Keys.keySignIn() is exactly
        // "1"; a missing key reads as "0".
        if (Lite.kvCache != null && Lite.kvCache.read(Keys.keySignIn(), "0").equals("1")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 检查环境
     */
    public abstract void checkEnv();

    /**
     * 自动登录
     */
    public abstract void autoAsync();

    /**
     * 登录账号
     */
    public abstract void loginAsync(ResultCallback call);

    public abstract void loginAsync(String u, String p, AccountItem accountItem, ResultCallback call);

    /**
     * 更新access
     */
    public abstract void refreshToken();

    /**
     * 退出账号
     */
    public abstract void exitAccount(final boolean active);


    private static AccountManager INSTANCE;

    final String TAG = "AccountManager";

    /**
     * Listeners are kept in registration order; add does not check for duplicates, and remove
     * drops only the first matching entry.
     */
    private List<AccountListener> accountListenerList = new ArrayList<>();
    private AccountItem accountItem;
    private boolean login = Boolean.FALSE;

    private String mLoginDate;

    protected AccountManager() {
    }

    public final void addAccountListener(AccountListener listener) {
        if (listener != null) {
            accountListenerList.add(listener);
        }
        L.i(TAG, "addAccountListener->", accountListenerList.size());
    }


    protected final void notifyListener(int state, String u, boolean active) {
        L.i(TAG, StringCompat.string("notifyListener: state=", state, ",", loginError(state)));
        //安全
        List<AccountListener> emp = new ArrayList<>(accountListenerList);
        for (AccountListener ev : emp) {
            ev.onStateChanged(state, u, active);
        }
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public final void removeAccountListener(AccountListener listener) {
        L.i(TAG, "removeAccountListener");
        if (listener != null) {
            accountListenerList.remove(listener);
        }
    }

    /**
     * @return 监听数量
     */
    public int getAccountListener() {
        // Returns the number of registered listeners, not a listener.
        Log.i(TAG, "getAccountListener");
        return accountListenerList.size();
    }

    /**
     * The field is assigned before the access update, so the new account and its token are
     * cached. Passing null clears the account without
     * touching the cache.
     */
    void setAccountItem(AccountItem account) {
        L.i(TAG, "setAccountItem");
        if (account != null) {
            String mobile = account.getMobile();
            if(TextUtils.isEmpty(mobile)) {
                L.i(TAG, StringCompat.string("setAccountItem:", mobile));
            } else {
                L.i(TAG, StringCompat.string("setAccountItem:", StringCompat.starsString(mobile, 0, 6)));
            }

            L.i(TAG, StringCompat.string("enableAgora=", account.getAgora_login() == 1, ",agoraLogin=", account.getAgora_login()));
            accountItem = account;
            // updateAccountAccess ignores an empty access, so an account with no access is held in
            // memory but not written to the cache.
            updateAccountAccess(account.getAccess());
            L.i(TAG, new String[]{"access->",StringCompat.starsEndString(account.getAccess(),2,20)});
            L.i(TAG, new String[]{"refresh->",StringCompat.starsEndString(account.getRefresh(),2,20)});
        }
        accountItem = account;
    }

    public AccountItem getAccountItem() {
        return accountItem;
    }

    /**
     * No-op when there is no current account or accss is empty; otherwise it saves the whole
     * account as JSON under Keys.KEY_ACCOUNT and the access alone under "_KEY_APP_ACCESS".
     */
    public void updateAccountAccess(String accss) {
        L.i(TAG, "updateAccountAccess");
        if (accountItem != null && !TextUtils.isEmpty(accss)) {
            accountItem.setAccess(accss);
            KVCache kvCache = Lite.kvCache;
            kvCache.save(Keys.KEY_ACCOUNT, JSON.toJSONString(accountItem));
            kvCache.save("_KEY_APP_ACCESS", accountItem.getAccess());
        }
    }

    public String getAccountUid() {
        if (accountItem != null) {
            return accountItem.getUid();
        }
        return null;
    }

    protected String getAccountUser() {
        if (accountItem != null) {
            return accountItem.getMobile();
        }
        return null;
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * True only after setLogin(true) has recorded a day string that no longer matches today's;
     * false when no login day is recorded.
     */
    protected boolean isSecondDay() {
        if (!TextUtils.isEmpty(mLoginDate)) {
            return !TextUtils.equals(DataUtil.makeTimeDay(), mLoginDate);
        }
        return false;
    }

    /**
     * setLogin(true) stamps today's day string for isSecondDay; false clears it, so isSecondDay
     * then returns false.
     */
    protected void setLogin(boolean login) {
        L.i(TAG, StringCompat.string("setLogin: login=", login));
        this.login = login;
        if (login) {
            String now = DataUtil.makeTimeDay();
            mLoginDate = now;
            L.i(TAG, StringCompat.string("login time=", now));
        } else {
            mLoginDate = null;
        }
    }


    /**
     * Gives readable names for logging, covering only seven states; others such as
     * STATE_ENV_CHANGE or STATE_RE_LOGIN_OK map to "N/A".
     */
    public static String loginError(int state) {
        switch (state) {
            case AccountListener.STATE_START_LOGIN:
                return "LOGIN_START";
            case AccountListener.STATE_LOGIN_ERROR:
                return "LOGIN_ERROR";
            case AccountListener.STATE_LOGOUT:
                return "LOGIN_LOGOUT";
            case AccountListener.STATE_ONLINE:
                return "LOGIN_ONLINE";
            case AccountListener.STATE_OFFLINE:
                return "LOGIN_OFFLINE";
            case AccountListener.STATE_NO_ACCOUNT:
                return "NO_ACCOUNT";
            case AccountListener.STATE_LOGINED:
                return "LOGINED";
            default:
                return "N/A";
        }
    }
}
