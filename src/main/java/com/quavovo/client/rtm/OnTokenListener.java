package com.quavovo.client.rtm;

/**
 * token
 */
public interface OnTokenListener {
    /**
     * The type passed to callVoucher is one of these codes and tells which token set arrived.
     */
    int TYPE_RTM_TOKEN = 100;
    int TYPE_CHANNEL_TOKEN = 150;
    int TYPE_SIGNALING_TOKEN = 90;
    int TYPE_SIGNALING_TOKEN_LOCAL = 91;

    /**
     * Delivers the tokens of the given type.
     *
     * @param type
     * @param tokens
     */
    void callVoucher(int type, String[] tokens);


}
