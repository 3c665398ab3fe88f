// Stand-in for the Firebase JobDispatcher driver interface: the back end that runs scheduled jobs.
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);
}
