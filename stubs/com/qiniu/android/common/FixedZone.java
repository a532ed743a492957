// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) to the upload host the zone names, as one multipart form (token, key, file), or, with
// a recorder and a file over one block, resumably in blocks (init, parts, complete) with a record.
package com.qiniu.android.common;

/** A region with fixed upload hosts. */
public class FixedZone extends Zone {
    /** East China. */
    public static final FixedZone zone0 = new FixedZone(new String[]{"upload.qiniup.com", "up.qiniup.com"});
    /** North China. */
    public static final FixedZone zone1 = new FixedZone(new String[]{"upload-z1.qiniup.com", "up-z1.qiniup.com"});
    /** South China. */
    public static final FixedZone zone2 = new FixedZone(new String[]{"upload-z2.qiniup.com", "up-z2.qiniup.com"});
    /** North America. */
    public static final FixedZone zoneNa0 = new FixedZone(new String[]{"upload-na0.qiniup.com", "up-na0.qiniup.com"});
    /** Southeast Asia. */
    public static final FixedZone zoneAs0 = new FixedZone(new String[]{"upload-as0.qiniup.com", "up-as0.qiniup.com"});

    private final String[] upDomains;

    public FixedZone(String[] upDomains) {
        this.upDomains = upDomains.clone();
    }

    @Override
    public String[] getUpDomains() {
        return upDomains.clone();
    }
}
