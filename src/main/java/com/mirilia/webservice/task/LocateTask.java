/*
 * run() gets an IP address from LocationWebservice.getIP2, resolves it to a LocationPoint and
 * reports the point to the handler. Resolution tries getIPLocationBaiduApi2 first and falls back
 * to getIPLocationIPApi2 only when that returns null.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.location.LocationPoint;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.LocationWebservice;

/**
 * 获取IP所在地理位置
 */
public class LocateTask extends BackgroundTask {

    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 0;
    private Context ctx;

    public LocateTask(Handler handler, Context ctx) {
        this.handler = handler;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        Message msg = new Message();
        LocationPoint point = null;
        String ip = LocationWebservice.getIP2();
        // An empty IP skips both lookups, leaving point null so the task reports RESULT_FAIL.
        if (!StringUtils.isEmpty(ip)) {
            point = LocationWebservice.getIPLocationBaiduApi2(ip, ctx);
            if (point == null) {
                point = LocationWebservice.getIPLocationIPApi2(ip);
            }
        }
        msg.obj = point;
        // obj holds the resolved point, or null on failure.
        if (point == null) {
            msg.what = RESULT_FAIL;
            handler.sendMessage(msg);
        } else {
            msg.what = RESULT_OK;
            handler.sendMessage(msg);
        }
    }
}
