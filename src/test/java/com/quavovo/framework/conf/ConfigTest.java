/*
 * Checks that app start syncs the remote config. Values set on the stub server must be stored in
 * ConfigTable, the key must reach ApolloCompat, api.card.url must override EnvApi.URL_CARD, and
 * change listeners must be told. The server's config.jsonl request log shows which host the config
 * was fetched from.
 */
package com.quavovo.framework.conf;

import static org.junit.Assert.*;

import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.dao.ConfigTable;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.stubserver.StubServer;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Saved before the test changes it, so tearDown can restore the static URL for later tests in
     * the same process.
     */
    private final String card = EnvApi.URL_CARD;

    @After
    public void tearDown() {
        EnvApi.URL_CARD = card;
        StubServer.stop();
    }

    @Test
    public void startSyncsTheConfigAndTellsListeners() throws Exception {
        StubServer server = StubServer.start(Files.createTempDirectory("stub").toFile());
        server.setConfig("api.card.url", "https://activity.service.example/v2");
        server.setConfig("http_c_time", "20");
        final boolean[] told = new boolean[1];
        // Added before the launch so the change made by the start sync is not missed.
        ConfigManager.getInstance().addOnConfigChangeListener(() -> told[0] = true);
        Lite.appInterface.acceptTermsOfService();
        AppConf.appInit = false; // a new process: InitTask runs again
        // The launch result is not awaited; the listener flag is what the test waits on.
        AppRun.launch();
        assertTrue(AppRun.waitFor(10000, () -> told[0]));
        assertEquals("20", ConfigTable.getInstance().readItem("http_c_time", null));
        assertEquals(server.getConfig("app.conf.key"), ApolloCompat.getTokenKey());
        assertEquals("https://activity.service.example/v2", EnvApi.URL_CARD);
        // fetched from the config host EnvApi names (and hands to the DNS list)
        assertEquals("client-config.service.example", server.logs("config.jsonl").getJSONObject(0).getString("host"));
    }
}
