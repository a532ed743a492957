/*
 * Starts HybridVideoActivity with a KEY_URL extra and checks the URL reaches the VideoView and
 * playback starts; starting it without a URL must show a dialog.
 */
package drl.arch.hybrid.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cache.Keys;

import drl.arch.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The fallback full-screen video page started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class HybridVideoActivityTest {

    @Test
    public void playsItsUrlOrSaysTheAddressIsInvalid() throws Exception {
        Intent intent = new Intent(Lite.getContext(), HybridVideoActivity.class)
                .putExtra(Keys.KEY_URL, "http://127.0.0.1:9/v.mp4");
        HybridVideoActivity page = AppRun.<HybridVideoActivity>start(intent).get();
        VideoView video = page.findViewById(R.id.videoView);
        assertEquals("http://127.0.0.1:9/v.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // No dialog here means the one checked below comes from the start without a URL.
        assertNull(ShadowDialog.getLatestDialog());

        AppRun.start(new Intent(Lite.getContext(), HybridVideoActivity.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
