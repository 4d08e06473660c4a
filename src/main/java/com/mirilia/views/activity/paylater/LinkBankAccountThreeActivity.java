/*
 * Collects a bank account's name, routing number, account number and a repeated account number,
 * plus a saving/checking choice, and submits them to a server task. onCreate builds the views,
 * wires the listeners, and, when online, starts a fetch whose reply is handled by
 * accountInfoHandler and may prefill the form. While the user types, one watcher per number field
 * regroups the digits with spaces, and the save button strips those spaces again before validating
 * and sending. Both network tasks report back through Handler messages, where what 1 means success
 * and what 0 carries a JSON error with a Message field.
 */
package com.mirilia.views.activity.paylater;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.LinkBankAccountActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.FetchConfigTask;
import com.mirilia.webservice.task2.SubmitFormTask;

import org.json.JSONObject;

public class LinkBankAccountThreeActivity extends MangerActivity {
    private ImageView savingIv;
    private ImageView checkingIv;
    private LinearLayout savingLayout;
    private LinearLayout checkingLayout;
    private LoadingIndicator loadingIndicator;
    private LinearLayout loadingLayout;
    private AppToolbar toolbar;
    private TextView accountNameHintTv;
    private TextView routingNumberHintTv;

    private TextView accountNameHintView;
    private TextView routingNumberHintView;
    private TextView accountNumberHintView;
    private TextView confirmNumberHintView;


    private EditText accountNameEditText;
    private EditText routingNumberEditText;
    private EditText accountNumberEditText;
    private EditText confirmNumberEditText;

    private View accountNameLine;
    private View routingNumberLine;
    private View accountNumberLine;
    private View confirmNumberLine;

    private Button saveButton;
    /**
     * Account number with spaces removed; set by the save click just before submitting, then read
     * by submitHandler to pass on to the next screen.
     */
    private String account="";

    /**
     * This flag and checkingSelected are kept opposite by the two radio-row listeners and by
     * accountInfoHandler; saving starts as the default.
     */
    private boolean savingSelected = true;
    private boolean checkingSelected = false;
    /**
     * Set by showLoading and cleared by hideLoading.
     */
    boolean isLoading = false;
    /**
     * Views must exist before listeners are attached, so initViews runs before setListeners. The
     * account fetch starts only when the device reports a connection; otherwise a toast is shown
     * and the form stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_three);
        initViews();
        setListeners();
        if (NetworkUtils.isNetworkConnected(this)) {
            showLoading();
            new FetchConfigTask(this, accountInfoHandler).start();
        } else {
            ToastUtils.showToast(this, R.string.str_common_network_unconnected);
        }

    }

    private void setListeners() {
        savingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a row that is already selected does nothing; otherwise the two icons
                // swap drawables and both flags flip together.
                if (!savingSelected) {
                    checkingIv.setBackground(getResources().getDrawable(R.drawable.account_radiobutton_disable_bgc));
                    savingIv.setBackground(getResources().getDrawable(R.drawable.account_radiobutton_bgc));
                    savingSelected = true;
                    checkingSelected = false;
                }
            }
        });


        checkingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkingSelected) {
                    savingIv.setBackground(getResources().getDrawable(R.drawable.account_radiobutton_disable_bgc));
                    checkingIv.setBackground(getResources().getDrawable(R.drawable.account_radiobutton_bgc));
                    savingSelected = false;
                    checkingSelected = true;
                }
            }
        });


        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                Intent intent = new Intent(LinkBankAccountThreeActivity.this, LinkBankAccountActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent();
                intent.setAction("patlater_finish");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onTitleClick() {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(accountNameEditText.getText().toString().trim())) {
                    accountNameLine.setBackgroundColor(Color.parseColor("#999999"));
                    accountNameHintTv.setVisibility(View.GONE);
                    // Spaces come from the routing watcher's grouping, so they are stripped before
                    // counting: "123 456 789" has 11 characters but 9 once stripped, which passes.
                    if (!TextUtils.isEmpty(routingNumberEditText.getText().toString().trim()) && routingNumberEditText.getText().toString().trim().replaceAll(" ", "").length() == 9) {
                        routingNumberLine.setBackgroundColor(Color.parseColor("#999999"));
                        routingNumberHintTv.setVisibility(View.GONE);
                        // The account number only needs 3 or more characters once spaces are
                        // removed; there is no upper bound here beyond the 22-character cap in
                        // AccountNumberWatcher.
                        if (!TextUtils.isEmpty(accountNumberEditText.getText().toString().trim()) && accountNumberEditText.getText().toString().trim().replaceAll(" ", "").length() >= 3) {
                            accountNumberLine.setBackgroundColor(Color.parseColor("#999999"));
                            if (!TextUtils.isEmpty(confirmNumberEditText.getText().toString().trim()) && confirmNumberEditText.getText().toString().trim().replaceAll(" ", "").length() >= 3) {
                                confirmNumberLine.setBackgroundColor(Color.parseColor("#999999"));
                                account = accountNumberEditText.getText().toString().trim().replaceAll(" ", "");
                                String account_confirm_number = confirmNumberEditText.getText().toString().trim().replaceAll(" ", "");
                                // A mismatch marks both number lines and returns without hiding or
                                // showing any hint.
                                if (!account.equals(account_confirm_number)) {
                                    accountNumberLine.setBackgroundColor(Color.parseColor("#e44445"));
                                    confirmNumberLine.setBackgroundColor(Color.parseColor("#e44445"));
                                    return;
                                }
                                accountNumberLine.setBackgroundColor(Color.parseColor("#999999"));
                                confirmNumberLine.setBackgroundColor(Color.parseColor("#999999"));
                                String accountName = accountNameEditText.getText().toString().trim();
                                String routingNumber = routingNumberEditText.getText().toString().trim().replaceAll(" ", "");
                                // Checking is sent as 1 and saving as 2, passed to the task as a
                                // string; accountInfoHandler uses the opposite direction, treating
                                // any stored type of 1 or less as checking.
                                int accountType;
                                if (checkingSelected) {
                                    accountType = 1;
                                } else {
                                    accountType = 2;
                                }
                                // The loading indicator is shown only when the task actually
                                // starts, because submitHandler is the only place that hides it
                                // again.
                                if (NetworkUtils.isNetworkConnected(LinkBankAccountThreeActivity.this)) {
                                    showLoading();
                                    new SubmitFormTask(LinkBankAccountThreeActivity.this, submitHandler, accountName, routingNumber, account, account_confirm_number, accountType + "").start();
                                } else {
                                    ToastUtils.showToast(LinkBankAccountThreeActivity.this, R.string.str_common_network_unconnected);
                                }
                            } else {
                                confirmNumberLine.setBackgroundColor(Color.parseColor("#e44445"));
                            }
                        } else {
                            accountNumberLine.setBackgroundColor(Color.parseColor("#e44445"));
                        }
                    } else {
                        routingNumberLine.setBackgroundColor(Color.parseColor("#e44445"));
                        routingNumberHintTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    accountNameLine.setBackgroundColor(Color.parseColor("#e44445"));
                    accountNameHintTv.setVisibility(View.VISIBLE);
                }
            }
        });

        accountNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The label above the field is made visible on any change, including one that
                // empties the field.
                accountNameHintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty name sets the error hint to INVISIBLE rather than GONE, so it keeps its
                // space in the layout.
                if (editable.length() > 0) {
                    accountNameHintTv.setVisibility(View.GONE);
                    accountNameLine.setBackgroundColor(Color.parseColor("#999999"));
                    accountNameHintView.setVisibility(View.VISIBLE);
                } else {
                    accountNameHintTv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Each number field gets its own watcher instance, because each watcher keeps per-edit
        // state between its three callbacks.
        routingNumberEditText.addTextChangedListener(new RoutingNumberWatcher());
        accountNumberEditText.addTextChangedListener(new AccountNumberWatcher());
        confirmNumberEditText.addTextChangedListener(new ConfirmNumberWatcher());

    }

    private void initViews() {
        savingIv = (ImageView) findViewById(R.id.saving_iv);
        checkingIv = (ImageView) findViewById(R.id.checking_iv);
        savingLayout = (LinearLayout) findViewById(R.id.saving_account_layout);
        checkingLayout = (LinearLayout) findViewById(R.id.checking_account_layout);

        loadingIndicator = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_link);

        accountNameHintTv = (TextView) findViewById(R.id.account_name_hint_tv);
        routingNumberHintTv = (TextView) findViewById(R.id.routing_number_hint_tv);
        accountNameHintTv = (TextView) findViewById(R.id.account_name_hint_tv);
        routingNumberHintTv= (TextView) findViewById(R.id.routing_number_hint_tv);

        accountNameHintView = (TextView) findViewById(R.id.text_account_name_hint_view);
        routingNumberHintView = (TextView) findViewById(R.id.routing_number_hint_view);
        accountNumberHintView = (TextView) findViewById(R.id.account_number_hint_view);
        confirmNumberHintView = (TextView) findViewById(R.id.confirm_number_hint_view);

        accountNameEditText=(EditText) findViewById(R.id.account_name_edittext);
        routingNumberEditText=(EditText) findViewById(R.id.routing_number_edittext);
        accountNumberEditText=(EditText) findViewById(R.id.account_number_edittext);
        confirmNumberEditText=(EditText) findViewById(R.id.confirm_number_edittext);

        routingNumberLine = findViewById(R.id.routing_number_line);
        accountNameLine = findViewById(R.id.account_name_line);
        accountNumberLine = findViewById(R.id.account_number_line);
        confirmNumberLine = findViewById(R.id.confirm_number_line);

        saveButton = (Button)findViewById(R.id.save_button);

    }

    /**
     * Enables the save button only when routing, account and confirm fields are all non-empty
     * after trimming; the account name is not part of this check. The disabled state also swaps
     * the background drawable and dims the text colour.
     */
    public void updateNextButton() {
        if (TextUtils.isEmpty(routingNumberEditText.getText().toString().trim())
                || TextUtils.isEmpty(accountNumberEditText.getText().toString().trim())
                || TextUtils.isEmpty(confirmNumberEditText.getText().toString().trim())
                ) {
            saveButton.setBackground(getResources().getDrawable(R.drawable.link_bank_next_no_bgc));
            saveButton.setTextColor(getResources().getColor(R.color.color_99ffffff));
            saveButton.setEnabled(false);
        } else {
            saveButton.setBackground(getResources().getDrawable(R.drawable.link_bank_next_bgc));
            saveButton.setTextColor(Color.WHITE);
            saveButton.setEnabled(true);
        }
    }

    /**
     * Making the loading layout clickable lets it take taps that reach it while a task runs;
     * hideLoading reverses this.
     */
    public void showLoading() {
        isLoading = true;
        loadingIndicator.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingIndicator.hide();
        loadingLayout.setClickable(false);
    }

    /**
     * Regroups the routing number as it is typed. beforeTextChanged records the old length and
     * space count and clears the buffer, onTextChanged copies the new text and decides whether to
     * reformat, and afterTextChanged rewrites the field. The three callbacks must run in that
     * order for each edit, as the platform calls them.
     */
    class RoutingNumberWatcher implements TextWatcher {
        int previousLength = 0;
        int currentLength = 0;
        boolean shouldFormat = false;
        int cursorPosition = 0;
        private StringBuffer buffer = new StringBuffer();
        private char[] chars;
        int spaceCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousLength = s.length();
            // The buffer is reused across edits, so it is emptied here before onTextChanged
            // appends the new text.
            if (buffer.length() > 0) buffer.delete(0, buffer.length());
            spaceCount = 0;
            // The old space count is needed later to work out how many spaces the regrouping added
            // in front of the cursor.
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentLength = s.length();
            // Keeps at most 11 characters of the raw text, which is exactly nine digits grouped as
            // "123 456 789".
            if (s.length() >= 11) {
                String number = s.toString().substring(0, 11);
                buffer.append(number);
            } else {
                buffer.append(s.toString());
            }
            // No reformat when the length did not change, when there are 3 or fewer characters, or
            // when shouldFormat is already set. The last case is the nested call caused by setText
            // in afterTextChanged: it clears the flag and returns, so the rewrite does not
            // recurse.
            if (currentLength == previousLength || currentLength <= 3 || shouldFormat) {
                shouldFormat = false;
                return;
            } else {
                shouldFormat = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including the nested one from setText, so the label and
            // underline follow the field whether or not it is reformatted.
            if (s.length() > 0) {
                routingNumberHintView.setVisibility(View.VISIBLE);
                routingNumberLine.setBackgroundColor(Color.parseColor("#999999"));
                routingNumberHintTv.setVisibility(View.GONE);
            } else {
                routingNumberHintView.setVisibility(View.INVISIBLE);
            }
            if (shouldFormat) {
                // Taken before the text is rewritten, so it is the cursor position in the user's
                // own edit.
                cursorPosition = routingNumberEditText.getSelectionEnd();
                //delete " "
                for (int i = 0; i < buffer.length(); ) {
                    if (buffer.charAt(i) == ' ') {
                        buffer.deleteCharAt(i);
                    } else {
                        i++;
                    }
                }
                //add " "
                int blankCount=0;
                // The buffer grows as spaces go in, and the loop bound is re-read each pass. For
                // "1234", a space goes in at index 3, giving "123 4"; for "123456789", spaces go
                // in at 3 and 7, giving "123 456 789".
                for (int i = 0; i < buffer.length(); i++) {
                    if (i % 4 == 3) {
                        buffer.insert(i, ' ');
                        blankCount++;
                    }
                }
                // Moves the cursor right past the new spaces. Typing "4" after "123" gives 0 old
                // spaces and 1 new one, so the cursor moves from 4 to 5, the end of "123 4". It is
                // not moved left when spaces are removed.
                if(blankCount>spaceCount){
                    cursorPosition+=(blankCount-spaceCount);
                }
                chars = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), chars, 0);
                String text = buffer.toString();
                // Clamping keeps setSelection inside the new text, which can be shorter than the
                // edit after truncation or space removal.
                if (cursorPosition > text.length()) {
                    cursorPosition = text.length();
                } else if (cursorPosition < 0) {
                    cursorPosition = 0;
                }
                // This setText fires the watcher again while shouldFormat is still true;
                // onTextChanged then clears the flag, so the nested pass only updates the label
                // and underline.
                routingNumberEditText.setText(text);
                Editable ea = routingNumberEditText.getText();
                Selection.setSelection(ea, cursorPosition);
                shouldFormat = false;
            }
        }
    }

    /**
     * Same grouping scheme as RoutingNumberWatcher, applied to the account number field with a
     * 22-character cap. It updates the label and underline but, unlike the routing watcher, never
     * touches a hint text.
     */
    class AccountNumberWatcher implements TextWatcher {
        int previousLength = 0;
        int currentLength = 0;
        boolean shouldFormat = false;
        int cursorPosition = 0;
        private StringBuffer buffer = new StringBuffer();
        private char[] chars;
        int spaceCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousLength = s.length();
            if (buffer.length() > 0) buffer.delete(0, buffer.length());
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentLength = s.length();
            // The cap applies to the raw text, spaces included, before the spaces are stripped and
            // regrouped.
            if (s.length() >= 22) {
                String number = s.toString().substring(0, 22);
                buffer.append(number);
            } else {
                buffer.append(s.toString());
            }
            // The shouldFormat check here is what stops the setText call below from reformatting
            // again in a nested pass.
            if (currentLength == previousLength || currentLength <= 3 || shouldFormat) {
                shouldFormat = false;
                return;
            } else {
                shouldFormat = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                accountNumberHintView.setVisibility(View.VISIBLE);
                accountNumberLine.setBackgroundColor(Color.parseColor("#999999"));
            } else {
                accountNumberHintView.setVisibility(View.INVISIBLE);
            }
            if (shouldFormat) {
                cursorPosition = accountNumberEditText.getSelectionEnd();
                //delete " "
                for (int i = 0; i < buffer.length(); ) {
                    if (buffer.charAt(i) == ' ') {
                        buffer.deleteCharAt(i);
                    } else {
                        i++;
                    }
                }
                //add " "
                int blankCount=0;
                for (int i = 0; i < buffer.length(); i++) {
                    if (i % 4 == 3) {
                        buffer.insert(i, ' ');
                        blankCount++;
                    }
                }
                // Shifts the cursor by the number of spaces added, then clamps it to the new text
                // length.
                if(blankCount>spaceCount){
                    cursorPosition+=(blankCount-spaceCount);
                }
                chars = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), chars, 0);
                String text = buffer.toString();
                if (cursorPosition > text.length()) {
                    cursorPosition = text.length();
                } else if (cursorPosition < 0) {
                    cursorPosition = 0;
                }
                // Rewrites the field and places the cursor; the nested callbacks this causes leave
                // the text as it is.
                accountNumberEditText.setText(text);
                Editable ea = accountNumberEditText.getText();
                Selection.setSelection(ea, cursorPosition);
                shouldFormat = false;
            }
        }
    }

    /**
     * Identical in logic to AccountNumberWatcher but bound to the confirmation field, so both
     * numbers get the same grouping and the same 22-character cap, and the save button's
     * space-stripped comparison lines up.
     */
    class ConfirmNumberWatcher implements TextWatcher {

        int previousLength = 0;
        int currentLength = 0;
        boolean shouldFormat = false;
        int cursorPosition = 0;
        private StringBuffer buffer = new StringBuffer();
        private char[] chars;
        int spaceCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousLength = s.length();
            if (buffer.length() > 0) buffer.delete(0, buffer.length());
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentLength = s.length();
            if (s.length() >= 22) {
                String number = s.toString().substring(0, 22);
                buffer.append(number);
            } else {
                buffer.append(s.toString());
            }


            // As in the other watchers, the nested pass from setText clears shouldFormat here
            // instead of reformatting.
            if (currentLength == previousLength || currentLength <= 3 || shouldFormat) {
                shouldFormat = false;
                return;
            } else {
                shouldFormat = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the label and underline change here; a mismatch with the account number is
            // checked only when save is pressed.
            if (s.length() > 0) {

                confirmNumberHintView.setVisibility(View.VISIBLE);
                confirmNumberLine.setBackgroundColor(Color.parseColor("#999999"));
            } else {
                confirmNumberHintView.setVisibility(View.INVISIBLE);
            }
            if (shouldFormat) {
                cursorPosition = confirmNumberEditText.getSelectionEnd();
                //delete " "
                for (int i = 0; i < buffer.length(); ) {
                    if (buffer.charAt(i) == ' ') {
                        buffer.deleteCharAt(i);
                    } else {
                        i++;
                    }
                }
                //add " "
                int blankCount=0;
                for (int i = 0; i < buffer.length(); i++) {
                    if (i % 4 == 3) {
                        buffer.insert(i, ' ');
                        blankCount++;
                    }
                }
                if(blankCount>spaceCount){
                    cursorPosition+=(blankCount-spaceCount);
                }
                chars = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), chars, 0);
                String text = buffer.toString();
                if (cursorPosition > text.length()) {
                    cursorPosition = text.length();
                } else if (cursorPosition < 0) {
                    cursorPosition = 0;
                }
                // Triggers the nested callbacks, which the shouldFormat reset in onTextChanged
                // neutralises.
                confirmNumberEditText.setText(text);
                Editable ea = confirmNumberEditText.getText();
                Selection.setSelection(ea, cursorPosition);
                shouldFormat = false;
            }
        }
    }

    /**
     * Receives the outcome of SubmitFormTask on the main thread. Loading is hidden first for every
     * message; other what values are ignored after that.
     */
    private Handler submitHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            JSONObject result;
            switch (msg.what) {
                case 1:
                    // On success, opens the confirmation screen with the stripped account number
                    // saved by the save click, and closes this form.
                    Intent intent = new Intent(LinkBankAccountThreeActivity.this, ComfirmBankActivity.class);
                    intent.putExtra("account", account);
                    startActivity(intent);
                    finish();
                    break;
                case 0:
                    // On failure, msg.obj is expected to be a JSONObject, and its Message text is
                    // shown as a toast.
                    result = (JSONObject) msg.obj;
                    ToastUtils.showToast(LinkBankAccountThreeActivity.this, result.optString("Message"));
                    break;
            }
        }
    };

    /**
     * Receives the outcome of FetchConfigTask started in onCreate, hiding the loading indicator
     * before anything else.
     */
    private Handler accountInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            JSONObject result;
            switch (msg.what) {
                case 1:
                    result = (JSONObject) msg.obj;
                    JSONObject accountInfo = result.optJSONObject("AccountInfo");
                    // The form is prefilled only when the stored account name is non-empty;
                    // otherwise the fields stay as the user left them.
                    if (!accountInfo.optString("account_name").equals("")) {
                        // Each setText runs that field's watcher, so stored numbers with more than
                        // 3 characters are regrouped with spaces as if typed. The account number
                        // fills both the account and confirm fields, so they match on save.
                        accountNameEditText.setText(accountInfo.optString("account_name"));
                        accountNumberEditText.setText(accountInfo.optString("account_number"));
                        routingNumberEditText.setText(accountInfo.optString("routing_number"));
                        confirmNumberEditText.setText(accountInfo.optString("account_number"));
                        // A stored type of 1 or less, or a missing type read as 0, selects
                        // checking; any higher value selects saving. This sets both flags and both
                        // icons, just as the row listeners do.
                        if (accountInfo.optInt("account_type")<=1) {
                            checkingSelected = true;
                            savingSelected = false;
                            savingIv.setBackground(getResources().getDrawable(R.drawable.account_radiobutton_disable_bgc));
                            checkingIv.setBackground(getResources().getDrawable(R.drawable.account_radiobutton_bgc));
                        } else {
                            checkingSelected = false;
                            savingSelected = true;
                            checkingIv.setBackground(getResources().getDrawable(R.drawable.account_radiobutton_disable_bgc));
                            savingIv.setBackground(getResources().getDrawable(R.drawable.account_radiobutton_bgc));
                        }
                    }
                    break;
                case 0:
                    // A failed fetch only shows the server's Message text; the form stays empty
                    // and editable.
                    result = (JSONObject) msg.obj;
                    ToastUtils.showToast(LinkBankAccountThreeActivity.this, result.optString("Message"));
                    break;
            }
        }
    };


}
