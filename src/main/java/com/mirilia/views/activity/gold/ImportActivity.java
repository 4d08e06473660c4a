/*
 * Takes a private key typed by the user and sends it to the server with the currency unit given by
 * the caller. onCreate reads the unit, builds the views, attaches the listeners and shows the
 * keyboard on the input. A tap on the submit image checks that the input is non-empty and is 0x
 * followed only by ASCII letters and digits; submitPrivateKey then sends the
 * RECEIVEETHERPRIVATEKEY command from a background task. The HTTP callback stores the reply in the
 * shared response field and sends its result code to the handler. The handler dismisses the
 * loading dialog and shows a failure toast, or on code 1 clears the input, shows a pending toast
 * and hides the keyboard.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.PrivateKeyReqBean;
import com.mirilia.model.gold.PrivateKeyResBean;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

import okhttp3.Request;

/**
 * 导入钱包私钥
 */
public class ImportActivity extends MangerActivity implements View.OnClickListener {

    // view
    private AppToolbar toolbar;
    private TextView titleText;
    /**
     * Its clicks go to onClick through the listener set in setupListeners.
     */
    private ImageView submitButton;

    private EditText keyInput;

    private LoadingDialog2 loadingDialog;

    // data
    private String unit;
    private int accountId;
    /**
     * Written by the HTTP callback; the handler acts only on msg.what and does not read this
     * field.
     */
    private BaseResponseBean<PrivateKeyResBean> response;

    /**
     * Starts this activity for the given currency unit.
     * @param activity
     */
    public static void start(Activity activity, String unit) {
        Intent intent = new Intent(activity, ImportActivity.class);
        intent.putExtra("unit", unit);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fetch user's account id
        accountId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();

        // fetch param
        unit = getIntent().getStringExtra("unit");

        // initialize views
        initViews();

        // Must run after initViews, because the listeners attach to the views that initViews looks
        // up.
        setupListeners();

        // show keyboard
        KeyboardUtils.showKeyboard(keyInput, this);

    }

    /**
     * initialize views
     */
    private void initViews() {
        setContentView(R.layout.activity_gold_import);

        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_import);
        titleText = (TextView) findViewById(R.id.tv_gold_ay_import);
        // One dialog is created here and reused; submitPrivateKey shows it and the handler
        // dismisses it on every message.
        loadingDialog = new LoadingDialog2(this);
        submitButton = (ImageView) findViewById(R.id.iv_gold_ay_import);
        keyInput = (EditText) findViewById(R.id.edit_gold_ay_import);


    }

    /**
     * setup listeners for views
     */
    private void setupListeners() {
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

        // All three watcher callbacks are empty, so typing triggers no extra work.
        keyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(this);
    }

    /**
     * request submit key API
     */
    private void submitPrivateKey(String key) {

        // With an empty or null unit nothing is sent and no dialog is shown, so the submit tap has
        // no visible effect.
        if (!TextUtils.isEmpty(unit)) {
            // show loading
            loadingDialog.show();
            // initialize command params
            BaseRequestBean<PrivateKeyReqBean> request = new BaseRequestBean<PrivateKeyReqBean>();
            String commandOrder[] = new String[]{"RECEIVEETHERPRIVATEKEY"};
            request.setCommandOrder(commandOrder);
            request.setCommandNum(request.getCommandOrder().length);
            // construct command content
            PrivateKeyReqBean c = new PrivateKeyReqBean();
            // ReceiveEtherPrivateKey is an inner class, so it is created through the
            // PrivateKeyReqBean instance; it carries both the key and the unit.
            PrivateKeyReqBean.ReceiveEtherPrivateKey RECEIVEETHERPRIVATEKEY = c.new ReceiveEtherPrivateKey();
            RECEIVEETHERPRIVATEKEY.setKey(key);
            RECEIVEETHERPRIVATEKEY.setUnit(unit);
            c.setRECEIVEETHERPRIVATEKEY(RECEIVEETHERPRIVATEKEY);
            // set c to request
            request.setCommand(c);
            // convert bean into json
            Gson gson = new Gson();
            final String requestJson = gson.toJson(request);
            // start request
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.postJson(ImportActivity.this, DomainCache.getActiveDomain().getBaseUrl().toString(), requestJson, new HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogHelper.logSafely(result + "");
                            // method execute successful
                            Type type = new TypeToken<BaseResponseBean<PrivateKeyResBean>>(){}.getType();
                            response = new Gson().fromJson(result, type);
                            // valid data check
                            if (response != null) {
                                if (response.getUnixTime() > 0) {
                                    TimestampHolder.setTimestamp(response.getUnixTime());
                                }
                                // A reply without a command, or without its RECEIVEETHERPRIVATEKEY
                                // part, counts as a failure and is caught before the result is
                                // read.
                                if (response.getCommand() == null || response.getCommand().getRECEIVEETHERPRIVATEKEY() == null) {
                                    // return code fails
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                                if (response.getCommand().getRECEIVEETHERPRIVATEKEY().getResult() == 1) {

                                }
                                // The result code becomes msg.what: 1 for success, 0 for failure,
                                // and any other code only dismisses the dialog.
                                handler.sendEmptyMessage(response.getCommand().getRECEIVEETHERPRIVATEKEY().getResult());
                            } else {
                                // return code fails
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onStart2() {
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure2(Request request, IOException e) {
                            // return code fails
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // submit
            case R.id.iv_gold_ay_import:
                    // check private key
                    String walletAddress = keyInput.getText().toString();
                    if (!TextUtils.isEmpty(walletAddress)) {
                        // For example "0xAb12" and even a bare "0x" pass, while "ab12" or
                        // "0xab-12" fail; any letter is accepted, not only hex digits.
                        Pattern pattern = Pattern.compile("^(0x)[0-9a-zA-Z]*$");
                        boolean b = pattern.matcher(walletAddress).matches();
                        if (b) {
                            submitPrivateKey(walletAddress);
                        } else {
                            ToastUtils.showToast(this, getString(R.string.str_gold_toast_private_key_incorrect));
                        }
                    } else {
                        // Empty input gets its own toast and skips the pattern check.
                        ToastUtils.showToast(this, getString(R.string.str_gold_toast_private_key_empty));
                    }
                break;
        }
    }

    /**
     * handle actions for views
     */
    private Handler handler = new Handler(){
        // Created while the activity is being constructed with no Looper given, so it runs on the
        // main thread, where the dialog, toasts and input can be changed.
        @Override
        public void handleMessage(Message msg) {
            // hide loading first
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // show failed info
                    View failedToastClLayout = LayoutInflater.from(ImportActivity.this).inflate(R.layout.toast_gold_import, null);
                    TextView failedToastMessageTv = (TextView) failedToastClLayout.findViewById(R.id.tv_gold_toast_import);
                    failedToastMessageTv.setText(R.string.str_gold_import_transaction_failed);
                    ToastUtils.showViewToast(ImportActivity.this, failedToastClLayout);
                    break;
                case 1:
                    // clear data
                    keyInput.setText("");
                    // show toast
                    View successToastClLayout = LayoutInflater.from(ImportActivity.this).inflate(R.layout.toast_gold_import, null);
                    TextView successToastMessageTv = (TextView) successToastClLayout.findViewById(R.id.tv_gold_toast_import);
                    successToastMessageTv.setText(R.string.str_gold_import_transaction_pending);
                    ToastUtils.showViewToast(ImportActivity.this, successToastClLayout);
                    // hide keyboard
                    KeyboardUtils.hideKeyboard(keyInput, ImportActivity.this);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();



    }
}
