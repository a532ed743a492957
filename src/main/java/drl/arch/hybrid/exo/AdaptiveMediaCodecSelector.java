/*
 * ExoPlayer codec selector that returns the library's normal decoder list until
 * switchToSoftwareDecoder is called, and after that filters the list to software-only decoders.
 * The flag is read on every query and nothing resets it, so once switched, every later decoder
 * lookup through this selector prefers software decoders.
 */
package drl.arch.hybrid.exo;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.List;

public class AdaptiveMediaCodecSelector implements MediaCodecSelector {
    private String TAG = "AdaptiveMediaCodecSelector";
    private boolean useSoftwareDecoder = false;

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        if (useSoftwareDecoder) {
            return getSoftwareOnlyDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        } else {
            return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        }
    }

    // 改变解码器 标记
    public void switchToSoftwareDecoder() {
        useSoftwareDecoder = true;
        L.i(TAG, "switchToSoftwareDecoder");
    }

    /**
     * Keeps the library's order: for decoders [hw A, sw B, sw C] the result is [B, C]. If none is
     * software-only, the full list comes back, so the caller still gets decoders rather than an
     * empty list.
     */
    private List<MediaCodecInfo> getSoftwareOnlyDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> allDecoders = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        List<MediaCodecInfo> softwareDecoders = new ArrayList<>();

        for (MediaCodecInfo decoder : allDecoders) {
            if (decoder.softwareOnly) {
                softwareDecoders.add(decoder);
                L.i(TAG, "Selected software decoder: " + decoder.name);
            }
        }
        L.i(TAG, "softwareDecoders size = ", softwareDecoders.size());
        L.i(TAG, "allDecoders size = ", allDecoders.size());
        if (softwareDecoders.isEmpty()) {
            return allDecoders;
        }
        return softwareDecoders;

    }
}
