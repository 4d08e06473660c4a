/*
 * Shows a single-choice list of occupation strings from a resource array, and pre-checks the
 * position passed as "industry_index". The choice is kept only in the public static selectedIndex;
 * no result intent is set. Tapping an item sets the field. The back label resets it to -1. The
 * finish label and the back key close the screen and leave the field as it is.
 */
package com.mirilia.views.activity.contacts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;

import java.util.ArrayList;

public class OccupationActivity extends MangerActivity {
    private TextView backButton;
    private TextView finishButton;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> occupations = new ArrayList<String>();

    /**
     * -1 means no choice. Being static, the value outlives this activity instance and stays set
     * across launches until something resets it.
     */
    public static int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.occupation_list);

        // The extra defaults to -1 when it is absent, and then no row is pre-checked below.
        int industryIndex = getIntent().getIntExtra("industry_index", -1);
        LogHelper.logDebug("OccupationActivity", "industryIndex " + industryIndex);
        ListView listView = (ListView) findViewById(R.id.industry_listview);
        String[] strings = getResources().getStringArray(R.array.occupation_list);
        int length = strings.length;
        // The strings are copied into an ArrayList in resource order, so list positions match the
        // array indices.
        for (int i = 0; i < length; i++) {
            occupations.add(strings[i]);
        }
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.occupation_item, occupations);
        listView.setAdapter(adapter);
        if (-1 != industryIndex) {
            // The pre-check is only visual. selectedIndex stays as it was until the user taps a
            // row.
            listView.setItemChecked(industryIndex, true);
        }
        listView.setOnItemClickListener(new OccupationItemClickListener());

        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving through the back label counts as cancelling, so any earlier tap is
                // discarded.
                selectedIndex = -1;
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        finishButton = (TextView) findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps selectedIndex and uses the left-push animation, unlike the back label.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    class OccupationItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Only the position is recorded; the screen stays open until the finish label is
            // tapped.
            selectedIndex = position;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a held back key. It closes the
        // screen like the back label but does not reset selectedIndex.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
