package com.chat.kit.media.record;

/**
 * Audio format of a voice recording, with the file suffix it is saved under.
 */
public enum RecordType {
    /** AAC in an MPEG-4 container. */
    AAC(".m4a"),
    /** AMR narrow band. */
    AMR(".amr");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
