/*
 * Defines a BackgroundTask that submits the answers in questions for orderNo through
 * ProducerWebService.submitQuestionAnswer and posts the outcome to the handler as one Message.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.paylater.QuestionBean;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import java.util.List;

import org.json.JSONObject;

public class SubmitAnswersTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private String orderNo;
    private List<QuestionBean> questions;

    public SubmitAnswersTask(Context context, Handler handler, String orderNo, List<QuestionBean> questions) {
        this.context = context;
        this.handler = handler;
        this.orderNo = orderNo;
        // Only the list reference is stored, so changes to the list before run() executes are part
        // of the submission.
        this.questions = questions;
    }


    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.submitQuestionAnswer(context, orderNo, questions);

        if (jsonObject == null) {

            // A null response gives what 0 with obj null.
            message.what = 0;

        } else {

            // A missing Result reads as 0. Only a Result of 1 sets what to 1; other values keep
            // the default 0, while obj still holds the JSON.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        // A null handler drops the outcome after the request.
        if (handler != null)
            handler.sendMessage(message);
    }
}
