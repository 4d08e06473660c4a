package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Links a bank account to pay-later: holder name, routing number, account number and its repeat,
 * account type (PLCHECKBANKACCOUNT).
 * what is the reply's Result with the reply in obj, or -1 with no obj when no reply came.
 */
public class SubmitFormTask extends BackgroundTask {

    private Context context;
    private String accountName;
    private String routingNumber;
    private String account;
    private String accountConfirm;
    private String accountType;

    public SubmitFormTask(Context context, Handler handler, String accountName, String routingNumber, String account, String accountConfirm, String accountType) {
        this.context = context;
        this.handler = handler;
        this.accountName = accountName;
        this.routingNumber = routingNumber;
        this.account = account;
        this.accountConfirm = accountConfirm;
        this.accountType = accountType;
    }

    @Override
    public void execute() {
        postResult(ProducerWebService.checkBankAccountDetail(context, accountName, routingNumber, account, accountConfirm, accountType));
    }
}
