/*
 * Holds the signed-in account parsed by fastjson. Each field is filled through its setter, so the
 * getter and setter names decide which JSON key is read, including the underscore names uni_type,
 * agora_login and student_id.
 */
package com.quavovo.bean.account;

/**
 * Signed-in account as returned by login_v2 (parsed by fastjson).
 */
public class AccountItem {

    private String uid;
    private String mobile;
    private String tel;
    private String salt;
    private String status;
    private String uni_type;
    /**
     * The only numeric field; a missing key leaves it 0, while every missing String stays null.
     */
    private int agora_login;
    private String acid;
    private String avatar;
    private String gender;
    private String nickname;
    private String realname;
    /**
     * access and refresh are plain Strings, stored as they arrive.
     */
    private String access;
    private String refresh;
    private String uniacid;
    private String student_id;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The underscore is part of the key; renaming the getter and setter to camel case would stop
     * the value from being read.
     */
    public String getUni_type() {
        return uni_type;
    }

    public void setUni_type(String uni_type) {
        this.uni_type = uni_type;
    }

    /**
     * The getter returns an int, so callers compare it as a number, not as text.
     */
    public int getAgora_login() {
        return agora_login;
    }

    public void setAgora_login(int agora_login) {
        this.agora_login = agora_login;
    }

    public String getAcid() {
        return acid;
    }

    public void setAcid(String acid) {
        this.acid = acid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public String getUniacid() {
        return uniacid;
    }

    public void setUniacid(String uniacid) {
        this.uniacid = uniacid;
    }

    /**
     * Like uni_type, the key stays "student_id" only while these method names keep the underscore.
     */
    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

}
