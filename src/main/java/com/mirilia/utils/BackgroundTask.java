package com.mirilia.utils;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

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

    /**
     * Posts a server reply to the handler: what is its Result with the reply in obj, or -1 with no
     * obj when no reply came.
     */
    protected void postResult(JSONObject reply) {
        Message msg = new Message();
        msg.what = reply != null ? reply.optInt("Result") : -1;
        msg.obj = reply;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts a server reply to the handler: what 1 with the reply in obj for any non-zero Result,
     * what 0 with no obj for Result 0 or no reply.
     */
    protected void postNonZeroResult(JSONObject reply) {
        Message msg = new Message();
        if (reply != null && reply.optInt("Result") != 0) {
            msg.what = 1;
            msg.obj = reply;
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
