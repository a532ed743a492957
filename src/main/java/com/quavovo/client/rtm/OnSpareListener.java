package com.quavovo.client.rtm;

/**
 * Receives raw byte payloads from a peer outside the typed message path.
 */
public interface OnSpareListener {

    /**
     * Spare data received from a peer
     *
     * @param peedID
     * @param data
     */
    void onSpareMessage(String peedID, byte[] data);
}
