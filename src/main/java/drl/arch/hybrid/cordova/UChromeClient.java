/*
 * Routes JavaScript prompt messages to PluginManager.callJava with the host's HybridInterface and
 * returns the plugin's answer as the prompt result.
 */
package drl.arch.hybrid.cordova;

import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.SystemChromeClient;

public class UChromeClient extends SystemChromeClient {

    public UChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    /** 将js的prompt消息交给插件处理 */
    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        // The page gets an empty answer when the plugin call throws.
        String result = "";
        try {
            result = PluginManager.callJava(getHybridInterface(), message, false);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e);
        }
        return result;
    }

}
