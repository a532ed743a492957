/*
 * Builds and owns the collaborators of one live session: media engine, route manager, audio,
 * course downloader and error handler, next to the activity, session and views it is given. The
 * error handler is created by its field initializer, before the constructor body runs. destroy
 * tears everything down and clears every reference.
 */
package com.quavovo.ailive.module;

import com.cytetor.live.module.Session;
import com.cytetor.live.module.Views;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.engine.impl.ZeGoEngineImpl;
import com.quavovo.ailive.media.Audio;
import com.quavovo.ailive.media.AudioImpl;
import com.quavovo.ailive.module.impl.AiErrorImpl;
import com.quavovo.ailive.route.AiRouteManager;
import com.quavovo.ailive.route.RouteManager;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.hybrid.download.Downloader;
import com.quavovo.hybrid.download.MultiDownloader;

public class AiModule {
    /**
     * Read once per instance from the "api_debug_ai" switch; false unless that switch is enabled.
     */
    public final boolean aiDebug = ApolloCompat.enable("api_debug_ai", false);

    public Views views;
    public Session session;
    //引擎
    public AiMediaEngine mediaEngine;
    //路由器
    public RouteManager route;
    //音效
    public Audio audio;
    //课程数据下载管理类
    public Downloader downloader;
    //错误信息管理类
    public AiError error = new AiErrorImpl(this);
    //activity
    public BaseFragmentActivity activity;

    public AiModule(BaseFragmentActivity activity, Session session, Views views, AiData data) {
        this.activity = activity;
        this.session = session;
        this.views = views;
        // The engine is created and given this module and the lesson number first because
        // AiRouteManager receives it; the downloader gets the course URL, which AiData leaves null
        // outside a parsed incoming call.
        mediaEngine = new ZeGoEngineImpl();
        mediaEngine.setAiModule(this);
        mediaEngine.setLessonNo(data.lessonNo);
        route = new AiRouteManager(this, mediaEngine);
        audio = new AudioImpl(this);
        downloader = new MultiDownloader();
        downloader.setUrl(data.downloadUrl);
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Route is disposed first and the engine later; each reference is nulled, so a repeated
        // call skips it.
        if (route != null) {
            route.dispose();
            route = null;
        }
        if (audio != null) {
            audio.dispose();
            audio = null;
        }
        if (downloader != null) {
            downloader.destroy();
            downloader = null;
        }
        if (mediaEngine != null) {
            mediaEngine.dispose();
            mediaEngine = null;
        }
        if (error != null) {
            error.dispose();
            error = null;
        }
        session = null;
        views = null;
        activity = null;
    }
}
