/*
 * Schedules and runs a periodic app update check through JobScheduler. scheduleJob registers the
 * job once with the same constraints as the product updater, and onStartJob creates an
 * UpdateHandler whose completion callback calls jobFinished, then starts the check. updateHandler
 * is shared between onStartJob and onStopJob, which calls postUnbind on it when the system stops
 * the job early.
 */
package ir.torverex.irancelli.services.update;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.helpers.ServiceHelper;

public class AppUpdaterJobScheduler extends JobService {
    private static final String TAG = "AppUpdaterJobSch";
    /**
     * Differs from the product updater's job id so both periodic jobs can be pending together.
     */
    private static final int updateCheckJobId = 2684;
    private UpdateHandler updateHandler;

    public static void scheduleJob(Context context, JobScheduler jobScheduler) {
        try {
            if (jobScheduler.getPendingJob(updateCheckJobId) == null) {
                JobInfo.Builder builder = new JobInfo.Builder(updateCheckJobId, new ComponentName(context, AppUpdaterJobScheduler.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .setPeriodic(3 * 60 * 60 * 1000)
                        .setBackoffCriteria(1 * 60 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
                if (Build.VERSION.SDK_INT >= 26) {
                    builder.setRequiresBatteryNotLow(true);
                }

                jobScheduler.schedule(builder.build());
            }
        } catch (Exception e) {
            Logger.logError(TAG, e, "An error was occurred when trying to schedule AppUpdater JobService.");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            updateHandler = new UpdateHandler(getApplicationContext(), () -> {
                finishJob(params);
            });
            // The check runs asynchronously; returning true below keeps the job alive until the
            // handler's callback finishes it.
            updateHandler.checkUpdateNow(null);
            ServiceHelper.onServiceStarted(this);
            return true; //The operation runs asynchronously, so the job is still in progress.
        } catch (Exception e) {
            Logger.logError(TAG, e, "An error was occurred when trying to start AppUpdater JobService.");
            // Releases whatever the handler may already hold when startup failed after the handler
            // was created.
            if (updateHandler != null)
                updateHandler.postUnbind();
            return false; //task has not been started! So returns false!
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            // Relies on onStartJob having created the handler; a null handler lands in the catch,
            // and returning false means no retry.
            updateHandler.postUnbind();
            return true; //Job should be retried (according to its backoff criteria)
        } catch (Exception e) {
            Logger.logError(TAG, e, "An error was occurred when trying to stop AppUpdater JobService.");
            return false; //false: Not retry
        }
    }

    private void finishJob(JobParameters params) {
        jobFinished(params, false); //Task has been finished. Pass false to tell scheduler that retry is not necessary.
    }
}
