/*
 * Loads the stored upload records through FileDBKit into per-lesson FileInfo groups held in
 * groupList, and picks which group uploads next. genData must run first; the search methods then
 * read the groups, and createNextFileTask moves a group to its next file, removes groups with
 * nothing left and asks UpLoadManager to start the next task. Every method that reads or changes
 * groupList locks this instance, except getGroupList.
 */
package com.norbevio.lib_upload_file;

import android.text.TextUtils;

import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.db.FileDBKit;
import com.norbevio.lib_upload_file.db.UpFileStatus;
import com.norbevio.lib_upload_file.interfaces.Priority;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The upload groups in memory: the stored records grouped by lesson, and the choice of which
 * group uploads next (a group given priority first, then the first waiting one). A group leaves
 * the list once all its files are uploaded.
 */
public class DataReductionKit {

    private static final String TAG = "DataReductionKit";

    /**
     * Used only to reach UpLoadDBKit, so that records reset from UPLOADING to WAITING are written
     * back to the database.
     */
    private final UpLoadStatusKit upLoadStatusKit;
    /**
     * Groups keep the order in which their lessons first appear among the loaded records. The
     * searches scan in this order, so when two groups qualify the earlier one wins.
     */
    private final List<FileInfo> groupList = new ArrayList<>();

    public DataReductionKit(UpLoadStatusKit upLoadStatusKit) {
        this.upLoadStatusKit = upLoadStatusKit;
    }

    /**
     * Rebuilds the groups from the database. Uploads cut off while running wait again; uploaded
     * records are left out.
     */
    public synchronized void genData() {
        // Clearing first means calling genData again rebuilds the groups instead of adding
        // duplicates.
        clearData();
        List<FileRecordBean> records = new ArrayList<>();
        FileDBKit.loadData(records);
        for (FileRecordBean record : records) {
            // An UPLOADING record seen at load time was cut off mid-upload. It is set back to
            // WAITING and written to the database so the stored state matches memory.
            if (record.state == UpFileStatus.FINISH) continue;
            if (record.state == UpFileStatus.UPLOADING) {
                record.state = UpFileStatus.WAITING;
                upLoadStatusKit.getUpLoadDBKit().editLessonStatus(record);
            }
            // isSame is synchronized too; the lock is reentrant, so calling it here does not
            // block.
            FileInfo group = isSame(record.lessonId);
            if (group == null) {
                group = new FileInfo();
                // lessonName holds the lesson id, and isSame matches on it.
                group.lessonName = record.lessonId;
                groupList.add(group);
            }
            // currentGroup is the record's index inside its group, so the third record of a lesson
            // gets 2.
            record.currentGroup = group.fileRecordBeans.size();
            group.fileRecordBeans.add(record);
        }
        for (FileInfo group : groupList) {
            // FINISH records were skipped above, so each new group holds only unfinished records
            // and this sets 0 for every group.
            group.currentUpLoadPosition = firstUnfinished(group);
        }
        L.i(TAG, "genData groups=" + groupList.size());
    }

    /**
     * Scans from index 0 and returns -1 when the group is empty or every record is FINISH.
     */
    private static int firstUnfinished(FileInfo group) {
        for (int i = 0; i < group.fileRecordBeans.size(); i++) {
            if (group.fileRecordBeans.get(i).state != UpFileStatus.FINISH) return i;
        }
        return -1;
    }

    /**
     * Index of the group's current record, or -1 when the group is not in the list.
     */
    public synchronized int getLessonInfo(FileInfo fileInfo) {
        if (fileInfo == null || !groupList.contains(fileInfo)) return -1;
        int position = fileInfo.currentUpLoadPosition;
        // Guards a stale position, for example -1 left on a group that had no unfinished record.
        if (position < 0 || position >= fileInfo.fileRecordBeans.size()) return -1;
        return position;
    }

    /**
     * The group of a lesson, or null.
     */
    public synchronized FileInfo isSame(String lessonId) {
        for (FileInfo group : groupList) {
            if (TextUtils.equals(group.lessonName, lessonId)) return group;
        }
        return null;
    }

    /**
     * Returns the list object itself, not a copy, and takes no lock.
     */
    public List<FileInfo> getGroupList() {
        return groupList;
    }

    /**
     * Makes the group's current record (first not uploaded) wait again after a pause or error.
     */
    public synchronized void retryUpFile(FileInfo fileInfo) {
        if (fileInfo == null) return;
        // The position is recomputed rather than taken from currentUpLoadPosition. A group with no
        // unfinished record is left as it is.
        int position = firstUnfinished(fileInfo);
        if (position < 0) return;
        fileInfo.currentUpLoadPosition = position;
        FileRecordBean record = fileInfo.fileRecordBeans.get(position);
        // Only PAUSE or ERROR is reset; a record that is WAITING or UPLOADING keeps its state.
        // fileError is cleared so the retry starts from 0.
        if (record.state == UpFileStatus.PAUSE || record.state == UpFileStatus.ERROR) {
            record.state = UpFileStatus.WAITING;
            record.fileError = 0;
        }
    }

    /**
     * A waiting group that was given priority, or null.
     */
    public synchronized FileInfo searchPriorityFileNext() {
        for (FileInfo group : groupList) {
            // Both conditions must hold, so a priority group that is paused or failed is passed
            // over.
            if (group.getPriority() == Priority.FIRST && group.getState() == UpFileStatus.WAITING) {
                return group;
            }
        }
        return null;
    }

    /**
     * The first waiting group, or null.
     */
    public synchronized FileInfo searchUpFileNext() {
        for (FileInfo group : groupList) {
            if (group.getState() == UpFileStatus.WAITING) {
                return group;
            }
        }
        return null;
    }

    /**
     * The group to go on with after a failed upload: a priority group first, then any waiting one.
     */
    public synchronized FileInfo searchUpFile() {
        FileInfo group = searchPriorityFileNext();
        return group != null ? group : searchUpFileNext();
    }

    /**
     * Gives the group priority over all others.
     */
    public synchronized void onEditPriority(FileInfo fileInfo) {
        for (FileInfo group : groupList) {
            // Compared by reference: exactly one group gets FIRST and all others NONE. Passing
            // null, or a group that is not in the list, leaves every group at NONE. Each record
            // copies its group's value.
            int priority = group == fileInfo ? Priority.FIRST : Priority.NONE;
            group.setPriority(priority);
            for (FileRecordBean record : group.fileRecordBeans) {
                record.priority = priority;
            }
        }
    }

    /**
     * Every record of every group.
     */
    public synchronized List<FileRecordBean> getSouseData() {
        // A new list is built each call, so callers can change it without touching the groups; the
        // records inside are the same objects.
        List<FileRecordBean> all = new ArrayList<>();
        for (FileInfo group : groupList) {
            all.addAll(group.fileRecordBeans);
        }
        return all;
    }

    public synchronized void clearData() {
        groupList.clear();
    }

    /**
     * After a file of the group finished (or the group was picked after an error): moves the group
     * to its next file, drops it when all are uploaded, then starts the next upload.
     */
    public void createNextFileTask(FileInfo fileInfo) {
        synchronized (this) {
            if (fileInfo != null) {
                int position = firstUnfinished(fileInfo);
                if (position < 0) {
                    // A group whose records are all FINISH leaves the list. Otherwise it points at
                    // its first unfinished record.
                    groupList.remove(fileInfo);
                } else {
                    fileInfo.currentUpLoadPosition = position;
                }
            }
            // This also removes any other group whose records have all become FINISH, not only the
            // one passed in.
            dropFinishedGroups();
        }
        // Called after the lock is released.
        UpLoadManager.getInstance().autoExecuteTask();
    }

    /**
     * After a pause the next waiting group starts.
     */
    public void onPauseSearchNextLesson() {
        // Changes no group state; it only asks the manager to run the next task.
        UpLoadManager.getInstance().autoExecuteTask();
    }

    private void dropFinishedGroups() {
        // Iterator.remove is used because removing through the list while iterating it would throw
        // ConcurrentModificationException.
        Iterator<FileInfo> it = groupList.iterator();
        while (it.hasNext()) {
            if (firstUnfinished(it.next()) < 0) it.remove();
        }
    }
}
