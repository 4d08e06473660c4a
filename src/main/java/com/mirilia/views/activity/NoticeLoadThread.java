package com.mirilia.views.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.provider.DBNotice;
import com.mirilia.provider.NoticeDao;

/**
 * Reads the newest notice of the user from the local notice table off the main thread and hands
 * it to the handler as msg.obj (null when there is none).
 */
public class NoticeLoadThread extends Thread {

    private final Handler handler;
    private final int uid;
    private final Context context;

    public NoticeLoadThread(Handler handler, int uid, Context context) {
        this.handler = handler;
        this.uid = uid;
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        DBNotice latest = NoticeDao.getInstance(uid, context).getLatest();
        Message msg = handler.obtainMessage();
        msg.obj = latest;
        handler.sendMessage(msg);
    }
}
