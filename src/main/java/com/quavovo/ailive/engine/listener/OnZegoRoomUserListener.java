package com.quavovo.ailive.engine.listener;

import com.zego.zegoliveroom.entity.ZegoUserState;

/**
 * Room members as the media engine reports them.
 */
public interface OnZegoRoomUserListener {
    /**
     * 房间在线人数
     */
    void onUpdateOnlineCount(String roomId, int count);

    /**
     * 房间成员变化; each state's updateFlag tells whether the user joined (1) or left (2).
     */
    void onUserUpdate(ZegoUserState[] list, int updateType);
}
