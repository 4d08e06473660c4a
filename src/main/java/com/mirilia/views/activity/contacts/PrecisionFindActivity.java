/*
 * Looks up a user by a numeric id typed into the edit box, by starting a SendVerificationThread
 * with the current uid, the id and a handler. The reply comes back to SearchResultHandler. With
 * what 1 it carries a SearchFriend, which is opened as a contact page if it has a profile URL.
 * With what 2 it shows a network-failure toast. The progress dialog shown when searching is
 * dismissed on any reply. onResume and onStop bracket the time spent on screen, which is reported
 * through LogReporter. A touch outside a focused edit box hides the soft keyboard.
 */
package com.mirilia.views.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.SearchFriend;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.SendVerificationThread;

public class PrecisionFindActivity extends MangerActivity {
    private TextView backButton = null;
    private TextView searchButton = null;
    private EditText idEditText = null;
    /**
     * Optional prefill from the "miriliaId" extra. Each search overwrites it with the current
     * field text.
     */
    private String miriliaId;

    private AddressBookDoc addressBookDoc;

    private SearchFriend foundFriend = null;

    private SearchResultHandler resultHandler = new SearchResultHandler();

    private SendVerificationThread searchTask = null;
    private long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.precisionfind);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            miriliaId = (String) extras.get("miriliaId");
        }

        idEditText = (EditText) findViewById(R.id.precisionfindID_edit);
        idEditText.setKeyListener(new NumberKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                // Only the digits 0–9 are accepted, and the phone input type asks for a numeric
                // keyboard.
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9',
                        '0'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        backButton = (TextView) findViewById(R.id.back_btn);
        searchButton = (TextView) findViewById(R.id.precisionfind_btn);
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();

        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }

        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                miriliaId = idEditText.getText().toString();
                // Empty input shows a toast and starts no thread and no dialog.
                if (!StringUtils.isEmpty((CharSequence) miriliaId)) {
                    // Each tap creates and starts a new thread, and its reply arrives through
                    // resultHandler.
                    searchTask = new SendVerificationThread(
                            addressBookDoc.getCurrentUid(), miriliaId, resultHandler);
                    AppUtils.showProgressDialog("", getResources().getString(R.string.searching),
                            PrecisionFindActivity.this);
                    searchTask.start();
                } else {
                    ToastUtils.showToast(PrecisionFindActivity.this,
                            getResources().getString(R.string.searchNotEmpty));
                }
            }

        });
        // The field is prefilled last, after the listeners are attached.
        if (!StringUtils.isEmpty((CharSequence) miriliaId)) {
            idEditText.setText(miriliaId);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The visible period starts on every resume, so the stop report below covers only the
        // latest period.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Duration is stop time minus resume time. Example: resumed at 10000 ms and stopped at
        // 25000 ms gives a ttm of 15000.
        long startTime1 = System.currentTimeMillis();
        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setActid(74);
        logDetail.setTtm(startTime1 - startTime);
        logDetail.setEtm(startTime1);
        logDetail.setStartTime(startTime);
        logDetail.setUid(addressBookDoc.getCurrentUid());
        logDetail.setStatus(1);
        LogReporter.report(PrecisionFindActivity.this, logDetail);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class SearchResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before branching, so any reply, including an unhandled what,
            // ends it.
            AppUtils.dismissDialog();
            switch (msg.what) {
                case 1:
                    foundFriend = (SearchFriend) msg.obj;
                    // A match needs a non-empty profile URL. Otherwise the failed-match toast
                    // shows instead.
                    if (!StringUtils.isEmpty((CharSequence) foundFriend.getProfileUrl())) {
                        new ContactOpener(PrecisionFindActivity.this,
                                foundFriend.getStatus(), "",
                                foundFriend.getAvatarUrl()).openContactPage();
                    } else {
                        ToastUtils.showToast(PrecisionFindActivity.this,
                                getResources().getString(R.string.failedMatch));
                    }
                    break;
                case 2:
                    ToastUtils.showToast(PrecisionFindActivity.this,
                            getResources().getString(R.string.internet_fail));
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is still passed on to super, so the touched
        // view receives it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断点击范围是否不在键盘内
    private boolean isTouchOutside(View view, MotionEvent event) {
        boolean ret = false;
        // Only a focused EditText or a view with id send_btn is tested. Any other focus, or no
        // focus, returns false.
        if (view != null && (view instanceof EditText || view.getId() == R.id.send_btn)) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            // The bounds are strict, so a touch exactly on an edge counts as outside. Example: a
            // view at left 0 and width 100 treats x = 100 as outside.
            ret = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }

        return ret;
    }

    private void hideKeyboard(IBinder token) {
        // A null token means there is no window to take focus from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
