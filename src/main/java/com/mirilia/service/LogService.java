/*
 * Runs a repeating check every 30 seconds while the service lives, uploading pending logs through
 * LogReporter whenever it reports that an upload is due.
 */
package com.mirilia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.mirilia.utils.log.LogReporter;

public class LogService extends Service {

    private Runnable task;
    /**
     * Created during construction on the main thread, so the task runs there.
     */
    private Handler handler = new Handler();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        task = new Runnable() {
            @Override
            public void run() {
                if (LogReporter.isReportDue(getApplicationContext())) {
                    LogReporter.upload(getApplicationContext());
                }
                // Re-posting itself keeps the loop going until onDestroy removes the callback. The
                // first check comes 30 s after onCreate.
                handler.postDelayed(task, 30000);
            }
        };
        handler.postDelayed(task, 30000);
    }

    @Override
    public void onDestroy() {
        if (null != handler) {
            handler.removeCallbacks(task);
        }
        super.onDestroy();
    }
}
