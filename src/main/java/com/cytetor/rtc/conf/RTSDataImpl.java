/*
 * Holds the four values of an incoming call behind the RTSDataInfo getters; setters fill them when
 * the call is built. As a Serializable, its field names and serialVersionUID decide what can be
 * read back from an intent.
 */
package com.cytetor.rtc.conf;

import com.quavovo.client.rtm.RTSDataInfo;

/**
 * Data of one incoming call: the caller account, the channel and the call JSON (extra). Travels
 * in the live intent as a Serializable.
 */
public class RTSDataImpl implements RTSDataInfo {
    /**
     * Kept fixed: changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String account;
    private String accountName;
    private String channelId;
    private String extra;

    @Override
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    /**
     * The setter is spelled setChannelID while the getter is getChannelId; callers must use this
     * name.
     */
    public void setChannelID(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // accountName is left out of this text form.
        return "RTSDataImpl{account=" + account + ", channelId=" + channelId + ", extra=" + extra + "}";
    }
}
