// Stand-in for the Firebase JobDispatcher JobService: each start runs onStartJob and stops the service when no work is left running.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // True keeps the service running, and unlike the library, this stub has no jobFinished to
        // end it.
        if (!onStartJob(new JobParameters(intent == null ? null : intent.getStringExtra(EXTRA_TAG)))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
