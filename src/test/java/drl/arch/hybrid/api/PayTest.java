/*
 * Checks the pay plugin's payWx and payAli from a page opened by PageRun, with the pay apps either
 * marked installed through HostApps or left absent. Started activities are read from the
 * application's shadow, not the page activity's, and nextStarted polls for them. With WeChat
 * present, payWx should open H5PayDemoActivity loading the given url. With Alipay present, the
 * activity payAli starts should in turn start a view of the order link. Without either app, each
 * call should show its own string resource in a dialog.
 */
package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cytetor.quavovo.AppRun;
import com.quavovo.base.alipay.H5PayDemoActivity;

import drl.arch.hybrid.PageRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay plugin from a page: the pay screen opened, or the code's dialog without the pay app. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Polls the application's started-activity queue until an intent appears or timeoutMs passes,
     * returning null on timeout. The lambda stores the intent while testing it, because
     * getNextStartedActivity removes what it returns and a second call would not see it.
     */
    private static Intent nextStarted(long timeoutMs) {
        final Intent[] next = new Intent[1];
        AppRun.waitFor(timeoutMs, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void wxPayOpensThePayPage() throws Exception {
        HostApps.installWeChat();
        PageRun page = PageRun.open("https://h5.example/order.html");
        assertEquals(1, page.call("pay", "payWx",
                "{\"return_code\":\"SUCCESS\",\"url\":\"https://pay.example/h5pay?prepay_id=p1\"}").getIntValue("code"));
        Intent pay = nextStarted(10000);
        assertEquals(H5PayDemoActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen's WebView is expected to be the first child of its content view.
        WebView payView = (WebView) ((ViewGroup) AppRun.start(pay).get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example/h5pay?prepay_id=p1", shadowOf(payView).getLastLoadedUrl());
    }

    @Test
    public void aliPayOpensAlipayWithTheOrder() throws Exception {
        HostApps.installAlipay();
        PageRun page = PageRun.open("https://h5.example/order.html");
        String order = "alipays://platformapi/startApp?appId=20000067&orderId=o1";
        assertEquals(1, page.call("pay", "payAli", "{\"zfb\":\"" + order + "\"}").getIntValue("code"));
        // The activity payAli started is launched first, and only then is the ACTION_VIEW intent
        // carrying the order expected as the next started activity.
        AppRun.start(nextStarted(10000));
        Intent alipay = nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals(order, alipay.getDataString());
    }

    @Test
    public void withoutThePayAppTheDialogSaysSo() throws Exception {
        PageRun page = PageRun.open("https://h5.example/order.html");
        page.call("pay", "payWx", "{\"return_code\":\"SUCCESS\",\"url\":\"https://pay.example/x\"}");
        String noWeChat = RuntimeEnvironment.getApplication().getString(drl.arch.hybrid.R.string.no_has_pay_wxin);
        // The dialog is polled for up to 10 s, and the text it must show is taken from the same
        // string resource the plugin reads.
        assertTrue(AppRun.waitFor(10000, () -> HostApps.dialogShows(noWeChat)));
        page.call("pay", "payAli", "{\"zfb\":\"alipays://platformapi/startApp\"}");
        String noAlipay = RuntimeEnvironment.getApplication().getString(drl.arch.hybrid.R.string.no_has_pay_ali);
        assertTrue(AppRun.waitFor(10000, () -> HostApps.dialogShows(noAlipay)));
    }
}
