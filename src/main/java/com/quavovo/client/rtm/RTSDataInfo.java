/*
 * A serializable, getter-only view of a call's account, account name, channel id and extra data.
 */
package com.quavovo.client.rtm;

import java.io.Serializable;

public interface RTSDataInfo extends Serializable {
        String getAccount();
        String getAccountName();
        String getChannelId();
        String getExtra();
}
