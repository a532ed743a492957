/*
 * Tests the hybrid web app package flow against the stub server. setUp builds a small zip holding
 * index.html and three script files, publishes it as home package version 1.0.0 with one footer
 * tab, names it in the app_h5_ext config, relaunches the app and waits until the config sync has
 * fetched the key. The tests then drive HybridAppManager.runAsync repeatedly. One checks the
 * download, the unpack into h5Path, the end.task marker, URL resolution and a re-download after a
 * file is lost. The other checks that unfinished or unlisted folders are queued under
 * KEY_CLEAN_NAME and deleted on the next run, and that a failed list fetch unregisters the
 * package.
 */
package com.quavovo.base.h5app;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HybridAppTest {
    private static final String HOME = HybridAppManager.H5_ID_APP_HOME;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        File data = Files.createTempDirectory("stub").toFile();
        server = StubServer.start(data);
        File zip = new File(data, "home.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"index.html", "static/js/app.1.js", "static/js/manifest.1.js", "static/js/vendor.1.js"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry holds only its own name, which is enough for the unpacked files to
                // exist and be non-empty.
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        server.publishH5(JSON.parseObject("{h5_appid:'" + HOME + "', h5_appName:'home', h5_app_type:0, version:'1.0.0',"
                + " h5_app_ext:{uid:1}, footerBar:{footBarList:[{h5_appid:'" + HOME + "', title:'Study', file_path:'',"
                + " file_url:'/index.html#/study'}]}}"), zip);
        server.setConfig("app_h5_ext", HOME);
        Lite.appInterface.acceptTermsOfService();
        AppConf.appInit = false; // a new process: InitTask runs again
        AppRun.nextStarted(AppRun.launch().get(), 10000);
        // Waiting for the synced key means that the runs in each test start only after the config
        // sync has finished.
        assertTrue(AppRun.waitFor(10000, () -> server.getConfig("app.conf.key").equals(ApolloCompat.getTokenKey())));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * The folder name joins the package id, "V" and the published version, so version 1.0.0 gives
     * HOME + "V1.0.0".
     */
    private static File installed() {
        return new File(HybridAppManager.getInstance().h5Path(), HOME + "V1.0.0");
    }

    /** Calls the action every 5 s (a run asked for while one runs is dropped) until the condition holds. */
    private static boolean until(Runnable action, java.util.function.BooleanSupplier done) {
        // next sits in an array so the lambda can update it; starting at 0 makes the first poll
        // run the action at once.
        final long[] next = {0};
        return AppRun.waitFor(30000, () -> {
            // The condition is checked before the action, so once it holds no further run is
            // started.
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 5000;
                action.run();
            }
            return false;
        });
    }

    private static boolean runUntil(java.util.function.BooleanSupplier done) {
        return until(() -> HybridAppManager.getInstance().runAsync(), done);
    }

    @Test
    public void packageIsDownloadedUnpackedRegisteredAndResolved() throws Exception {
        HybridAppManager manager = HybridAppManager.getInstance();
        assertTrue(runUntil(() -> manager.findWebApp(HOME, false) != null));
        assertTrue(new File(installed(), "end.task").exists());
        String url = manager.findH5AppUrl(HOME, null, null, null, "https://online.example/");
        // The resolved URL is the installed local index.html followed by a uid query; the online
        // base URL passed in does not appear in it. The url argument is printed if the check
        // fails.
        assertTrue(url, url.startsWith("file://" + new File(installed(), "index.html") + "?uid="));
        assertEquals("Study", FooterBarCompat.getTabbars().get(0).getName());

        File index = new File(installed(), "index.html");
        index.delete();
        // Deleting index.html damages the install; errorReDownload is then repeated every 5 s
        // until the file is back.
        assertTrue(until(() -> manager.errorReDownload(HOME), index::exists));
    }

    @Test
    public void halfUnpackedAndUnlistedFoldersAreCleanedAndAFailedFetchUnregisters() throws Exception {
        HybridAppManager manager = HybridAppManager.getInstance();
        // A folder whose package is not in the published list.
        File stale = new File(manager.h5Path(), "55555555V1");
        stale.mkdirs();
        installed().mkdirs();
        // An empty index.html with no end.task marker makes this a half-unpacked install.
        Files.write(new File(installed(), "index.html").toPath(), new byte[0]);
        // Cleared so the queue read below holds only what this run adds.
        Lite.kvCache.del(HybridAppManager.KEY_CLEAN_NAME);

        manager.runAsync();
        // the half-unpacked folder (no end.task) is neither reinstalled nor registered this run:
        // both folders are queued for deletion
        assertTrue(AppRun.waitFor(20000, () -> Lite.kvCache.read(HybridAppManager.KEY_CLEAN_NAME, null) != null));
        assertNull(manager.findWebApp(HOME, false));
        // Two entries: the unlisted folder and the half-unpacked home folder.
        assertEquals(2, JSON.parseArray(Lite.kvCache.read(HybridAppManager.KEY_CLEAN_NAME, null)).size());

        // the next run deletes them and installs the listed package afresh
        assertTrue(runUntil(() -> manager.findWebApp(HOME, false) != null));
        assertFalse(stale.exists());
        assertTrue(new File(installed(), "end.task").exists());

        // a run whose list fetch fails unregisters the packages and queues their folders
        StubServer.stop();
        assertTrue(runUntil(() -> manager.findWebApp(HOME, false) == null));
        // String.valueOf turns a missing key into "null", so contains keeps waiting instead of
        // throwing on null.
        assertTrue(AppRun.waitFor(20000, () -> String.valueOf(Lite.kvCache.read(HybridAppManager.KEY_CLEAN_NAME, null)).contains(installed().getName())));
    }
}
