/*
 * Verifies a linked bank account by having the user enter two amounts, and controls when the user
 * may go back or start the check again. On creation it takes the timestamp from TimestampHolder,
 * read as seconds, as now, and fetches the account config, whose re_send_time decides whether the
 * back button shows. The back action and the re-verify link both compare now with resendTime and
 * open a confirmation dialog only once that time has passed. Submitting sends both amounts through
 * ChangePairTask to verifyHandler, and on success it broadcasts "patlater_finish" and moves on to
 * PaylaterServiceAddActivity.
 */
package com.mirilia.views.activity.paylater;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.CommonDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.ChangePairTask;
import com.mirilia.webservice.task2.FetchConfigTask;
import com.mirilia.webservice.task2.RefreshTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ComfirmBankActivity extends MangerActivity {
    private TextView bankAccountTv;
    private TextView moneyOneHint;
    private TextView moneyTwoHint;
    private EditText moneyOneEdit;
    private EditText moneyTwoEdit;
    private View moneyOneLine;
    private View moneyTwoLine;
    private RelativeLayout loadingLayout;
    private Button verifyButton;
    private AppToolbar toolbar;
    private ImageView loadingImage;
    private LinearLayout loadingContainer;
    private TextView againVerifyTv;

    private LoadingIndicator loadingHelper;

    /**
     * The account passed under this key must have at least three characters, since initViews shows
     * its last three.
     */
    public static final String EXTRA_ACCOUNT = "account";

    /**
     * Format of re_send_time; if parsing fails, resendTime keeps its previous value.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String account = "";

    /**
     * Verification result: 1 is success, 0 is failure, and 1000 only shows the full-screen loading
     * overlay.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideLoading();
                    Intent intent = new Intent();
                    intent.setAction("patlater_finish");
                    sendBroadcast(intent);
                    Intent intent1 = new Intent(ComfirmBankActivity.this, PaylaterServiceAddActivity.class);
                    startActivity(intent1);
                    ComfirmBankActivity.this.finish();
                    break;
                case 0:
                    hideLoading();

                    // Failure carries a JSONObject; if it has no "Message", an empty toast is
                    // shown.
                    JSONObject object = (JSONObject) msg.obj;
                    String message="";
                    if (object.has("Message")) {
                        message = object.optString("Message");
                    }
                    ToastUtils.showToast(ComfirmBankActivity.this, message);
                    break;
                case 1000:
                    // Once the overlay is visible, onBackPressed ignores the back key.
                    loadingLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set once in onCreate and never refreshed, so every time check compares against the moment
     * the screen was created.
     */
    private Date now;
    private Date resendTime;
    private Handler accountInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    JSONObject obj = (JSONObject) msg.obj;
                    JSONObject accountInfoObj = obj.optJSONObject("AccountInfo");
                    try {
                        resendTime = dateFormat.parse(accountInfoObj.optString("re_send_time"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Date.compareTo returns 1 only when now is strictly later, so the back button
                    // stays hidden until re_send_time has passed or when no time is known; with
                    // re_send_time after now, back is hidden.
                    if (resendTime == null || now.compareTo(resendTime)!=1){
                        toolbar.setBackVisibility(View.GONE);

                    } else {
                        toolbar.setBackVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };
    boolean loading = false;

    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            // The "Msg" text is shown for every outcome before the code is checked.
            JSONObject object = (JSONObject) msg.obj;
            String message = object.optString("Msg");
            ToastUtils.showToast(ComfirmBankActivity.this, message);
            switch (msg.what) {
                case 1:
                    try {
                        // Success stores the new resend time from the reply and hides the back
                        // button again.
                        resendTime = dateFormat.parse(object.optString("re_send_time"));
                        toolbar.setBackVisibility(View.GONE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfirm_bank);

        // Seconds are turned into milliseconds; a timestamp of 100 gives a Date at 100000 ms.
        now = new Date(TimestampHolder.getTimestamp() * 1000L);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        initViews();
        initListeners();
        // When a timestamp exists, resendTime starts equal to now, so compareTo gives 0 and going
        // back or re-verifying stays blocked until the config reply replaces it.
        if (TimestampHolder.getTimestamp() != 0) {
            resendTime = new Date(TimestampHolder.getTimestamp() * 1000L);
        }
        // Without a network, no config is fetched and resendTime keeps its starting value.
        if (NetworkUtils.isNetworkConnected(this)) {
            showLoading();
            new FetchConfigTask(this, accountInfoHandler).start();
        } else {
            ToastUtils.showToast(ComfirmBankActivity.this, R.string.str_common_network_unconnected);
        }

    }


    private void initListeners() {
        // An empty click listener still makes the overlay take taps, so views underneath cannot be
        // used while it shows.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        moneyOneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint label shows only while its field has text.
                if (s.length() > 0) {
                    moneyOneHint.setVisibility(View.VISIBLE);
                } else {
                    moneyOneHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        moneyTwoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    moneyTwoHint.setVisibility(View.VISIBLE);
                } else {
                    moneyTwoHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                // With no resend time known, the back action does nothing.
                if (resendTime != null) {
                    if (now.compareTo(resendTime) == 1) {
                        showConfirmDialog("Go back will require to verify once more. Are you sure you want to return?", "Confirm", 1);
                    } else {
                        ToastUtils.showToast(ComfirmBankActivity.this, "两天内不能重复提交信息");
                    }
                }
            }

            @Override
            public void onRightClick() {
                // The right toolbar button leaves without verifying, after sending the same
                // "patlater_finish" broadcast that success sends.
                Intent intent = new Intent();
                intent.setAction("patlater_finish");
                sendBroadcast(intent);
                ComfirmBankActivity.this.finish();
            }

            @Override
            public void onTitleClick() {

            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the fields in order: each empty one gets a red underline and a filled one
                // grey, and the second field is only checked once the first is filled.
                if (!TextUtils.isEmpty(moneyOneEdit.getText().toString().trim())) {
                    moneyOneLine.setBackgroundColor(Color.parseColor("#999999"));
                    if (!TextUtils.isEmpty(moneyTwoEdit.getText().toString().trim())) {
                        moneyTwoLine.setBackgroundColor(Color.parseColor("#999999"));
                        if (NetworkUtils.isNetworkConnected(ComfirmBankActivity.this)) {
                            showLoading();
                            // Both amounts are sent as trimmed strings.
                            new ChangePairTask(ComfirmBankActivity.this, verifyHandler, moneyOneEdit.getText().toString().trim(), moneyTwoEdit.getText().toString().trim()).start();
                        } else {
                            ToastUtils.showToast(ComfirmBankActivity.this, R.string.str_common_network_unconnected);
                        }

                    } else {
                        moneyTwoLine.setBackgroundColor(Color.parseColor("#e44445"));
                    }

                } else {
                    moneyOneLine.setBackgroundColor(Color.parseColor("#e44445"));
                }
            }
        });
    }

    private void initViews() {
        bankAccountTv = (TextView) findViewById(R.id.bank_account_tv);
        // Only the last three characters of the account are put into the display string.
        bankAccountTv.setText(String.format(getResources().getString(R.string.bank_account_string), account.substring(account.length() - 3)));
        moneyOneHint = (TextView) findViewById(R.id.money_one_hint_view);
        moneyTwoHint = (TextView) findViewById(R.id.money_two_hint_view);
        moneyOneLine = findViewById(R.id.money_one_line);
        moneyTwoLine = findViewById(R.id.money_two_line);
        moneyOneEdit = (EditText) findViewById(R.id.money_one_edittext);
        moneyTwoEdit = (EditText) findViewById(R.id.money_two_edittext);
        loadingHelper = new LoadingIndicator(this);
        loadingContainer = (LinearLayout) findViewById(R.id.ll_loading);
        againVerifyTv = (TextView) findViewById(R.id.again_ver_tv);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_comfirm_bank);
        // Back stays hidden until the config reply decides whether to show it.
        toolbar.setBackVisibility(View.GONE);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        verifyButton = (Button) findViewById(R.id.verify_button);
        loadingImage = (ImageView) findViewById(R.id.paylater_loading_iv);
        setLinkText(againVerifyTv, againVerifyTv.getText().toString());
        // Plays the animated loading image in the overlay.
        Glide.with(this).load(Integer.valueOf(R.drawable.paylater_loading)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(loadingImage);

    }

    @Override
    public void onBackPressed() {
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    /**
     * Action type 1 starts relinking the account and closes this screen; any other type requests a
     * resend through RefreshTask, whose reply goes to sendHandler; nothing shows if the activity
     * is finishing.
     */
    private void showConfirmDialog(String msgTxt, String btnTxt, final int actionType) {
        final CommonDialog2 dialog = new CommonDialog2(this, "", msgTxt, true, true);

        if (!isFinishing()) {
            dialog.show();
            dialog.setTitleVisibility(View.GONE);
            // The message text size comes from dpToPx for 4 dp.
            dialog.getMessageView().setTextSize(ScreenUtils.dpToPx(this, 4.0F));

            dialog.setOkButton(btnTxt, R.color.c_txt_e94c50, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (actionType == 1) {
                        Intent intent = new Intent(ComfirmBankActivity.this, LinkBankAccountThreeActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        ComfirmBankActivity.this.finish();
                    } else {
                        dialog.dismiss();
                        showLoading();
                        new RefreshTask(ComfirmBankActivity.this, sendHandler).start();
                    }

                }
            });
            dialog.setCancelButton("Cancel", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }


    // makes the last 11 characters of the text a clickable link
    private void setLinkText(TextView tv, String content) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        // The text must be at least 11 characters long, or the span range would start below zero.
        spannableString.setSpan(new VerifyLimitSpan(0), content.length() - 11, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableString);
    }

    public void showLoading() {
        loading = true;
        loadingHelper.show();
        loadingContainer.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loadingHelper.hide();
        loadingContainer.setClickable(false);
    }

    /**
     * Link span for the re-verify text; spanType is stored, but onClick does not read it.
     */
    class VerifyLimitSpan extends ClickableSpan {
        private int spanType;

        public VerifyLimitSpan(int spanType) {
            this.spanType = spanType;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#666666"));
            ds.setUnderlineText(true);
            ds.bgColor = Color.WHITE;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Re-verification is offered only after the stored resend time has passed; otherwise a
            // toast gives the 48-hour limit.
            if (resendTime != null && now.compareTo(resendTime) == 1) {
                showConfirmDialog("One bank account can only be verifiedONCE in every 48 hours. Are you sure you want to verifyit again?\n", "Confirm", 2);
            } else {
                ToastUtils.showToast(ComfirmBankActivity.this, "One bank account can only be verified ONCE in every 48 hours. Please try again later.");
            }
        }
    }

}
