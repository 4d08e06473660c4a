/*
 * Handles the emailed one-time-code step of password recovery for the address in the "email"
 * extra. Submit starts ChangePairStatusTask with the email and the entered code, and verifyHandler
 * either shows the server's message or opens MotifyEmailPasswordActivity with both values. The
 * "Resend OTP" link starts SubmitQuadTask, answered through resendHandler, at most once a minute
 * and not at all after resendHandler gets what 2. showLoading and hideLoading bracket each
 * request, and IdNameNode or IdNameItem events on EventBus close the screen.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.holder.IdNameItem;
import com.mirilia.holder.IdNameNode;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.share.ShareHelper;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.ChangePairStatusTask;
import com.mirilia.webservice.task2.SubmitQuadTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ForgetPWOTPActivity extends MangerActivity implements View.OnClickListener {

    private TextView emailTextView;
    private EditText otpEditText;
    private ImageView backButton;
    private TextView resendTextView;
    private SpannableString resendSpan;

    private Button submitButton;

    private LoadingIndicator loadingDialog;

    private LinearLayout loadingLayout;
    /**
     * Cleared only by resendHandler's case 2 and never set back, so from then on taps on the
     * resend link do nothing.
     */
    private boolean canResend = true;

    private View otpLine;
    private TextView errorTextView;

    private String email = "";
    /**
     * Keeps the space-stripped code from the last submit so verifyHandler can forward the same
     * value.
     */
    private String otpCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_otp);
        // The registration lasts the activity's whole life, including while it sits under the next
        // screen, so the subscribers below can finish it from there.
        EventBus.getDefault().register(this);
        email = getIntent().getStringExtra("email");
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareHelper.setShareActive(this, false);
        ShareHelper.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check trims, but the sent code drops every space: "12 34" goes out as
                // "1234", and input of only spaces sends nothing.
                if (!TextUtils
                        .isEmpty(otpEditText.getText().toString().trim())) {

                    otpCode = otpEditText.getText().toString()
                            .replaceAll(" ", "");
                    showLoading();
                    new ChangePairStatusTask(ForgetPWOTPActivity.this,
                            verifyHandler, email, otpCode).start();
                }
            }
        });
    }

    /**
     * 请求重新发送 邮箱验证码
     */

    private long lastResendTime = 0;
    /**
     * Created on the main thread with the activity, so handleMessage runs there and can touch
     * views. Every result first clears the loading state; what 2 also shuts off resending, and
     * values other than 0 to 3 only clear loading.
     */
    private Handler resendHandler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            hideLoading();
            switch (msg.what) {

                case 0:
                    String errorStr = ((JSONObject) msg.obj)
                            .optString("Message");

                    ToastUtils.showToast(ForgetPWOTPActivity.this, errorStr);
                    errorTextView.setVisibility(View.GONE);
                    break;
                case 1:
                    // errorTextView is shared with verifyHandler, so each branch sets its own text
                    // colour and visibility.
                    errorTextView
                            .setText("A new code has been sent to your email.");
                    errorTextView.setTextColor(Color.parseColor("#333333"));
                    errorTextView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    canResend = false;
                    ToastUtils.showToast(ForgetPWOTPActivity.this,
                            "Resend failed, maximum attempts reached.");
                    break;
                case 3:
                    ((JSONObject) msg.obj).optString("Message");
                    errorTextView.setVisibility(View.GONE);
                    ToastUtils.showToast(ForgetPWOTPActivity.this,
                            "Please wait 1 minute to try again.");
                    break;
            }
        }
    };

    private void initViews() {
        emailTextView = (TextView) findViewById(R.id.qq_tv);
        emailTextView.setText(String.format(getResources().getString(R.string.email_otp),email));
        otpEditText = (EditText) findViewById(R.id.otp_edittext);
        submitButton = (Button) findViewById(R.id.email_register_button);

        otpLine = findViewById(R.id.otp_line);
        errorTextView = (TextView) findViewById(R.id.otp_error_tv);
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

        backButton = (ImageView) findViewById(R.id.back_iv);
        resendTextView = (TextView) findViewById(R.id.resend_otp_tv);
        resendSpan = new SpannableString("Resend OTP");
        // The activity is the target; the span passes in the TextView, whose id resend_otp_tv is
        // what onClick switches on.
        resendSpan.setSpan(new ClickableLinkSpan(this), 0,
                resendSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        resendTextView.setText(resendSpan);
        // Without LinkMovementMethod a ClickableSpan draws but never receives taps.
        resendTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.resend_otp_tv:
                 if (canResend) {
                    // lastResendTime starts at 0, so the first tap passes. Last send at 100000 ms:
                    // a tap at 150000 gives 90000, not above it, and toasts; at 160001 it gives
                    // 100001 and sends.
                    if ((System.currentTimeMillis() 
                            - 1 * 60 * 1000) > lastResendTime) {
                        showLoading();
                        // Stamped when the request starts, so a failed send still starts the
                        // minute's wait.
                        lastResendTime = System.currentTimeMillis();
                        new SubmitQuadTask(ForgetPWOTPActivity.this,
                                resendHandler, email, "1", "").start();
                    } else {
                        ToastUtils
                                .showToast(this, "Please wait 1 minute to try again.");
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * what 0 shows the server's "Message" inline; 1 opens the password screen but does not finish
     * this one, which is closed later by an EventBus event. Other values only clear loading.
     */
    private Handler verifyHandler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            hideLoading();

            switch (msg.what) {

                case 0:
                    String errorStr = ((JSONObject) msg.obj)
                            .optString("Message");
                    errorTextView.setText(errorStr);
                    errorTextView.setTextColor(Color.parseColor("#e44445"));
                    errorTextView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    errorTextView.setVisibility(View.GONE);
                    Intent intent = new Intent(ForgetPWOTPActivity.this,MotifyEmailPasswordActivity.class);
                    intent.putExtra("code", otpCode);
                    intent.putExtra("email",email);
                    startActivity(intent);
                    break;
            }
        }
    };

    boolean isLoading = false;

    public void showLoading() {

        isLoading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {

        isLoading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while a request is pending, that is, between showLoading and the
        // handler's reply.
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the default link look with underlined text in a fixed colour on white, and forwards
     * taps to the listener passed in; a null listener ignores them.
     */
    class ClickableLinkSpan extends ClickableSpan {

        private final View.OnClickListener clickListener;

        public ClickableLinkSpan(View.OnClickListener listener) {

            this.clickListener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            ds.setColor(Color.parseColor("#333333"));
            ds.setUnderlineText(true);
            ds.bgColor = Color.WHITE;
        }

        @Override
        public void onClick(View widget) {

            if (clickListener != null) {
                clickListener.onClick(widget);
            }
        }
    }

    /**
     * Both run on the main thread and ignore the event's contents, so any posted IdNameNode or
     * IdNameItem finishes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPasswordEvent(IdNameNode idNameNode) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchEvent(IdNameItem idNameItem) {
        finish();
    }

}
