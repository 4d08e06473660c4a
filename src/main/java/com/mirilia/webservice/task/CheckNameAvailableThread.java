/*
 * Runs ContactWebService.logout for a user id and email in the background. It reduces the
 * ApiResult to SUCCESS_CODE or FAILURE_CODE on the caller's Handler and keeps the raw result in
 * obj.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.jsonentity.ApiResult;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class CheckNameAvailableThread extends BackgroundTask{

    public static final int SUCCESS_CODE = 1;
    public static final int FAILURE_CODE = 0;
    private  int userId;
    private  String email;

    public CheckNameAvailableThread(int userId,String email,Handler handler){
        this.handler = handler;
        this.userId = userId;
        this.email = email;
    }

    @Override
    public void runWithWatchDog() {

        Message msg = new Message();

        msg.obj = ContactWebService.logout(userId,email);

        // A null result and a result whose code equals FAILURE_CODE (0) are both reported as
        // failure; any other code, for example 2, counts as success.
        if (msg.obj == null || ((ApiResult)msg.obj).getCode() == FAILURE_CODE){
            msg.what = FAILURE_CODE;
            handler.sendMessage(msg);
        }else{
            msg.what = SUCCESS_CODE;
            handler.sendMessage(msg);
        }
    }
}
