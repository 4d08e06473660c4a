/*
 * Calls ContactWebService.reportUser with user, type, timestamp, amount and fee in the background.
 * It reports 1 to the Handler when the service returns exactly 1, and 0 for any other value.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class UpdateStatusThread extends BackgroundTask {

    private int userId;
    private int type;
    private long timestamp;
    private int amount;
    private int fee;
    public UpdateStatusThread(int userId,int type,long timestamp,int amount,int fee,Handler handler){
        this.handler  = handler ;
        this.userId = userId ;
        this.type = type ;

        this.timestamp = timestamp;
        this.amount = amount ;
        this.fee = fee ;
    }

    @Override
    public void runWithWatchDog() {

        Message msg = new Message();
        // No obj is attached, so the receiver gets only the outcome; a return of 2, for example,
        // is reported as 0.
        if(1!= ContactWebService.reportUser(userId,type,timestamp,amount,fee)){
            msg.what = 0;
            handler.sendMessage(msg);
        }else{
            msg.what = 1;
            handler.sendMessage(msg);
        }

    }
}
