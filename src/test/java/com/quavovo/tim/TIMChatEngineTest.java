/*
 * Tests the app's IM engine against the stub server using the ImRun helpers: each test starts the
 * server and the app, signs in A, and uses ImRun.Device clients as other devices. The tests cover
 * message exchange both ways and a custom message routed to the spare listener. They also cover
 * being forced offline by another sign-in, an expired sig followed by relogin, and a refused then
 * failed token call whose retry dialog signs in once the server is back. tearDown logs out before
 * stopping the server, since account state outlasts a test.
 */
package com.quavovo.tim;

import static com.quavovo.tim.ImRun.A;
import static com.quavovo.tim.ImRun.B;
import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.chat.kit.ChatClient;
import com.chat.kit.msg.TextMessage;
import com.chat.kit.msg.UMessage;
import com.cytetor.live.IMFactoryCompat;
import com.cytetor.quavovo.AppRun;
import com.quavovo.auth.AccountManager;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.stubserver.ImRoutes;
import com.quavovo.stubserver.StubServer;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TIMChatEngineTest {

    @After
    public void tearDown() {
        ImRun.logout();
        StubServer.stop();
    }

    /** A (the app, after login) and B (another client) exchange text and an image through the server. */
    @Test
    public void twoAccountsExchangeMessages() throws Exception {
        ImRun.startAppAndServer();
        ChatClient a = ImRun.loginA();
        ImRun.Device b = new ImRun.Device(B);
        List<UMessage> toA = new CopyOnWriteArrayList<>();
        // Observed before B sends anything, so no message is missed.
        a.observeReceiveMessage(toA::addAll, true);

        UMessage hello = new TextMessage();
        hello.setBody("hello B");
        // B receives this message, so the engine takes the peer of a P2P send from setFrom.
        hello.setFrom(B);
        a.sendP2PMessage(hello);
        assertTrue(AppRun.waitFor(10000, () -> b.received.size() == 1));
        assertEquals(A, b.received.get(0).getSender());
        assertEquals("hello B", ((TIMTextElem) b.received.get(0).getElement(0)).getText());

        TIMTextElem text = new TIMTextElem();
        text.setText("hi A");
        b.send(A, text);
        TIMImageElem image = new TIMImageElem();
        image.setPath("http://chat-image.cdn.example/imchat/b.png");
        b.send(A, image);
        assertTrue(AppRun.waitFor(10000, () -> toA.size() == 2));
        assertEquals(B, toA.get(0).getFrom());
        assertEquals("hi A", toA.get(0).getBody());
        assertEquals(3, toA.get(1).getType());
        // The second message is the image, with the image path as its body.
        assertEquals("http://chat-image.cdn.example/imchat/b.png", toA.get(1).getBody());
        // The account's nickname was pushed to its IM profile.
        assertEquals("student0001", ImRoutes.profileOf(A).getString("Tag_Profile_IM_Nick"));
    }

    /** A custom message from the IM goes to the spare listener: the AI lesson's incoming call. */
    @Test
    public void customMessageReachesSpareListener() throws Exception {
        ImRun.startAppAndServer();
        ImRun.loginA();
        ImRun.Device b = new ImRun.Device(B);
        TIMCustomElem call = new TIMCustomElem();
        // The data field is itself a JSON string, hence the double escaping of roomId and
        // teacherAccount.
        call.setData("{\"type\":\"ai-begin\",\"data\":\"{\\\"roomId\\\":\\\"r1\\\",\\\"teacherAccount\\\":\\\"t1\\\"}\"}"
                .getBytes("UTF-8"));
        b.send(A, call);
        // Once the message is routed, the client records the sender B as the account its data goes
        // back to.
        assertTrue(AppRun.waitFor(10000, () -> B.equals(IRtmClient.getInstance().getDataRouteToAccount())));
    }

    /** Put offline by a sign-in elsewhere, or by an expired user sig, the app signs in again. */
    @Test
    public void forcedOfflineOrExpiredSigThenRelogin() throws Exception {
        File dir = ImRun.startAppAndServer();
        ChatClient a = ImRun.loginA();
        // Signing A in on another device puts the app offline.
        ImRun.Device other = new ImRun.Device(A);
        assertTrue(AppRun.waitFor(10000, () -> !a.isOnline()));
        // A life of 1 ms makes the sig of the app's next sign-in expire at once.
        ImRun.setSigLife(dir, 1);
        IMFactoryCompat.loginAsync();
        // The app signing in again puts the other device offline.
        assertTrue(AppRun.waitFor(10000, () -> other.kicked));

        // That sign-in's sig expires at once; the engine gets a new one and signs in again.
        ImRun.setSigLife(dir, 0);
        List<UMessage> toA = new CopyOnWriteArrayList<>();
        a.observeReceiveMessage(toA::addAll, true);
        TIMTextElem text = new TIMTextElem();
        text.setText("still there?");
        new ImRun.Device(B).send(A, text);
        // Receiving B's message shows the app renewed the sig and is online again.
        assertTrue(AppRun.waitFor(10000, () -> toA.size() == 1));
    }

    /** A refused token leaves the app offline; a failed token call offers the retry, which signs in. */
    @Test
    public void tokenRefusedThenFailedThenRetried() throws Exception {
        File dir = ImRun.startAppAndServer();
        StubServer server = StubServer.get();
        String key = server.getConfig("app.conf.key");
        // A wrong key makes the server refuse the token request, while the account login still
        // succeeds.
        server.setConfig("app.conf.key", "not-the-apps-key");
        AccountManager.getInstance().loginAsync(A, "pa", null, null);
        assertTrue(AppRun.waitFor(30000, () -> AccountManager.getInstance().isLogin()
                && ChatEngineFactory.getInstance() != null));
        ChatClient a = ChatEngineFactory.getInstance();
        // assertFalse on waitFor requires the engine to stay offline for the whole 3 s.
        assertFalse(AppRun.waitFor(3000, a::isOnline));

        StubServer.stop();
        // Allows overlay drawing so the retry dialog can be shown.
        ShadowSettings.setCanDrawOverlays(true);
        a.loginAsync();
        assertTrue(AppRun.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // Restarted on the same data folder so the accounts remain, then the original key is
        // restored before the retry.
        server = StubServer.start(dir);
        server.setConfig("app.conf.key", key);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(10000, a::isOnline));
    }
}
