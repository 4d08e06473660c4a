/*
 * Holds one questionnaire answer: the question, the chosen answer and free text in other. All
 * three are strings set through setters, and the class is Serializable with a fixed
 * serialVersionUID of 1L.
 */
package com.mirilia.model.paylater;

import java.io.Serializable;

/** 问卷答案 */
public class QuestionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String question_id;
    private String answer_id;
    private String other;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
