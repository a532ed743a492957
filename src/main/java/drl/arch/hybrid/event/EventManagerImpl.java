/*
 * Posts each event to Lite.task.ui as a runnable that notifies the listeners and then removes
 * itself with uiRemove, so delivery happens later, not inside postEvent.
 */
package drl.arch.hybrid.event;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

class EventManagerImpl extends EventManager {
    @Override
    public void postEvent(final String event, final String callback, final JSONObject paramJSON) {
        L.i(TAG, "postEvent");
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                notifyListener(event, callback, paramJSON);
                Lite.task.uiRemove(this);
            }
        });
    }
}
