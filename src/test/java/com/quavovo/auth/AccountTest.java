/*
 * Checks the silent login from a saved account against a stub server, and the cleanup on logout.
 * setUp starts the server, accepts the terms and relaunches the app with InitTask's flag reset. It
 * then registers a listener that records every account state in order. Each test seeds the server
 * and the saved account, calls autoAsync, and polls the recorded states for up to 10000 ms.
 */
package com.quavovo.auth;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.cytetor.quavovo.AppRun;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cache.Keys;
import com.quavovo.stubserver.StubServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;
    /**
     * States arrive from the account listener. The tests only poll this list through waitFor and
     * check what it contains.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Files.createTempDirectory("stub").toFile());
        Lite.appInterface.acceptTermsOfService();
        AppConf.appInit = false; // a new process: InitTask runs again
        // Waits for the launcher to start its next activity, so app start-up has finished before
        // the listener is added.
        AppRun.nextStarted(AppRun.launch().get(), 10000);
        AccountManager.getInstance().addAccountListener((state, data, simple) -> states.add(state));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Only mobile and salt are saved, the minimum autoAsync reads back from KEY_ACCOUNT to sign
     * in.
     */
    private void saveAccount(String mobile, String salt) {
        JSONObject saved = new JSONObject();
        saved.put("mobile", mobile);
        saved.put("salt", salt);
        Lite.kvCache.save(Keys.KEY_ACCOUNT, saved.toJSONString());
    }

    @Test
    public void silentLoginWithTheSavedAccountThenLogoutClearsIt() {
        JSONObject account = server.addAccount("13800000001", "secret");
        // Saving the server's own salt for this mobile is what lets the silent login succeed.
        saveAccount("13800000001", account.getString("salt"));
        AccountManager.getInstance().autoAsync();
        assertTrue(AppRun.waitFor(10000, () -> states.contains(AccountListener.STATE_LOGINED)));
        // After login, KEY_ACCOUNT holds a full AccountItem whose access token the server maps
        // back to the mobile.
        AccountItem saved = JSON.parseObject(Lite.kvCache.read(Keys.KEY_ACCOUNT), AccountItem.class);
        assertEquals("13800000001", server.accessOwner(saved.getAccess()));
        assertEquals(account.getString("uid"), Lite.kvCache.read("_KEY_UID", null));
        assertEquals(saved.getAccess(), Lite.kvCache.read(Keys.KEY_LOGIN_ACCESS, null));
        assertTrue(AccountManager.getInstance().isLogin());

        AccountManager.getInstance().exitAccount(true);
        assertTrue(AppRun.waitFor(10000, () -> states.contains(AccountListener.STATE_LOGOUT)));
        assertFalse(AccountManager.getInstance().isLogin());
        assertNull(Lite.kvCache.read(Keys.KEY_ACCOUNT, null));
        // Logout with true clears the sign-in key as well as the account, uid and access entries.
        assertNull(Lite.kvCache.read(Keys.keySignIn(), null));
        assertNull(Lite.kvCache.read("_KEY_UID", null));
        assertNull(Lite.kvCache.read(Keys.KEY_LOGIN_ACCESS, null));
    }

    @Test
    public void refusedLoginReportsTheCodesErrorState() {
        server.addAccount("13800000002", "secret");
        // A salt the server did not issue makes it refuse the sign-in.
        saveAccount("13800000002", "stale-salt");
        AccountManager.getInstance().autoAsync();
        // SignTask fails a refused reply with code 200, which the listeners get as it is.
        assertTrue(AppRun.waitFor(10000, () -> states.contains(200)));
        assertFalse(states.contains(AccountListener.STATE_LOGINED));
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
