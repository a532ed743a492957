// Stand-in for SVGAPlayer (repackaged as com.quavovo.svgaplayer; not served): parses the movie header
// of an .svga file and plays it for frames/fps seconds, calling back as the player does.
package com.quavovo.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    /** frame: the frame shown; percentage: how far through the movie (0..1). */
    void onStep(int frame, double percentage);
}
