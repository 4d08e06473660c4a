package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import org.json.JSONObject;

/**
 * Finishes a sign-up by email with the emailed code (EMAILREGISTER): last name, email, encoded
 * password, code, user id and first name go to registerEmail. Result 1 is reported as what 1, any
 * other reply as what 0; obj is the reply (empty when none came).
 */
public class VerifyOtpThread extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String lastName;
    private String email;
    private String password;
    private String code;
    private String userId;
    private String firstName;

    public VerifyOtpThread(Context context, Handler handler, String lastName, String email, String password,
                           String code, String userId, String firstName) {
        this.context = context;
        this.handler = handler;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.code = code;
        this.userId = userId;
        this.firstName = firstName;
    }

    @Override
    public void execute() {
        JSONObject json = ProducerWebService.registerEmail(context, lastName, email, password, code, userId, firstName);
        Message msg = new Message();
        msg.what = json != null && json.optInt("Result") == 1 ? 1 : 0;
        msg.obj = json != null ? json : new JSONObject();
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
