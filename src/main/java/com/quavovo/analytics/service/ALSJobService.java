/*
 * Background job that drains the queued analytics events. onStartJob registers this service as the
 * Analytics listener and asks Analytics to push its queue. Returning true keeps the job running
 * until endReport calls jobFinished with reschedule set to true. onStopJob unregisters the
 * listener, and its false return asks the system not to reschedule after a stop.
 */
package com.quavovo.analytics.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.quavovo.analytics.Analytics;
import com.quavovo.analytics.listener.AnalyticsListener;
import com.quavovo.framework.logger.L;

/**
 * 异步埋点数据队列清理Job,主动获取埋点队列发送
 */
public class ALSJobService extends JobService implements AnalyticsListener {

    final String TAG = "ALSJobService";

    /**
     * Saved in onStartJob so that endReport, which arrives later through the listener callback,
     * can finish this job.
     */
    private JobParameters mJobParameters;

    public ALSJobService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.i(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(TAG, "onStartCommand");
        // START_NOT_STICKY tells the system not to recreate the service for this start path after
        // it is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        L.i(TAG, "onStartJob");
        mJobParameters = params;
        if(Analytics.getInstance() != null){
            Analytics.getInstance().setAnalyticsListener(this);
            Analytics.getInstance().pushJobService();
        }
        // Returning true tells JobScheduler that the work continues asynchronously, so the job
        // stays active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if(Analytics.getInstance() != null){
            Analytics.getInstance().setAnalyticsListener(null);
        }
        L.i(TAG, "on stop job: " + params.getJobId());
        // whether job should be rescheduled
        return false;
    }

    @Override
    public void startReport() {
        L.i(TAG, "startReport");
    }

    @Override
    public void endReport() {
        L.i(TAG, "endReport");
        // The true argument asks JobScheduler to reschedule the job after it finishes.
        jobFinished(mJobParameters, true);
    }
}
