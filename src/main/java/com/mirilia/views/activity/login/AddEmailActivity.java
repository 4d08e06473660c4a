/*
 * Lets a signed-in user attach an email address to the account. The text field is checked against
 * emailPattern and then sent through FetchTask, whose reply arrives on the handler. While the
 * request runs, showLoading opens the indicator and makes the loading layout clickable, and the
 * handler calls hideLoading to undo both before it shows any result. A reply with what 0 shows the
 * server's Message under the field, and what 1 stores isHaveEmail and closes the screen. Leaving
 * with back, from the arrow or the system key, clears two stored preferences and logs the user
 * out.
 */
package com.mirilia.views.activity.login;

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
import com.mirilia.application.AppApplication;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.LogoutHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.FetchTask;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddEmailActivity extends MangerActivity {

    private EditText emailEdit;
    private LinearLayout deleteLayout;
    private LoadingIndicator loadingDialog;
    private LinearLayout loadingLayout;
    private TextView errorText;
    private View emailLine;
    private ImageView backButton;
    private Button registerButton;
    /**
     * Holds the last address submitted, with every space removed. It is assigned only once the
     * field holds non-blank text.
     */
    private String email = "";
    boolean loading = false;

    //验证邮箱正则表达式
    public static final String emailPattern = "^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_email);

        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Shows the clear control only while the field has text. Once that control empties the
            // field, the control hides itself again.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailEdit.setText("");
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The default message is set first because a failed server reply replaces this
                // text with the server's own message, which would otherwise carry over into the
                // next local validation error.
                errorText.setText("Wrong or invalid email address.Please try again.");
                // Input made only of whitespace counts as empty and goes to the error branch
                // below.
                if (!TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                    email = emailEdit.getText().toString().replaceAll(" ", "");
                    if (!isValidEmail(email)) {
                        emailLine.setBackgroundColor(Color.parseColor("#e44445"));
                        errorText.setVisibility(View.VISIBLE);
                    } else {
                        emailLine.setBackgroundColor(Color.parseColor("#cccccc"));
                        errorText.setVisibility(View.INVISIBLE);
                        // With no connection, no request starts and the indicator never opens, so
                        // only the toast appears.
                        if (NetworkUtils.isNetworkConnected(AddEmailActivity.this)) {
                            showLoading();
                            new FetchTask(AddEmailActivity.this, handler, email).start();
                        } else {
                            ToastUtils.showToast(AddEmailActivity.this, R.string.str_common_network_fail);
                        }
                    }
                } else {
                    emailLine.setBackgroundColor(Color.parseColor("#e44445"));
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void initViews() {

        emailLine = findViewById(R.id.email_line);
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        backButton = (ImageView) findViewById(R.id.back_iv);
        emailEdit = (EditText) findViewById(R.id.email_edittext);
        deleteLayout = (LinearLayout) findViewById(R.id.email_delete_layout);
        errorText = (TextView) findViewById(R.id.email_error_tv);
        registerButton = (Button) findViewById(R.id.email_register_button);

    }

    public boolean isValidEmail(String emailStr) {
        return Pattern.matches(AddEmailActivity.emailPattern, emailStr);
    }

    public void showLoading() {
        loading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    /*
     * 网络请求
     * */
    private Handler handler = new Handler() {

        // Runs on the main thread's looper, where the activity builds this handler. hideLoading
        // comes first, so the indicator closes for every code, unknown ones included.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 0:
                    //绑定邮箱失败
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // optString is used instead of getString, so a reply without Message does not
                    // throw here.
                    String message = jsonObject.optString("Message");
                    emailLine.setBackgroundColor(Color.parseColor("#e44445"));
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(message);
                    break;
                case 1:
                    //绑定邮箱成功后
                    errorText.setVisibility(View.GONE);
                    // The flag is stored as the text "true", not as a boolean, so code reading it
                    // must compare strings.
                    SharedPrefs.putString(AddEmailActivity.this, "isHaveEmail", "true");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Going back here means signing out. After the activity finishes, isFaceBook is set to
        // "2", the stored picture is cleared and LogoutHelper runs, so leaving without adding an
        // email ends the session.
        super.onBackPressed();
        finish();
        com.mirilia.utils.text.SharedPrefs.putString(AppApplication.getInstance(),"isFaceBook", "2");
        SharedPrefs.putString(AppApplication.getInstance(),"userInfoPicture", "");
        LogoutHelper.logout(this);
    }

}
