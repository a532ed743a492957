/*
 * Fills two lookup tables used by the hybrid layer: plugin name to plugin class in PluginManager,
 * and page key to activity class in PageApi. All plugins come from the hybrid library except
 * ChatApi, which comes from the live module. The activities are a mix of app screens, the hybrid
 * library's web screens and the upload list screen from the upload library. Only classes are
 * handed over here.
 */
package com.cytetor.quavovo.appbuilder;

import com.cytetor.live.hybrid.api.ChatApi;
import com.cytetor.quavovo.activitys.AboutActivity;
import com.cytetor.quavovo.activitys.PPTImagesActivity;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.norbevio.lib_upload_file.ui.AIUpLoadManagerActivity;

import drl.arch.hybrid.api.AuthApi;
import drl.arch.hybrid.api.CacheApi;
import drl.arch.hybrid.api.HomeApi;
import drl.arch.hybrid.api.HttpApi;
import drl.arch.hybrid.api.IjkPlayerApi;
import drl.arch.hybrid.api.MaterialApi;
import drl.arch.hybrid.api.MediaApi;
import drl.arch.hybrid.api.PageApi;
import drl.arch.hybrid.api.PayApi;
import drl.arch.hybrid.api.PushApi;
import drl.arch.hybrid.api.RuntimeApi;
import drl.arch.hybrid.api.SettingsApi;
import drl.arch.hybrid.api.ShareApi;
import drl.arch.hybrid.api.SpeechApi;
import drl.arch.hybrid.cordova.PluginManager;
import drl.arch.hybrid.ui.HybridHorizontalActivity;
import drl.arch.hybrid.ui.HybridHorizontalMiniActivity;
import drl.arch.hybrid.ui.HybridWebActivity;

/**
 * Registers the JS-bridge plugins of the app's web pages with {@link PluginManager}, each under
 * its RegisterName, and tells {@link PageApi} which activities its page keys open. Registering
 * again keeps the plugins and replaces the same activities, so calling it more than once is
 * harmless.
 */
public class JSBridgeProvider {

    public static void registerApi() {
        // Each plugin is keyed by its own RegisterName constant, so the name a page uses is
        // defined in the plugin class, not here.
        PluginManager.register(PageApi.RegisterName, PageApi.class);
        PluginManager.register(CacheApi.RegisterName, CacheApi.class);
        PluginManager.register(HttpApi.RegisterName, HttpApi.class);
        PluginManager.register(AuthApi.RegisterName, AuthApi.class);
        PluginManager.register(RuntimeApi.RegisterName, RuntimeApi.class);
        PluginManager.register(SettingsApi.RegisterName, SettingsApi.class);
        PluginManager.register(PushApi.RegisterName, PushApi.class);
        PluginManager.register(ShareApi.RegisterName, ShareApi.class);
        PluginManager.register(PayApi.RegisterName, PayApi.class);
        PluginManager.register(HomeApi.RegisterName, HomeApi.class);
        PluginManager.register(SpeechApi.RegisterName, SpeechApi.class);
        PluginManager.register(MediaApi.RegisterName, MediaApi.class);
        PluginManager.register(MaterialApi.RegisterName, MaterialApi.class);
        PluginManager.register(IjkPlayerApi.RegisterName, IjkPlayerApi.class);
        PluginManager.register(ChatApi.RegisterName, ChatApi.class);
        // RuntimeApi.install runs on every registerApi call, after all fifteen plugins are
        // registered.
        RuntimeApi.install();

        // Of the seven page keys, one opens the app's home, three open the hybrid library's web
        // activities, and the rest open the PPT, about and upload-list screens.
        PageApi.setRegisterActivity(PageApi.KEY_ACTIVITY_HOME, HomeActivity.class);
        PageApi.setRegisterActivity(PageApi.KEY_ACTIVITY_WEB, HybridWebActivity.class);
        PageApi.setRegisterActivity(PageApi.KEY_ACTIVITY_WEB_H, HybridHorizontalActivity.class);
        PageApi.setRegisterActivity(PageApi.KEY_ACTIVITY_WEB_H_MINI, HybridHorizontalMiniActivity.class);
        PageApi.setRegisterActivity(PageApi.KEY_ACTIVITY_PPT, PPTImagesActivity.class);
        PageApi.setRegisterActivity(PageApi.KEY_ACTIVITY_ABOUT, AboutActivity.class);
        PageApi.setRegisterActivity(PageApi.KEY_ACTIVITY_UP_LOAD_LIST, AIUpLoadManagerActivity.class);
    }
}
