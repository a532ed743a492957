/*
 * Static handlers that web pages call through the hybrid bridge. Each takes the host
 * HybridInterface, a JSON string and a JSCallback. Most parse the string with fastjson and act on
 * the host Activity: orientation, toolbar, status bar, results or finishing. Many answer the
 * callback with code 200 on success or 0 on empty input. Page navigation looks up Activity classes
 * in a static map from string keys, which must be filled through setRegisterActivity before any
 * open call reads a key. Navigation parameters are read into a PageOption by
 * PageOption.readPageData and copied into Intent extras by buildIntent.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.quavovo.bean.entity.AttendClassEntity;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.JSONCompat;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.hybrid.ExposedJsApi;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JsPlugin;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.event.EventManager;
import drl.arch.hybrid.ui.CordovaActivity;

import java.util.HashMap;
import java.util.Map;

public class PageApi implements JsPlugin {
    /**
     * Tag used by every log line in this class; it is not final, so it can be reassigned at
     * runtime.
     */
    public static String RegisterName = "page";

    /**
     * Keys into registerActivity; getActivity returns null for any key not bound through
     * setRegisterActivity.
     */
    public final static String KEY_ACTIVITY_HOME = "__key_home_activity";
    public final static String KEY_ACTIVITY_WEB = "__key_web_activity";
    public final static String KEY_ACTIVITY_WEB_H = "__key_web_h_activity";
    public final static String KEY_ACTIVITY_WEB_H_MINI = "__key_web_h_mini_activity";


    public final static String KEY_ACTIVITY_PPT = "__key_ppt_activity";
    public final static String KEY_ACTIVITY_ABOUT = "__key_about_activity";
    public final static String KEY_ACTIVITY_UP_LOAD_LIST = "__key_upLoadList_activity";


    public static final int EXIT_ACTIVITY_CODE = 505;
    /**
     * Request code passed to startActivityForResult when a web page is opened, so the opener can
     * pick out the result that the closing page sets.
     */
    public static final int REQUEST_CODE_EXIT_ACTIVITY = 550;

    /**
     * Process-wide registry shared by every handler; written by setRegisterActivity and read by
     * the open methods.
     */
    private static Map<String, Class<?>> registerActivity = new HashMap<>(10);

    /**
     * A plain put, so registering a key a second time replaces the earlier class.
     */
    public static void setRegisterActivity(String key, Class<?> cls) {
        registerActivity.put(key, cls);
    }

    private static Class<?> getActivity(String key) {
        return registerActivity.get(key);
    }

    /**
     * 设置横竖屏
     * landscape：横屏
     * portrait：竖屏
     * {"orientation":"landscape"}
     *
     * @param iposer
     * @param param
     * @param callback
     */
    public static void setOrientation(HybridInterface iposer, String param, JSCallback callback) {
        L.i(RegisterName, "setOrientation->", param);
        // Only "landscape" and "portrait" are acted on; any other or missing orientation value
        // leaves the screen as is, and no callback is sent.
        if (!TextUtils.isEmpty(param)) {
            JSONObject json = JSON.parseObject(param);
            String o = json.getString("orientation");
            if (TextUtils.equals(o, "landscape")) {
                iposer.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                JSCallback.call(callback, 200,null);
            } else if (TextUtils.equals(o, "portrait")) {
                iposer.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                JSCallback.call(callback, 200,null);
            }
        } else {
            JSCallback.call(callback, 0,null);
        }

    }

    public static void closeApp(HybridInterface iposer, String param, JSCallback callback) {
        L.i(RegisterName, "closeApp->", param);
        // Closing the app is handed to CoreAction; the callback is not answered.
        CoreAction.sendCloseApp();
    }


    public static void setTitle(HybridInterface iposer, String param, JSCallback callback) {
        L.i(RegisterName, "setTitle->", param);
        if (!TextUtils.isEmpty(param)) {
            JSONObject json = JSON.parseObject(param);
            ToolbarHelper toolbarHelper = iposer.getToolBarHelper();
            if (json.containsKey("title")) {
                String title = json.getString("title");
                // When getToolBarHelper returns null, title and visibility are skipped but 200 is
                // still reported.
                if (!TextUtils.isEmpty(title) && toolbarHelper != null) {
                    toolbarHelper.setTitle(title);
                }
            }
            if (json.containsKey("visibility")) {
                String v = json.getString("visibility");
                if (!TextUtils.isEmpty(v) && toolbarHelper != null) {
                    // Values other than "show" or "hide" leave visibility unchanged.
                    if (TextUtils.equals(v, "show"))
                        toolbarHelper.show();
                    else if (TextUtils.equals(v, "hide"))
                        toolbarHelper.hide();
                }
            }
            JSCallback.call(callback, 200,null);
        } else {
            JSCallback.call(callback, 0,null);
        }
    }

    public static void setStatusBar(HybridInterface iposer, String param, JSCallback callback) {
        L.i(RegisterName, "setStatusBar->", param);
        if (!TextUtils.isEmpty(param)) {
            Activity activity = iposer.getActivity();
            JSONObject json = JSON.parseObject(param);
            // Both keys must be present or nothing changes, though 200 is still sent. Dark system
            // mode always forces the dark status bar. Otherwise "light" selects light mode and any
            // other theme selects dark. The color value is only checked for emptiness and is never
            // applied.
            if (json.containsKey("color") && json.containsKey("theme")) {
                String color = json.getString("color");
                String theme = json.getString("theme");
                if (!TextUtils.isEmpty(theme) && !TextUtils.isEmpty(color)) {
                    // 暗黑模式 下 状态栏固定黑色
                    if (ActivityUtil.isDarkModeStatus(Lite.getContext())) {
                        StatusBarUtil.setDarkMode(activity);
                    }else{
                        if (TextUtils.equals(theme, "light")) {
                            StatusBarUtil.setLightMode(activity);
                        } else {
                            StatusBarUtil.setDarkMode(activity);
                        }
                    }

                } else if (!TextUtils.isEmpty(theme)) {
                    // 暗黑模式 下 状态栏固定黑色
                    if (ActivityUtil.isDarkModeStatus(Lite.getContext())) {
                        StatusBarUtil.setDarkMode(activity);
                    }else{
                        StatusBarUtil.setLightMode(activity);
                    }
                }
            }
            JSCallback.call(callback, 200,null);
        } else {
            JSCallback.call(callback, 0,null);
        }
    }


    //  {"titlebarColor":"#FFFFFF","hideTitleBar":false,"fullScreen":false,"screen":"portrait","enableScreen":"portrait","enable":"enable","loop":"none","playStyle":"watermark"}
    public static void openVideoPanel(HybridInterface iposer, String param, JSCallback callback) {
        Activity activity = iposer.getActivity();
        L.i(RegisterName, "openVideoPanel->", param);
        if (activity instanceof CordovaActivity) {
            CordovaActivity a = (CordovaActivity) activity;
            JSONObject json = JSON.parseObject(param);
            // Defaults are set before readPageData, so the JSON only overrides the keys it sends.
            // For example, {"enable":"disable"} keeps portrait, full screen and the hidden title
            // bar, but makes enable false.
            PageOption pageData = new PageOption();
            pageData.screen = "portrait";
            pageData.enableScreen = "none";
            pageData.hideTitleBar = true;
            pageData.fullScreen = true;
            pageData.enable = "enable";
            pageData.loop = "none";

            PageOption.readPageData(json, pageData);
            // Strings become flags: only the exact value "enable" gives true.
            boolean loop = TextUtils.equals(pageData.loop, "enable") ? true : false;
            boolean enable = TextUtils.equals(pageData.enable, "enable") ? true : false;
            a.openVideoPanel(pageData.url, pageData.screen, pageData.enableScreen, pageData.title, pageData.titleBarColor,
                    pageData.statusbarColor, pageData.hideTitleBar, pageData.fullScreen, enable, loop, pageData.playStyle);
            JSCallback.call(callback, 200,null);
        } else {
            // A host that is not a CordovaActivity opens nothing but still gets 200.
            JSCallback.call(callback, 200,null);
        }
    }

    /* {"titlebarColor":"#FFFFFF","hideTitleBar":false,"fullScreen":false,"pageBack":true,"swipeBack":true,"screen":"portrait"} */
    public static void loadWebView(HybridInterface iposer, String param, JSCallback callback) {
        Activity activity = iposer.getActivity();
        L.i(RegisterName, "loadWebView->", param);
        // The callback gets 200 before anything loads, so the page hears success even when the
        // host is not a CordovaActivity.
        JSCallback.call(callback, 200,null);
        if (activity instanceof CordovaActivity) {
            CordovaActivity a = (CordovaActivity) activity;
            JSONObject json = JSON.parseObject(param);
            // Unlike openVideoPanel, no presets are applied, so PageOption's own field defaults
            // hold, such as swipeBack true and an empty screen.
            PageOption option = new PageOption();
            PageOption.readPageData(json, option);
            a.loadWebView(option);
        }
    }

    /**
     * @param iposer
     * @param param    {"event":"","data":{参数1,参数2...}}
     * @param callback
     */
    public static void onAppEvent(HybridInterface iposer, String param, JSCallback callback) {
        L.i(RegisterName, "onAppEvent->", param);
        JSONObject json = JSON.parseObject(param);
        String event = json.getString("event");
        // data is optional; a missing key passes null to the event.
        JSONObject data = json.containsKey("data") ? json.getJSONObject("data") : null;
        ExposedJsApi plugins = iposer.getExposedJsApi();
        // The event is tagged with the id of the sending web view, or null when the host exposes
        // no ExposedJsApi, before EventManager dispatches it.
        String webviewID = plugins != null ? plugins.getWebViewId() : null;
        EventManager.getInstance().postEvent(event, webviewID, data);
        JSCallback.call(callback, 200,null);
    }


    public static void openAiRoom(HybridInterface iposer, String body, JSCallback callback) {
        L.i(RegisterName, "openAiRoom->", body);
        IRtmClient imClient = IRtmClient.getInstance();
        // Refuses with code 0 and a message while a session is live or its call screen is showing,
        // so a second start is blocked. When getInstance returns null, the callback is never
        // answered.
        if (imClient != null) {
            if (imClient.isAliveSession()) {//正在通话中
                JSCallback.call(callback, 0,"正在上课中");
            } else {
                if (imClient.isAliveUISession()) {//禁止重复启动IM流程
                    JSCallback.call(callback, 0,"呼叫页面显示中");
                } else {
                    // Success is reported before startAiSession runs, and the raw body is passed
                    // on unparsed.
                    JSCallback.call(callback, 200,null);
                    IRtmClient.getInstance().startAiSession(body);
                }
            }
        }
    }

    public static void aiBegin(HybridInterface iposer, String body, JSCallback callback) {
        L.i(RegisterName, "aiBegin->", body);
        // Same checks, answers and session start as openAiRoom.
        IRtmClient imClient = IRtmClient.getInstance();
        if (imClient != null) {

            if (imClient.isAliveSession()) {//正在通话中
                JSCallback.call(callback, 0,"正在上课中");
            } else {
                if (imClient.isAliveUISession()) {//禁止重复启动IM流程
                    JSCallback.call(callback, 0,"呼叫页面显示中");
                } else {
                    JSCallback.call(callback, 200,null);
                    IRtmClient.getInstance().startAiSession(body);
                }
            }

        }
    }

    /**
     * H5打开新页面
     *
     * @param iposer
     * @param param
     * @param callback
     */
    public static void openWebView(HybridInterface iposer, String param, JSCallback callback) {
        Activity activity = iposer.getActivity();
        L.i(RegisterName, "openWebView->", param);
        JSONObject json = JSON.parseObject(param);
        PageOption option = new PageOption();
        // activity must be set before buildIntent, which uses it as the Intent's context.
        option.activity = activity;
        PageOption.readPageData(json, option);
        openWebViewImpl(callback, activity, option);
    }

    private static void openWebViewImpl(JSCallback callback, Activity activity, PageOption option) {
        // A missing or empty url ends the call with applyFail, and nothing opens.
        if (TextUtils.isEmpty(option.url)) {
            callback.applyFail("page.openWebView-->url=参数缺失!!!");
        } else {
            Intent intent;
            // First choice by option.screen: "landscape" picks the horizontal web activity and
            // turns swipe-back off. "portrait", empty or any other value picks the plain web
            // activity.
            if (TextUtils.equals(option.screen, "portrait")) {
                intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB));
            } else if (TextUtils.equals(option.screen, "landscape")) {
                //landscape：横屏
                option.swipeBack = false;
                intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB_H));
            } else {
                intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB));
            }
            // The second choice overrides the first, in this order. A host whose local class name
            // matches the horizontal mini activity, or a cached landscape type of "mini", picks
            // the mini activity. Otherwise a cached screen of "landscape" picks the horizontal
            // one. For example, screen "portrait" with cached type "mini" opens the mini activity.
            String type = Lite.kvCache.read(Keys.KEY_H5_LANDSCAPE_TYPE);
            String screen = Lite.kvCache.read(Keys.KEY_H5_SCREEN);
            if (activity.getLocalClassName().equals("drl.arch.hybrid.ui.HybridHorizontalMiniActivity")) {
                intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB_H_MINI));
            } else if (type != null && type.equals("mini")) {
                intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB_H_MINI));
            } else if (screen != null && screen.equals("landscape")) {
                intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB_H));
            }
            // Success is sent before the new Activity starts.
            if (callback != null)
                JSCallback.call(callback, 200,null);
            if (intent != null) {
                boolean bottom_to_top = TextUtils.equals(option.anim, "bottom_to_top");
                // Started for result so the opener receives what setPageResult or exitWebView sets
                // on close.
                activity.startActivityForResult(intent, REQUEST_CODE_EXIT_ACTIVITY);
                // bottom_to_top slides the new page up from the bottom; the transition override
                // has to follow the start call to apply to it.
                if (bottom_to_top) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                    } else
                        activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);


                }
            }
        }
    }

    /**
     * Copies PageOption fields into Intent extras under the Keys constants, with option.activity
     * as the context, so that field must already be set.
     */
    public static Intent buildIntent(PageOption option, Class<?> cls) {

        Intent intent;
        intent = new Intent(option.activity, cls);
        intent.putExtra(Keys.KEY_URL, option.url);
        intent.putExtra(Keys.KEY_TITLE, option.title);
        intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, option.statusbarColor);
        intent.putExtra(Keys.KEY_HIDE_TITLEBAR, option.hideTitleBar);
        intent.putExtra(Keys.KEY_FULLSCREEN, option.fullScreen);
        intent.putExtra(Keys.KEY_CAN_GOBACK, option.canGoBack);
        intent.putExtra(Keys.KEY_H5_APPID, option.h5appId);
        intent.putExtra(Keys.KEY_H5_INDEX, option.h5appIndex);
        intent.putExtra(Keys.KEY_H5_PATH, option.h5appPath);
        intent.putExtra(Keys.KEY_H5_PARAMETER, option.h5parameter);
        // Swipe-back is forced off when back is disabled or the page slides in from the bottom.
        // For example, swipeBack true with anim "bottom_to_top" still sends false.
        if (option.disableBack || TextUtils.equals(option.anim, "bottom_to_top")) {
            intent.putExtra(Keys.KEY_SWIPE_BACK, false);
        } else {
            intent.putExtra(Keys.KEY_SWIPE_BACK, option.swipeBack);
        }
        intent.putExtra(Keys.KEY_PAGE_BACK, option.pageBack);
        intent.putExtra(Keys.KEY_DISABLE_BACK, option.disableBack);
        intent.putExtra(Keys.KEY_ANIM, option.anim);
        // 0 means no color was parsed, so the extra is left out and the target keeps its own
        // default. A parsed fully transparent black, which is also 0, is dropped the same way.
        if (option.titleBarColor != 0)
            intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, option.titleBarColor);
        intent.putExtra(Keys.KEY_LIVE_GO, option.liveGo);
        return intent;
    }

    public static void exitWebView(HybridInterface iposer, String param, JSCallback callback) {
        L.i(RegisterName, "exitWebView-->", param);
        if (iposer != null) {
            Activity activity = null;
            boolean canGoBackRefresh = false;  //返回是否刷新上一层H5页面数据,默认false
            JSONObject jsonObject = new JSONObject();
            // Parse errors are printed and swallowed: canGoBackRefresh stays false and jsonObject
            // stays the empty object, so no follow-up page opens.
            if (!TextUtils.isEmpty(param)) {
                try {
                    jsonObject = JSONObject.parseObject(param);
                    if (jsonObject != null && jsonObject.containsKey("canGoBackRefresh") &&
                            jsonObject.getIntValue("canGoBackRefresh") == 1) {
                        canGoBackRefresh = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (iposer.getActivity() != null) {
                activity = iposer.getActivity();
                // A destroyed host returns at once, without answering the callback.
                if (ActivityUtil.isDestroyed(activity)) {
                    return;
                }
                Intent intent = new Intent();
                // canGoBackRefresh travels back to the opener in the result Intent.
                intent.putExtra("canGoBackRefresh", canGoBackRefresh);
                if (!TextUtils.isEmpty("")) {
                    if (TextUtils.equals("", "100")) {
                        activity.setResult(Activity.RESULT_OK, intent);
                    } else if (TextUtils.equals("", "110")) {
                        activity.setResult(Activity.RESULT_OK, intent);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                    }
                } else {
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                }
                // Answered before the follow-up page is opened and before finish().
                callback.applySuccess();
                // An "openWebView" object opens another page from the closing host. readPageData
                // fills it, and liveGo is cleared when the host's simple class name is
                // EngineActivity. Unless HomeCompat reports a study device, the home action Intent
                // is started before it.
                if (jsonObject.containsKey("openWebView")) {
                    JSONObject json = jsonObject.getJSONObject("openWebView");
                    try {
                        PageOption option = new PageOption();
                        option.activity = activity;
                        PageOption.readPageData(json, option);
                        if (TextUtils.equals(activity.getClass().getSimpleName(), "EngineActivity")) {
                            option.liveGo = false;    //上课页面，禁止跳转
                        }
                        if (!HomeCompat.isIsStudyDevices()) {
                            activity.startActivity(new Intent("com.quavovo.main.home"));
                        }
                        // On success openWebViewImpl answers the same callback again with 200.
                        openWebViewImpl(callback, activity, option);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // finish() runs whether or not a follow-up page opened.
                activity.finish();
            }
        }
    }

    public static void refreshHome(HybridInterface iposer, String param, JSCallback callback) {
        // Only reports success; nothing is refreshed here.
        callback.applySuccess();
    }

    public static void openNewPage(HybridInterface iposer, String param, JSCallback callback) {
        L.i(RegisterName, "openNewPage->", param);
        if (iposer != null && iposer.getActivity() != null) {
            Activity activity = iposer.getActivity();
            JSONObject json = JSON.parseObject(param);
            String pageCode = json.getString("pageCode");
            String title = json.getString("title");
            String titlebarColor = json.getString("titlebarColor");
            Intent intent = null;
            // pageCode picks a registered Activity, and an unknown code opens nothing. The ppt
            // page also receives the "data" object converted to AttendClassEntity.
            if (TextUtils.equals(pageCode, "app_ui_showing_ppt")) {
                JSONObject object = json.getJSONObject("data");
                AttendClassEntity attendClassEntity =
                        object.toJavaObject(AttendClassEntity.class);
                intent = new Intent(activity, getActivity(KEY_ACTIVITY_PPT));
                intent.putExtra("AttendClassEntity", attendClassEntity);
            } else if (TextUtils.equals(pageCode, "app_ui_about")) {
                intent = new Intent(activity, getActivity(KEY_ACTIVITY_ABOUT));
            } else if (TextUtils.equals(pageCode, "app_ui_uploadList")) {
                intent = new Intent(activity, getActivity(KEY_ACTIVITY_UP_LOAD_LIST));
            }
            if (intent != null) {
                // CLEAR_TOP makes an existing instance of the target in the task come forward, and
                // clears the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!TextUtils.isEmpty(title))
                    intent.putExtra(Keys.KEY_TITLE, title);
                if (!TextUtils.isEmpty(titlebarColor))
                    intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, Color.parseColor(titlebarColor));
                activity.startActivity(intent);
            }
        }
        // Success is reported in every case, including an unknown page code or a missing host.
        callback.applySuccess();
    }

    /**
     * 将值返回给上一层页面
     *
     * @param param
     * @param callback
     * @param iposer
     */
    public static void setPageResult(HybridInterface iposer, String param, JSCallback callback) {
        L.i2(RegisterName, "setPageResult-->", param);
        if (!TextUtils.isEmpty(param)) {
            Activity activity = iposer.getActivity();
            JSONObject json = JSON.parseObject(param);
            Intent intent = new Intent();
            // The raw param string, not the parsed object, goes back as the "data" extra with
            // RESULT_OK. The page then closes, and the callback is not answered on this path.
            intent.putExtra("data", param);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            L.i(RegisterName, "setPageResult param empty");
            callback.applyFail("setPageResult param empty");
        }
    }

    /**
     * 获取上一层页面返回的值
     *
     * @param param
     * @param callback
     * @param iposer
     */
    public static void getPageValue(HybridInterface iposer, String param, JSCallback callback) {
        L.i2(RegisterName, "getPageValue-->", param);
        if (!TextUtils.isEmpty(param)) {
            JSONObject json = JSON.parseObject(param);
            // The value is read from the host Intent's string extras under the given key. A
            // missing extra answers {"data": null}.
            String key = JSONCompat.readString("key", json);
            String data = iposer.getActivity().getIntent().getStringExtra(key);
            JSONObject jo = new JSONObject();
            jo.put("data", data);
            callback.applySuccess(jo);
        } else {
            L.i(RegisterName, "getPageValue param empty");
            callback.applyFail("getPageValue param empty");
        }
    }

}
