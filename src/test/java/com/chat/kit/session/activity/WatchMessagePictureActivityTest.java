/*
 * Opens the picture viewer the way a chat screen does, from an incoming image message whose file
 * sits in the app cache. It then taps the shown page and the save button, and checks that the
 * saved copy matches the source byte for byte. The save path is derived from the MD5 of the
 * picture's file URL, so the test computes it the same way.
 */
package com.chat.kit.session.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.chat.kit.R;
import com.chat.kit.msg.MessageBuilder;
import com.chat.kit.msg.constant.MsgDirectionEnum;
import com.chat.kit.msg.constant.MsgStatusEnum;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.string.MD5;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchMessagePictureActivityTest {

    /** The viewer opened from an image message saves the picture, also after the picture was tapped. */
    @Test
    public void savesPictureOfMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "peer.jpg");
        // A few bytes are enough, since the test compares contents without decoding them.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // A bare activity stands in as the caller, so the intent that start sends can be read back
        // from it.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        WatchMessagePictureActivity.start(chat, MessageBuilder.createImageMessage("m1", "peer",
                SessionTypeEnum.P2P, MsgDirectionEnum.IN, 0, picture.getPath(), MsgStatusEnum.SUCCESS,
                "peer.jpg", 0, 0));
        Intent started = shadowOf(chat).getNextStartedActivity();
        WatchMessagePictureActivity viewer = AppRun.<WatchMessagePictureActivity>start(started).get();

        ViewGroup pager = viewer.findViewById(R.id.view_pager_image);
        // The pager fills asynchronously; one child means the single picture is on screen.
        assertTrue(AppRun.waitFor(5000, () -> pager.getChildCount() == 1));
        pager.getChildAt(0).performClick();
        viewer.findViewById(R.id.tv_save_pic).performClick();

        String url = "file://" + picture.getPath();
        File saved = new File(StorageUtil.getWritePath(MD5.getStringMD5(url) + ".jpg"));
        // Saving finishes off the main thread, hence the polling for up to ten seconds.
        assertTrue(AppRun.waitFor(10000, saved::exists));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
    }
}
