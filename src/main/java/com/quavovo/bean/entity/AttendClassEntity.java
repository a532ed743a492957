/*
 * Parcelable data holder for one class session record: lesson, timing, teacher identity and
 * check-in and comment status. Nearly every field is a String, and editable is the only int. The
 * Parcel constructor and writeToParcel must read and write the fields in exactly the same
 * sequence, and that sequence is not the declaration order. Instances are rebuilt from a Parcel
 * through CREATOR when passed between Android components.
 */
package com.quavovo.bean.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendClassEntity implements Parcelable {
    private String lesson_id;//课程的id
    private String lesson_type;
    private String talktime;//上课的时间
    private String teacher_nickname;//老师的昵称
    private String teacher_avatar;//老师头像
    private String teacher_qq;//上课老师的qq的id
    private String teacher_id;//上课老师的id
    private String display_id;//上课老师展示的id
    private String lesson_content;
    private String info;
    private String is_checked_in;//学生是否签到
    private String grade_id;
    /**
     * The only int field, parceled with writeInt/readInt as the 13th value. It defaults to 0 when
     * built with the no-argument constructor.
     */
    private int editable;
    private String teacher_comment_status;
    private String student_comment_status;
    private String first_class;
    private String last_class;
    private String group_title;
    private String ctr;
    private String lesselid;
    private String teacher_imid;
    /**
     * Declared before recording, but parceled after it. Any field added or reordered must change
     * the constructor and writeToParcel identically, or every later field is read into the wrong
     * slot.
     */
    private String lesson_snotename;
    private String teacher_gender;
    private String recording;
    private String channelname;

    /**
     * Android uses this to recreate instances from a Parcel. createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<AttendClassEntity> CREATOR = new Creator<AttendClassEntity>() {
        @Override
        public AttendClassEntity createFromParcel(Parcel in) {
            return new AttendClassEntity(in);
        }

        @Override
        public AttendClassEntity[] newArray(int size) {
            // Returns an array of the given size filled with nulls, as the Parcelable contract
            // expects.
            return new AttendClassEntity[size];
        }
    };

    /**
     * Leaves every String field null and editable at 0. Getters return those values until the
     * setters are called.
     */
    public AttendClassEntity() {
    }

    public String getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }

    public String getTeacher_nickname() {
        return teacher_nickname;
    }

    public void setTeacher_nickname(String teacher_nickname) {
        this.teacher_nickname = teacher_nickname;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public void setTeacher_avatar(String teacher_avatar) {
        this.teacher_avatar = teacher_avatar;
    }

    public String getTeacher_qq() {
        return teacher_qq;
    }

    public void setTeacher_qq(String teacher_qq) {
        this.teacher_qq = teacher_qq;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getLesson_content() {
        return lesson_content;
    }

    public void setLesson_content(String lesson_content) {
        this.lesson_content = lesson_content;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getIs_checked_in() {
        return is_checked_in;
    }

    public void setIs_checked_in(String is_checked_in) {
        this.is_checked_in = is_checked_in;
    }

    public String getLesson_type() {
        return lesson_type;
    }

    public void setLesson_type(String lesson_type) {
        this.lesson_type = lesson_type;
    }

    /**
     * Reads 25 values in the same sequence writeToParcel writes them: 12 strings, then the int
     * editable, then 12 more strings. Parcel.readString gives back null where null was written, so
     * unset fields survive the round trip as null.
     */
    protected AttendClassEntity(Parcel in) {
        lesson_id = in.readString();
        lesson_type = in.readString();
        talktime = in.readString();
        teacher_nickname = in.readString();
        teacher_avatar = in.readString();
        teacher_qq = in.readString();
        teacher_id = in.readString();
        display_id = in.readString();
        lesson_content = in.readString();
        info = in.readString();
        is_checked_in = in.readString();
        grade_id = in.readString();
        // Must stay readInt to match the writeInt in writeToParcel. A type mismatch shifts all the
        // strings that follow.
        editable = in.readInt();
        teacher_comment_status = in.readString();
        student_comment_status = in.readString();
        first_class = in.readString();
        last_class = in.readString();
        group_title = in.readString();
        ctr = in.readString();
        lesselid = in.readString();
        teacher_imid = in.readString();
        // recording comes before lesson_snotename here and in writeToParcel, unlike the field
        // declarations above.
        recording = in.readString();
        lesson_snotename = in.readString();
        teacher_gender = in.readString();
        channelname = in.readString();
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them. Parcel.writeString
     * accepts null, so no field needs to be set before parceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lesson_id);
        dest.writeString(lesson_type);
        dest.writeString(talktime);
        dest.writeString(teacher_nickname);
        dest.writeString(teacher_avatar);
        dest.writeString(teacher_qq);
        dest.writeString(teacher_id);
        dest.writeString(display_id);
        dest.writeString(lesson_content);
        dest.writeString(info);
        dest.writeString(is_checked_in);
        dest.writeString(grade_id);
        dest.writeInt(editable);
        dest.writeString(teacher_comment_status);
        dest.writeString(student_comment_status);
        dest.writeString(first_class);
        dest.writeString(last_class);
        dest.writeString(group_title);
        dest.writeString(ctr);
        dest.writeString(lesselid);
        dest.writeString(teacher_imid);
        dest.writeString(recording);
        dest.writeString(lesson_snotename);
        dest.writeString(teacher_gender);
        dest.writeString(channelname);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getTeacher_comment_status() {
        return teacher_comment_status;
    }

    public void setTeacher_comment_status(String teacher_comment_status) {
        this.teacher_comment_status = teacher_comment_status;
    }

    public String getStudent_comment_status() {
        return student_comment_status;
    }

    public void setStudent_comment_status(String student_comment_status) {
        this.student_comment_status = student_comment_status;
    }

    public String getFirst_class() {
        return first_class;
    }

    public void setFirst_class(String first_class) {
        this.first_class = first_class;
    }

    public String getLast_class() {
        return last_class;
    }

    public void setLast_class(String last_class) {
        this.last_class = last_class;
    }

    public String getGroup_title() {
        return group_title;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public String getCtr() {
        return ctr;
    }

    public void setCtr(String ctr) {
        this.ctr = ctr;
    }

    public String getLesselid() {
        return lesselid;
    }

    public void setLesselid(String lesselid) {
        this.lesselid = lesselid;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getTeacher_imid() {
        return teacher_imid;
    }

    public void setTeacher_imid(String teacher_imid) {
        this.teacher_imid = teacher_imid;
    }

    public String getLesson_snotename() {
        return lesson_snotename;
    }

    public void setLesson_snotename(String lesson_snotename) {
        this.lesson_snotename = lesson_snotename;
    }

    public String getTeacher_gender() {
        return teacher_gender;
    }

    public void setTeacher_gender(String teacher_gender) {
        this.teacher_gender = teacher_gender;
    }

    /**
     * Plain int, so the value cannot be null, unlike the other fields.
     */
    public int getEditable() {
        return editable;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public String getDisplay_id() {
        return display_id;
    }

    public void setDisplay_id(String display_id) {
        this.display_id = display_id;
    }

    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }
}
