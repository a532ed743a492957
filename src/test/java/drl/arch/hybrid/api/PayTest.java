package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cytetor.quavovo.AppRun;
import com.quavovo.base.alipay.H5PayDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay plugin from a page: the pay screen opened, or the code's dialog without the pay app. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static Intent nextStarted(long timeoutMs) {
        final Intent[] next = new Intent[1];
        AppRun.waitFor(timeoutMs, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void wxPayOpensThePayPage() throws Exception {
        PageHost.installWeChat();
        WebView page = PageHost.openPage("https://h5.example/order.html");
        PageHost.call(page, "QuickHybridJSBridge://pay:7101/payWx?"
                + "{\"return_code\":\"SUCCESS\",\"url\":\"https://pay.example/h5pay?prepay_id=p1\"}");
        assertNotNull(PageHost.reply(page, "7101", 5000));
        Intent pay = nextStarted(10000);
        assertEquals(H5PayDemoActivity.class.getName(), pay.getComponent().getClassName());
        WebView payView = PageHost.webViewOf(AppRun.start(pay).get());
        assertEquals("https://pay.example/h5pay?prepay_id=p1", shadowOf(payView).getLastLoadedUrl());
    }

    @Test
    public void aliPayOpensAlipayWithTheOrder() throws Exception {
        PageHost.installAlipay();
        WebView page = PageHost.openPage("https://h5.example/order.html");
        String order = "alipays://platformapi/startApp?appId=20000067&orderId=o1";
        PageHost.call(page, "QuickHybridJSBridge://pay:7102/payAli?{\"zfb\":\"" + order + "\"}");
        assertNotNull(PageHost.reply(page, "7102", 5000));
        AppRun.start(nextStarted(10000));
        Intent alipay = nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals(order, alipay.getDataString());
    }

    @Test
    public void withoutThePayAppTheDialogSaysSo() throws Exception {
        WebView page = PageHost.openPage("https://h5.example/order.html");
        PageHost.call(page, "QuickHybridJSBridge://pay:7103/payWx?{\"return_code\":\"SUCCESS\",\"url\":\"https://pay.example/x\"}");
        String noWeChat = RuntimeEnvironment.getApplication().getString(drl.arch.hybrid.R.string.no_has_pay_wxin);
        assertTrue(AppRun.waitFor(10000, () -> PageHost.dialogShows(noWeChat)));
        PageHost.call(page, "QuickHybridJSBridge://pay:7104/payAli?{\"zfb\":\"alipays://platformapi/startApp\"}");
        String noAlipay = RuntimeEnvironment.getApplication().getString(drl.arch.hybrid.R.string.no_has_pay_ali);
        assertTrue(AppRun.waitFor(10000, () -> PageHost.dialogShows(noAlipay)));
    }
}
