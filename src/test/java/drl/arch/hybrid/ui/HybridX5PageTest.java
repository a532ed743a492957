package drl.arch.hybrid.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.compat.HybridCompat;
import com.quavovo.framework.dao.ConfigTable;

import java.util.Arrays;

import drl.arch.hybrid.HybridAppCompat;
import drl.arch.hybrid.PageRun;
import drl.arch.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page container on the X5 engine, as the remote switch and a loaded X5 core choose it. */
@RunWith(RobolectricTestRunner.class)
public class HybridX5PageTest {

    @Test
    public void x5PageKeepsFilePagesToThemselvesAndAsksBeforeTheCamera() throws Exception {
        // what earlier starts left: the switch synced for this flavor, and the X5 core loaded
        ConfigTable.getInstance().writeItem("app.webcore.tbs", "1");
        Lite.kvCache.save("app_conf_env", Lite.appConf.getFlavor());
        Lite.kvCache.save(HybridAppCompat.KEY_TBS_LOAD_OK, "1");
        AppConf.appInit = false; // a new process: InitTask runs again
        Activity home = PageRun.home();
        assertTrue(AppRun.waitFor(5000, HybridCompat::isSmttWebView));
        HybridWebActivity.start(home, "https://web.example/lesson/index.html", "page", false);
        Activity page = AppRun.start(shadowOf(home).getNextStartedActivity()).get();
        WebView inner = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview_hybrid)).getView();

        assertFalse(inner.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(Arrays.asList("deny", "grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE),
                PageRun.cameraAnswers(shadowOf(inner).getWebChromeClient()));
    }
}
