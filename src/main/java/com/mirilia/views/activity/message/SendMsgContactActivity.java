/*
 * Reuses the contact chooser with its title set to the new-message string, and reports how long
 * each visible session lasted as a log entry with actid 61 and status 1.
 */
package com.mirilia.views.activity.message;

import android.os.Bundle;

import com.mirilia.activity.R;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.contacts.ChoiceContactsActivity;

/**
 * 选择联系人.
 */
public class SendMsgContactActivity extends ChoiceContactsActivity {

	private long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText.setText(getResources().getString(R.string.new_message));
	}

	public void onResume() {
		// Reset on every resume, so each resume-to-pause span is reported on its own; for example,
		// resumed at 1000 and paused at 4500 gives a ttm of 3500 ms.
		startTime = System.currentTimeMillis();
		super.onResume();
	}

	public void onPause() {
		long endTime = System.currentTimeMillis();
		LogObj.LogDetail logDetail = new LogObj.LogDetail();
		logDetail.setActid(61);

		logDetail.setUid(addressBookDoc.getCurrentUid());
		logDetail.setTtm(endTime - startTime);
		logDetail.setStartTime(startTime);
		logDetail.setEtm(endTime);
		logDetail.setStatus(1);
		LogReporter.report(this, logDetail);

		super.onPause();
	}

}
