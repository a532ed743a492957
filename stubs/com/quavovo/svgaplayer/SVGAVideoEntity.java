// Stand-in for SVGAPlayer (repackaged as com.quavovo.svgaplayer; not served): parses the movie header
// of an .svga file and plays it for frames/fps seconds, calling back as the player does.
package com.quavovo.svgaplayer;

/** A parsed movie: its view box, frame rate and frame count. */
public class SVGAVideoEntity {
    private final double width;
    private final double height;
    private final int fps;
    private final int frames;

    public SVGAVideoEntity(double width, double height, int fps, int frames) {
        this.width = width;
        this.height = height;
        this.fps = fps > 0 ? fps : 20;
        this.frames = Math.max(frames, 1);
    }

    public double getVideoWidth() {
        return width;
    }

    public double getVideoHeight() {
        return height;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }

    /** Length of one play in milliseconds. */
    public long getDurationMillis() {
        return frames * 1000L / fps;
    }
}
