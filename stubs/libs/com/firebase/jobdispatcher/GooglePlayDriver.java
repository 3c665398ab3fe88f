// Stand-in for the Firebase JobDispatcher Google Play driver: runs a job at once by starting its JobService with the job's tag.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(Job job) {
        Intent intent = new Intent(context, job.getService());
        // Starts the service at once, not through Google Play services.
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        context.startService(intent);
    }
}
