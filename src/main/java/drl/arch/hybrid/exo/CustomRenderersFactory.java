/*
 * DefaultRenderersFactory variant whose video renderer uses the selector given to the constructor
 * instead of the one the base class passes in, so a selector such as AdaptiveMediaCodecSelector
 * can steer video decoder choice.
 */
package drl.arch.hybrid.exo;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class CustomRenderersFactory extends DefaultRenderersFactory {
    private final MediaCodecSelector mediaCodecSelector;

    public CustomRenderersFactory( Context context, MediaCodecSelector mediaCodecSelector) {
        super(context);
        this.mediaCodecSelector = mediaCodecSelector;
    }

    @Override
    protected void buildVideoRenderers( Context context, int extensionRendererMode,  MediaCodecSelector mediaCodecSelector,  boolean enableDecoderFallback,  Handler eventHandler,  VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs,ArrayList<Renderer> out) {
        // Builds exactly one MediaCodecVideoRenderer and skips the base implementation, so
        // extensionRendererMode adds no extension video renderers; 50 is the dropped-frame count
        // between listener notifications.
        out.add(new MediaCodecVideoRenderer(context, this.mediaCodecSelector, allowedVideoJoiningTimeMs, enableDecoderFallback, eventHandler, eventListener, 50));
    }

}
