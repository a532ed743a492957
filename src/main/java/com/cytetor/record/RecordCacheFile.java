/*
 * Plain holder of the values parsed from one recording file name, with no behaviour of its own.
 * Units differ between fields, seconds for some and milliseconds for classOverTime, so convert
 * before comparing them.
 */
package com.cytetor.record;

/**
 * The fields parsed from a recording file name by {@link RecordFiles#parseFileNameParameter}.
 */
public class RecordCacheFile {
    public String teacherId;
    public String studentId;
    public String lessionId;
    public String filePath;
    /**
     * Lesson start time, as written in the name.
     */
    public long lessionStartTime;
    /**
     * File creation time in seconds.
     */
    public long fileCreateTime;
    /**
     * Recording length in seconds; 0 for an unfinished recording.
     */
    public long time;
    /**
     * Wall-clock time in milliseconds when the recording was closed.
     */
    public long classOverTime;
}
