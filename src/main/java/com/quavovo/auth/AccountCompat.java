/*
 * Static helpers over the AccountManager singleton and AccountItem objects: login state, uid and
 * phone lookup, change detection, copying and notifications. The no-argument lookups read the
 * current account from AccountManager.getInstance(). Phone lookups fall back from mobile to tel
 * when mobile is empty. The two no-argument phone getters differ only in what they return when
 * there is no account: getMobile gives null, getAccount gives "".
 */
package com.quavovo.auth;

import android.text.TextUtils;

import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.logger.L;

public class AccountCompat {

    public static boolean isLogin() {
        if (AccountManager.getInstance() != null) {
            return AccountManager.getInstance().isLogin();
        }
        return Boolean.FALSE;
    }

    public static String getAccountUid() {
        return AccountManager.getInstance().getAccountUid();
    }

    public static String getAccountUid(AccountItem account) {
        if (account != null) {
            return account.getUid();
        }
        return null;
    }

    /**
     * Same result as getMobile(account), including null for a null account.
     */
    public static String getAccount(AccountItem account) {
        return getMobile(account);
    }

    /**
     * If mobile is empty, tel is returned even when tel is also empty or null.
     */
    public static String getMobile(AccountItem account) {
        if (account != null) {
            String mobile = account.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                mobile = account.getTel();
            }
            return mobile;
        }
        return null;
    }

    /**
     * 手机号
     *
     * @return 手机号，无账号时为 null
     */
    public static String getMobile() {
        AccountItem nativeAccount = AccountManager.getInstance().getAccountItem();
        if (nativeAccount != null) {
            String mobile = nativeAccount.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                mobile = nativeAccount.getTel();
            }
            return mobile;
        }
        return null;
    }

    /**
     * 手机号
     *
     * @return 手机号，无账号时为空串
     */
    public static String getAccount() {
        AccountItem nativeAccount = AccountManager.getInstance().getAccountItem();
        if (nativeAccount != null) {
            String mobile = nativeAccount.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                mobile = nativeAccount.getTel();
            }
            return mobile;
        }
        return "";
    }

    public static AccountItem getAccountItem() {
        return AccountManager.getInstance().getAccountItem();
    }

    /**
     * 账号状态变化通知
     *
     * @param now 状态1
     * @param ev  状态2
     * @return 是否有变化 true 有变化
     */
    public static boolean isAccountStatusChange(AccountItem now, AccountItem ev) {
        // Reports a change when either side is null, or when mobile or status differs. Status
        // values are compared as strings: status 1 against 2 gives true, while matching mobile and
        // status give false.
        return (now == null)
                || (ev == null)
                || !(
                TextUtils.equals(now.getMobile(), ev.getMobile())
                        && TextUtils.equals(String.valueOf(now.getStatus()), String.valueOf(ev.getStatus()))
        );
    }

    /**
     * Only the fields set below are copied; access, refresh and tel keep AccountItem's defaults in
     * the copy.
     */
    public static AccountItem copy(AccountItem oth) {
        if (oth == null) return null;
        AccountItem n_account = new AccountItem();
        n_account.setMobile(oth.getMobile());
        n_account.setSalt(oth.getSalt());
        n_account.setStatus(oth.getStatus());
        n_account.setUid(oth.getUid());
        n_account.setUni_type(oth.getUni_type());
        n_account.setAgora_login(oth.getAgora_login());
        n_account.setAcid(oth.getAcid());
        n_account.setAvatar(oth.getAvatar());
        n_account.setGender(oth.getGender());
        n_account.setNickname(oth.getNickname());
        n_account.setRealname(oth.getRealname());
        return n_account;
    }

    /**
     * True only when agora_login is 1; any other value, or a null account, gives false.
     */
    public static final boolean enableMsgServer(AccountItem account) {
        if (account != null) {
            if (account.getAgora_login() == 1) return Boolean.TRUE;
            if (account.getAgora_login() == 0) return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    /**
     * Passes empty data and simpleData false. It can call the protected AccountManager method
     * because both classes are in the same package.
     */
    public static final void notifyListener(int state) {
        L.i("AccountCompat", "notifyListener->", state);
        AccountManager.getInstance().notifyListener(state, "", false);
    }

}
