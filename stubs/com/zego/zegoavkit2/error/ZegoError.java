// Stand-in for the ZeGo LiveRoom SDK (not served): the media kit parts the code calls.
package com.zego.zegoavkit2.error;

/** Error codes the stand-in answers, with their messages. */
public final class ZegoError {
    public static final int SUCCESS = 0;
    public static final int NOT_INITED = 10000001;
    public static final int INIT_INVALID_APP = 10000101;
    public static final int INIT_NO_USER = 10000102;
    public static final int ROOM_INVALID = 10001001;
    public static final int STREAM_NOT_EXIST = 12102001;
    public static final int MEDIA_PLAYER_ERROR = 13000001;
    public static final int AUDIO_PLAYER_ERROR = 13100001;

    private ZegoError() {
    }

    public static String getErrorMsg(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case NOT_INITED:
                return "sdk not initialised";
            case INIT_INVALID_APP:
                return "invalid app id or app sign";
            case INIT_NO_USER:
                return "user not set";
            case ROOM_INVALID:
                return "invalid room id";
            case STREAM_NOT_EXIST:
                return "stream does not exist";
            case MEDIA_PLAYER_ERROR:
                return "media player error";
            case AUDIO_PLAYER_ERROR:
                return "audio player error";
            default:
                return "error " + code;
        }
    }
}
