package com.quavovo.auth;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.cytetor.quavovo.AppRun;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cache.Keys;
import com.quavovo.stubserver.StubServer;

import java.io.File;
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
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Files.createTempDirectory("stub").toFile());
        Lite.appInterface.acceptTermsOfService();
        AppRun.nextStarted(AppRun.launch().get(), 10000);
        AccountManager.getInstance().addAccountListener((state, data, simple) -> states.add(state));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void loginSavesTheServersAccount() {
        server.addAccount("13800000001", "secret");
        AccountManager.getInstance().loginAsync("13800000001", "secret", null, null);
        assertTrue(AppRun.waitFor(10000, () -> states.contains(AccountListener.STATE_LOGINED)));
        AccountItem saved = JSON.parseObject(Lite.kvCache.read(Keys.KEY_ACCOUNT), AccountItem.class);
        assertEquals(server.account("13800000001").getString("salt"), saved.getSalt());
        assertEquals("13800000001", server.accessOwner(saved.getAccess()));
    }
}
