/*
 * Parcelable data holder for one audition lesson: teacher, lesson id, time, type and an int
 * status. The Parcel constructor and writeToParcel use the same six-value sequence: lesson_id,
 * lesson_time, lesson_type, teacher_nickaname, teacher_qq, status. That sequence differs from the
 * field declaration order, so any new field must go in the same position in both.
 */
package com.quavovo.bean.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AuditionEntity implements Parcelable {
    private String teacher_qq;
    private String lesson_id;
    private String lesson_time;
    private String lesson_type;
    private String teacher_nickaname;
    /**
     * The only int field; it is 0 unless set or read from a Parcel.
     */
    private int status;

    public String getTeacher_nickaname() {
        return teacher_nickaname;
    }

    public void setTeacher_nickaname(String teacher_nickaname) {
        this.teacher_nickaname = teacher_nickaname;
    }

    /**
     * Reads fields in writeToParcel's order, not declaration order: teacher_qq, although declared
     * first, is the fifth value read.
     */
    protected AuditionEntity(Parcel parcel) {
        lesson_id=parcel.readString();
        lesson_time=parcel.readString();
        lesson_type=parcel.readString();
        teacher_nickaname=parcel.readString();
        teacher_qq=parcel.readString();
        status=parcel.readInt();
    }

    public AuditionEntity() {
    }

    public String getTeacher_qq() {
        return teacher_qq;
    }

    public void setTeacher_qq(String teacher_qq) {
        this.teacher_qq = teacher_qq;
    }

    public String getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getLesson_time() {
        return lesson_time;
    }

    public void setLesson_time(String lesson_time) {
        this.lesson_time = lesson_time;
    }

    public String getLesson_type() {
        return lesson_type;
    }

    public void setLesson_type(String lesson_type) {
        this.lesson_type = lesson_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(lesson_id);
        parcel.writeString(lesson_time);
        parcel.writeString(lesson_type);
        parcel.writeString(teacher_nickaname);
        parcel.writeString(teacher_qq);
        // status is last in both write and read, so new string fields added before it must be
        // added at the same position in the constructor.
        parcel.writeInt(status);
    }

    public static final Creator<AuditionEntity> CREATOR = new Creator<AuditionEntity>() {
        @Override
        public AuditionEntity createFromParcel(Parcel in) {
            return new AuditionEntity(in);
        }

        @Override
        public AuditionEntity[] newArray(int size) {
            return new AuditionEntity[size];
        }
    };
}
