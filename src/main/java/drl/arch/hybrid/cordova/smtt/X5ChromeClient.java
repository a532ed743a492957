/*
 * Routes JS prompt dialogs to the native plugin layer. The prompt message goes to
 * PluginManager.callJava, and its result is returned as the prompt's answer.
 */
package drl.arch.hybrid.cordova.smtt;

import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.TTChromeClient;

import drl.arch.hybrid.cordova.PluginManager;

/**
 * 通过JS prompt把前端的调用转交给原生插件处理
 */
public class X5ChromeClient extends TTChromeClient {
    public X5ChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        String text = "";
        // Any exception is logged, and the prompt then gets the initial empty string instead of
        // propagating the failure.
        try {
            text = PluginManager.callJava(hybridInterface,message,false);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG,e);
        }
        return text;
    }
}
