/*
 * Code-entry step of the phone reset path, built on SendCodeActivity by plugging in three
 * callbacks rather than overriding its flow. The code provider asks
 * accountWebService.checkPhoneNumber about phoneNumber and treats 1 as success; once a code is
 * entered, VerifyCodeTask checks it with judgePasswordCode and, on "1", moves to
 * ForgetSetPassword. Resend and the back key both return to ForgetPasswordMiriliaIDActivity with
 * the number.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;

import com.mirilia.activity.R;
import com.mirilia.utils.AppUtils;
import com.mirilia.views.common.util.ToastUtils;

public class ForgetPwdSMSActivity extends SendCodeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The callbacks are installed before super.onCreate, so they are already set while
        // SendCodeActivity's onCreate runs.
        setVerifyCallback(new VerifyCallback() {

            @Override
            public void onCodeInputComplete() {

                // retryCount, code and codeView are inherited. Any retryCount but 1 rejects the
                // entry and clears the boxes; with 1, an empty code shows the SMS error instead of
                // calling the server.
                if (retryCount != 1) {

                    int height = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                    ToastUtils.showToastAt(ForgetPwdSMSActivity.this, getString(R.string.no_verification_code), Gravity.BOTTOM, 0, height);
                    codeView.clear();
                } else if (null != code && !"".equals(code)) {
                    new VerifyCodeTask().execute();
                } else {
                    ToastUtils.showToastAt(ForgetPwdSMSActivity.this, getString(R.string.sms_error), Gravity.CENTER, 0, 90);
                }
            }

        });

        setResendCallback(new ResendCallback() {

            @Override
            public void onResendRequested() {

                Intent intent = new Intent();
                intent.putExtra("phoneNumber", phoneNumber);
                intent.setClass(ForgetPwdSMSActivity.this,
                        ForgetPasswordMiriliaIDActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }

        });

        setCodeProvider(new CodeProvider() {

            private int attemptCount;

            @Override
            public int getAttemptCount() {

                // Each call queries the server again and stores the answer that isSuccess and
                // getResultBundle read, so this must run before those two for them to reflect the
                // current query.
                attemptCount = accountWebService.checkPhoneNumber(phoneNumber);
                return attemptCount;
            }

            @Override
            public boolean isSuccess() {

                return attemptCount == 1;
            }

            @Override
            public Bundle getResultBundle() {

                String msg = "";
                Bundle bundle = new Bundle();
                // Only 0 fills in details: msg becomes user_no_exist, plus the number and "return"
                // 0. Any other value yields a bundle holding just an empty "msg".
                switch (attemptCount) {
                    case 0:
                        msg = getResources().getString(R.string.user_no_exist);
                        bundle.putString("phoneNumber", phoneNumber);
                        bundle.putInt("return", 0);
                        break;
                }

                bundle.putString("msg", msg);
                return bundle;
            }
        });

        super.onCreate(savedInstanceState);
    }

    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same as the resend callback: go back to the ID screen with the number so it comes up
        // prefilled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("phoneNumber", phoneNumber);
            intent.setClass(ForgetPwdSMSActivity.this,
                    ForgetPasswordMiriliaIDActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class VerifyCodeTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            AppUtils.showProgressDialog("", getResources().getString(
                    R.string.verifying), ForgetPwdSMSActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; params is ignored and the inherited code and phoneNumber
            // are sent.
            return verifyCode(params);
        }

        protected String verifyCode(String... params) {

            return accountWebService.judgePasswordCode(code, phoneNumber);
        }

        @Override
        protected void onPostExecute(String result) {

            onVerifyResult(result);
        }

        /**
         * Runs on the main thread after the request. The progress dialog is dismissed for every
         * result; "1" carries phoneNumber and the code as "DynamicCode" to ForgetSetPassword and
         * finishes this screen, while anything else keeps it open with an SMS error toast.
         */
        protected void onVerifyResult(String result) {

            AppUtils.dismissDialog();
            if (result.equals("1")) {
                Intent intent = new Intent();
                intent.putExtra("phoneNumber", phoneNumber);
                intent.putExtra("DynamicCode", code);
                intent.setClass(ForgetPwdSMSActivity.this,
                        ForgetSetPassword.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            } else {
                ToastUtils.showToastAt(ForgetPwdSMSActivity.this, getString(R.string.sms_error), Gravity.CENTER, 0, 90);
            }
        }
    }

}
