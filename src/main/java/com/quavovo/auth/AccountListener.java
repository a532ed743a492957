package com.quavovo.auth;

/**
 * 账号监听
 *
 */
public interface AccountListener {

    /**
     * 登录开始
     */
    int STATE_START_LOGIN = 0X02;

    /**
     * 已经登录
     */
    int STATE_LOGINED = 0X03;

    /**
     * ONLINE
     */
    int STATE_ONLINE = 0X04;

    /**
     * OFFLINE
     */
    int STATE_OFFLINE = 0X05;
    /**
     * 登出成功
     */
    int STATE_LOGOUT = 0X0A;

    /**
     * 环境变了
     */
    int STATE_ENV_CHANGE = 0X64;

    /**
     * 重登录..
     */
    int STATE_RE_LOGIN_ING = 0X0b;

    /**
     * new_登录.
     */
    int STATE_RE_LOGIN_OK = 0X0c;

    /**
     * 已经登录..
     */
    int STATE_LOGINED_REFRESH_SERVICE = 0X0d;
    /**
     * 账号登录出错
     */
    int STATE_LOGIN_ERROR = 0X28;

    /**
     * 账号空
     */
    int STATE_NO_ACCOUNT = 0X32;

    /**
     * 状态变化通知
     *
     * @param state 状态
     */
    void onStateChanged(int state, String data, boolean simpleData);

}
