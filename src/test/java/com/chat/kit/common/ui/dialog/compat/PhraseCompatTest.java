/*
 * Checks the phrase cache of PhraseCompat against a stub server. A first update fetches and caches
 * the list. A second update inside the cache window keeps the cached list even though the server's
 * file changed. Backdating the saved fetch time makes the next update fetch again.
 */
package com.chat.kit.common.ui.dialog.compat;

import static org.junit.Assert.*;

import com.quavovo.framework.Lite;
import com.quavovo.stubserver.StubServer;
import com.quavovo.tim.ImRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhraseCompatTest {

    @After
    public void tearDown() {
        // Logs out and stops the stub server, so the next test starts a fresh one.
        ImRun.logout();
        StubServer.stop();
    }

    /** The server's phrases are cached, kept for 30 minutes, then fetched again. */
    @Test
    public void phrasesCachedThenRefreshed() throws Exception {
        // The file goes into the directory the started app and server share, which is where update
        // reads it from.
        File phrases = new File(ImRun.startAppAndServer(), "phrases.json");
        Files.write(phrases.toPath(), "[{\"english_prompt\":\"Hello\",\"chinese_prompt\":\"你好\"}]"
                .getBytes(StandardCharsets.UTF_8));
        // Nothing fetched yet (the key-value cache is process-wide).
        Lite.kvCache.del("key_cache_phrase_time");
        PhraseCompat.update();
        // Each entry is the English and Chinese prompts joined by two spaces.
        assertEquals(Collections.singletonList("Hello  你好"), PhraseCompat.cacheList());

        Files.write(phrases.toPath(), "[{\"english_prompt\":\"Bye\",\"chinese_prompt\":\"再见\"}]"
                .getBytes(StandardCharsets.UTF_8));
        PhraseCompat.update();
        assertEquals(Collections.singletonList("Hello  你好"), PhraseCompat.cacheList());

        // 31 minutes before now is past the 30-minute lifetime, so this update must refetch and
        // replace the list.
        Lite.kvCache.save("key_cache_phrase_time", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000));
        PhraseCompat.update();
        assertEquals(Collections.singletonList("Bye  再见"), PhraseCompat.cacheList());
    }
}
