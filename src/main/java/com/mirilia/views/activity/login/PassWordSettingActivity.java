/*
 * Lets the signed-in user change their password. Each edit of the new or confirm field re-runs
 * AppUtils.validatePasswordInput and stores its verdict in passwordValid, which savePassword reads
 * together with its own empty and mismatch checks before starting a VerifyPasswordThread with the
 * PasswordEncoder-encoded old and new passwords. resultHandler is handed to that thread, and
 * PasswordResultHandler acts on message codes 3, 2 and 1: clear the fields and show the wrong old
 * password notice, toast and offer a retry, or set the password flag, broadcast finish and log
 * out. Whatever the code, the progress dialog shown before the request is dismissed afterwards.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.provider.AccountDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.LogoutHelper;
import com.mirilia.utils.ViewFocus;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.ChoiceDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.VerifyPasswordThread;

public class PassWordSettingActivity extends MangerActivity {


    private LinearLayout llBack;
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Starts false, so saving is refused until a watcher has run at least once; only the two
     * watchers write it, and the field whose watcher ran last decides the value. Editing only the
     * old password leaves it unchanged.
     */
    private boolean passwordValid = false;
    private String oldPassword, newPassword, confirmPassword;
    private PasswordResultHandler resultHandler;
    private AddressBookDoc addressBookDoc = null;
    private int userId;
    private AccountDBService dbProvider;
    private TextView doneButton;
    private TextView titleText = null;
    private VerifyPasswordThread saveTask;
    private TextView displayResult = null;
    private MessageDialog noticeDialog;
    private ChoiceDialog retryDialog;
    private TextView back_btn = null;
    public static final String UPDATE_PASSWORD_ACTION = "android.intent.action.updatepassword";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_modify_password);

        // userId is read once here and sent with every save, including retries from the retry
        // dialog.
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        userId = addressBookDoc.getCurrentUid();
        dbProvider = AccountDBService.getInstance(this);
        resultHandler = new PasswordResultHandler();

        oldPasswordEdit = (EditText) findViewById(R.id.oldPassword_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.cpassword_edit);
        doneButton = (TextView) findViewById(R.id.done_btn);
        titleText = (TextView) findViewById(R.id.title_text);
        displayResult = (TextView) findViewById(R.id.displayresult);
        back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PassWordSettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // Only the new and confirm fields are watched; the old password field is checked solely
        // for emptiness in savePassword.
        passwordEdit.addTextChangedListener(newPasswordWatcher);
        confirmPasswordEdit.addTextChangedListener(confirmPasswordWatcher);
        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                savePassword();

            }
        });
        ViewFocus.focusView(oldPasswordEdit);
    }

    /**
     * Checks run in a fixed order: an empty old password returns first, then an empty new or
     * confirm field, then a mismatch, then the validator result. The request is sent only when all
     * of them pass. The fields are
     * re-read on every call, so a retry uses whatever is typed at that moment.
     */
    private void savePassword() {
        oldPassword = oldPasswordEdit.getText().toString();
        newPassword = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();

        if ("".equals(oldPassword)) {
            noticeDialog = new MessageDialog(this, getString(R.string.notice),
                    getString(R.string.oldpasswordempty));
            oldPasswordEdit.setFocusable(true);
            oldPasswordEdit.requestFocus();
            oldPasswordEdit.requestFocusFromTouch();
            return;
        }
        if ("".equals(newPassword) || "".equals(confirmPassword)) {
            noticeDialog = new MessageDialog(this, getString(R.string.notice),
                    getString(R.string.passwordempty));
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
            passwordEdit.requestFocusFromTouch();
        } else if (!newPassword.equals(confirmPassword)) {
            noticeDialog = new MessageDialog(this, getString(R.string.notice),
                    getString(R.string.newpassword_nomatch));
            // setText("") fires both watchers, so passwordValid is recomputed from the now-empty
            // fields.
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
            passwordEdit.requestFocusFromTouch();
        } else if (!passwordValid) {
            // The validator has already written its message to displayResult.
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
            passwordEdit.requestFocusFromTouch();
        } else {
            AppUtils.showProgressDialog("", getString(R.string.saveinfo), this);
            // Only the encoded forms are passed to the thread; the plain text stays in the fields
            // and in oldPassword and newPassword.
            saveTask = new VerifyPasswordThread(userId, PasswordEncoder.encode(oldPassword),
                    PasswordEncoder.encode(newPassword), this, resultHandler);
            saveTask.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes any progress dialog AppUtils is showing before the default back handling runs.
        AppUtils.dismissDialog();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {

        // Only drops the references to the dialogs; nothing here dismisses them.
        noticeDialog = null;

        retryDialog = null;
        super.onDestroy();
    }

    /**
     * Passed to the retry ChoiceDialog; it dismisses that dialog if it is currently showing and
     * does nothing otherwise.
     */
    class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (retryDialog != null && retryDialog.isShowing()) {
                retryDialog.dismiss();
            }
        }

    }

    private class PasswordResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Code 3 clears all three fields, which also re-runs both watchers on empty
                    // text, and moves focus back to the old password.
                    oldPasswordEdit.setText("");
                    passwordEdit.setText("");
                    confirmPasswordEdit.setText("");
                    oldPasswordEdit.setFocusable(true);
                    oldPasswordEdit.requestFocus();
                    oldPasswordEdit.requestFocusFromTouch();
                    // The fields are reset even while the screen is finishing; only the notice is
                    // skipped then.
                    if (isFinishing()) break;
                    noticeDialog = new MessageDialog(PassWordSettingActivity.this,
                            getString(R.string.notice), getString(R.string.oldpasswordwrong));
                    break;
                case 2:
                    // getDimension returns a float in pixels, and the cast drops any fraction,
                    // e.g. 48.6 becomes 48, before it is used as the toast's vertical offset.
                    int bottomHeight = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                    ToastUtils.showToastAt(PassWordSettingActivity.this, getString(R.string.password_not_saved),Gravity.CENTER,0,bottomHeight);
                    // The retry dialog is built once and reused on later failures. Choosing its
                    // item calls savePassword() again, which starts a new VerifyPasswordThread. A
                    // screen already left asks nothing.
                    if (isFinishing()) break;
                    if (retryDialog == null) {
                        String[] titles = new String[]{
                                getResources().getString(R.string.tryAgain)};
                        retryDialog = new ChoiceDialog(titles, PassWordSettingActivity.this, new DismissClickListener());
                        retryDialog.setItemListener(new ChoiceDialog.ChoiceDialogItemListener() {
                            @Override
                            public void onItemClick(int pos) {
                                savePassword();
                            }
                        });
                    }
                    retryDialog.show();
                    break;
                case 1:
                    // Uses the uid of the current contact in AddressBookDoc rather than the userId
                    // read in onCreate. After the flag is set, the screen finishes and the session
                    // is ended through the same finish broadcast and logout as the exit dialog.
                    dbProvider.setPasswordFlag(addressBookDoc.getCurrentContact().getUid());
                    finish();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.finish");
                    sendBroadcast(intent);
                    LogoutHelper.logout(PassWordSettingActivity.this);
                    break;
            }
            // Runs after every message, including codes not handled by the switch, so the progress
            // dialog from savePassword is always dismissed.
            AppUtils.dismissDialog();
        }

    }

    TextWatcher newPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the lengths are logged so that no password ends up in the log
            LogHelper.logDebug("LOG_MY",s.length()+";"+confirmPasswordEdit.getText().length());
            // Passes the new password first and the confirm text second.
            passwordValid = AppUtils.validatePasswordInput(s.toString(),
                    confirmPasswordEdit.getText().toString(), displayResult, PassWordSettingActivity.this);
        }
    };
    TextWatcher confirmPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Passes the edited confirm text first and the new password second, the reverse of the
            // order used by the other watcher.
            passwordValid = AppUtils.validatePasswordInput(s.toString(), passwordEdit
                            .getText().toString(), displayResult,
                    PassWordSettingActivity.this);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down (repeat count 0) is consumed; it finishes with the same
        // right-slide animation as back_btn, while repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            // 添加为右开右出切换效果;
            PassWordSettingActivity.this.overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
