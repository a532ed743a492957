/*
 * Serves three slide files for lesson-7 from a temporary stub-server directory and waits until the
 * app's config sync has reached that server. It then opens the slides screen for the lesson and
 * checks that the title counts pages as current/total.
 */
package com.cytetor.quavovo.activitys;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.R;
import com.quavovo.bean.entity.AttendClassEntity;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.view.ViewPagerFixed;
import com.quavovo.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The courseware slides of a lesson, listed by the server. */
@RunWith(RobolectricTestRunner.class)
public class PPTImagesActivityTest {
    @After
    public void stopServer() {
        // Stops the server each test starts, so the next test can start its own.
        StubServer.stop();
    }

    @Test
    public void showsTheLessonSlidesWithTheirNumber() throws Exception {
        File dir = Files.createTempDirectory("stub").toFile();
        // The lesson's note name, set below, names this folder.
        File slides = new File(dir, "coursewares/lesson-7");
        slides.mkdirs();
        for (String name : new String[]{"01.png", "02.png", "03.png"}) {
            // A few bytes each; the test counts the slides and does not decode them.
            Files.write(new File(slides, name).toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        StubServer server = StubServer.start(dir);
        ConfigManager.getInstance().startAsyn();
        // The sync is treated as done once the app's token key equals the value the server holds
        // for app.conf.key.
        assertTrue(AppRun.waitFor(10000, () -> server.getConfig("app.conf.key").equals(ApolloCompat.getTokenKey())));

        AttendClassEntity lesson = new AttendClassEntity();
        lesson.setLesson_snotename("lesson-7");
        PPTImagesActivity page = Robolectric.buildActivity(PPTImagesActivity.class,
                new Intent().putExtra("AttendClassEntity", lesson)).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        ViewPagerFixed pager = page.findViewById(R.id.pager);
        // The list loads asynchronously; the adapter reaches three pages once it arrives.
        assertTrue(AppRun.waitFor(10000, () -> pager.getAdapter().getCount() == 3));
        assertEquals("1/3", title.getText().toString());
        // Index 2 is the third slide, so the title reads 3/3; numbering is one-based.
        pager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
    }
}
