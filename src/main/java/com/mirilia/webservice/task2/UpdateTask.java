package com.mirilia.webservice.task2;

import android.content.Context;
import android.os.Handler;

import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

/**
 * Opens pay-later for the user with first and last name, SSN and birth date (PAYLATEROPEN).
 * what is the reply's Result with the reply in obj, or -1 with no obj when no reply came.
 */
public class UpdateTask extends BackgroundTask {

    private Context context;
    private String firstName;
    private String lastName;
    private String ssn;
    private String birth;

    public UpdateTask(Context context, Handler handler, String firstName, String lastName, String ssn, String birth) {
        this.context = context;
        this.handler = handler;
        this.firstName = firstName;
        this.lastName = lastName;
        this.ssn = ssn;
        this.birth = birth;
    }

    @Override
    public void execute() {
        postResult(ProducerWebService.openPayLater(context, firstName, lastName, ssn, birth));
    }
}
