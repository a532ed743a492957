/*
 * Records a microphone clip into a .m4a file in the public music directory and plays that clip
 * back through the CoreAudioControl from getInstance. startRecord() stops any playback, starts
 * MediaUtils recording when the record-audio permission is held and remembers the file path and
 * start time. stopRecord() saves the file and computes the duration, and startRecordAudio() plays
 * the recorded entity while forwarding selected callbacks. The target name is chosen once in the
 * constructor, so repeated recordings on one instance use the same path. dispose() destroys the
 * audio control and discards a recording that is still running.
 */
package drl.arch.hybrid.media;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.media.MediaUtils;
import com.quavovo.framework.media.audio.AudioControlListener;
import com.quavovo.framework.media.audio.CoreAudioControl;
import com.quavovo.framework.media.audio.Playable;
import com.quavovo.framework.media.entity.AudioEntity;
import com.quavovo.framework.permission.PermissionCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.file.FileUtil;

import java.io.File;
import java.util.UUID;

public class DeviceMedia implements Disposable {


    private AudioEntity audioRecordEntity;

    private CoreAudioControl mCoreAudioControl;

    private MediaUtils mediaUtils;

    public DeviceMedia() {
        this.mCoreAudioControl = CoreAudioControl.getInstance(Lite.getContext());
        this.mediaUtils = new MediaUtils();
        this.mediaUtils.setRecorderType(0);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Creates the music directory before it becomes the recorder's target.
        FileUtil.newFiles(dir);
        this.mediaUtils.setTargetDir(dir);
        // A random UUID name keeps files from separate DeviceMedia instances apart.
        this.mediaUtils.setTargetName(UUID.randomUUID() + ".m4a");
    }

    /**
     * Returns false only when the permission is missing, after asking for it; while a recording is
     * already running it returns true without starting a new one.
     */
    public boolean startRecord() {
        // Stops any clip still playing through the audio control before the microphone is used.
        stopRecordAudio();
        if (!mediaUtils.isRecording()) {
            this.mediaUtils.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        Log.v("VIDEOCAPTURE", "Maximum Duration Reached");
                    }
                }
            });
            if (PermissionCompat.hasRecordAudioPermission()) {
                this.mediaUtils.record();
                // The start time is set only when recording really starts, which stopRecord relies
                // on to compute a duration.
                startTime = System.currentTimeMillis();
                // A new entity per recording means the identity check in startRecordAudio treats
                // each take as a different item to play.
                audioRecordEntity = new AudioEntity();
                audioRecordEntity.setPath(mediaUtils.getTargetFilePath());
                return true;
            } else {
                PermissionCompat.openRecordAudioPermission("设备测试,语音录音、发音测评");
                return false;
            }
        }
        return true;
    }

    private long startTime;

    public final String recordFile() {
        return this.mediaUtils.getTargetFilePath();
    }

    private long duration;

    public final long getDuration() {
        return this.duration;
    }

    public final void stopRecord() {
        if (mediaUtils.isRecording()) {
            this.mediaUtils.stopRecordSave();
        }
        // Example: started at 10000 ms and stopped at 13500 ms gives a duration of 3500; if
        // recording never started, startTime is 0 and the duration keeps its earlier value.
        if (startTime > 0) {
            this.duration = System.currentTimeMillis() - startTime;
        }
    }


    public void startRecordAudio(final AudioControlListener audioControlListener) {
        // Does nothing before the first successful recording or after dispose() has cleared the
        // control.
        if (null != mCoreAudioControl && null != audioRecordEntity) {
            // Returns early when this same recording is already playing, so a repeated tap does
            // not restart it.
            if (mCoreAudioControl.getPlayingAudio() == audioRecordEntity && mCoreAudioControl.isPlayingAudio()) {
                return;
            }
            mCoreAudioControl.startPlayAudio(audioRecordEntity, new AudioControlListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onAudioControllerReady(Playable item) {
                    if (null != audioControlListener) {
                        audioControlListener.onAudioControllerReady(item);
                    }
                }

                @Override
                public void onInfoPlay(int what) {

                }

                @Override
                public void updatePlayingProgress(Playable item, long delay, long timecount) {
                }

                @Override
                public void onErrorPlay(Playable item, String error) {
                    // Only the ready, error and end events reach the caller; an error is also
                    // reported to analytics together with the item's path.
                    if (null != audioControlListener) {
                        audioControlListener.onErrorPlay(item, error);
                    }
                    if (item != null) {
                        ALSCompat.reportEvent(LogEventCompat.buildLogger("DeviceMedia", StringCompat.string("DeviceMedia-startRecordAudio player error url=", item.getPath(), ",error=", error), null));
                    }
                }

                @Override
                public void onEndPlay(Playable item) {
                    if (null != audioControlListener) {
                        audioControlListener.onEndPlay(item);
                    }
                }

                @Override
                public void onPause() {

                }

            });
        }
    }


    public void stopRecordAudio() {
        // Stops whatever the control is playing, not only this recording.
        if (null != mCoreAudioControl && mCoreAudioControl.isPlayingAudio()) {
            mCoreAudioControl.stopAudio(true);
        }
    }

    @Override
    public void dispose() {
        // After dispose() the control field is null, so startRecordAudio and stopRecordAudio do
        // nothing.
        if (null != mCoreAudioControl) {
            mCoreAudioControl.dstroy();
            mCoreAudioControl = null;
        }
        if (null != mediaUtils && mediaUtils.isRecording()) {
            // A recording still running at dispose time is stopped without being saved.
            this.mediaUtils.stopRecordUnSave();
        }
    }


}
