/*
 * Stores each analytics event as a JSON row in VEventTable and uploads stored rows in batches,
 * deleting the rows the server accepted. reportEvent writes the row first. Then, if the network is
 * up and sending is enabled, it either posts an immediate single-event upload for error-level or
 * "lesson" events, or posts a batched upload once enough rows are stored. A batched upload reads
 * rows tagged with REPORT_VERSION, merges them into one LogEventRequest with device and account
 * info, and sends it through SimpleReportImpl. pushJobService and FirstTask reach the same batch
 * path through pushEvent.
 */
package com.quavovo.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.analytics.dao.VEventTable;
import com.quavovo.analytics.report.ReportTask;
import com.quavovo.analytics.report.impl.SimpleReportImpl;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.bean.logger.LogEventBody;
import com.quavovo.bean.logger.LogEventRequest;
import com.quavovo.bean.logger.LogInfo;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     summary ：实现类
 * </pre>
 */

class AnalyticsImpl extends Analytics {
    /**
     * Written as each row's data type; uploads select only rows carrying this value.
     */
    private final int REPORT_VERSION = 202103;

    protected AnalyticsImpl(Context _context) {
        super(_context);

        table = VEventTable.getInstance();                        //初始化write数据库
    }

    @Override
    public void pushJobService() {
        // Built as a Thread so that it can be started on its own when Lite.task is absent.
        Thread thread = new AnalyticsTask(this);

        if (Lite.task != null) {
            Lite.task.post(thread);
        } else {
            thread.start();
        }
    }

    /**上报入口*/
    protected void pushJobImpl() {
        // A set listener gets endReport after startReport on both the switched-off path and the
        // normal path; exceptions from pushEvent are caught so endReport is still reached.
        if (getAnalyticsListener() != null) { //处理上层通知
            getAnalyticsListener().startReport();
        }

        if (SWITCH_OFF) {
            if (getAnalyticsListener() != null) {
                getAnalyticsListener().endReport();
            }
            return;
        }

        final boolean isBackground = Lite.appInterface != null ? Lite.appInterface.isBackgroundRunning() : false;
        L.i(Analytics.TAG, "isBackground-->", isBackground);

        try {
            // No upload runs while the app reports itself as being in the background; without
            // Lite.appInterface the app counts as foreground.
            if (!isBackground) {                //非后台，上报埋点
                pushEvent();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (getAnalyticsListener() != null) { //处理上层通知
            getAnalyticsListener().endReport();
        }
    }

    boolean pushEvent() {
        L.i(Analytics.TAG, "pushEvent-->+");
        if (SWITCH_OFF) {
            L.i(Analytics.TAG, StringCompat.string("pushEvent--Switch:", SWITCH_OFF));
            L.i(Analytics.TAG, "pushEvent-->-");
            return Boolean.FALSE;
        }
        boolean result = false;
        // With no connected network it returns false and leaves the table alone; the threshold 0
        // means one stored matching row is enough to send.
        if (NetworkUtil.isNetworkConnected(Lite.getContext())) {
            result = pushCacheAllEvent(new SimpleReportImpl(), 0);                   //发送数据
        }

        L.i(Analytics.TAG, "pushEvent-->-");
        return result;
    }

    /**上报数据库缓存事件，成功后删除已上报记录*/
    private boolean pushCacheAllEvent(final ReportTask _report, final int _defCount) {
        // Collects the IDs of rows the server accepted; only these go to deleteItems, and the
        // return is true when any were collected, which FirstTask uses to keep draining.
        List<String> ids = new ArrayList<>();

        L.i(Analytics.TAG, "pushCacheAllEvent->++Count=", table.getCount());
        int type = REPORT_VERSION;
        List<String> base = pushCacheEventImpl(_report, _defCount, type, StringCompat.string("_DATA_TYPE", "=?"), new String[]{String.valueOf(type)}, "=?");
        if (!base.isEmpty()) {
            ids.addAll(base);
        }

        table.deleteItems(ids);
        L.i(Analytics.TAG, "pushCacheAllEvent->--NewCount=", table.getCount());
        return !ids.isEmpty();
    }

    /**发送指定Type数据*/
    private List<String> pushCacheEventImpl(final ReportTask _report, final int _defCount, final int _type, final String _where, final String[] _args, final String orderSql) {
        L.i(Analytics.TAG, "pushCacheEventImpl->Type=", _type);
        List<String> ids = new ArrayList<>();

        // Sends only when more than _defCount matching rows exist: with _defCount 2, two rows send
        // nothing and three rows read a batch of getReportCount rows.
        if (table != null && table.getCount(_where, _args) > _defCount) {
            List<VEventTable.VEventItem> items = table.readList(this.getReportCount(), _type, orderSql);
            int size = items.size();

            L.i(Analytics.TAG, StringCompat.string("pushCacheEventImpl--->size:", size));
            if (size > 0) {
                List<String> tempIds = mergeRequestEvent(_report, _type, items);
                if (!tempIds.isEmpty()) {
                    ids.addAll(tempIds);
                }
            }
        }

        L.i(Analytics.TAG, "pushCacheEventImpl->-");
        return ids;
    }

    /**合并事件为一次请求上报，返回成功上报的ID*/
    private List<String> mergeRequestEvent(final ReportTask _report, int _type, List<VEventTable.VEventItem> items) {
        List<String> ids = new ArrayList<>();
        if (!items.isEmpty()) {
            LogEventRequest req = new LogEventRequest();

            LogInfo info = LogEventCompat.buildLogInfo(getBindUid(), getBindAccount());                 //获取设备信息
            // If device info has no uid or reports "unknown", the bound uid is used; the mobile
            // likewise falls back to the bound account passed through encryptionMobile.
            if (TextUtils.isEmpty(info.getUid()) || TextUtils.equals(info.getUid(), "unknown")) {
                info.setUid(getBindUid());
            }
            if (TextUtils.isEmpty(info.getMobile()) || TextUtils.equals(info.getMobile(), "unknown")) {
                info.setMobile(StringCompat.encryptionMobile(getBindAccount()));                    //手机号混淆
            }
            req.setInfo(info);

            List<LogEventBody> events = new ArrayList<>();                                           //批量LogEventBody
            LogEventBody event;
            for(VEventTable.VEventItem item : items) {
                try {
                    event = JSON.parseObject(item.body, LogEventBody.class);
                    events.add(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The ID is added even when the body fails to parse, so an unparsable row is
                // deleted along with a batch that uploads successfully.
                ids.add(item.id);
            }
            // If no row parsed, nothing is sent and no IDs are returned, so those rows stay
            // stored.
            if (events.isEmpty()) {
                ids.clear();
                return ids;
            }
            req.setData(events);

            // When the request fails, an empty list is returned, which keeps every row of the
            // batch for a later attempt.
            if (!_report.reportEvent(req)) {
                ids.clear();
            }
        }

        L.i(Analytics.TAG, "mergeRequestEvent->id size=", ids.size());
        return ids;
    }

    /**是否启动上报任务*/
    boolean reportTaskMake = false;

    private VEventTable table;

    @Override
    public void reportEvent(final LogEventBody eventBody) {

        if (SWITCH_OFF) {
            L.i(Analytics.TAG, StringCompat.string("reportEvent--Switch:", SWITCH_OFF));
            return;
        }

        if (eventBody == null) {
            return;
        } else {
            L.i(Analytics.TAG, "reportEvent->", eventBody.getId());
        }

        // The row is written before the network and switch checks, so events are kept while
        // offline or while sending is disabled, and a later batch uploads them.
        String value = JSONObject.toJSONString(eventBody);
        String time = String.valueOf(eventBody.getTime());
        L.i(Analytics.TAG, "reportEvent-JSON->", value);

        if (table != null) {
            table.writeItem(eventBody.getId(), REPORT_VERSION, value, getBindUid(), time);
        }

        if (!NetworkUtil.isNetAvailable(Lite.getContext())) {          //确认网络状态
            return;
        }
        // While reportTaskMake is true, the event is stored but no upload starts; the upload paths
        // set it back to false when they finish.
        if (reportTaskMake) {
            return;
        }
        if (!ALSCompat.isEnableSend()) {
            return;
        }
        String errType = "err";             //错误信息
        // Error-level events and events keyed "lesson" are sent alone right away instead of
        // waiting for a batch.
        boolean errEnable = TextUtils.equals(eventBody.getLevel(), errType);            //错误信息实时上报
        boolean lessonEnable = TextUtils.equals(eventBody.getKey(), "lesson");

        L.i(Analytics.TAG, "bindUid->", getBindUid());
        if (errEnable || lessonEnable) {

            L.i(Analytics.TAG, "reportEvent->errEnable=", errEnable, " lessonEnable=", lessonEnable);

            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    final ReportTask task = new SimpleReportImpl();
                    final String deleteKey = eventBody.getId();
                    // The request holds only this event; on success its stored row is deleted by
                    // ID through Lite.task.ui, and on failure the row stays for a later batch.
                    final boolean result = task.reportEvent(LogEventCompat.buildRequest(eventBody));
                    L.i(Analytics.TAG, StringCompat.string("reportEvent--Lesson->Result:", result));
                    if (result) {
                        Lite.task.ui(new Runnable() {
                            @Override
                            public void run() {
                                if (table != null) {
                                    L.i(Analytics.TAG, StringCompat.string("reportAction->OldCount:", table.getCount()));
                                    table.deleteItem(deleteKey);
                                    reportTaskMake = false;
                                    L.i(Analytics.TAG, StringCompat.string("reportAction->NewCount:", table.getCount()));
                                }
                            }
                        });
                    }
                }
            });

        } else if (table.getCount() >= getReportCount()) {
            // Ordinary events start a batched upload once the table holds at least getReportCount
            // rows, using that count as the threshold in pushCacheEventImpl.
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    ReportTask task = new SimpleReportImpl();
                    pushCacheAllEvent(task, getReportCount());
                    reportTaskMake = false;
                }
            });
        } else {
            reportTaskMake = false;
        }
    }

    @Override
    public void pushEventFirst() {
        L.i(Analytics.TAG, "-->pushEventFirst");

        checkFirstTask();
    }

    /**
     * Queues a FirstTask when stored rows exist and sending is enabled. FirstTask calls back here
     * after each batch that removed rows, so the table drains one batch at a time until pushEvent
     * uploads nothing.
     */
    void checkFirstTask() {

        L.i(Analytics.TAG, "-->checkFirstTask");
        if (table != null) {
            if (table.getCount() > 0) {

                if (!ALSCompat.isEnableSend()) {
                    return;
                }

                if (Lite.task != null) {
                    FirstTask runnable = new FirstTask(this);
                    Lite.task.queueTask(runnable);
                }
            } else {
                reportTaskMake = false;
            }
        }

    }
}
