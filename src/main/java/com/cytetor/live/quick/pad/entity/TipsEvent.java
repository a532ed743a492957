/*
 * Creates message entries for display, each holding a type code, a time string made by
 * DataUtil.makeTimeHour from a long timestamp, and the message text. The four-argument build can
 * also register the new entry with TipsEventManager, but only once that manager reports it has
 * been initialized.
 */
package com.cytetor.live.quick.pad.entity;

import com.cytetor.live.quick.pad.TipsEventManager;
import com.quavovo.framework.util.DataUtil;

/**
 * 消息实体类
 */
public class TipsEvent{

    /**
     * These are the expected msgType values, but neither build checks that the given type is one
     * of them.
     */
    public static final int TYPE_TIPS = 1;
    public static final int TYPE_MY = 2;
    public static final int TYPE_TEACHER = 3;

    //消息类型
    private int msgType;
    //消息的时间(只显示时分)
    private String time;
    //消息具体信息
    private String body;

    public static TipsEvent build(int msgType,String msg,long time){
        TipsEvent tipsEvent = new TipsEvent();
        tipsEvent.setTime(DataUtil.makeTimeHour(time));
        tipsEvent.setBody(msg);
        tipsEvent.setMsgType(msgType);
        return tipsEvent;
    }

    public static TipsEvent build(int msgType,String msg,long time,boolean addMg){
        TipsEvent tipsEvent = new TipsEvent();
        tipsEvent.setTime(DataUtil.makeTimeHour(time));
        tipsEvent.setBody(msg);
        tipsEvent.setMsgType(msgType);
        // The isInit check keeps getInstance from being reached before the manager exists. When
        // the manager is not ready, the entry is still returned but is not recorded.
        if(addMg && TipsEventManager.isInit()){
            TipsEventManager.getInstance().addMessage(tipsEvent);
        }
        return tipsEvent;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
