package com.calvemex.betterleasing.fcm;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Runs the job scheduled by FirebaseMessaging.scheduleJob. It does no work, so the job ends as
 * soon as it starts.
 */
public class FCMJobService extends JobService {
    /**
     * Does no work; the job is finished as soon as it starts.
     *
     * @param job the parameters of the job
     * @return false, as no work is left running
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        return false;
    }

    /**
     * Called when the running job is interrupted.
     *
     * @param job the parameters of the job
     * @return false, so the job is not rescheduled
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
