/*
 * Receives QbSdk pre-initialisation callbacks, logs both stages, and records a successful view
 * init in Lite.kvCache.
 */
package drl.arch.hybrid.cordova.smtt;

import com.tencent.smtt.sdk.QbSdk;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

public class PreInitCallbackImpl implements QbSdk.PreInitCallback {
    @Override
    public void onCoreInitFinished() {
        L.i("TBS", "onCoreInitFinished");
    }

    @Override
    public void onViewInitFinished(boolean ok) {
        L.i("TBS", "onViewInitFinished-->", ok);
        // A failed init writes nothing, so any flag saved earlier stays in place.
        if (ok) {
            Lite.kvCache.save("_key_tbs_load_ok", "1");
        }
    }
}
