/*
 * Groups the upload records of one lesson and derives one state and one priority for the whole
 * group from them. Both getters are synchronized and store their result in private fields, so
 * toString shows the state from the latest getState call.
 */
package com.norbevio.lib_upload_file.bean;

import com.norbevio.lib_upload_file.db.UpFileStatus;

import java.util.ArrayList;
import java.util.List;

public class FileInfo{
    public List<FileRecordBean> fileRecordBeans = new ArrayList<>();
    public String lessonName;
    public int currentUpLoadPosition;
    private int currentState;
    private int priority;


    /**
     * Returns the state of the first record that is not FINISH. For example, states [FINISH,
     * UPLOADING, ERROR] give UPLOADING. If the list is empty or every record is FINISH, it returns
     * FINISH.
     */
    public synchronized int getState() {
        int state = UpFileStatus.NONE;
        this.currentState = state;
        int count = 0;
        for (int i = 0; i < fileRecordBeans.size(); i++) {
            count++;
            if (fileRecordBeans.get(i).state != UpFileStatus.FINISH) {
                state = fileRecordBeans.get(i).state;
                this.currentState = state;
                break;
            }
        }
        if (count == fileRecordBeans.size() && currentState == UpFileStatus.NONE) {
            this.currentState = UpFileStatus.FINISH;
            state = UpFileStatus.FINISH;
        }
        return state;
    }

    /**
     * Uses the first record's priority for the group, or 0 when the list is empty.
     */
    public synchronized int getPriority() {
        int priority = 0;
        this.priority = 0;
        if (fileRecordBeans.size() > 0) {
            priority = fileRecordBeans.get(0).priority;
            this.priority = priority;
        }
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "Name='" + lessonName + '\'' +
                ", currentPosition=" + currentUpLoadPosition +
                ", currentState=" + currentState +
                ", files=" + fileRecordBeans +

                '}' + "\n";
    }
}
