/*
 * Collects the email address for a password reset, checks it against EMAIL_REGEX, then starts
 * ChangeTripleTask, which answers through messageHandler. Reply 0 shows the server's message under
 * the field, 1 opens ForgetPWOTPActivity with the email, and 2 or 3 show a toast. The screen
 * registers on EventBus in onCreate and unregisters in onDestroy. Any IdNameNode or IdNameItem
 * event closes it.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.mirilia.webservice.task2.ChangeTripleTask;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ForgetVerifyEmailActivity extends MangerActivity {
    public static final String EMAIL_REGEX = "^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private String email = "";
    private ImageView backButton;
    private EditText emailEditText;
    private LinearLayout clearLayout;
    private TextView errorText;
    private Button registerButton;
    private View emailLine;
    private LoadingIndicator loadingHelper;
    private LinearLayout loadingLayout;
    /**
     * Follows showLoading and hideLoading.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_verify_email);
        EventBus.getDefault().register(this);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the screen turns sharing off and releases the ShareHelper instance.
        ShareHelper.setShareActive(this, false);
        ShareHelper.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetVerifyEmailActivity.this.finish();
            }
        });
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has text; INVISIBLE keeps its space
                // in the layout.
                if(s.length() > 0){
                    clearLayout.setVisibility(View.VISIBLE);
                } else {
                    clearLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEditText.setText("");
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default error text is reset on each tap because a server reply (case 0) may
                // have replaced it.
                errorText.setText("Wrong or invalid email address.Please try again.");
                if (!TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
                    email = emailEditText.getText().toString().replaceAll(" ", "");
                    if (!isValidEmail(email)) {
                        emailLine.setBackgroundColor(Color.parseColor("#e44445"));
                        errorText.setVisibility(View.VISIBLE);
                    } else {
                        emailLine.setBackgroundColor(Color.parseColor("#cccccc"));
                        errorText.setVisibility(View.GONE);
                        // The loader stays up until the task answers, and any message that reaches
                        // the handler hides it.
                        showLoading();
                        new ChangeTripleTask(ForgetVerifyEmailActivity.this,messageHandler,email,"1","").start();
                    }

                } else {
                    emailLine.setBackgroundColor(Color.parseColor("#e44445"));
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 0:
                    // Case 0 expects a JSONObject in msg.obj and shows its "Message" value in red
                    // under the field.
                    JSONObject jsonEntity = (JSONObject) msg.obj;
                    String str = jsonEntity.optString("Message");
                    emailLine.setBackgroundColor(Color.parseColor("#e44445"));
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(str);
                    break;
                case 1:
                    errorText.setVisibility(View.GONE);
                    // The email typed here is passed on as the "email" extra. This screen stays
                    // open, and a later EventBus event closes it.
                    Intent intent = new Intent(ForgetVerifyEmailActivity.this, ForgetPWOTPActivity.class);
                    intent.putExtra("email",email);
                    startActivity(intent);
                    break;
                case 3:
                    ToastUtils.showToast(ForgetVerifyEmailActivity.this, "Please wait 1 minute to try again.");
                    break;
                case 2:
                    ToastUtils.showToast(ForgetVerifyEmailActivity.this, "Resend failed, maximum attempts reached.");
                    break;
            }
        }
    };
    private void initViews(){
        emailLine = findViewById(R.id.email_line);

        loadingHelper = new LoadingIndicator(this);
        // While loading, this layout is made clickable; hideLoading undoes that.
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

        backButton = (ImageView) findViewById(R.id.back_iv) ;
        emailEditText = (EditText) findViewById(R.id.email_edittext) ;
        clearLayout = (LinearLayout) findViewById(R.id.email_delete_layout) ;
        errorText = (TextView) findViewById(R.id.email_error_tv) ;
        registerButton = (Button) findViewById(R.id.email_register_button) ;
    }
    /**
     * Both subscribers run on the main thread and close this screen whenever such an event is
     * posted, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyPasswordEvent(IdNameNode obj) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchEvent(IdNameItem obj) {
        finish();
    }

    public boolean isValidEmail(String email) {
        return Pattern.matches(EMAIL_REGEX, email);
    }

    public void showLoading() {
        isLoading = true;
        loadingHelper.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingHelper.hide();
        loadingLayout.setClickable(false);
    }
}
