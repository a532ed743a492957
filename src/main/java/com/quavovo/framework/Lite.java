/*
 * Holds the SDK's shared services (application, context, task pool, key-value cache, API client,
 * interop and configuration) in public static fields, filled by one of two install methods.
 * install(Builder), reached through Builder.apply, copies every builder field as given. The
 * three-argument install sets the application, context and API client and creates a SkyPoolTask
 * and KVTableCache only where none is set. Both create the event reporter by reflection from a
 * class, and reportEvent forwards to it or drops the event when none exists.
 */
package com.quavovo.framework;

import android.app.Application;
import android.content.Context;

import com.quavovo.bean.logger.LogEventBody;
import com.quavovo.bean.logger.ReportEventListener;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.AppInterface;
import com.quavovo.framework.cache.KVCache;
import com.quavovo.framework.cache.KVTableCache;
import com.quavovo.framework.retrofit.api.ApiClient;
import com.quavovo.framework.task.PoolTask;
import com.quavovo.framework.task.SkyPoolTask;

/**
 * SDK管理类
 */
@SuppressWarnings("WeakerAccess")
public class Lite {
    /**
     * Application实例
     */
    public static Application app;

    /**
     * 异步任务
     */
    public static PoolTask task;

    /**
     * 缓存模块
     */
    public static KVCache kvCache;

    /**
     * api接口
     */
    public static ApiClient api;

    /**
     * 应用间交互
     */
    public static AppInterface appInterface;
    /**
     * 应用配置
     */
    public static AppConf appConf;

    /**
     * 当前应用程序环境
     */
    public static Context mContext;
    /**
     * 埋点上报模块
     */
    private static ReportEventListener REPORT_EVENT;

    /**
     * 获取全局应用程序Context
     *
     * @return Context.
     */
    public static final Context getContext() {
        // Null until one of the install methods has run.
        return mContext;
    }

    /**
     * 设置应用配置并且注册模块
     *
     * @param builder See {@link Builder}
     */
    public static void install(Builder builder) {
        // A null builder leaves every field unchanged; otherwise each field is overwritten, even
        // with null, so a builder without a PoolTask clears any task set before. builder.app has
        // to be set because its context is read at once.
        if (builder != null) {
            app = builder.app;
            task = builder.task;
            kvCache = builder.kvCache;
            api = builder.api;
            appInterface = builder.appInterface;
            mContext = app.getApplicationContext();
            appConf = builder.appConf;
            // The reporter class needs an accessible no-argument constructor; if newInstance
            // throws either checked exception, the stack trace is printed and the previous
            // reporter stays in place.
            if (builder.cls != null) {
                try {
                    REPORT_EVENT = builder.cls.newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike install(Builder), this leaves appInterface and appConf untouched and keeps an
     * existing task and cache, creating defaults only where they are null; application must not be
     * null.
     */
    public static void install(Application application, ApiClient api, Class<? extends ReportEventListener> cls) {
        Lite.app = application;
        Lite.mContext = application.getApplicationContext();
        if (task == null) {
            task = new SkyPoolTask();
        }
        if (kvCache == null) {
            kvCache = new KVTableCache();
        }
        // Assigned even when null, replacing any client set before.
        Lite.api = api;
        // A null cls keeps the current reporter.
        if (cls != null) {
            try {
                REPORT_EVENT = cls.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传埋点事件
     *
     * @param value 事件实体
     */
    public static void reportEvent(LogEventBody value) {
        // Events are silently dropped while no reporter has been created.
        if (REPORT_EVENT != null) {
            REPORT_EVENT.reportEvent(value);
        }
    }

    /**
     * 用户构建SDK配置实体Builder
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public final static class Builder {
        // Fields are public and read directly by install(Builder); the setters just assign and
        // return this for chaining.
        public Application app;
        public PoolTask task;
        public KVCache kvCache;
        public ApiClient api;
        public AppInterface appInterface;
        public AppConf appConf;
        public Class<? extends ReportEventListener> cls;

        /**
         * 设置应用间交互实现类
         *
         * @param appInterface see {@link AppInterface}
         * @return this.
         */
        public Builder setAppInterface(AppInterface appInterface) {
            this.appInterface = appInterface;
            return this;
        }

        /**
         * 设置应用配置实现类
         *
         * @param appConf see {@link AppConf}
         * @return this.
         */
        public Builder setAppConf(AppConf appConf) {
            this.appConf = appConf;
            return this;
        }

        /**
         * 设置应用配置Application
         *
         * @param app see {@link Application}
         * @return this.
         */
        public Builder setApplication(Application app) {
            this.app = app;
            return this;
        }

        /**
         * 设置线程池
         *
         * @param task see {@link PoolTask}
         * @return this.
         */
        public Builder setPoolTask(PoolTask task) {
            this.task = task;
            return this;
        }

        /**
         * 设置缓存类
         *
         * @param kvCache see {@link KVCache}
         * @return this.
         */
        public Builder setKVCache(KVCache kvCache) {
            this.kvCache = kvCache;
            return this;
        }

        /**
         * 设置接口请求
         *
         * @param api see {@link ApiClient}
         * @return this.
         */
        public Builder setApiClient(ApiClient api) {
            this.api = api;
            return this;
        }

        /**
         * 设置上报事件类型
         *
         * @param cls class
         * @return this.
         */
        public Builder setReportClass(Class<? extends ReportEventListener> cls) {
            this.cls = cls;
            return this;
        }

        /**
         * 应用配置
         */
        public final void apply() {
            // Writes the configuration to the static fields at once; calling it again replaces
            // them with this builder's values.
            Lite.install(this);
        }
    }
}
