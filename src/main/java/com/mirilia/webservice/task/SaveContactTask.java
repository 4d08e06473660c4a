/*
 * run() sends the stored Contact to ContactWebService.editUserInfoBeta and reports the returned
 * ColorRgb to the handler, with what set to RESULT_OK or RESULT_FAIL.
 */
package com.mirilia.webservice.task;

import android.os.Handler;
import android.os.Message;

import com.mirilia.model.contacts.Contact;
import com.mirilia.model.jsonentity.ColorRgb;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ContactWebService;

public class SaveContactTask extends BackgroundTask {

    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 0;
    Contact contact;

    public SaveContactTask(Contact contact, Handler handler) {
        this.contact = contact;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.obj = ContactWebService.editUserInfoBeta(contact);
        // Failure is a null result or a ColorRgb whose green component is 0; obj is sent either
        // way, so a caller can still read the returned object on failure.
        if (msg.obj == null || ((ColorRgb) msg.obj).getGreen() == 0) {
            msg.what = RESULT_FAIL;
            handler.sendMessage(msg);
        } else {
            msg.what = RESULT_OK;
            handler.sendMessage(msg);
        }
    }
}
