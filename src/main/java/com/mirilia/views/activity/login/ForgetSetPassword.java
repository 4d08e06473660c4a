/*
 * Final step of the phone reset path, built on SetPassWord's password form. Confirm starts
 * ChangePasswordTask, which encodes the typed password with PasswordEncoder, stores it in
 * accountData and sends it to alterPassword with accountData's newUserId and deviceId. The result
 * text decides the outcome: "1" shows a success dialog that leads to LoginMiriliaIdActivity,
 * "socketError" defers to NetworkUtils.checkNetworkOrToast, and anything else shows an error
 * dialog.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.webservice.AccountWebService;

public class ForgetSetPassword extends SetPassWord {

    private final int flowType = 1;

    private MessageDialog resultDialog;

    public void onCreate(Bundle savedInstanceState) {

        // Here super.onCreate runs first and the listeners are set after it, the reverse of
        // ForgetPwdSMSActivity's order.
        super.onCreate(savedInstanceState);

        setConfirmListener(new ConfirmListener() {

            @Override
            public void onConfirm() {

                new ChangePasswordTask().execute();
            }
        });

        // Cancel and back both leave the reset flow for LoginMiriliaIdActivity instead of
        // returning to the code screen.
        setCancelListener(new CancelListener() {

            @Override
            public void onCancel() {

                Intent intent = new Intent(ForgetSetPassword.this,
                        LoginMiriliaIdActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }


    public void onResume() {
        super.onResume();
    }

    /**
     * resultDialog is the dialog built in onChangeResult; clearing it here drops the reference as
     * the activity ends.
     */
    protected void onDestroy() {
        resultDialog = null;
        super.onDestroy();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(ForgetSetPassword.this,
                    LoginMiriliaIdActivity.class));
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ChangePasswordTask extends
            AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog("", getResources().getString(
                    R.string.changing), ForgetSetPassword.this);
        }

        @Override
        protected String doInBackground(String... params) {

            return changePassword(params);
        }

        /**
         * Runs inside doInBackground, off the main thread. accountData.password is overwritten
         * with the encoded value before the call, so it holds the new encoded password even if the
         * server rejects the change.
         */
        protected String changePassword(String... params) {
            accountData.password = PasswordEncoder.encode(passwordEdit
                    .getText().toString());

            AccountWebService accountWebService = new AccountWebService();
            return accountWebService.alterPassword(
                    accountData.newUserId, accountData.deviceId,
                    accountData.password);
        }

        @Override
        protected void onPostExecute(String result) {
            onChangeResult(result);
        }

        /**
         * Each branch dismisses the progress dialog from onPreExecute itself, so a new branch must
         * do the same or that dialog is left showing.
         */
        protected void onChangeResult(String result) {
            if (result.equals("1")) {
                AppUtils.dismissDialog();
                resultDialog = new MessageDialog(ForgetSetPassword.this,
                        getResources().getString(R.string.password),
                        getResources().getString(R.string.setPassSuc));
                // The screen is left only from the OK button: it dismisses the dialog, opens the
                // login screen, finishes this one and slides to the left.
                resultDialog.setOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        resultDialog.dismiss();

                        Intent intent = new Intent(ForgetSetPassword.this,
                                LoginMiriliaIdActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });
            } else if (result.equals("socketError")) {
                AppUtils.dismissDialog();
                NetworkUtils.checkNetworkOrToast(ForgetSetPassword.this);
            } else {
                AppUtils.dismissDialog();
                resultDialog = new MessageDialog(
                        ForgetSetPassword.this,
                        getResources().getString(R.string.sorry),
                        getResources().getString(R.string.set_error));
            }
        }
    }

}
