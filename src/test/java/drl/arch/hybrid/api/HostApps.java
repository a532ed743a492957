/*
 * Stands in for the host apps on Robolectric's package manager. For the WECHAT package it installs
 * a package signed with the SDK's own expected certificate and registers a provider that records
 * queries. It also reads the requests the app starts toward that package and sends answers back
 * through the SDK's channel, so the app receives them as from WECHAT. It adds a resolver for
 * alipays: links and searches the latest dialog for a text. installWeChat must run before the
 * app's SDK checks for the package.
 */
package drl.arch.hybrid.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test helper doing the host apps' part as Robolectric allows: WeChat (an installed package signed
 * as the SDK checks, its provider, its answers sent through the SDK's own channel) and Alipay (an
 * app that resolves alipays: links); and the dialog the app shows.
 */
public final class HostApps {
    /**
     * The package the SDK looks for and that sentToWeChat matches intents against.
     */
    public static final String WECHAT = "com.tencent.mm";

    private HostApps() {
    }

    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        // Signed with the certificate the SDK compares against, so its signature check on the
        // installed package passes.
        info.signatures = new Signature[]{new Signature(weChatCertificate())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // query is static and would keep a value from an earlier test, so it is cleared before the
        // provider is registered.
        WeChatProvider.query = null;
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The certificate WeChat is signed with, which the SDK checks (its own constant). */
    private static String weChatCertificate() {
        try {
            // Read from the SDK's private field, so the signature always matches whatever value
            // the SDK in use checks.
            Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Alipay: an installed app that opens alipays: links. */
    public static void installAlipay() {
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only VIEW intents in the default category with the alipays scheme resolve to the added
        // activity.
        filter.addDataScheme("alipays");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is added first so the filter has a registered component to attach to.
        pm.addActivityIfNotPresent(alipay);
        pm.addIntentFilterForActivity(alipay, filter);
    }

    /** Whether the dialog shown last has this text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when no dialog was shown, when the latest one is no longer showing, or when none
        // of its views holds exactly the text; earlier dialogs are never searched.
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search: the whole text must be equal, a partial match does not count, and
        // the first hit ends the search.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** WeChat's provider, to which the SDK hands some requests: keeps the last query's arguments. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Volatile because the provider writes it on the thread the SDK queries from while the
         * test reads it; null until a query arrives.
         */
        public static volatile String[] query;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            query = args;
            // An empty cursor with only an _id column, so every query is answered with no rows.
            return new MatrixCursor(new String[]{"_id"});
        }

        @Override
        public String getType(Uri uri) {
            // The other operations do nothing and return null or 0; only query is recorded.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The next request the app sent to WeChat, waited for; null if none. */
    public static Intent sentToWeChat(long timeoutMs) {
        final Intent[] sent = new Intent[1];
        // Each poll takes the next started activity off the queue, so intents for other packages
        // are consumed on the way and cannot be read afterwards.
        AppRun.waitFor(timeoutMs, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && WECHAT.equals(i.getComponent().getPackageName())) {
                sent[0] = i;
            }
            return sent[0] != null;
        });
        // Null when the timeout passes without an intent for WECHAT.
        return sent[0];
    }

    /** WeChat's answer, sent to the app's WXEntryActivity through the SDK's channel as WeChat sends it. */
    public static Activity answerFromWeChat(BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle that the SDK's channel carries.
        resp.toBundle(bundle);
        return sendFromWeChat(bundle);
    }

    /** A request or answer from WeChat (its bundle), sent to the app as WeChat sends it. */
    public static Activity sendFromWeChat(Bundle bundle) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A context that reports WECHAT as its package name, so the message the SDK builds appears
        // to come from that app.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The content is built from the app key in the app's own configuration.
        args.content = "weixin://sendresp?appid=" + Lite.appConf.getWxAappKey();
        args.bundle = bundle;
        // Written into the caller's bundle itself, since args.bundle is the same object.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The test fails here if send returns false, before any started activity is looked for.
        assertTrue(MMessageActV2.send(wechat, args));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent the SDK started is brought up, and the receiving activity is returned.
        return AppRun.start(answer).get();
    }
}
