/*
 * First screen of the phone-number reset path: collects a digits-only ID, prefilled from a
 * "phoneNumber" extra, and passes it on as "phoneNumber" to ForgetPwdSMSActivity. Next checks for
 * an empty field and for a network connection, showing a MessageDialog for either failure, and
 * finishes this screen on success. The back button and the back key both replace this screen with
 * LoginMiriliaIdActivity.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.MessageDialog;

public class ForgetPasswordMiriliaIDActivity extends MangerActivity {


    private final int defaultFlag = DEFAULT_CODE;
    public static final int DEFAULT_CODE = 0x0000;
    private TextView backButton;
    private TextView nextButton;
    private EditText miriliaIdEdit;
    TextView titleTextView;
    private MessageDialog resultDialog;
    private String miriliaId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verification_code);
        nextButton = (TextView) findViewById(R.id.next_btn);
        backButton = (TextView) findViewById(R.id.back_btn);
        miriliaIdEdit = (EditText) findViewById(R.id.passfeedid_edit);
        titleTextView = (TextView) findViewById(R.id.forgettitle_text);
        titleTextView.setText(R.string.reset_password_passfeedid);


        // ForgetPwdSMSActivity sets this extra when the user goes back or asks to resend, so the
        // number they typed reappears.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String phone = bundle.getString("phoneNumber");
            if (phone != null) {
                miriliaIdEdit.setText(phone);
            }
        }


        // Only the keys 0 to 9 are accepted; TYPE_CLASS_PHONE asks the keyboard for a phone-style
        // keypad.
        miriliaIdEdit.setKeyListener(new NumberKeyListener() {
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7',
                        '8', '9', '0'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        // Same path as the back key in onKeyDown: open the login screen, finish this one and slide
        // to the right.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetPasswordMiriliaIDActivity.this,
                        LoginMiriliaIdActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling at once blocks a second tap from opening another screen; each failure
                // path re-enables it, while success finishes the activity, so it needs no reset
                // there.
                nextButton.setEnabled(false);
                miriliaId = miriliaIdEdit.getText().toString();
                if (miriliaId == null || "".equals(miriliaId)) {
                    nextButton.setEnabled(true);
                    // resultDialog keeps the dialog reference so onDestroy can drop it.
                    resultDialog = new MessageDialog(
                            ForgetPasswordMiriliaIDActivity.this,
                            getResources().getString(R.string.prompt_oops),
                            getResources().getString(R.string.nopassfeedid));
                    return;
                }
                if (NetworkUtils.isNetworkConnected(ForgetPasswordMiriliaIDActivity.this)) {
                    Intent intent = new Intent();
                    intent.setClass(ForgetPasswordMiriliaIDActivity.this,
                            ForgetPwdSMSActivity.class);
                    intent.putExtra("phoneNumber",
                            miriliaId);
                    startActivity(intent);
                    // Finishing here means that coming back from the code screen recreates this
                    // one rather than returning to it, which is why ForgetPwdSMSActivity passes
                    // the number back.
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    nextButton.setEnabled(true);
                    resultDialog = new MessageDialog(
                            ForgetPasswordMiriliaIDActivity.this,
                            getResources().getString(R.string.notice),
                            getResources().getString(
                                    R.string.LogOnManagerNoNetwork));
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    protected void onDestroy() {
        resultDialog = null;
        super.onDestroy();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leads to LoginMiriliaIdActivity rather than the previous screen. The repeat-count
        // check stops a held key from firing again, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(ForgetPasswordMiriliaIDActivity.this,
                    LoginMiriliaIdActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
