/*
 * Plain bean describing the sender of a log upload: the app id and version, a type, the OS, device
 * model and network, and the user's uid and mobile. It is sent once per LogEventRequest beside the
 * list of events, so every event in that batch shares these values.
 */
package com.quavovo.bean.logger;

/**
 * Device and account part of a log upload.
 */
public class LogInfo {

    private String appId;
    private String version;
    private String type;
    private String os;
    private String model;
    private String network;
    private String uid;
    private String mobile;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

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

    /**
     * The empty constructor lets the bean be created first and then filled field by field through
     * its setters.
     */
    public LogInfo() {
    }

    /**
     * Sets only appId, and every other field stays null until its setter is called.
     */
    public LogInfo(String appId) {
        this.appId = appId;
    }

}
