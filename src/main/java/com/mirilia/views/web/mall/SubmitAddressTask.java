/*
 * Defines a BackgroundTask that sends name, phone, zipcode, address, city and state to
 * ProducerWebService.getMailFee and reports the outcome to the handler in one Message, with what 1
 * only when the response's Result is 1.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * 提交用户地址。
 */

public class SubmitAddressTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String name;
    private String phone;
    private String zipcode;
    private String city;
    private String addr;
    private String state;

    /**
     * The constructor takes city before address, and zip is stored as zipcode.
     */
    public SubmitAddressTask(Context context, Handler handler, String name, String phone, String zip,
                             String city, String address, String state) {
        this.context = context;
        this.handler = handler;
        this.name = name;
        this.phone = phone;
        this.zipcode = zip;
        this.addr = address;
        this.city = city;
        this.state = state;
    }

    @Override
    public void run() {

        Message message = new Message();

        // This call passes addr before city, the reverse of the constructor's order, so keep both
        // orders in mind when changing either signature.
        JSONObject jsonObject = ProducerWebService.getMailFee(context, name, phone, zipcode, addr, city, state);

        if (jsonObject == null) {

            // A null response sends what 0 and no obj.
            message.what = 0;

        } else {
            // A missing Result reads as 0. Any value other than 1 keeps what at 0, but obj still
            // carries the JSON.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        // With a null handler the request runs and its result is dropped.
        if (handler != null)
            handler.sendMessage(message);
    }
}
