/*
 * Lets the user send an amount of a currency unit to an address that is typed, preset through a
 * launch extra, or scanned. On creation it posts an init request, and the reply reaches the
 * main-thread handler, which fills in the fee, symbol, name and available balance. After that,
 * every amount edit recomputes the capped fee, and the send button is enabled only when amount
 * plus fee fits the balance. Pressing send validates the fields and posts a commit request, whose
 * reply goes through the same handler. The `mode` field tells the handler which reply it is
 * reading, and the parsed replies are kept in fields that the handler and the watchers read later.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karics.library.zxing.android.CaptureActivity;
import com.mirilia.activity.R;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.BitcoinReqBean;
import com.mirilia.model.gold.BitcoinResBean;
import com.mirilia.model.gold.SendBitcoinReqBean;
import com.mirilia.model.gold.SendBitcoinResBean;
import com.mirilia.api.HttpClient2;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

import okhttp3.Request;

public class SendToAddressActivity extends MangerActivity implements View.OnClickListener {

    private ImageView networkErrorIcon;
    private AppToolbar toolbar;
    private ImageView cleanIcon;
    private ImageView scanIcon;
    private TextView tipText;
    private TextView questionMarkView;
    private TextView unitText;
    private TextView feeText;
    private EditText addressEdit;
    /**
     * `presetAddress` comes from the "key" extra, a scan result, or is blanked by the clean icon.
     * `availableBalance` stays null until an init reply succeeds, and the amount watcher uses that
     * null to keep sending disabled.
     */
    private String title, presetAddress, availableBalance, unit;
    private LoadingDialog2 loadingDialog;
    private EditText amountEdit;
    /**
     * Written on the HTTP callback thread and read on the main thread once the handler message
     * arrives. The amount watcher and the commit branch of the handler both assume it holds a
     * successful init reply.
     */
    private BaseResponseBean<BitcoinResBean> initResponse;
    private BaseResponseBean<SendBitcoinResBean> commitResponse;
    private TextView messageText;
    private View networkErrorView;
    private Button sendButton;
    /**
     * The fee computed from the last valid amount edit. It is sent as the commit's netfee, so it
     * must match the amount currently typed.
     */
    private double networkFee = 0;
    /**
     * Opens the screen with an empty address field; the slide-in animation is applied to the
     * calling activity.
     */
    public static void start(Activity activity, String title,String unit) {
        Intent intent = new Intent(activity, SendToAddressActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("unit", unit);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    /**
     * Same as `start`, but `key` is written into the address field by `initViews`, with the cursor
     * at its end.
     */
    public static void startWithKey(Activity activity, String title, String key, String unit) {
        Intent intent = new Intent(activity, SendToAddressActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("key", key);
        intent.putExtra("unit", unit);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        presetAddress = getIntent().getStringExtra("key");
        unit = getIntent().getStringExtra("unit");
        initViews();
        bindListeners();
        // Without a connection no init request is made, so `availableBalance` stays null and the
        // send button can never be enabled on this screen.
        if (NetworkUtils.isNetworkConnected(this)) {
            requestInitData();
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }


    private void initViews() {
        setContentView(R.layout.activity_gold_send_to_address);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Glide loads the drawable as an animated GIF into the error icon and caches its source
        // data.
        Glide.with(this).load( R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_send_to_address);
        toolbar.getTitleView().setText(title + "");
        networkErrorView = findViewById(R.id.ic_gold_ay_send_to_address_network_error);
        loadingDialog = new LoadingDialog2(this);
        feeText = (TextView) findViewById(R.id.tv_gold_ay_send_to_address_handling_fee);
        questionMarkView = (TextView) findViewById(R.id.tv_gold_ay_send_to_address_question_mark);
        messageText = (TextView) findViewById(R.id.tv_gold_ay_send_to_address_msg);
        tipText = (TextView) findViewById(R.id.tv_gold_ay_send_to_address_tip);
        amountEdit = (EditText) findViewById(R.id.edit_gold_ay_send_to_address_value);
        unitText = (TextView) findViewById(R.id.tv_gold_ay_send_to_address_unit);
        addressEdit = (EditText) findViewById(R.id.edit_gold_ay_send_to_address);
        cleanIcon = (ImageView) findViewById(R.id.iv_gold_ay_send_to_address_clean);
        scanIcon = (ImageView) findViewById(R.id.iv_gold_ay_send_to_address_scan);
        sendButton = (Button) findViewById(R.id.btn_gold_ay_send_to_address);
        // Stays disabled until the amount watcher, after an init reply, finds a positive amount
        // that fits the balance.
        sendButton.setEnabled(false);
        if (!TextUtils.isEmpty(presetAddress)) {
            addressEdit.setText(presetAddress);
            addressEdit.setSelection(presetAddress.length());
        }
    }

    /**
     * Keeps the background drawable and the enabled state in step, since the button's look does
     * not follow `setEnabled` alone.
     */
    private void updateSendButton(boolean isEnabled) {
        if (isEnabled) {
            sendButton.setBackgroundResource(R.drawable.sp_bg_gold_btn_send_to_addr_enable);
        } else {
            sendButton.setBackgroundResource(R.drawable.sp_bg_gold_btn_send_to_addr_unable);
        }
        sendButton.setEnabled(isEnabled);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);
        cleanIcon.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        questionMarkView.setOnClickListener(this);
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keep the address within two lines by dropping the last typed character
                if (addressEdit.getLineCount() > 2) {
                    // The character removed is the one before the cursor when the cursor is a
                    // single point strictly inside the text. Otherwise the last character is
                    // removed. For example, "0xab|c" with the cursor at 4 becomes "0xac". Calling
                    // `setText` runs this watcher again, which checks the line count again.
                    String str = s.toString();
                    int start = addressEdit.getSelectionStart();
                    int end = addressEdit.getSelectionEnd();
                    if (start == end  && start < str.length() && start >= 1) {
                        str = str.substring(0, start - 1) + str.substring(start);
                    } else {
                        str = str.substring(0, s.length() - 1);
                    }
                    addressEdit.setText(str);
                    // After trimming, the cursor always moves to the end, even when a middle
                    // character was removed.
                    addressEdit.setSelection(addressEdit.getText().length());
                }
            }
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing can be computed until the init reply has supplied the balance.
                if (availableBalance == null) {
                    updateSendButton(false);
                    return;
                }
                String cont = amountEdit.getText().toString();
                if (!TextUtils.isEmpty(cont)) {
                    // A leading "." becomes "0.". The `setText` re-enters this watcher with "0.",
                    // which parses as 0, so the button ends up disabled.
                    if (cont.contains(".") && cont.indexOf(".") == 0) {
                        amountEdit.setText("0.");
                        amountEdit.setSelection(2);
                        feeText.setText(initResponse.getCommand().getINITSENDBITCOIN().getData().getNetfee() + initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol());
                    } else {
                        // Keeps at most two digits after the point. For "12.345", the point is at
                        // 2 and 2 < 3, so the text becomes "12.34". `setText` re-enters this
                        // watcher for the shortened text before `cont` is re-read here.
                        if (cont.contains(".") && cont.indexOf(".") < (cont.length() - 3)) {
                            amountEdit.setText(cont.substring(0, cont.indexOf(".") + 3));
                            amountEdit.setSelection(cont.indexOf(".") + 3);
                            cont = amountEdit.getText().toString();//修改中
                        }
                        double fee = Double.parseDouble(initResponse.getCommand().getINITSENDBITCOIN().getData().getNetfee());
                        double maxFee = Double.parseDouble(initResponse.getCommand().getINITSENDBITCOIN().getData().getNetfeemax());
                        double rate = Double.parseDouble(initResponse.getCommand().getINITSENDBITCOIN().getData().getRate());
                        double money = Double.parseDouble(cont);
                        // The fee is amount × rate + base fee, capped at the maximum fee. With
                        // netfee 0.5, rate 0.01 and max 2: an amount of 100 gives 1.5, and an
                        // amount of 300 gives 3.5, which is capped to 2. The result then goes
                        // through `DecimalUtils.roundTwoDecimals`.
                        networkFee = money * rate + fee < maxFee ? money * rate + fee : maxFee;
                        networkFee = DecimalUtils.roundTwoDecimals(networkFee);
                        // The balance check includes the fee. With a balance of 100 and a fee of
                        // 1.5, an amount of 99 fails because 100.5 > 100, while 98.5 passes
                        // exactly.
                        if (money + networkFee > Double.parseDouble(availableBalance)) {
                            feeText.setText(networkFee + initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol());
                            //余额不足
                            tipText.setTextColor(getResources().getColor(R.color.c_txt_f02832));
                            tipText.setText(getString(R.string.balance_not_enough));
                            updateSendButton(false);
                        } else {
                            // An amount of zero, such as "0" or "0.", fits the balance but still
                            // leaves the button disabled. The fee text is left as it was in that
                            // case.
                            if (money > 0) {
                                feeText.setText(networkFee + initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol());
                                tipText.setTextColor(getResources().getColor(R.color.c_txt_b3b8c1));
                                tipText.setText(String.format(getString(R.string.str_gold_available), availableBalance, initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol()));
                                updateSendButton(true);
                            } else {//money<=0
                                tipText.setTextColor(getResources().getColor(R.color.c_txt_b3b8c1));
                                tipText.setText(String.format(getString(R.string.str_gold_available), availableBalance, initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol()));
                                updateSendButton(false);
                            }
                        }
                    }
                } else {
                    // An empty amount shows the base netfee from the init reply, not the computed
                    // one.
                    feeText.setText(initResponse.getCommand().getINITSENDBITCOIN().getData().getNetfee() + initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol());
                    tipText.setTextColor(getResources().getColor(R.color.c_txt_b3b8c1));
                    tipText.setText(String.format(getString(R.string.str_gold_available), availableBalance, initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol()));
                    updateSendButton(false);
                }
            }
        });
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gold_ay_send_to_address:
                // The amount is passed as raw text; `commitSend` parses it again.
                commitSend(unit,addressEdit.getText().toString(), amountEdit.getText().toString());
                break;
            case R.id.iv_gold_ay_send_to_address_clean:
                addressEdit.setText("");
                // Clearing `presetAddress` too means the field is not refilled from it later.
                presetAddress = "";
                break;
            case R.id.iv_gold_ay_send_to_address_scan:
                // The scanner's answer comes back in `onActivityResult` under this request code.
                CaptureActivity.start(this, scanRequestCode);
                break;
        }
    }

    private final int scanRequestCode = 5566;
    // Which request the handler is answering
    private final int initMode = 5689;
    private final int commitMode = 4599;
    /**
     * Set on the main thread just before each request is posted, so the handler reads any reply
     * according to the most recently started request.
     */
    private int mode = initMode;
    private void requestInitData() {
        loadingDialog.show();
        mode = initMode;
        BaseRequestBean<BitcoinReqBean> paramsBean = new BaseRequestBean<>();
        // The request names its commands in an order array, and `commandNum` is derived from that
        // array's length, here 1.
        paramsBean.setCommandOrder(new String[]{"INITSENDBITCOIN"});
        paramsBean.setCommandNum(paramsBean.getCommandOrder().length);
        paramsBean.setCommand(new BitcoinReqBean());

        // `InitSendBitcoin` is an inner class, so it is created through the command instance it
        // belongs to.
        BitcoinReqBean.InitSendBitcoin initSendBitcoin = paramsBean.getCommand().new InitSendBitcoin();
        initSendBitcoin.setUnit(unit);
        paramsBean.getCommand().setINITSENDBITCOIN(initSendBitcoin);
        final String requestJson = new Gson().toJson(paramsBean);
        // The POST runs on the `ThreadUtils` executor. The callbacks never touch views and only
        // post messages to `handler`, which handles them on the main thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(SendToAddressActivity.this, DomainCache.getActiveDomain().getUrl().toString(), requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        LogHelper.logSafely("" + json);
                        Type pagerType = new TypeToken<BaseResponseBean<BitcoinResBean>>() {
                        }.getType();
                        // A null parse result is reported as 0, the handler's failure code.
                        initResponse = new Gson().fromJson(json, pagerType);
                        if (initResponse != null) {
                            // The server time is stored in `TimestampHolder` only when the reply
                            // carries a positive value.
                            if (initResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(initResponse.getUnixTime());
                            }
                            if (initResponse.getCommand().getINITSENDBITCOIN().getResult() == 1) {

                            }
                            // The command's result code becomes the message code. The handler acts
                            // on 0 (failure) and 1 (success); any other value reaches only the
                            // default branch, which still dismisses the loading dialog.
                            handler.sendEmptyMessage(initResponse.getCommand().getINITSENDBITCOIN().getResult());
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request call, IOException e) {
                        // A transport failure posts 0, which in init mode makes the handler show
                        // the network error view.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * The checks run in this order: a missing address; then a missing unit or amount; then an
     * address not matching "0x" followed by ASCII letters or digits (bare "0x" also matches); then
     * an amount ≤ 0 or above the balance. Each failure shows its toast and returns before any
     * request is built. The fee-inclusive check is left to the amount watcher, which gates the
     * button.
     */
    private void commitSend(String unit,String address,String cont) {
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showToast(this, getString(R.string.str_gold_send_addr_empty));
            return;
        }
        if (!TextUtils.isEmpty(unit) && !TextUtils.isEmpty(cont)) {
            //以0x开头，且0x之后的字符只包含0-9、a-z和A-Z ^(0x)[0-9a-zA-Z]*$
            if (Pattern.matches("^(0x)[0-9a-zA-Z]*$", address)) {
                //发送金额小于等于0，或大于available
                if (Double.parseDouble(cont) <= 0 || Double.parseDouble(cont) > Double.parseDouble(availableBalance)) {
                    ToastUtils.showToast(this, getString(R.string.str_gold_toast_empty_public_key));
                    return;
                }
            } else {
                ToastUtils.showToast(this, getString(R.string.str_gold_toast_incorrect_public_key));
                return;
            }
        } else {
            ToastUtils.showToast(this, getString(R.string.str_gold_send_money_empty));
            return;
        }
        // `mode` is switched only once every check has passed, so a rejected tap leaves the
        // handler's mode unchanged.
        mode = commitMode;
        loadingDialog.show();
        BaseRequestBean<SendBitcoinReqBean> paramsBean = new BaseRequestBean<>();
        paramsBean.setCommandOrder(new String[]{"COMMITSENDBITCOIN"});
        paramsBean.setCommandNum(paramsBean.getCommandOrder().length);
        paramsBean.setCommand(new SendBitcoinReqBean());

        SendBitcoinReqBean.CommitSendBitcoin commitSendBitcoin = paramsBean.getCommand().new CommitSendBitcoin();
        commitSendBitcoin.setUnit(unit);
        commitSendBitcoin.setAddress(address);
        commitSendBitcoin.setAmount(cont);
        // Sends the fee computed by the last amount edit, converted to text with string
        // concatenation.
        commitSendBitcoin.setNetfee(networkFee + "");
        paramsBean.getCommand().setCOMMITSENDBITCOIN(commitSendBitcoin);
        final String requestJson = new Gson().toJson(paramsBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(SendToAddressActivity.this, DomainCache.getActiveDomain().getUrl().toString(), requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        LogHelper.logSafely("" + json);
                        Type pagerType = new TypeToken<BaseResponseBean<SendBitcoinResBean>>() {
                        }.getType();
                        // As with the init reply, the field is written off the main thread and
                        // read by the handler after the message arrives.
                        commitResponse = new Gson().fromJson(json, pagerType);
                        if (commitResponse != null) {
                            if (commitResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(commitResponse.getUnixTime());
                            }
                            if (commitResponse.getCommand().getCOMMITSENDBITCOIN().getResult() == 1) {

                            }
                            // Uses the same result-code convention as the init reply, so the
                            // handler's 0 and 1 branches serve both requests.
                            handler.sendEmptyMessage(commitResponse.getCommand().getCOMMITSENDBITCOIN().getResult());
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * Created with no `Looper` argument while the activity is being constructed, so it runs on the
     * main thread. Every message first dismisses the loading dialog shown before the request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // A failed commit only shows a toast and leaves the form filled. A failed init
                    // shows the network error view, because without init data the form cannot
                    // work.
                    if (mode == commitMode) {
                        View v = LayoutInflater.from(SendToAddressActivity.this).inflate(R.layout.toast_gold_import, null);
                        TextView textView = (TextView) v.findViewById(R.id.tv_gold_toast_import);
                        textView.setText(SendToAddressActivity.this.getString(R.string.str_gold_send_transfer_failure));
                        ToastUtils.showViewToast(SendToAddressActivity.this, v);
                    } else {
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (mode == initMode) {
                        feeText.setText(initResponse.getCommand().getINITSENDBITCOIN().getData().getNetfee() + initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol());
                        unitText.setText(initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol());
                        // Measures the unit label at its natural width, so the amount text gets
                        // right padding of that width plus 50 px and does not run under the label.
                        int w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        unitText.measure(w, h);
                        amountEdit.setPadding(0, 0, unitText.getMeasuredWidth() + 50, 0);
                        // From here on the amount watcher can compute fees and enable the button.
                        availableBalance = initResponse.getCommand().getINITSENDBITCOIN().getData().getAvailable();
                        tipText.setText(String.format(getString(R.string.str_gold_available), availableBalance, initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol()));
                        String text = getString(R.string.str_gold_send_to_addr_tips);
                       String replace=  initResponse.getCommand().getINITSENDBITCOIN().getData().getName()+"("+unit+")";
                        // The first "%" in the template marks where the formatted replacement
                        // starts, and the spans cover its length. For example, "Send %s only" with
                        // name "X" and unit "u" gives "X(u)", so the span runs from 5 to 9.
                        int start = text.indexOf("%");
                        int end = start + replace.length();;
                        SpannableString msp = new SpannableString(String.format(text, replace));
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#313131"));
                        StyleSpan weight = new StyleSpan(Typeface.BOLD);
                        // Size 12 is in dip, because the second argument is true. Bold, color and
                        // size all cover the same range.
                        AbsoluteSizeSpan size = new AbsoluteSizeSpan(12, true);
                        msp.setSpan(weight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msp.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msp.setSpan(size, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        messageText.setText(msp);
                    } else if (mode == commitMode) {
                        // The balance is replaced by the one in the commit reply. The symbol is
                        // still taken from the init reply.
                        availableBalance = commitResponse.getCommand().getCOMMITSENDBITCOIN().getBalance();
                        tipText.setText(String.format(getString(R.string.str_gold_available), availableBalance, initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol()));
                        addressEdit.setText("");
                        // Clearing the amount runs the amount watcher's empty branch, which
                        // disables the send button again.
                        amountEdit.setText("");
                        addressEdit.clearFocus();
                        amountEdit.clearFocus();
                        // Resets the fee text to the base netfee, matching the empty amount.
                        feeText.setText(initResponse.getCommand().getINITSENDBITCOIN().getData().getNetfee() + initResponse.getCommand().getINITSENDBITCOIN().getData().getSymbol());
                        View v = LayoutInflater.from(SendToAddressActivity.this).inflate(R.layout.toast_gold_import, null);
                        TextView textView = (TextView) v.findViewById(R.id.tv_gold_toast_import);
                        textView.setText(R.string.str_gold_send_transfer_success);
                        ToastUtils.showViewToast(SendToAddressActivity.this, v);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Only `RESULT_OK` is acted on, and only for the scan request code with a non-empty "code"
     * extra. The scanned text replaces the address field and `presetAddress`.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == scanRequestCode && !TextUtils.isEmpty(data.getStringExtra("code"))) {
                    presetAddress = data.getStringExtra("code");
                    // Setting the text runs the address watcher, so a scanned address longer than
                    // two lines is trimmed like typed input.
                    addressEdit.setText(presetAddress);
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
