/*
 * Submits a password and security code to ContactWebService.setPassword in the background and maps
 * the returned reason string to one of three result codes on the Handler. Matching is
 * case-insensitive, and any unrecognized reply is treated as an error.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.ContactWebService;

public class VerifyPasswordThread extends BackgroundTask {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_WRONG_PASSWORD = 3;
    /**
     * Compared case-insensitively against the service reply to select RESULT_WRONG_PASSWORD.
     */
    public static final String WRONG_PASSWORD_MESSAGE =
            "The password is wrong";

    private int userId;
    private String password;
    private String securityCode;
    private Handler handler1;
    private Context context;

    public VerifyPasswordThread(int userId, String password,
                                String securityCode, Context context, Handler handler) {
        this.userId = userId;
        this.password = password;
        this.securityCode = securityCode;
        this.handler1 = handler;
        this.context = context;
    }

    @Override
    public void runWithWatchDog() {
        Message msg = new Message();
        String strReason = ContactWebService.setPassword(userId,
                password, securityCode);

        // Checked in order: null or "FAIL" gives RESULT_ERROR, "SUCCESS" gives RESULT_SUCCESS, the
        // wrong-password text gives RESULT_WRONG_PASSWORD, and anything else falls back to
        // RESULT_ERROR. For example, "success" yields 1 and "timeout" yields 2. No obj is
        // attached, so the reason text is not passed on.
        if (strReason == null || strReason.equalsIgnoreCase("FAIL")) {
            msg.what = RESULT_ERROR;
            handler1.sendMessage(msg);
        } else if (strReason.equalsIgnoreCase("SUCCESS")) {
            msg.what = RESULT_SUCCESS;
            handler1.sendMessage(msg);
        } else if (strReason.equalsIgnoreCase(WRONG_PASSWORD_MESSAGE)) {
            msg.what = RESULT_WRONG_PASSWORD;
            handler1.sendMessage(msg);
        } else {
            msg.what = RESULT_ERROR;
            handler1.sendMessage(msg);
        }

        LogHelper.logDebug("", "msg\t" + msg.what);
    }
}
