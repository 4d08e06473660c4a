/*
 * Defines a BackgroundTask that sends the questions list and the string map to
 * ProducerWebService.submitOrderEvaluation and reports the outcome to the handler in one Message.
 */
package com.mirilia.views.web.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirilia.model.paylater.QuestionBean;
import com.mirilia.utils.BackgroundTask;
import com.mirilia.webservice.ProducerWebService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 调查问卷。
 */

public class SubmitQuestionnaireTask extends BackgroundTask {

    private Context context;
    private Handler handler;
    private List<QuestionBean> questions;
    private HashMap<String, String> maps;

    /**
     * The constructor takes questions before maps, matching the service call's order. Both are
     * stored by reference and read only when run() executes.
     */
    public SubmitQuestionnaireTask(Context context, Handler handler, List<QuestionBean> questions, HashMap<String, String> maps) {
        this.context = context;
        this.handler = handler;
        this.maps = maps;
        this.questions = questions;
    }

    @Override
    public void run() {

        Message message = new Message();

        JSONObject jsonObject = ProducerWebService.submitOrderEvaluation(context, questions, maps);

        if (jsonObject == null) {

            // A null response sends what 0 and leaves obj null.
            message.what = 0;

        } else {

            // A missing Result reads as 0. Only a Result of 1 sets what to 1; any other value
            // keeps the default 0, but obj still carries the JSON.
            int result = jsonObject.optInt("Result");

            if (result == 0)
                message.what = 0;

            else if (result == 1)
                message.what = 1;

            message.obj = jsonObject;
        }

        // A null handler means the submission still runs and its outcome is discarded.
        if (handler != null)
            handler.sendMessage(message);
    }
}
