/*
 * Holds a shared analytics payload: app, user, device and mq JSON blocks plus a list of event
 * items, together with an optional auth block. The constructor is private, so instances come only
 * from the nested Builder, which fills everything except auth. updateToken fills auth with a
 * time-stamped MD5 token built from ApolloCompat values. isStandard is the check that a payload
 * carries events and a user uid.
 */
package com.quavovo.analytics.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.MD5;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共日志参数
 */
@Deprecated
public class RequestEvent<T> {

    /**
     * 应用信息
     * (必填)
     * appId : 应用信息字段
     * vname : 应用版本信息字段
     */
    private JSONObject app;
    /**
     * 用户信息
     * (必填)
     * uid : 用户unid
     * mobile: 用户手机号
     */
    private JSONObject user;
    /**
     * 设备信息
     * (必填)
     * name : 设备名称eg.:手机型号
     * type : 设备类型
     */
    private JSONObject device;
    /**
     * mq信息
     * name : 消息队列名称
     */
    private JSONObject mq;

    /**
     * 请求事件
     */
    private List<T> request;

    /**
     * Builder never sets this field; it stays null until setAuth or updateToken is called on the
     * built event.
     */
    private JSONObject auth;

    /**
     * Private so the Builder is the only way to create an instance.
     */
    private RequestEvent(){
    }

    public JSONObject getApp() {
        return app;
    }

    public void setApp(JSONObject app) {
        this.app = app;
    }

    public JSONObject getUser() {
        return user;
    }

    public void setUser(JSONObject user) {
        this.user = user;
    }

    public JSONObject getDevice() {
        return device;
    }

    public void setDevice(JSONObject device) {
        this.device = device;
    }

    public JSONObject getMq() {
        return mq;
    }

    public void setMq(JSONObject mq) {
        this.mq = mq;
    }

    public List<T> getRequest() {
        return request;
    }

    public void setRequest(List<T> request) {
        this.request = request;
    }

    public void setAuth(JSONObject auth) {
        this.auth = auth;
    }

    public JSONObject getAuth(){
        return auth;
    }

    /**
     * Creates auth on first use, then overwrites user, time and token on every call, so calling it
     * again refreshes the timestamp. Time is in whole seconds: 1234567 ms becomes 1234.
     */
    public void updateToken(){
        if(auth == null){
            auth =  new JSONObject();
        }

        final String token_Key = ApolloCompat.getTokenKey();
        final String token_user = ApolloCompat.getTokenUser();
        final long current_time = System.currentTimeMillis()/1000L;
        // The token input is user, time and key joined in that order; changing the order or the
        // time unit changes the MD5 result.
        String token = StringCompat.string(new String[]{token_user,String.valueOf(current_time), token_Key});
        final String token_md5 = MD5.getStringMD5(token);

        auth.put("user",token_user);
        auth.put("time",String.valueOf(current_time));
        auth.put("token",token_md5);

    }

    @Deprecated
    public static class Builder<T> {
        /**
         * 应用信息
         * (必填)
         * appId : 应用信息字段
         * vname : 应用版本信息字段
         */
        private JSONObject app;
        /**
         * 用户信息
         * (必填)
         * uid : 用户unid
         */
        private JSONObject user;
        /**
         * 设备信息
         * (必填)
         * name : 设备名称eg.:手机型号
         * type : 设备类型
         */
        private JSONObject device;
        /**
         * mq信息
         * name : 消息队列名称
         */
        private JSONObject mq;

        private List<T> request;

        /**
         * Reuses one JSONObject, so a repeated call overwrites appId and vname rather than adding
         * entries.
         */
        public Builder setApp(String appId, String vname) {
            if (app == null) {
                app = new JSONObject();
            }
            app.put("appId", appId);
            app.put("vname", vname);
            return this;
        }

        /**
         * setUser and setMobile write into the same user object, so calling both gives one block
         * with uid and mobile.
         */
        public Builder setUser(String uid) {
            if (user == null) {
                user = new JSONObject();
            }
            user.put("uid", uid);
            return this;
        }

        public Builder setMobile(String mobile) {
            if (user == null) {
                user = new JSONObject();
            }
            user.put("mobile", mobile);
            return this;
        }

        /**
         * Always stores type 5 next to the given name.
         */
        public Builder setDevice(String name) {
            if (device == null) {
                device = new JSONObject();
            }
            device.put("name", name);
            device.put("type", 5);
            return this;
        }

        public Builder setMq(String name) {
            if (mq == null) {
                mq = new JSONObject();
            }
            mq.put("name", name);
            return this;
        }

        /**
         * Keeps the caller's list by reference; later addRequestItem calls append to that same
         * list.
         */
        public Builder setRequest(List<T> list) {
            this.request = list;
            return this;
        }

        public Builder addRequestItem(T requestItem) {
            if (request == null) {
                request = new ArrayList<>();
            }
            request.add(requestItem);
            return this;
        }

        /**
         * Copies references, not contents, so reusing this Builder after build shares its JSON
         * objects and list with the built event.
         */
        public RequestEvent build() {
            RequestEvent<T> event = new RequestEvent<>();
            event.app = app;
            event.user = user;
            event.device = device;
            event.mq = mq;
            event.request = request;
            return event;
        }
    }

    /**
     * Returns false when the event list is null or empty, when user is missing, or when uid is
     * null or empty; app, device and mq are not checked. requestEvent itself must be non-null.
     */
    public static boolean isStandard(RequestEvent requestEvent){
        List request = requestEvent.request;
        if(request==null) return false;
        if(request.size()<=0) return false;
        JSONObject user = requestEvent.user;
        if(user==null) return false;
        String uid = user.getString("uid");
        if(TextUtils.isEmpty(uid)) return false;
        return true;
    }

}
