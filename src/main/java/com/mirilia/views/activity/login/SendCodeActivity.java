/*
 * Drives the verification code screen for a phone number passed in the intent extras. While
 * online, both the start of the screen and each resend begin a 60-second countdown that keeps the
 * resend button disabled, and start a worker thread that reads the CodeProvider's attempt count
 * and outcome. On failure the worker cancels the countdown and posts the provider's result Bundle
 * to messageHandler, which re-enables the button and toasts the "msg" text. Code checking is left
 * to the VerifyCallback, which runs only once codeView reports a complete code of full length.
 * setCodeProvider has to be called before the worker thread runs, because each thread reads the
 * provider only once.
 */
package com.mirilia.views.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.provider.AccountDBService;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.login.view.VerificationCodeView;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;

public class SendCodeActivity extends MangerActivity implements VerificationCodeView.VerificationCodeListener {
    private static final int VERIFY_REQUEST_CODE = 156464654;
    protected VerificationCodeView codeView;
    private Button resendButton;
    private TextView phoneNumberText;
    private AppToolbar toolbar;
    private CodeProvider codeProvider;
    protected ResendCountDownTimer resendTimer;
    protected int fromSource;

    protected String phoneNumber;
    protected String telCode;
    protected String userId;
    protected String code;
    protected String countryName;

    protected String imsi;

    private VerifyCallback verifyCallback;

    private ResendCallback resendCallback;

    protected int retryCount;
    protected AccountWebService accountWebService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        // Extras are read after initViews, because readIntentExtras writes into phoneNumberText.
        readIntentExtras();
        // The web service is made even offline, for a resend once the network is back. When
        // offline at start, no timer or provider thread is created, and the resend button is
        // enabled at once.
        accountWebService = new AccountWebService();
        accountWebService.setAccountProvider(AccountDBService.getInstance(getApplicationContext()));
        if (NetworkUtils.isNetworkConnected(this)) {
            // 60 * 1000 ms in total with a tick every 1000 ms, so the button text counts down
            // about one value per second.
            resendTimer = new ResendCountDownTimer(60 * 1000, 1000);
            resendTimer.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (codeProvider != null) {
                        // retryCount is written from this worker thread and read through
                        // getRetryCount.
                        retryCount = codeProvider.getAttemptCount();
                        if (!codeProvider.isSuccess()) {
                            // Cancelling stops onTick and onFinish; the button is then reset by
                            // messageHandler on the UI thread instead.
                            resendTimer.cancel();
                            Message msg = messageHandler.obtainMessage();
                            msg.obj = codeProvider.getResultBundle();
                            messageHandler.sendMessage(msg);
                            codeProvider.getResultBundle();
                        }
                    }
                }
            }).start();
        } else {
            ToastUtils.showToast(this, getString(R.string.connection_time_out));
            resetResendButton();
        }

    }

    private void initViews() {
        setContentView(R.layout.activity_login_send_verification_code);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_login_send_code);
        codeView = (VerificationCodeView) findViewById(R.id.view_login_ay_code);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_textview);
        resendButton = (Button) findViewById(R.id.btn_login_ay_send);

        // Enabled again when a countdown finishes, the provider reports failure, or the screen
        // opens offline.
        resendButton.setEnabled(false);

    }

    private void initListeners() {
        codeView.setListener(this);

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });


        resendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(SendCodeActivity.this)) {
                    // Disables the button and switches to the resending color before the new
                    // countdown starts, so a second tap cannot start another timer and thread.
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(getResources().getColor(R.color.resending_color));
                    // The button is enabled only after the previous timer finished or was
                    // cancelled, or when no timer was made offline, so replacing the field does
                    // not leave an old timer ticking.
                    resendTimer = new ResendCountDownTimer(60 * 1000, 1000);
                    resendTimer.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (codeProvider != null) {
                                retryCount = codeProvider.getAttemptCount();
                                if (!codeProvider.isSuccess()) {
                                    resendTimer.cancel();
                                    Message msg = messageHandler.obtainMessage();
                                    msg.obj = codeProvider.getResultBundle();
                                    messageHandler.sendMessage(msg);
                                    codeProvider.getResultBundle();
                                }
                            }
                        }
                    }).start();
                } else {
                    ToastUtils.showToast(SendCodeActivity.this, SendCodeActivity.this.getString(R.string.connection_time_out));
                }
            }
        });
    }

    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        if (null != b) {
            // Keys are case-sensitive: "telcode", "Imsi" and "id" must match exactly; a missing
            // "from" gives 0.
            fromSource = b.getInt("from", 0);
            phoneNumber = b.getString("phoneNumber");
            telCode = b.getString("telcode");
            imsi = b.getString("Imsi");
            countryName = b.getString("countryName");
            if (telCode != null) {
                // With telCode "44" and phoneNumber "7700900000" this shows "+447700900000";
                // without a telCode the number is shown as received.
                phoneNumberText.setText("+" + telCode + phoneNumber);
            } else {
                phoneNumberText.setText(phoneNumber);
            }
            userId = b.getString("id");
        }
    }

    @Override
    public void onCodeInputComplete() {
        code = codeView.getCode();
        // The callback fires only when the code is non-empty and as long as codeView expects, e.g.
        // 6 characters for a 6-digit view; shorter input is ignored.
        if (!TextUtils.isEmpty(code) && codeView.getCodeLength() == code.length()) {
            if (verifyCallback != null) {
                verifyCallback.onCodeInputComplete();
            }
        }
    }

    @Override
    public void onCodeInputCleared() {
    }

    class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resetResendButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String hint = getResources().getString(R.string.identifying_code_resend_second_hint);
            // millisUntilFinished / 1000 drops the remainder, e.g. 45300 ms left shows 45.
            resendButton.setText(String.format(hint,String.valueOf(millisUntilFinished / 1000)));
        }
    }


    private void resetResendButton() {
        resendButton.setTextColor(getResources().getColor(R.color.resended_color));
        resendButton.setText(getResources().getString(R.string.identifying_code_resend_hint));
        resendButton.setEnabled(true);
    }

    /**
     * Created in a field initializer while the activity is constructed, so it handles messages on
     * the main thread's looper and may touch the views.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetResendButton();
            resendButton.setEnabled(true);
            Bundle b = (Bundle) msg.obj;
            // The Bundle from CodeProvider.getResultBundle is expected to hold a String under
            // "msg" and an Integer under "return".
            String errorInfo = (String) b.get("msg");
            Integer responseCode = (Integer) b.get("return");
            if (!StringUtils.isEmpty(errorInfo)) {
                switch (responseCode) {
                    default:
                        String notitle = getResources().getString(R.string.notitle_title);
                        String ok = getResources().getString(R.string.ok);

                        if (StringUtils.isEmpty(errorInfo)) {
                            errorInfo = getResources().getString(
                                    R.string.user_no_exist);
                        }
                        ToastUtils.showToast(SendCodeActivity.this, errorInfo);

                }
            }
        }
    };

    public ResendCallback getResendCallback() {
        return resendCallback;
    }

    public void setResendCallback(ResendCallback resendCallback) {
        this.resendCallback = resendCallback;
    }

    public VerifyCallback getVerifyCallback() {
        return verifyCallback;
    }

    public void setVerifyCallback(VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    public void setCodeProvider(CodeProvider codeProvider) {
        this.codeProvider = codeProvider;
    }

    public interface CodeProvider {
        int getAttemptCount();

        boolean isSuccess();

        Bundle getResultBundle();
    }

    public interface VerifyCallback {
        void onCodeInputComplete();
    }

    public interface ResendCallback {
        void onResendRequested();
    }

    /**
     * Reads codeView live, unlike the code field, which is updated only in onCodeInputComplete.
     */
    public String getCode() {
        return codeView.getCode();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTelCode() {
        return telCode;
    }

    public String getCountryName() {
        return countryName;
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
        // Stops a running countdown so its ticks no longer update the resend button after the
        // screen is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }
}
