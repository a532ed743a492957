/*
 * Dispatches route commands by type string to the module's session, web dialog, status-tip views,
 * media engine, sound-effect player and downloader. Each branch reads its arguments from the
 * command's data field, and most skip silently when that field or a needed value is absent.
 * Command 30 resolves sound-effect ids to SoundItem entries through the downloader before
 * preloading, while commands 32 and 33 pass raw ids straight to the audio player. The route keeps
 * no state of its own, so dispose has nothing to release.
 */
package com.quavovo.ailive.route.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.R;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.hybrid.AiWebDialog;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.route.Route;
import com.quavovo.ailive.route.RouteManager;
import com.quavovo.framework.util.JSONCompat;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.hybrid.download.Downloader;
import com.quavovo.hybrid.result.AiMediaResult;
import com.quavovo.hybrid.result.SoundItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理会话、网页弹窗、状态提示、扬声器、音量、音效和资源下载命令
 */
public class FirstRoute extends Route {

    /**
     * Each type registered here has a matching branch in onReceiveBlock; keep the two lists in
     * step when adding a command.
     */
    public FirstRoute(){
        addCommands("3", "12", "20", "10", "21", "9", "8");
        addCommands("30", "31", "32", "33");
        addCommands("34");
    }

    @Override
    public void onReceiveBlock(AiModule module, RouteManager route, String token, JSONObject root, String type) {
        // Read once up front, though only commands 9 and 8 use it.
        AiMediaEngine engine = module.mediaEngine;
        if(TextUtils.equals(type, "3")) {
            module.session.onFinishSession();
        } else if(TextUtils.equals(type, "12")) {
            if (null != root) {
                JSONObject data = root.getJSONObject("data");
                AiWebDialog dialog = new AiWebDialog(module.activity, R.style.color_dialog_fullscreen);
                String url = JSONCompat.readString("url", data);
                String h5appid = JSONCompat.readString("h5appid", data);
                String h5appindex = JSONCompat.readString("h5appindex", data);
                String h5apppath = JSONCompat.readString("h5apppath", data);
                String parameter = JSONCompat.readString("h5parameter", data);
                dialog.setUiActivity(module.activity);
                dialog.setUrl(url, h5appid, h5appindex, h5apppath, parameter);
                // The dialog is configured first but shown only if the activity is not destroyed,
                // since a window cannot be shown on a destroyed activity.
                if (!ActivityUtil.isDestroyed(module.activity)) {
                    dialog.show();
                }
            }
        } else if(TextUtils.equals(type, "20")) {
            AiWebDialog.clearDialog();
        } else if(TextUtils.equals(type, "10")) {//显示状态提示
            // Unlike command 12, this branch reads data straight from root without a null check on
            // root.
            JSONObject data = root.getJSONObject("data");
            if(data != null) {
                String tips = data.getString("body");
                String action = data.getString("backAction");
                // backData is null when the key is absent; body, backAction and color may also be
                // null and are passed through unchanged.
                JSONObject backData = data.containsKey("backData") ? data.getJSONObject("backData") : null;
                String color = data.getString("color");//颜色值
                module.views.showStatusTips(tips, action, backData, color);
            }
        } else if(TextUtils.equals(type, "21")) {//隐藏状态提示
            module.views.hideStatusTips(true);
        } else if(TextUtils.equals(type, "9")){
            JSONObject data = JSONCompat.readObject("data", root);
            if(data != null) {
                Boolean enable = JSONCompat.readBoolean("enable", data);
                // The boxed value is checked for null, so only an explicit enable flag changes the
                // speaker setting.
                if(enable != null) {
                    engine.enableSpeaker(enable);
                }
            }
        } else if(TextUtils.equals(type, "8")){
            JSONObject data = JSONCompat.readObject("data", root);
            if(data != null) {
                int volume = JSONCompat.readInt("volume", data);
                // Negative volumes are ignored; 0 is forwarded to setPlayVolume like any other
                // non-negative value.
                if(volume >= 0) {
                    engine.setPlayVolume(volume);
                }
            }
        } else if(TextUtils.equals(type, "30")) {
            Downloader downloader = module.downloader;
            JSONArray cacheSoundArr = JSONCompat.readArray("data", root);
            if(cacheSoundArr != null) {
                int size = cacheSoundArr.size();
                List<SoundItem> items = new ArrayList<>();
                for(int i = 0;i < size;++i) {
                    // Ids that the downloader cannot find are skipped; for example, [1, 7] with
                    // only id 1 found preloads a single item.
                    int id = cacheSoundArr.getIntValue(i);
                    SoundItem item = downloader.searchItem(id);
                    if(item != null) {
                        items.add(item);
                    }
                }
                module.audio.preloadEffect(items);
            }
        } else if(TextUtils.equals(type, "31")){
           module.audio.unloadEffect();
        } else if(TextUtils.equals(type, "32")){
            JSONArray playEffect = JSONCompat.readArray("data", root);
            if(playEffect != null) {
                int size = playEffect.size();
                for(int i = 0;i < size;++i) {
                    // Effects are started in array order, one playEffect call per id.
                    int id = playEffect.getIntValue(i);
                    module.audio.playEffect(id);
                }
            }
        } else if(TextUtils.equals(type, "33")){
            JSONArray stopEffect = JSONCompat.readArray("data", root);
            if(stopEffect != null) {
                int size = stopEffect.size();
                for(int i = 0;i < size;++i) {
                    int id = stopEffect.getIntValue(i);
                    module.audio.stopEffect(id);
                }
            }
        } else if(TextUtils.equals(type, "34")){
            JSONObject down = JSONCompat.readObject("data", root);
            if(down != null) {
                // The data object is mapped onto AiMediaResult by field name and handed to the
                // downloader's asynchronous download.
                AiMediaResult result = down.toJavaObject(AiMediaResult.class);
                if(result != null) {
                    module.downloader.downloadAsync(result);
                }
            }
        }
    }

    @Override
    public void dispose() {

    }
}
