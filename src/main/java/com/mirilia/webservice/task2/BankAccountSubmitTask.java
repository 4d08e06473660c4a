package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Sends the personal details of a pay-later application: name, SSN, birth date, phone and
 * address (PLCHECKSSN).
 * what is the reply's Result with the reply in obj, or -1 with no obj when no reply came.
 */
public class BankAccountSubmitTask extends BackgroundTask {

    private Context context;
    private String firstName;
    private String lastName;
    private String ssn;
    private String birth;
    private String phone;
    private String address;
    private String apt;
    private String city;
    private String state;
    private String zipCode;
    private String middleName;

    public BankAccountSubmitTask(Context context, Handler handler, String firstName, String lastName, String ssn, String birth, String phone, String address, String apt, String city, String state, String zipCode, String middleName) {
        this.context = context;
        this.handler = handler;
        this.firstName = firstName;
        this.lastName = lastName;
        this.ssn = ssn;
        this.birth = birth;
        this.phone = phone;
        this.address = address;
        this.apt = apt;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.middleName = middleName;
    }

    @Override
    public void execute() {
        postResult(ProducerWebService.checkSsn(context, firstName, lastName, ssn, birth, phone, address, apt, city, state, zipCode,
                middleName));
    }
}
