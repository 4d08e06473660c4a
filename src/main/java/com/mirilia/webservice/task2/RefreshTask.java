package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Asks for the two small test deposits to the linked bank account again (PLCHECKBANKACCOUNTAG: Msg,
 * re_send_time).
 * what is the reply's Result with the reply in obj, or -1 with no obj when no reply came.
 */
public class RefreshTask extends BackgroundTask {

    private Context context;

    public RefreshTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void execute() {
        postResult(ProducerWebService.checkBankAccountAg(context));
    }
}
