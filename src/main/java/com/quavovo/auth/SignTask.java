/*
 * Logs an account in against the API and keeps the returned account on success. The no-arg
 * constructor takes the phone, the code (the account's salt) and the saved account from
 * AccountCompat, or else from the cached account JSON. runApi then checks isEmpty, binds the
 * current log file to the phone and calls Lite.api.login. On an OK result it writes the account to
 * kvCache, updates DownLoadTable and AccountManager, and reports callOK; the failure paths report
 * callError with a numeric code instead.
 */
package com.quavovo.auth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talbeno.logger.L;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.bean.result.Result;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cache.KVCache;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.dao.v2.DownLoadTable;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.task.ApiTask;
import com.quavovo.framework.util.DataUtil;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.string.MD5;

import javax.net.ssl.SSLException;

import retrofit2.Response;

class SignTask extends ApiTask {

    /**
     * 是否登陆成功
     */
    private boolean resultOk = false;

    /**
     * True when either credential is blank and there is no saved account, so a saved account alone
     * counts as non-empty: phone "" with saveAccount set gives false.
     */
    public boolean isEmpty() {
        return (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) && saveAccount == null;
    }

    private String phone;
    private String code;
    private AccountItem saveAccount;

    public SignTask() {
        // The in-memory account wins, and the cache is read only when it is null; a null parse
        // result leaves all three fields null, so isEmpty becomes true.
        AccountItem item = AccountCompat.getAccountItem();

        if (item != null) {
            phone = item.getMobile();
            code = item.getSalt();
            saveAccount = item;
        } else if (Lite.kvCache != null) {
            String json = Lite.kvCache.read(Keys.KEY_ACCOUNT);
            if (!TextUtils.isEmpty(json)) {
                item = JSON.parseObject(json, AccountItem.class);
                if (item != null) {
                    phone = item.getMobile();
                    code = item.getSalt();
                    saveAccount = item;
                }
            }
        } else {
            String json = Lite.kvCache != null ? Lite.kvCache.read(Keys.KEY_PHP_ACCOUNT) : null;
            if (!TextUtils.isEmpty(json)) {
                item = JSON.parseObject(json, AccountItem.class);
                if (item != null) {
                    phone = item.getMobile();
                    code = item.getSalt();
                    saveAccount = item;
                }
            }
        }
    }

    /**
     * Takes the credentials directly and skips the cache lookup; saveAccount may be null only if
     * phone and code are both non-empty.
     */
    public SignTask(String phone, String code, AccountItem saveAccount) {
        this.phone = phone;
        this.code = code;
        this.saveAccount = saveAccount;
    }

    /**
     * Builds the client descriptor sent with login in the form 003:<vCode>:<splash
     * theme>:android:<phone name>-<vName>-rtc-true-<DataUtil.makeTime()>. Fields are
     * colon-separated up to the phone name and dash-separated after it.
     */
    public static final String buildClient() {
        final StringBuffer sb = new StringBuffer();
        sb.append("003:");
        sb.append(AppConf.vCode);
        sb.append(":");
        sb.append(Lite.appConf.getSplashTheme());
        sb.append(":");
        sb.append("android");
        sb.append(":");
        sb.append(SystemUtil.getPhoneName());
        sb.append("-");
        sb.append(AppConf.vName);
        sb.append("-");
        sb.append("rtc");
        sb.append("-");
        sb.append("true");
        sb.append("-");
        sb.append(DataUtil.makeTime());
        return sb.toString();
    }

    @Override
    protected void runApi() {
        KVCache kvCache = Lite.kvCache;
        // Code 50 reports missing credentials before any network call is made.
        if (isEmpty()) {
            callError(50, "error");
            return;
        }
        try {

            // Runs before the request, so the current log file is tied to this phone even if the
            // login then fails.
            updateLogKitBindAccount();

            // The login request is made only when the API type is 1; other types skip the request.
            if (Lite.api.getApiType() == 1) {
                final Response<Result<AccountItem>> response = Lite.api.login(phone, code, buildClient(), buildSn(), "true", getDeviceType());
                if (response.isSuccessful()) {
                    final Result<AccountItem> result = response.body();
                    if (Result.isResultOK(result)) {
                        this.resultOk = true;

                        AccountItem item = result.getData();

                        // The returned item's mobile is overwritten with the phone that was sent,
                        // so every cached copy carries the login phone.
                        item.setMobile(phone);

                        // The same JSON goes under both account keys, which the no-arg constructor
                        // reads back on a later sign-in.
                        kvCache.save(Keys.KEY_ACCOUNT, JSON.toJSONString(item));

                        kvCache.save(Keys.KEY_PHP_ACCOUNT, JSON.toJSONString(item));

                        kvCache.save(Keys.keySignIn(), "1");

                        kvCache.save(Keys.KEY_LAST_ACCOUNT, phone);
                        kvCache.save("_KENV", Lite.appConf.getEnvMode());
                        kvCache.save("_KEY_UNIACID", item.getUniacid());
                        kvCache.save("_KEY_UID", item.getUid());
                        kvCache.save("_KEY_APP_ACCESS", item.getAccess());
                        kvCache.save("_KENV_APITYPE", String.valueOf(1));

                        DownLoadTable.updateAccount();

                        AccountManager.getInstance().setAccountItem(item);

                        callOK();
                    } else {
                        // The download table is refreshed even when the login is rejected; the
                        // server's errmsg is reported with code 200.
                        DownLoadTable.updateAccount();
                        callError(200, result.getErrmsg());
                    }
                } else {
                    // An HTTP-level failure reports code 0 with the raw error body text.
                    callError(0, response.errorBody().string());
                }
            }

        } catch (SSLException e) {
            // SSL failures and any other exception both end as code 0 carrying the exception text.
            e.printStackTrace();
            callError(0, StringCompat.exceptionString(e));
        } catch (Exception e) {
            e.printStackTrace();
            callError(0, StringCompat.exceptionString(e));
        }
    }

    private String getDeviceType() {
        // Reported as pad on study devices and as phone otherwise.
        if (HomeCompat.isIsStudyDevices()) return "pad";
        return "phone";
    }

    private String buildSn() {
        // Concatenating with an empty string turns the push device id into a String.
        return "" + Push.getInstance().getDeviceId();
    }

    /**
     * 登陆成功
     *
     * @return true or false
     */
    public boolean isResultOk() {
        return this.resultOk;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Stores the phone under the MD5 of the logger's file path, the same key that
     * LogFileClient.readFileBindAccount reads. Skipped when the file, the phone or the cache is
     * missing.
     */
    void updateLogKitBindAccount() {
        String file = L.getFile();
        if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(phone) && Lite.kvCache != null) {
            Lite.kvCache.save(MD5.getStringMD5(file), phone);
        }

    }
}
