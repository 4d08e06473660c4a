/*
 * Lets the user pick a school by typing into an autocomplete field whose suggestions come from a
 * cursor over the school content provider. Choosing a suggestion looks the school up by name and
 * returns its id and name to the calling activity as the result, then closes. The cursor is owned
 * by the adapter and closed when the activity is destroyed.
 */
package com.mirilia.views.activity.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.School;
import com.mirilia.provider.DomainDbService;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.provider.SchoolProvider;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.contacts.SchoolSearchAdapter;

public class SchoolActivity extends MangerActivity implements AdapterView.OnItemClickListener {

	private SchoolSearchAdapter schoolAdapter;
	private AutoCompleteTextView schoolEdit;
	private DomainDbService schoolHelper;
	private TextView backButton;
	private SchoolDBService schoolDao;
	private static final int SUGGESTION_THRESHOLD = 4;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.school);
		
		LogHelper.logDebug("SchoolActivity", "onCreate");
		
		backButton = (TextView) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
	            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		schoolEdit = (AutoCompleteTextView) findViewById(R.id.edit_text);

		// No selection or sort, so every school row is queried, using the column list the adapter
		// expects.
		Cursor cursor = getContentResolver().query(SchoolProvider.CONTENT_URI, SchoolSearchAdapter.COLUMNS, null, null,
				null);

		schoolAdapter = new SchoolSearchAdapter(this, cursor);
		schoolEdit.setAdapter(schoolAdapter);
		schoolEdit.setOnItemClickListener(this);
		schoolDao = SchoolDBService.getInstance(getApplicationContext());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		LogHelper.logDebug("SchoolActivity", "onItemClick");
		
		// The item in a cursor-backed adapter is the cursor itself, so it is moved to the clicked
		// row before reading.
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		String school = null;
		if (cursor != null) {
			if (cursor.moveToPosition(position)) {
				// Column 1 is the second entry of SchoolSearchAdapter.COLUMNS, read here as the
				// school name.
				school = cursor.getString(1);
			}
		}

		// Looks up the full record by the displayed name to get its id.
		School s = schoolDao.getSchoolByName(school);
		
		Intent data = new Intent();
		// The caller reads the result under the keys "schoolindex" and "school".
		data.putExtra("schoolindex", s.getId());
		data.putExtra("school", school);
		setResult(RESULT_OK, data);
		
		finish();
	}

	@Override
	protected void onDestroy() {
		if (schoolAdapter != null) {
			// Closing the adapter's cursor here releases the query opened in onCreate.
			if (schoolAdapter.getCursor() != null)
				schoolAdapter.getCursor().close();
		}
		super.onDestroy();
	}

}
