/*
 * Inflates the question layout, looks up two multi-line radio groups and their option buttons, and
 * attaches a selection listener to the third-question group. That listener matches the checked id
 * against each of that group's seven buttons and prints the matching button's view tag to standard
 * output.
 */
package com.mirilia.views.activity.paylater;

import android.os.Bundle;
import android.widget.RadioButton;

import com.mirilia.activity.R;
import com.mirilia.utils.view.MultiLineRadioGroup;
import com.mirilia.views.activity.base.MangerActivity;

public class QuestionActivity extends MangerActivity {
    MultiLineRadioGroup question3Group;
    MultiLineRadioGroup question1Group;
    RadioButton ques3Option1;
    RadioButton ques3Option2;
    RadioButton ques3Option3;
    RadioButton ques3Option5;
    RadioButton ques3Option4;
    RadioButton ques3Option6;
    RadioButton ques3Option7;
    RadioButton ques1Option1;
    RadioButton ques1Option2;
    RadioButton ques1Option3;
    RadioButton ques1Option4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_layout);

        // These lookups must come after setContentView, because findViewById searches the layout
        // that was just set.
        question3Group = (MultiLineRadioGroup) findViewById(R.id.ques_option_group3);
        ques3Option1 = (RadioButton) findViewById(R.id.ques3_option1);
        ques3Option2 = (RadioButton) findViewById(R.id.ques3_option2);
        ques3Option3 = (RadioButton) findViewById(R.id.ques3_option3);
        ques3Option5 = (RadioButton) findViewById(R.id.ques3_option5);
        ques3Option4 = (RadioButton) findViewById(R.id.ques3_option4);
        ques3Option6 = (RadioButton) findViewById(R.id.ques3_option6);
        ques3Option7 = (RadioButton) findViewById(R.id.ques3_option7);

        question1Group = (MultiLineRadioGroup) findViewById(R.id.ques_option_group1);
        ques1Option1 = (RadioButton) findViewById(R.id.ques1_option1);
        ques1Option2 = (RadioButton) findViewById(R.id.ques1_option2);
        ques1Option3 = (RadioButton) findViewById(R.id.ques1_option3);
        ques1Option4 = (RadioButton) findViewById(R.id.ques1_option4);


        // The callback receives the view id of the checked button, so each branch compares it with
        // a button's getId rather than its position in the group.
        question3Group.setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(MultiLineRadioGroup group, int checkedId) {
                // An id that matches none of the seven buttons falls through every branch, and
                // nothing is printed. A matched button's tag is printed as set in the layout, or
                // as "null" if none was set.
                if (checkedId == ques3Option1.getId()) {
                    System.out.println("------------------->id "+ques3Option1.getTag());
                } else if (checkedId == ques3Option2.getId()) {
                    System.out.println("------------------->id "+ques3Option2.getTag());
                } else if (checkedId == ques3Option3.getId()) {
                    System.out.println("------------------->id "+ques3Option3.getTag());
                } else if (checkedId == ques3Option4.getId()) {
                    System.out.println("------------------->id "+ques3Option4.getTag());
                } else if (checkedId == ques3Option5.getId()) {
                    System.out.println("------------------->id "+ques3Option5.getTag());
                } else if (checkedId == ques3Option6.getId()) {
                    System.out.println("------------------->id "+ques3Option6.getTag());
                } else if (checkedId == ques3Option7.getId()) {
                    System.out.println("------------------->id "+ques3Option7.getTag());
                }
            }


        });
    }


}
