/*
 * Tests MultiDownloader against a local WebPage.Server whose list URL names audio, image, video
 * and sound entries, one of them a missing file. The first run must fetch each present file into
 * the cache and report progress up to 1000, then completion with a non-cache type. After that,
 * convertCache maps URLs to local files, convertSound looks up by sid, and shouldInterceptRequest
 * serves cached files. A second downloader over the same list must make no new requests.
 */
package com.quavovo.hybrid.download;

import static org.junit.Assert.*;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.cytetor.quavovo.AppRun;

import drl.arch.hybrid.api.WebPage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lesson media pre-download: the list fetched, each file once into the cache, progress, the cache served. */
@RunWith(RobolectricTestRunner.class)
public class MultiDownloaderTest {

    /**
     * A minimal GET request: only the URL varies, and the other fields return fixed defaults.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Records listener callbacks; the synchronized list and the volatile fields let the polling
     * test thread see values written on the main and worker threads.
     */
    private static class Progress implements OnProgressListener {
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        volatile boolean complete;
        /**
         * A Boolean rather than a boolean, so null means onDownloadType was never called.
         */
        volatile Boolean cached;
        public void onDownloadStart() { }
        public void onDownloadProgress(int progress, int percentage, int max) { this.progress.add(progress); }
        public void onDownloadComplete() { complete = true; }
        public void onDownloadType(boolean isCache) { cached = isCache; }
    }

    @Test
    public void listIsFetchedEachFileCachedOnceAndServed() throws Exception {
        try (WebPage.Server server = new WebPage.Server()) {
            // The same audio bytes serve both mp3 paths; they are read back below to check the
            // cached copy.
            byte[] audio = WebPage.wav(300);
            server.files.put("/s.mp3", audio);
            server.files.put("/i.png", new byte[]{1, 2, 3});
            server.files.put("/v.mp4", new byte[]{4, 5, 6, 7});
            server.files.put("/snd.mp3", audio);
            // Sounds are objects with a sid and a path, unlike the plain URL arrays, and
            // /missing.png is listed but not served.
            server.files.put("/list", ("{\"errcode\":0,\"data\":{\"audio\":[\"" + server.url("/s.mp3") + "\"],\"image\":[\""
                    + server.url("/i.png") + "\",\"" + server.url("/missing.png") + "\"],\"video\":[\"" + server.url("/v.mp4")
                    + "\"],\"sound\":[{\"sid\":7,\"path\":\"" + server.url("/snd.mp3") + "\"}]}}").getBytes());

            MultiDownloader downloader = new MultiDownloader();
            Progress p = new Progress();
            downloader.setUrl(server.url("/list"));
            downloader.setOnProgressListener(p);
            downloader.start();
            // progress comes through the main thread, completion from the worker
            assertTrue(AppRun.waitFor(20000, () -> p.complete && p.progress.contains(1000)));
            assertEquals(Boolean.FALSE, p.cached);
            assertTrue(p.progress.stream().allMatch(v -> v <= 1000));
            // one GET each (the HEAD check comes before it)
            for (String path : new String[]{"/s.mp3", "/i.png", "/v.mp4", "/snd.mp3"}) {
                // Two hits per file, the HEAD check and one GET, so no file was fetched twice.
                assertEquals(path, 2, server.hits(path));
            }
            String local = downloader.convertCache(server.url("/s.mp3"));
            assertArrayEquals(audio, Files.readAllBytes(new File(local).toPath()));
            // A URL that failed to download is returned unchanged instead of as a local path.
            assertEquals(server.url("/missing.png"), downloader.convertCache(server.url("/missing.png")));
            assertNotNull(downloader.convertSound(7));

            WebResourceResponse served = downloader.shouldInterceptRequest(null, get(server.url("/i.png")));
            assertEquals("image/png", served.getMimeType());
            assertArrayEquals(new byte[]{1, 2, 3}, IOUtils.toByteArray(served.getData()));
            // Returning null leaves the WebView to load an uncached URL itself.
            assertNull(downloader.shouldInterceptRequest(null, get(server.url("/missing.png"))));

            // a second run fetches only what is still missing
            Progress again = new Progress();
            MultiDownloader second = new MultiDownloader();
            second.setUrl(server.url("/list"));
            second.setOnProgressListener(again);
            second.start();
            assertTrue(AppRun.waitFor(20000, () -> again.complete));
            // The counts are unchanged, so the second run sent no request at all for files already
            // cached.
            for (String path : new String[]{"/s.mp3", "/i.png", "/v.mp4", "/snd.mp3"}) {
                assertEquals(path, 2, server.hits(path));
            }
        }
    }
}
