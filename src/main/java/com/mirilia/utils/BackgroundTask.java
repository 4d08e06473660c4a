package com.mirilia.utils;

import android.os.Handler;

/**
 * A worker thread for one request: start() runs it off the main thread, and the task reports to
 * its handler. A task puts its work in run(), runWithWatchDog() or execute(); the default run()
 * calls runWithWatchDog() under a watchdog that prints whatever the work throws, so a failed request
 * ends the thread instead of the app, and the default runWithWatchDog() calls execute().
 */
public abstract class BackgroundTask extends Thread {

    /** Where the task posts its result */
    protected Handler handler;

    @Override
    public void run() {
        try {
            runWithWatchDog();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void runWithWatchDog() {
        execute();
    }

    /** The task's work, when it overrides neither run() nor runWithWatchDog() */
    public void execute() {
    }
}
