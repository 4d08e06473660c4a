package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the trade records of the pay-later bill billNo (PAYLATERBILLDETAIL). what 1 carries the
 * records (the reply's "list" array) in obj; what 0 means the bill could not be loaded.
 */
public class LoadTradeRecordsTask extends BackgroundTask {

    private Context context;
    private String billNo;

    public LoadTradeRecordsTask(Context context, Handler handler, String billNo) {
        this.context = context;
        this.handler = handler;
        this.billNo = billNo;
    }

    @Override
    public void execute() {
        Message msg = new Message();
        JSONObject json = ProducerWebService.getPayLaterBillDetail(context, billNo);
        JSONArray records = json == null || json.optInt("Result") != 1 ? null : json.optJSONArray("list");
        if (records != null) {
            msg.what = 1;
            msg.obj = records;
        } else {
            msg.what = 0;
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
