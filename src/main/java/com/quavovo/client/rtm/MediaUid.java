/*
 * Builds a media user id by putting "20" in front of the current account's student id, or in front
 * of its uid when the student id is empty. Both mediaUID overloads build the same string, and the
 * int version parses it. isTeacherUid checks the decimal prefix of an id.
 */
package com.quavovo.client.rtm;

import android.text.TextUtils;

import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.account.AccountItem;

public class MediaUid {

    /**
     * 获得当前用户的userId
     *
     * @return 解析失败时返回传入的 uid
     */
    public static final int mediaUID(int uid) {
        StringBuffer sb = new StringBuffer();
        sb.append("20");
        AccountItem accountItem = AccountCompat.getAccountItem();
        if (accountItem != null) {
            if (!TextUtils.isEmpty(accountItem.getStudent_id())) {
                sb.append(accountItem.getStudent_id());
            } else {
                sb.append(accountItem.getUid());
            }
        }
        try {
            // Parsing fails for a non-numeric student id or for a value beyond int range, such as
            // "20" followed by ten digits; the argument is then returned. With no account, "20"
            // parses to 20 and the argument is ignored.
            return Integer.parseInt(sb.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uid;
    }


    public static final String mediaUID() {
        StringBuffer sb = new StringBuffer();
        sb.append("20");
        AccountItem accountItem = AccountCompat.getAccountItem();
        if (accountItem != null) {
            if (!TextUtils.isEmpty(accountItem.getStudent_id())) {
                sb.append(accountItem.getStudent_id());
            } else {
                sb.append(accountItem.getUid());
            }
        }
        // With no account item the result is just "20".
        return sb.toString();
    }

    public static final boolean isTeacherUid(int mediaUid) {
        String uid = String.valueOf(mediaUid);
        // Only the decimal text is checked, so a negative id never matches.
        return uid.startsWith("11")
                || uid.startsWith("12");
    }
}
