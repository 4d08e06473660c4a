/*
 * Collects a phone number on a digits-only field, prefilled from the "phoneNumber" extra of the
 * starting intent. Next passes a non-empty number on to ForgetVerificationCodeActivity and
 * finishes this screen. An empty entry instead builds a MessageDialog and re-enables Next. The
 * on-screen back button and the hardware back key both open LoginMiriliaIdActivity and finish this
 * screen with the right-slide animation.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.MessageDialog;

public class LoginVerificationCodeActivity extends MangerActivity {
    public static final int REQUEST_CODE = 1;
    private final int initialState = 0;

    private TextView nextBtn;
    private TextView backBtn;
    private EditText miriliaIdEdit;
    private TextView forgetTitleText;

    private String phoneNumber;

    private MessageDialog promptDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verification_code);

        nextBtn = (TextView) findViewById(R.id.next_btn);
        backBtn = (TextView) findViewById(R.id.back_btn);
        // Despite its id, this field holds the phone number that is read when Next is tapped.
        miriliaIdEdit = (EditText) findViewById(R.id.passfeedid_edit);
        forgetTitleText = (TextView) findViewById(R.id.forgettitle_text);

        //获取数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String phone = bundle.getString("phoneNumber");
            // The field is prefilled only when the extra is present; otherwise it keeps its layout
            // content.
            if (phone != null) {
                miriliaIdEdit.setText(phone);
            }
        }
        //只能输入数字
        miriliaIdEdit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // The listener accepts only these ten digits and drops any other typed character.
                char[] numberChars = {'1', '2', '3', '4',
                        '5', '6', '7', '8', '9', '0'
                };
                return numberChars;
            }

            @Override
            public int getInputType() {
                // TYPE_CLASS_PHONE brings up the phone keypad, but getAcceptedChars still rejects
                // keypad symbols such as + or *.
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        //返回按钮-返回到登录页面
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginVerificationCodeActivity.this, LoginMiriliaIdActivity.class);
                startActivity(intent);
                // Finishing right after startActivity removes this screen from the back stack, and
                // overridePendingTransition must follow the call so it replaces the default
                // transition.
                LoginVerificationCodeActivity.this.finish();
                // 设置自定义动画
                LoginVerificationCodeActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is disabled first so repeated taps cannot launch the next screen twice. It
                // is re-enabled only on the empty path, because the success path finishes the
                // activity.
                nextBtn.setEnabled(false);
                phoneNumber = miriliaIdEdit.getText().toString();
                // Only an empty string fails this check, with no length or format check beyond
                // digits-only input, so an entry like "1" is passed on.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent(LoginVerificationCodeActivity.this, ForgetVerificationCodeActivity.class);
                    intent.putExtra("phoneNumber",phoneNumber);
                    startActivity(intent);
                    LoginVerificationCodeActivity.this.finish();
                    LoginVerificationCodeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    //输入为空的提示
                    nextBtn.setEnabled(true);
                    promptDialog = new MessageDialog(LoginVerificationCodeActivity.this,
                            getResources().getString(R.string.prompt_oops),
                            getResources().getString(R.string.nopassfeedid));
                }
            }
        });
        forgetTitleText.setText(getString(R.string.reset_password_verificationcode_title));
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
        // Drops the reference to the last prompt dialog before the activity is torn down.
        promptDialog = null;
        super.onDestroy();
    }

    /**
     * 返回键返回到登录页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTK = false;
        // 如果KeyCode是返回按钮并且不是重复按键，则返回登录页面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(LoginVerificationCodeActivity.this, LoginMiriliaIdActivity.class);
            startActivity(intent);
            LoginVerificationCodeActivity.this.finish();
            // 设置自定义动画
            LoginVerificationCodeActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            // Returning true consumes the key, so the default back handling does not also run.
            isTK = true;
        } else {
            isTK = super.onKeyDown(keyCode, event);
        }
        return isTK;
    }
}
