/*
 * Turns an AttendClassEntity and a channel name into a JSON string for the class flow, using
 * fastjson.
 */
package com.cytetor.live.util;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.bean.entity.AttendClassEntity;

/**
 * 上课流程对应的接口
 */
public class PacketCompat {
    /**
     * {"_require_peer_online":1,"lessonNo":"R9cQ7L2n","channelName":"080-1234-72138","classFile":"5c17194e4a3458154204440375.ppt","teacherName":"示例老师","teacherType":1,"teacherImgUrl":""}
     * @param attendClassEntity
     * @param channelName
     * @return
     */
    public static String toSendJSON(AttendClassEntity attendClassEntity,String channelName){
        JSONObject data = new JSONObject();
        // _require_peer_online is fixed at 1. The other keys are renamed from the entity, for
        // example lessonNo from getLesson_id, classFile from getLesson_snotename and teacherType
        // from getTeacher_gender.
        data.put("_require_peer_online", 1);
        data.put("lessonNo",attendClassEntity.getLesson_id());
        data.put("channelName",channelName);
        data.put("classFile",attendClassEntity.getLesson_snotename());
        data.put("teacherName",attendClassEntity.getTeacher_nickname());
        data.put("teacherType",attendClassEntity.getTeacher_gender());
        data.put("teacherImgUrl",attendClassEntity.getTeacher_avatar());
        return data.toJSONString();
    }
}
