package com.quavovo.ailive.hybrid.listener;

import com.zego.zegoliveroom.entity.ZegoRoomMessage;

/**
 * Messages that reach the app through the media room: room messages, custom commands and the
 * side information carried in a stream.
 */
public interface OnRoomMessageListener {
    /**
     * 房间消息
     */
    void onNewMessage(String roomId, ZegoRoomMessage[] msgList);

    /**
     * 自定义命令
     */
    void onNewCommandMessage(String fromUserID, String fromUserName, String content);

    /**
     * 媒体次要信息
     */
    void onRecvMediaSideInfo(String streamId, String info);

    /**
     * 混流用户数据
     */
    void onRecvMixStreamUserData(String streamId, String info);
}
