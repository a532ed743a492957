// Stand-in for SVGAPlayer (repackaged as com.quavovo.svgaplayer; not served): parses the movie header
// of an .svga file and plays it for frames/fps seconds, calling back as the player does.
package com.quavovo.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads an .svga file (a zip) from the assets or a URL on a worker thread and answers on the main
 * looper. The header is the "movie.spec" JSON entry:
 * {"movie":{"viewBox":{"width","height"},"fps","frames"}}.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** The shared parser, as reached from Java through the Kotlin companion. */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private SVGAParser shared;

        private Companion() {
        }

        public synchronized SVGAParser shareParser() {
            if (shared == null) {
                shared = new SVGAParser(null);
            }
            return shared;
        }
    }

    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        final Context ctx = context;
        WORKER.execute(() -> {
            try {
                if (ctx == null) {
                    throw new IOException("parser has no context");
                }
                try (InputStream in = ctx.getAssets().open(name)) {
                    answer(parse(in), callback);
                }
            } catch (Exception e) {
                fail(callback);
            }
        });
    }

    /**
     * Opens the URL afresh on every call, unlike SVGAPlayer, which keeps downloaded movies in a
     * cache keyed by the URL.
     */
    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        WORKER.execute(() -> {
            try (InputStream in = url.openStream()) {
                answer(parse(in), callback);
            } catch (Exception e) {
                fail(callback);
            }
        });
    }

    /**
     * Parses on the calling thread and ignores cacheKey, unlike SVGAPlayer, which decodes on its
     * worker pool and uses the key for its cache.
     */
    public void decodeFromInputStream(InputStream in, String cacheKey, ParseCompletion callback) {
        try {
            answer(parse(in), callback);
        } catch (Exception e) {
            fail(callback);
        }
    }

    private void answer(final SVGAVideoEntity entity, final ParseCompletion callback) {
        main.post(() -> callback.onComplete(entity));
    }

    private void fail(final ParseCompletion callback) {
        main.post(callback::onError);
    }

    /** Finds movie.spec in the zip and reads the header from it. */
    static SVGAVideoEntity parse(InputStream in) throws Exception {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if ("movie.spec".equals(entry.getName())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = zip.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                JSONObject movie = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8))
                        .getJSONObject("movie");
                JSONObject box = movie.optJSONObject("viewBox");
                double w = box != null ? box.optDouble("width", 0) : 0;
                double h = box != null ? box.optDouble("height", 0) : 0;
                int fps = movie.optInt("fps", 20);
                int frames = movie.optInt("frames", 0);
                if (frames <= 0) {
                    throw new IOException("movie has no frames");
                }
                return new SVGAVideoEntity(w, h, fps, frames);
            }
        }
        throw new IOException("no movie.spec in file");
    }
}
