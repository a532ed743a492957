/*
 * A plugin route: a list of command type strings it accepts, matched exactly by isAgree, and a
 * handler that AiRouteManager calls for the first route accepting a type. init is an empty hook
 * the manager runs once per route at construction.
 */
package com.quavovo.ailive.route;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.RouterState;
import com.quavovo.framework.disposable.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Route implements RouterState, Disposable {

    private List<String> commandlist = new ArrayList<>();

    public void addCommand(String command) {
        commandlist.add(command);
    }

    public void addCommands(String... commands) {
        if (commands != null) {
            // A null array is ignored. Duplicate commands are kept, which does not change what
            // contains returns.
            commandlist.addAll(Arrays.asList(commands));
        }
    }

    public boolean isAgree(String command) {
        return commandlist.contains(command);
    }

    public void init(AiModule aiModule) {
    }

    public abstract void onReceiveBlock(AiModule module, RouteManager manager, String roomId, JSONObject jsonObject, String command);
}
