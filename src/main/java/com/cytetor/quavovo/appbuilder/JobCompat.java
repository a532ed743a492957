/*
 * Schedules the analytics uploads with the platform JobScheduler under a fixed id. The pending-job
 * check makes repeated calls harmless and keeps a running period untouched. The context comes from
 * Lite, so a call made before Lite is installed does nothing.
 */
package com.cytetor.quavovo.appbuilder;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.quavovo.analytics.service.ALSJobService;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

/**
 * Schedules the analytics job ({@link ALSJobService}), which sends the queued analytics events
 * periodically while a network is available.
 */
public class JobCompat {
    private static final String TAG = "JobCompat";

    /**
     * The pending check matches on this id alone, so any job already pending under 1001 counts as
     * scheduled.
     */
    public static final int JOB_ID_ANALYTICS = 1001;

    /**
     * Period of the analytics job, in milliseconds (the platform minimum is 15 minutes).
     */
    public static final long JOB_PERIOD = 15 * 60 * 1000L;

    /**
     * Schedules the job once; an already scheduled job is left as it is.
     */
    public static void startJobScheduler() {
        Context context = Lite.getContext();
        // Lite.getContext is null until Lite is installed; the call then returns quietly.
        if (context == null) {
            return;
        }
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) {
                return;
            }
            // Scheduling again under the same id would replace the job and restart its period, so
            // an existing one is left alone.
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == JOB_ID_ANALYTICS) {
                    L.i(TAG, "startJobScheduler->scheduled");
                    return;
                }
            }
            JobInfo info = new JobInfo.Builder(JOB_ID_ANALYTICS, new ComponentName(context, ALSJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(JOB_PERIOD)
                    .build();
            // The result is only logged; a refused schedule is not retried until the next call.
            int result = scheduler.schedule(info);
            L.i(TAG, "startJobScheduler->", result == JobScheduler.RESULT_SUCCESS);
        } catch (Exception e) {
            // Any scheduler exception is logged at info level and swallowed.
            L.i(TAG, "startJobScheduler->error ", e.toString());
        }
    }
}
