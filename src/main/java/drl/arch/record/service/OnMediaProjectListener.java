/*
 * Callback that hands a newly obtained MediaProjection to whoever registered for it.
 */
package drl.arch.record.service;

import android.media.projection.MediaProjection;

public interface OnMediaProjectListener{
    void onMediaProject(MediaProjection mediaProjection);
}
