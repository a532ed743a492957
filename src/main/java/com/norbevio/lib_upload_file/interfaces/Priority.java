/*
 * Integer priority levels, where FIRST is 1 and NONE is 0.
 */
package com.norbevio.lib_upload_file.interfaces;

public interface Priority {
    int FIRST = 1;
    int NONE = 0;
}
