/*
 * Runs an email sign-up screen. It binds the layout's views and attaches listeners that show a
 * floating hint, a clear button and an underline color per field. The verify button checks first
 * name, name, email and password in that order. Once all four pass, it copies them into fields and
 * starts ChangeTripleTask with the email and name. The task's reply arrives on messageHandler,
 * which either shows an existing-account message or opens OTPCheckActivity with the four stored
 * values. The activity stays registered with EventBus while alive, so any IdNameItem event closes
 * it.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.paylater.PaylaterDetailActivity;
import com.mirilia.views.common.share.ShareHelper;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.ChangeTripleTask;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmailRegisterActivity extends MangerActivity {
    private ImageView backIv;
    private Button verifyEmailButton;
    private TextView createAccountTv;
    private TextView privacyTv;
    private Button signInButton;
    private EditText firstNameEditText;
    private TextView firstNameErrorTv;
    private EditText nameEditText;
    private EditText emailEditText;
    private TextView nameErrorTv;
    private TextView emailErrorTv;
    private TextView nameHintView;
    private TextView emailHintView;
    private TextView firstNameHintView;
    private TextView messageTitleTv, errorTv;
    private TextView signInTv;
    private LinearLayout nameDeleteLayout;
    private LinearLayout emailDeleteLayout;
    private LinearLayout firstNameDeleteLayout;
    private View firstNameLine;
    private View nameLine;
    private View emailLine;
    private View passwordLine;
    private TextView passwordHintView;
    private EditText passwordEditText;
    private LinearLayout eyeLayout;
    private TextView passwordErrorTv;
    private ImageView eyeIv;
    /**
     * Flipped by the eye button, where false means masked input. PasswordFormatWatcher also reads
     * it to pick an 18 or 14 character cap.
     */
    private boolean passwordVisible = false;
    public static final String EMAIL_REGEX = "^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * Allows only letters, digits, underscore, hyphen and the CJK ideograph range. Callers strip
     * spaces first, so "Mary Ann" is tested as "MaryAnn" and passes, while "O'Neil" fails on the
     * apostrophe.
     */
    public final static String NAME_REGEX = "^[-a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
    /**
     * Written only after every field passes validation. messageHandler reads them later to build
     * the error text and the OTP screen's extras, so they must be set before the task starts.
     */
    String name = "", password = "", email = "", firstName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        StatusBarUtils.setLightStatusBar(this, true);
        StatusBarUtils.setTransparentStatusBar(this);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.c_txt_333333));
        // Pairs with the unregister in onDestroy. Without it, switchEvent never receives
        // IdNameItem posts.
        EventBus.getDefault().register(this);
        bindViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground marks sharing inactive, while the back button marks it
        // active before leaving. Both then call release on the ShareHelper instance.
        ShareHelper.setShareActive(this, false);
        ShareHelper.getInstance().release();
    }

    private void setListeners() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailRegisterActivity.this, EmailLoginActivity.class);
                startActivity(intent);
                finish();

            }
        });
        // Checks fields one at a time and stops at the first failure, so a later field's error
        // state is not touched until every earlier field is valid. The task starts only in the
        // innermost branch.
        verifyEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(firstNameEditText.getText().toString().trim())) {
                    // The emptiness test uses trim(), but the value checked and stored has every
                    // space removed, not just the outer ones.
                    String firstName = firstNameEditText.getText().toString().replaceAll(" ", "");
                    if (!isValidName(firstName)) {
                        // This red color always appears together with a visible error label, while
                        // "#cccccc" restores the neutral underline. The same pair is used for
                        // every field below.
                        firstNameLine.setBackgroundColor(Color.parseColor("#e44445"));
                        firstNameErrorTv.setVisibility(View.VISIBLE);
                    } else {
                        firstNameErrorTv.setVisibility(View.GONE);
                        firstNameLine.setBackgroundColor(Color.parseColor("#cccccc"));
                        if (!TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                            String name = nameEditText.getText().toString().replaceAll(" ", "");
                            if (!isValidName(name)) {
                                nameLine.setBackgroundColor(Color.parseColor("#e44445"));
                                nameErrorTv.setVisibility(View.VISIBLE);
                            } else {
                                nameErrorTv.setVisibility(View.GONE);
                                nameLine.setBackgroundColor(Color.parseColor("#cccccc"));
                                if (!TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
                                    String email = emailEditText.getText().toString().replaceAll(" ", "");
                                    if (!isValidEmail(email)) {
                                        emailErrorTv.setVisibility(View.VISIBLE);
                                        emailLine.setBackgroundColor(Color.parseColor("#e44445"));
                                    } else {
                                        emailErrorTv.setVisibility(View.GONE);
                                        emailLine.setBackgroundColor(Color.parseColor("#cccccc"));
                                        if (!TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
                                            String password = passwordEditText.getText().toString().replaceAll(" ", "");
                                            // Length is counted after spaces are removed. For
                                            // example, "ab c 12" becomes "abc12", which is 5
                                            // characters and is rejected.
                                            if (password.length() < 6) {
                                                passwordErrorTv.setVisibility(View.VISIBLE);
                                                passwordLine.setBackgroundColor(Color.parseColor("#e44445"));
                                            } else {
                                                passwordErrorTv.setVisibility(View.GONE);
                                                passwordLine.setBackgroundColor(Color.parseColor("#cccccc"));
                                                // These locals shadow the activity fields, so the
                                                // explicit EmailRegisterActivity.this qualifier is
                                                // what stores them for messageHandler.
                                                EmailRegisterActivity.this.firstName = firstName;
                                                EmailRegisterActivity.this.name = name;
                                                EmailRegisterActivity.this.email = email;
                                                EmailRegisterActivity.this.password = password;
                                                // The reply comes back asynchronously through
                                                // messageHandler, whose msg.what values 0 to 3
                                                // select the outcome handled there.
                                                new ChangeTripleTask(EmailRegisterActivity.this, messageHandler, email, "0", name).start();

                                            }
                                        } else {
                                            passwordErrorTv.setVisibility(View.VISIBLE);
                                            passwordLine.setBackgroundColor(Color.parseColor("#e44445"));
                                        }
                                    }
                                } else {
                                    emailErrorTv.setVisibility(View.VISIBLE);
                                    emailLine.setBackgroundColor(Color.parseColor("#e44445"));
                                }
                            }
                        } else {
                            nameLine.setBackgroundColor(Color.parseColor("#e44445"));
                            nameErrorTv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    firstNameLine.setBackgroundColor(Color.parseColor("#e44445"));
                    firstNameErrorTv.setVisibility(View.VISIBLE);
                }

            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing resets the password underline to neutral but leaves passwordErrorTv as it
                // was, so the error text stays until the next verify attempt.
                if (s.length() > 0) {
                    passwordHintView.setVisibility(View.VISIBLE);
                    passwordLine.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    passwordHintView.setVisibility(View.GONE);
                }
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share flag is set after finish(), which still runs because finish only
                // schedules the activity's teardown.
                finish();
                ShareHelper.setShareActive(EmailRegisterActivity.this, true);
                ShareHelper.getInstance().release();
            }
        });
        eyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches on the state before the flip: true means the text is shown now and is
                // being masked again.
                if (passwordVisible) {
                    eyeIv.setImageResource(R.drawable.email_closeeyes);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Restores the default font, because setting a password input type makes the
                    // field use a monospace typeface.
                    passwordEditText.setTypeface(Typeface.DEFAULT);
                } else {
                    eyeIv.setImageResource(R.drawable.email_eye);
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                passwordVisible = !passwordVisible;
                // Rewriting the text also drops any spaces. The cursor is then moved to the end so
                // it does not jump to the start after the reset.
                passwordEditText.setText(passwordEditText.getText().toString().replace(" ", ""));
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });

        emailDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailLine.setBackgroundColor(Color.parseColor("#cccccc"));
                // setText("") triggers the email watcher, which hides the hint and the clear
                // button, so only the color and error label need resetting here.
                emailEditText.setText("");
                emailErrorTv.setVisibility(View.GONE);
            }
        });
        firstNameDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameHintView.setVisibility(View.GONE);
                firstNameLine.setBackgroundColor(Color.parseColor("#cccccc"));
                firstNameEditText.setText("");
                firstNameErrorTv.setVisibility(View.GONE);
            }
        });
        nameDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameLine.setBackgroundColor(Color.parseColor("#cccccc"));
                nameEditText.setText("");
                nameErrorTv.setVisibility(View.GONE);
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
                // INVISIBLE keeps the clear button's space in the layout, so the row does not
                // shift when text appears or disappears.
                if (s.length() > 0) {
                    emailHintView.setVisibility(View.VISIBLE);
                    emailDeleteLayout.setVisibility(View.VISIBLE);
                } else {
                    emailHintView.setVisibility(View.GONE);
                    emailDeleteLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    nameHintView.setVisibility(View.VISIBLE);
                    nameDeleteLayout.setVisibility(View.VISIBLE);
                } else {
                    nameDeleteLayout.setVisibility(View.INVISIBLE);
                    nameHintView.setVisibility(View.GONE);
                }
            }
        });
        firstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    firstNameHintView.setVisibility(View.VISIBLE);
                    firstNameDeleteLayout.setVisibility(View.VISIBLE);
                } else {
                    firstNameDeleteLayout.setVisibility(View.INVISIBLE);
                    firstNameHintView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void bindViews() {
        createAccountTv = findViewById(R.id.create_account_tv);
        // Goes to the same login screen as signInButton and closes this one, so the back stack
        // does not return here.
        createAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmailRegisterActivity.this, EmailLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        privacyTv = findViewById(R.id.privacy_tv);
        setLinkText(privacyTv, "By joining, you agree to the Term of Use and Privacy Policy");
        signInButton = findViewById(R.id.signin_button);
        firstNameHintView = findViewById(R.id.first_name_hint_view);
        firstNameDeleteLayout = findViewById(R.id.first_name_delete_layout);
        firstNameEditText = findViewById(R.id.first_name_edittext);
        firstNameErrorTv = findViewById(R.id.first_name_error_tv);
        firstNameLine = findViewById(R.id.first_name_line);
        emailLine = findViewById(R.id.email_line);
        nameLine = findViewById(R.id.name_line);
        signInTv = findViewById(R.id.sign_in_tv);
        messageTitleTv = findViewById(R.id.message_title_tv);
        errorTv = findViewById(R.id.error_tv);
        verifyEmailButton = findViewById(R.id.verify_email_button);
        passwordLine = findViewById(R.id.password_line);
        eyeIv = findViewById(R.id.eye_iv);
        backIv = findViewById(R.id.back_iv);
        nameHintView = findViewById(R.id.name_hint_view);
        emailHintView = findViewById(R.id.email_hint_view);
        passwordHintView = findViewById(R.id.password_hint_view);
        nameEditText = findViewById(R.id.name_edittext);
        emailEditText = findViewById(R.id.email_edittext);
        passwordEditText = findViewById(R.id.password_edittext);
        // Starts masked to match passwordVisible being false. The typeface reset is needed for the
        // same reason as in the eye toggle.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        nameErrorTv = findViewById(R.id.name_error_tv);
        emailErrorTv = findViewById(R.id.email_error_tv);
        passwordErrorTv = findViewById(R.id.password_error_tv);
        nameDeleteLayout = findViewById(R.id.name_delete_layout);
        emailDeleteLayout = findViewById(R.id.email_delete_layout);
        eyeLayout = findViewById(R.id.eye_layout);
    }

    /**
     * The span offsets are hard-coded to the exact caller text. In "By joining, you agree to the
     * Term of Use and Privacy Policy", index 29 starts "Term of Use", which is 11 characters
     * ending at 40. Index 45 starts "Privacy Policy", which runs to the end. Any change to the
     * wording requires new offsets.
     */
    private void setLinkText(TextView textView, String str) {
        SpannableStringBuilder ss = new SpannableStringBuilder(str);
        // Index 0 selects the first span and 1 the second. The same index is stored in
        // TermsClickSpan to choose which page opens.
        for (int j = 0; j < 2; j++) {
            TermsClickSpan authClickSpan = new TermsClickSpan(j);
            if (j == 0) {
                ss.setSpan(authClickSpan, 29, 40, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else ss.setSpan(authClickSpan, 45, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        //设置文本可点击，不设置的话无法响应点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        //设置文本内容
        textView.setText(ss);
    }

    /**
     * Gives each link in the privacy text its own click target and style. spanIndex decides which
     * page PaylaterDetailActivity opens.
     */
    class TermsClickSpan extends ClickableSpan {
        private int spanIndex;

        public TermsClickSpan(int index) {
            spanIndex = index;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Overrides the default link look with dark underlined text on a white background.
            ds.setColor(Color.parseColor("#333333"));
            ds.setUnderlineText(true);
            ds.bgColor = Color.WHITE;

        }

        @Override
        public void onClick(@NonNull View widget) {
            // Index 0 opens the terms page; any other index opens the privacy page, each with its
            // own title.
            if (spanIndex == 0) {
                PaylaterDetailActivity.launch(EmailRegisterActivity.this, "http://e.service.example/web_app.php?m=App&a=use_terms_app", "Term of Use");

            } else

                PaylaterDetailActivity.launch(EmailRegisterActivity.this, "http://e.service.example/web_app.php?m=App&a=privacy_policy_app", "Privacy Policy");

        }

    }

    /**
     * Pattern.matches compiles the regex on every call and requires the whole string to match, not
     * just a substring.
     */
    public boolean isValidEmail(String input) {
        return Pattern.matches(EMAIL_REGEX, input);
    }

    public boolean isValidName(String input) {
        return Pattern.matches(NAME_REGEX, input);
    }


    /**
     * Created during activity construction, so it is bound to the main looper and can touch views
     * directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Uses the email field stored before the task started, so the message names the
                // address that was submitted.
                case 0:
                    errorTv.setText("You indicated you are a new customer, but an account already exists with the e-mail " + email);
                    errorTv.setVisibility(View.VISIBLE);
                    messageTitleTv.setVisibility(View.VISIBLE);

                    break;

                //go to email verify page
                case 1:
                    // Hides any earlier existing-account message before moving on, so it is not
                    // still showing if the user comes back. This activity is not finished here.
                    errorTv.setVisibility(View.GONE);
                    messageTitleTv.setVisibility(View.GONE);
                    Intent intent = new Intent(EmailRegisterActivity.this, OTPCheckActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("email", email);
                    intent.putExtra("password", password);
                    intent.putExtra("firstName", firstName);
                    startActivity(intent);
                    break;

                // Codes 2 and 3 only show a toast and leave the form as it is.
                case 2:
                    ToastUtils.showToast(EmailRegisterActivity.this, "Resend failed, maximum attempts reached.");

                    break;
                case 3:

                    ToastUtils.showToast(EmailRegisterActivity.this, "Please wait 1 minute to try again.");

                    break;
            }
        }
    };

    /**
     * A TextWatcher that caps the password length and, while it is visible, rewrites it with
     * spaces between groups. It keeps its own copy of the text in digitBuffer across the three
     * callbacks of one edit.
     */
    class PasswordFormatWatcher implements TextWatcher {

        boolean lastVisible = false;

        int cursorPos = 0;
        int spaceCount = 0;
        private StringBuffer digitBuffer = new StringBuffer();
        private char[] charBuffer;

        int oldLength = 0;
        int newLength = 0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Resets per-edit state. spaceCount records how many spaces existed before the edit,
            // so cursor movement can be measured against it later.
            oldLength = s.length();
            if(digitBuffer.length() > 0){
                digitBuffer.delete(0, digitBuffer.length());
            }
            spaceCount = 0;
            for(int i = 0; i < s.length(); i++){
                if(s.charAt(i) == ' '){
                    spaceCount++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newLength = s.length();

            // Copies the new text, capped at 18 characters when visible and 14 when masked. For
            // example, a 16-character masked entry keeps only its first 14.
            if(passwordVisible){
                if(s.length() >= 18){
                    digitBuffer.append(s.toString().substring(0,18));
                }else {
                    digitBuffer.append(s.toString());
                }
            } else {
                if(s.length() >= 14){
                    digitBuffer.append(s.toString().substring(0,14));
                }else {
                    digitBuffer.append(s.toString());
                }
            }

            // Requests a reformat only when visibility changed since the last one, or when the
            // length changed and is above 3. When this runs for the watcher's own setText,
            // pendingReformat is already true, so it is cleared instead and no second reformat
            // follows.
            if(lastVisible == passwordVisible && (newLength == oldLength || newLength <= 3 || pendingReformat)){
                pendingReformat = false;
            }else {
                lastVisible = passwordVisible;
                pendingReformat = true;
            }
        }

        /**
         * Set in onTextChanged and consumed in afterTextChanged. It is cleared after the
         * reformat's setText, so the nested callback sees it as true and turns it off.
         */
        boolean pendingReformat = false;

        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() > 0) {
                passwordHintView.setVisibility(View.VISIBLE);
                passwordLine.setBackgroundColor(Color.parseColor("#cccccc"));
            } else {
                passwordHintView.setVisibility(View.INVISIBLE);
            }

            // Cuts masked text back to the 14-character buffer. The nested callback then sees a
            // length of 14 or less and does nothing further.
            if(!passwordVisible && s.length() > 14){
                passwordEditText.setText(digitBuffer.toString());
                passwordEditText.setSelection(passwordEditText.getText().length());
            }

            if(pendingReformat && passwordVisible){
                cursorPos = passwordEditText.getSelectionEnd();

                for(int i = 0; i < digitBuffer.length();){
                    if(digitBuffer.charAt(i) == ' '){
                        digitBuffer.deleteCharAt(i);
                    }else {
                        i++;
                    }
                }

                // After spaces are removed, a space is inserted wherever the index is 3 mod 4 in
                // the growing buffer. For example, "abcdefg" becomes "abc defg" and then "abc def
                // g", so newSpace is 2.
                int newSpace = 0;
                for(int i = 0; i < digitBuffer.length(); i++){
                    if(i % 4 == 3){
                        digitBuffer.insert(i,' ');
                        newSpace++;
                    }
                }

                // The cursor moves forward only by spaces gained. If spaces are lost, it stays put
                // and is clamped below.
                if(newSpace > spaceCount){
                    cursorPos += (newSpace - spaceCount);
                }

                charBuffer = new char[digitBuffer.length()];
                digitBuffer.getChars(0, digitBuffer.length(), charBuffer, 0);

                String str = digitBuffer.toString();

                // Bounds the cursor to the rebuilt text, because the saved selection end can point
                // past a shortened string.
                if(cursorPos > str.length()){
                    cursorPos = str.length();
                }else if (cursorPos < 0){
                    cursorPos = 0;
                }

                // This setText re-enters the watcher before pendingReformat is cleared on the next
                // line, which the check in onTextChanged relies on.
                passwordEditText.setText(str);
                Selection.setSelection(passwordEditText.getText(), cursorPos);
                pendingReformat = false;
            }

        }


    }
    /**
     * Delivered on the main thread to any IdNameItem posted while registered, and closes this
     * screen whatever the item holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchEvent(IdNameItem item) {
        finish();
    }

}
