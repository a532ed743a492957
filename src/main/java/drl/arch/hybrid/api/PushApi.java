/*
 * Lets JS clear all push notifications: they are cleared only when Push reports it is initialised,
 * and the callback gets code 200 either way.
 */
package drl.arch.hybrid.api;

import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.cordova.JSCallback;

public class PushApi implements JsPlugin {
    public static String RegisterName = "push";

    //清空Push
    public static void clearAllPush(HybridInterface hybrid, String param, JSCallback callback) {

        L.i(RegisterName, "clearAllPush->", param);
        if(Push.checkInit()){
            Push.getInstance().clearNotifications();
        }
        JSCallback.call(callback,200,null);

    }
}
