/*
 * Runs the one-to-one chat screen end to end against the stub server, logged in as the first user
 * and talking to B, whose device records what it receives. It feeds the screen through its own
 * views in order: first a blank send, then a typed text, then a phrase picked from a dialog filled
 * from the server, then a gallery pick. Each outcome is awaited by polling B's received list.
 * Login and the server are shared state that the teardown clears after each test.
 */
package com.quavovo.tim.session.activity;

import static com.quavovo.tim.ImRun.B;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;

import com.andremion.louvre.home.GalleryActivity;
import com.chat.kit.ChatKit;
import com.chat.kit.R;
import com.chat.kit.common.ui.dialog.PhraseDialog;
import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.cloud.CloudStorage;
import com.quavovo.stubserver.StubServer;
import com.quavovo.tim.ImRun;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TP2PMessageActivityTest {

    @After
    public void tearDown() {
        ImRun.logout();
        StubServer.stop();
    }

    /** The message screen sends text (not a blank one), a phrase from the server, and a picked image. */
    @Test
    public void sendsTextPhraseAndImage() throws Exception {
        File dir = ImRun.startAppAndServer();
        // The phrase list must be in the server's directory before the dialog asks for it. Its
        // single entry's two prompts come back joined by two spaces, as "See you  再见".
        Files.write(new File(dir, "phrases.json").toPath(),
                "[{\"english_prompt\":\"See you\",\"chinese_prompt\":\"再见\"}]".getBytes(StandardCharsets.UTF_8));
        ImRun.loginA();
        // B's device keeps every message it gets in received, which the waits below poll.
        ImRun.Device b = new ImRun.Device(B);
        Application app = RuntimeEnvironment.getApplication();
        ChatKit.startP2PSession(app, B, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The session is started through the application, so the intent Robolectric recorded there
        // is what AppRun.start brings up.
        Activity screen = AppRun.start(shadowOf(app).getNextStartedActivity()).get();
        assertTrue(screen instanceof TP2PMessageActivity);
        EditText input = screen.findViewById(R.id.chatkit_input_text);
        ListView list = screen.findViewById(R.id.chatkit_message_list);

        input.setText("  ");
        screen.findViewById(R.id.chatkit_send_btn).performClick();
        // With only spaces nothing is sent and the list stays empty, so the final count of 2 holds
        // just the text and the picture.
        assertEquals(0, list.getCount());
        input.setText("hello B");
        screen.findViewById(R.id.chatkit_send_btn).performClick();
        // Delivery is asynchronous, so this polls for up to 10 s rather than checking once.
        assertTrue(AppRun.waitFor(10000, () -> b.received.size() == 1));
        assertEquals("hello B", ((TIMTextElem) b.received.get(0).getElement(0)).getText());

        ViewGroup actions = screen.findViewById(R.id.chatkit_actions_layout);
        // Child 1 of the actions row opens the phrase dialog; child 0, used further down, opens
        // the picture picker.
        actions.getChildAt(1).performClick();
        PhraseDialog phrases = (PhraseDialog) ShadowDialog.getLatestDialog();
        // The dialog fills its data in the background, so the expected single phrase is polled
        // for.
        assertTrue(AppRun.waitFor(10000, () -> phrases.getData().equals(java.util.Arrays.asList("See you  再见"))));
        ListView phraseList = phrases.findViewById(R.id.phrase_list);
        // Clicking row 0 copies the phrase into the input; it is not sent.
        phraseList.performItemClick(null, 0, 0);
        assertEquals("See you  再见", input.getText().toString());

        // The picker answers with a picture; it is uploaded and B gets its address.
        CloudStorage storage = ChatKit.getChatClient().getFileKoDo();
        Field token = CloudStorage.class.getDeclaredField("token");
        token.setAccessible(true);
        // The private token is polled until it is set, so the picture is picked only once the
        // storage holds it.
        assertTrue(AppRun.waitFor(10000, () -> readField(token, storage) != null));
        actions.getChildAt(0).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(app.getCacheDir(), "pic1.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2});
        ArrayList<Uri> selection = new ArrayList<>();
        selection.add(Uri.fromFile(picture));
        // The recorded picker request is answered with RESULT_OK and a one-item selection, as the
        // gallery answers after a choice.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(GalleryActivity.EXTRA_SELECTION, selection));
        assertTrue(AppRun.waitFor(10000, () -> b.received.size() == 2));
        assertEquals("http://chat-image.cdn.example/imchat/pic1.png",
                ((TIMImageElem) b.received.get(1).getElement(0)).getPath());
        // The stored object keeps the cached file's name under imchat/ and must match it byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(StubServer.get().bucketFile("imchat/pic1.png").toPath()));
        assertEquals(2, list.getCount());
    }

    /**
     * Turns the checked IllegalAccessException into an unchecked one, so the wait condition above
     * can call it as a plain expression.
     */
    private static Object readField(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
