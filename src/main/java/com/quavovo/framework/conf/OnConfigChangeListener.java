/*
 * Callback invoked by ConfigManager after configuration items are refreshed.
 */
package com.quavovo.framework.conf;

public interface OnConfigChangeListener {
    void onConfigChange();
}
