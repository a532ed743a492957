/*
 * Mutable holder of page-opening options, filled from a page's JSON by readPageData. PageApi uses
 * it: buildIntent copies most fields into Intent extras, and openVideoPanel and loadWebView pass
 * them to CordovaActivity. Field initializers are the defaults for keys the JSON leaves out, so a
 * caller may preset fields before readPageData to change those defaults.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.cache.Keys;

public class PageOption{

    /**
     * Context for the Intent built from these options; readPageData never sets it, so the caller
     * must.
     */
    public Activity activity;
    public String url;    //Activity url
    public String title = null;   //Activity title
    /**
     * 0 marks that no color was given, and buildIntent then omits the title bar color extra.
     */
    public int titleBarColor = 0;   //通用
    public int statusbarColor = 0;  //通用
    public boolean fullScreen = false;//通用
    public boolean hideTitleBar = false;//通用
    public boolean canGoBack = false;//通用
    public boolean swipeBack = true;//通用
    public boolean pageBack = false; //通用
    public String h5appId = null;   //通用
    public String h5appPath = null;
    public String h5appIndex = null;
    public String h5parameter = null;
    public String enableScreen;    //横竖屏设置
    public String screen = "";    //横竖屏
    public boolean hybrid = true;
    public String enable;
    public String loop;     //视频是否循环
    public boolean liveGo = true;
    public boolean disableBack = false;
    public String anim = "none";
    public String playStyle;


    /**
     * Only keys present in the JSON overwrite fields, except url, which is always replaced and
     * becomes null when absent. The h5 keys are lowercase in the JSON, e.g. "h5appid" fills
     * h5appId.
     */
    public static void readPageData(JSONObject json, PageOption pageData) {
        // 基本活动参数
        pageData.url = json.getString(Keys.KEY_URL);
        if (json.containsKey("titlebarColor")) {
            String titleBarColor = json.getString("titlebarColor");
            if (!TextUtils.isEmpty(titleBarColor)) {
                // Color.parseColor throws IllegalArgumentException on an unparsable string, and it
                // is not caught here.
                pageData.titleBarColor = Color.parseColor(titleBarColor);
            }
        }

        if (json.containsKey("title"))
            pageData.title = json.getString("title");

        if (json.containsKey("statusbarColor")) {
            String statusbarColor = json.getString("statusbarColor");
            if (!TextUtils.isEmpty(statusbarColor))
                pageData.statusbarColor = Color.parseColor(statusbarColor);
        }


        if (json.containsKey("hideTitleBar"))
            pageData.hideTitleBar = json.getBooleanValue("hideTitleBar");

        if (json.containsKey("canGoBack"))
            pageData.canGoBack = json.getBooleanValue("canGoBack");
        if (json.containsKey("swipeBack"))
            pageData.swipeBack = json.getBooleanValue("swipeBack");
        if (json.containsKey("pageBack"))
            pageData.pageBack = json.getBooleanValue("pageBack");
        // 横竖屏


        if (json.containsKey("screen"))
            pageData.screen = json.getString("screen");
        if (json.containsKey("hybrid"))
            pageData.hybrid = json.getBooleanValue("hybrid");

        if (json.containsKey("h5appid"))
            pageData.h5appId = json.getString("h5appid");
        if (json.containsKey("h5appindex"))
            pageData.h5appIndex = json.getString("h5appindex");
        if (json.containsKey("h5apppath"))
            pageData.h5appPath = json.getString("h5apppath");
        if (json.containsKey("h5parameter"))
            pageData.h5parameter = json.getString("h5parameter");
        // fullScreen 全屏播放
        if (json.containsKey("fullScreen")) {
            // "full" gives true, and "true" or "false" give their booleans. Any other string gives
            // false, so "yes" clears a preset true. Exceptions while reading are swallowed,
            // keeping the prior value.
            try {
                String full = json.getString("fullScreen");
                if (TextUtils.equals(full, "full")) {
                    pageData.fullScreen = true;
                } else if (TextUtils.equals(full, "true") || TextUtils.equals(full, "false")) {
                    pageData.fullScreen = json.getBooleanValue("fullScreen");
                } else {
                    pageData.fullScreen = false;
                }
            } catch (Exception e) {

            }

        }
        // 视频播放时的横竖屏
        if (json.containsKey("enableScreen")) {
            pageData.enableScreen = json.getString("enableScreen");
        }
        // 视频是否允许切换横竖屏
        if (json.containsKey("enable")) {
            pageData.enable = json.getString("enable");

        }

        // 是否禁用返回键
        if (json.containsKey("disableBack")) {
            pageData.disableBack = json.getBooleanValue("disableBack");
        }

        if (json.containsKey("anim")) {
            pageData.anim = json.getString("anim");
        }

        if (json.containsKey("playStyle")) {
            pageData.playStyle = json.getString("playStyle");
        }

    }
}
