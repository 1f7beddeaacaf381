/*
 * Runs a periodic background refresh of ChrProductRepository through JobScheduler. scheduleJob
 * registers the job only when none is pending, and onStartJob launches an asynchronous update
 * whose completion calls jobFinished. Scheduling and start failures are logged, not thrown.
 */
package ir.torverex.irancelli.services.chr;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import ir.torverex.irancelli.charges.ChrProductRepository;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;

public class ChRPrdsUpdaterJobScheduler extends JobService {
    private static final String TAG = "ChRPrdsUpdaterJobSch";
    /**
     * Fixed job id; scheduleJob checks it for a pending job so repeated calls leave the existing
     * schedule and its timing untouched.
     */
    private static final int chrProductsUpdaterJobId = 2682;

    public static void scheduleJob(Context context, JobScheduler jobScheduler) {
        try {
            if (jobScheduler.getPendingJob(chrProductsUpdaterJobId) == null) {
                // Period is 3*60*60*1000 = 10,800,000 ms (three hours); the job is persisted, runs
                // on any network, and after a failure retries start at 60,000 ms and grow
                // exponentially.
                JobInfo.Builder builder = new JobInfo.Builder(chrProductsUpdaterJobId, new ComponentName(context, ChRPrdsUpdaterJobScheduler.class))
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
            Logger.logError(TAG, e, "An error was occurred when trying to schedule ChRPrds JobService.");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            // A fresh positive id tags this update run; completion finishes the job whatever id
            // the repository emits.
            int operationId = AppUtil.nextPositiveInt();

            ChrProductRepository.startUpdate(this, operationId)
                .subscribe(opId -> onOperationFinished(operationId, params, opId));
            return true; //The operation runs asynchronously, so the job is still in progress.
        } catch (Exception e) {
            Logger.logError(TAG, e, "An error was occurred when trying to start ChRPrds updater JobService.");
            return false; //task has not been started! So returns false!
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true; //Job should be retried (according to its backoff criteria)
    }

    /**
     * Passing false means no backoff retry, so the next run comes only from the periodic schedule.
     */
    private void onOperationFinished(int operationId, JobParameters params, Integer opId) {
        jobFinished(params, false); //task has been finished. Pass false to tell scheduler that retry is not necessary.
    }
}
