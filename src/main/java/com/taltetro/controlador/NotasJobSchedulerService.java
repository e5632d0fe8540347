package com.taltetro.controlador;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

/**
 * Job service whose work runs synchronously inside onStartJob; it listens for the Calldorado
 * data-cleared broadcast only while the service is alive.
 */
public class NotasJobSchedulerService extends JobService {
    public static final String TAG = NotasJobSchedulerService.class.getSimpleName();
    private boolean unknownSource = false;
    private CalldoradoDataClearedReceiver dataClearedReceiver = new CalldoradoDataClearedReceiver();
    private IntentFilter filter = new IntentFilter();

    @TargetApi(21)
    public static void scheduleJob(Context context, int source) {
        Log.d(TAG, "Starting JobScheduler");
        JobScheduler tm = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("job_scheduler_sovs", source);
        ComponentName mJobService = new ComponentName(context, NotasJobSchedulerService.class);
        // The fixed id 3216 means at most one pending job of this kind; scheduling again replaces
        // it.
        JobInfo.Builder builder = new JobInfo.Builder(3216, mJobService);
        builder.setExtras(bundle)
                .setPersisted(true)
                .setMinimumLatency(0);
        if (tm != null) {
            // With more than 50 pending jobs, every pending job of this app is cancelled, not only
            // this one.
            if (tm.getAllPendingJobs().size() > 50) {
                for (JobInfo pendingJob : tm.getAllPendingJobs()) {
                    Log.d(TAG, "job = " + pendingJob.toString());
                }
                tm.cancelAll();
            }

            JobInfo jobInfo;
            // getPendingJob exists only from API 24; below that the pending job is not looked up
            // and schedule itself replaces the job with the same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                jobInfo = tm.getPendingJob(3216);
            } else {
                jobInfo = null;
            }
            if (jobInfo != null) {
                tm.cancel(3216);
            }
            // With latency 0 the job may run as soon as constraints allow.
            tm.schedule(builder.build());
        } else {
            Log.e(TAG, "Jobscheduler is null");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "OnCreate called");
        // The receiver is registered here and unregistered in onDestroy, so it only hears
        // broadcasts while the service exists.
        filter.addAction("com.calldorado.android.intent.DATA_CLEARED");
        filter.setPriority(99);
        registerReceiver(dataClearedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "OnDestroy called");
        unregisterReceiver(dataClearedReceiver);
    }

    @Override
    @TargetApi(21)
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "OnStartJob called");
        // Missing extras make getInt return 0, which reaches the "No job source" branch; source 20
        // stops here.
        if (jobParameters == null || jobParameters.getExtras() == null || jobParameters.getExtras().getInt("job_scheduler_sovs") == 20) {
            Log.e(TAG, "No job to do");
        } else {
            int jobSchedulerSource = jobParameters.getExtras().getInt("job_scheduler_sovs");
            Log.i(TAG, "jobSchedulerSource=" + jobSchedulerSource);
            if (jobSchedulerSource == 10) {
                Log.w(TAG, "Job sovs init");
            } else if (jobSchedulerSource != 20) {
                Log.e(TAG, "No job source");
            } else {
                this.unknownSource = true;
                Log.w(TAG, "Job source is unknown");
            }
        }
        // The work is already done, so the job is finished right away; the reschedule flag is the
        // instance field, which keeps its value between jobs on the same service.
        jobFinished(jobParameters, this.unknownSource);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "OnStopJob called");
        return false;
    }

}
