/*
 * Base of the analytics singleton: it holds the bound account and uid, the upload batch size and
 * interval, an optional listener for upload start and end, and a global off switch. getInstance
 * lazily builds AnalyticsImpl with Lite's context and immediately runs its first-run upload check.
 * Subclasses implement storing events, the background upload job and that check.
 */
package com.quavovo.analytics;

import android.content.Context;

import com.quavovo.analytics.listener.AnalyticsListener;
import com.quavovo.bean.logger.LogEventBody;
import com.quavovo.framework.Lite;

public abstract class Analytics {
    public static final String TAG = "COUNT";

    protected String getBindAccount() {
        return bindAccount;
    }

    protected String getBindUid() {
        return bindUid;
    }

    private static Analytics mInstance;

    /**
     * volatile so that a change made on one thread is seen by the upload threads; while it is
     * true, AnalyticsImpl neither stores nor uploads events.
     */
    static volatile boolean SWITCH_OFF;

    private Context mContext;

    public static void install() {
        // Called only to create the instance and start the first-run check.
        Analytics.getInstance();                    //初始化操作，AnalyticsImpl
    }

    public static Analytics getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsImpl(Lite.getContext());       //初始化analytics
            mInstance.pushEventFirst();
        }
        return mInstance;
    }

    protected Analytics(Context _context) {
        mContext = _context;                    //初始化Context
    }

    public final Context getContext() {
        return mContext;
    }

    /**绑定的用户信息*/
    private String bindAccount = "", bindUid = "";

    /**上报间隔*/
    private int reportingInterval = 5;

    /**
     * Batch size, passed to readList for each upload and used by reportEvent as the stored-row
     * count that starts a batched upload. With the default of 2, two stored rows post the task,
     * but pushCacheEventImpl sends nothing until more than 2 matching rows exist.
     */
    private int reportCount = 2;

    public int getReportingInterval() {
        return reportingInterval;
    }

    public void setReportingInterval(int _reportingInterval) {
        this.reportingInterval = _reportingInterval;
    }

    public int getReportCount() {
        return reportCount;
    }

    public void setReportCount(int _reportCount) {
        this.reportCount = _reportCount;
    }

    /**报送执行器接口*/
    public abstract void pushJobService();

    private AnalyticsListener analyticsListener;            //报告接口

    protected AnalyticsListener getAnalyticsListener() {
        return analyticsListener;
    }

    public void setAnalyticsListener(AnalyticsListener _listener) {
        this.analyticsListener = _listener;
    }

    public void setBindAccount(String _account, String _uid) {
        bindAccount = _account;
        bindUid = _uid;
    }

    public abstract void reportEvent(LogEventBody body);

    public abstract void pushEventFirst();
}
