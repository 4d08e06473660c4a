/*
 * Asks the user for a payment password, checks it with the server, and then, depending on the mode
 * the caller chose, opens the card-adding screen, returns a result, or sends a broadcast. onCreate
 * reads the mode (actionType) and the extras to pass on, then builds the views and listeners. When
 * GridPasswordView reports a full entry, the encoded password goes to
 * PasswordService.verifyPayPassword, with actionType as the request code. The reply comes back
 * through the RequestCallback methods, where onSuccesful switches on that code. A rejected
 * password clears the input and, through WrongPasswordHandler, leads to showWrongPasswordDialog,
 * which offers a retry or a route to the forgot-password screen.
 */
package com.mirilia.views.activity.pay.pwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.paylater.PaylaterServiceAddActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.lang.ref.WeakReference;

/**
 * 付款密码验证页
 */
public class PayPwdCheckActivity extends MangerActivity implements RequestCallback{

    /**
     * Mode values, read from the EXTRA_ACTION_TYPE extra. The chosen value is also sent as the
     * request code of the verify call, so onSuccesful uses it to pick which success path runs.
     */
    public static final int ACTION_ADD_CARD = 131401;
    public static final int ACTION_ADD_CARD_PAYLATER = 131402;
    public static final int ACTION_CHECK_RESULT = 131403;
    public static final int ACTION_CHECK_PASSWORD_OK = 131405;
    public static final int ACTION_CARD_BROADCAST = 131408;
    public static final int ACTION_ADD_DEBIT_CARD = 131409;

    /**
     * Intent extra key a caller uses to pass one of the ACTION_ values; when it is absent,
     * onCreate falls back to ACTION_ADD_CARD.
     */
    public static final String EXTRA_ACTION_TYPE = "ACTION_TYPE_TAG";

    private TextView tipsText;
    // 密码输入控件
    private GridPasswordView passwordView;
    // 已输入的密码
    private String password = "";
    /**
     * userId is sent with the verify request; it stays 0 when the application has no
     * AddressBookDoc.
     */
    private AppToolbar toolbar;
    private int userId;
    private PasswordService paymentService;
    private AddressBookDoc addressBookDoc = null;
    private LoadingDialog2 loadingDialog;
    /**
     * Created lazily on the first rejected password and reused after that; it carries the server's
     * error count to showWrongPasswordDialog.
     */
    private WrongPasswordHandler errorHandler;
    /**页面动作类型*/
    private int actionType;
    /**
     * Defaults kept when the intent does not supply these values; payEvidenceType is sent both to
     * the verify call and on to CreditCardAddActivity.
     */
    private String payEvidenceType = "temporary";
    private String addCardSource = "1";
    private int paylater = 0;
    private int isCashier = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, otherwise Android throws, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay_pwd_check);


        // The current user id comes from the application-wide AddressBookDoc; if there is none,
        // userId keeps its default of 0.
        addressBookDoc = AppApplication.getInstance(getApplication()).getAddressBookDoc();
        paymentService = new PasswordService(this);

        if (null != addressBookDoc) {
            userId = addressBookDoc.getCurrentUid();
        }

        Intent intent = getIntent();
        // The mode decides the whole flow of the page; a caller that passes nothing gets the plain
        // add-card flow.
        actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, ACTION_ADD_CARD);
        paylater = intent.getIntExtra("paylater", 0);
        isCashier = intent.getIntExtra("isCashier", 0);
        addCardSource = intent.getStringExtra("add_card_source");

        // An empty or missing PayEvidenceType extra leaves the "temporary" default in place; only
        // a non-empty value replaces it.
        String payEvidencetype = intent.getStringExtra("PayEvidenceType");
        if(!TextUtils.isEmpty(payEvidencetype))
        {
            payEvidenceType = payEvidencetype;
        }

        // initViews reads actionType, so the extras have to be parsed first; bindListeners needs
        // the views that initViews looks up.
        initViews();
        bindListeners();
    }


    /**
     * 初始化界面
     */
    private void initViews() {
        loadingDialog = new LoadingDialog2(this);
        toolbar = findViewById(R.id.toolbar_activity_pay_pwd);
        passwordView = findViewById(R.id.v_activity_pay_pwd);
        // Focusing the grid lets typing start at once, without a tap first.
        passwordView.requestFocus();
        tipsText = (TextView) findViewById(R.id.tv_activity_pay_pwd_tips);

        // Every case listed sets the same title and hint. ACTION_CARD_BROADCAST and unknown values
        // have no case, so they keep whatever text the layout defines.
        switch (actionType) {
            case ACTION_ADD_CARD: {
                toolbar.getTitleView().setText(getString(R.string.check_password));
                tipsText.setText(getString(R.string.enter_payment_password));
                break;
            }
            case ACTION_ADD_CARD_PAYLATER: {
                toolbar.getTitleView().setText(R.string.check_password);
                tipsText.setText(getString(R.string.enter_payment_password));
                break;
            }
            case ACTION_CHECK_RESULT:
            {
                toolbar.getTitleView().setText(getString(R.string.check_password));
                tipsText.setText(getString(R.string.enter_payment_password));
                break;
            }
            case ACTION_CHECK_PASSWORD_OK: {
                toolbar.getTitleView().setText(getString(R.string.check_password));
                tipsText.setText(getString(R.string.enter_payment_password));
                break;
            }
            case ACTION_ADD_DEBIT_CARD: {
                toolbar.getTitleView().setText(getString(R.string.check_password));
                tipsText.setText(getString(R.string.enter_payment_password));
                break;
            }
        }
    }

    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                // The back arrow goes through onBackPressed, so ACTION_CHECK_PASSWORD_OK callers
                // get the same cancel result as with the hardware back key.
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String str) {
            }

            @Override
            public void onInputFinish(String str) {
                // The raw entry is kept so that the success paths can encode it again as the
                // "old_pwd" extra; the error callbacks and the retry button reset it to "".
                password = str;
                // The loading dialog stays up until one of onNetErro, onDataParseErro or
                // onSuccesful dismisses it.
                loadingDialog.show();
                hideSoftKeyboard(PayPwdCheckActivity.this);
                // Passing actionType as the request code is what ties the reply to a mode. For
                // example, a page opened with ACTION_CHECK_RESULT gets back requestCode
                // ACTION_CHECK_RESULT and takes that branch in onSuccesful.
                paymentService.verifyPayPassword(userId, encryptPassword(str), "pay", payEvidenceType, actionType, PayPwdCheckActivity.this);
                switch (actionType) {
                    case ACTION_ADD_CARD: {
                        break;
                    }
                    case ACTION_ADD_CARD_PAYLATER: {
                        break;
                    }
                    case ACTION_CHECK_RESULT: {
                        break;
                    }
                    case ACTION_CARD_BROADCAST: {
                        break;
                    }
                    case ACTION_CHECK_PASSWORD_OK: {
                        break;
                    }
                }
            }
        });
    }

    /**
     * 密码加密
     */
    private String encryptPassword(String pwd) {
        // All encoding goes through PasswordEncoder, both for the request and for the "old_pwd"
        // extras, so the server and the next screen get the same form.
        return PasswordEncoder.encode(pwd);
    }

    //------------------------------接口回调-------------------------------------//
    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onNetErro(int requestCode) {
        // A transport failure only closes the loader and shows a toast. The grid keeps its digits,
        // so the user has to edit the entry before onInputFinish fires again.
        loadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.str_common_network_fail);
        password = "";
    }

    @Override
    public void onDataParseErro(int requestCode) {
        // Handled exactly like a network failure: same toast, and the stored password is reset.
        loadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.str_common_network_fail);
        password = "";
    }

    @Override
    public void onSuccesful(int requestCode, ResponseData<?> reponseData) {
        // Dismissed before the switch, so the loader also closes for any response code other than
        // 1 or 0, which leave the page as it is.
        loadingDialog.dismiss();
        switch (requestCode) {
            // In each branch, code 1 means the password was accepted and code 0 means it was
            // rejected. The data of a code-0 reply is cast to PayEvidenceResult to read the error
            // count.
            case ACTION_ADD_CARD: {
                if (reponseData.getCode() == 1) {
                    Intent intent = new Intent(PayPwdCheckActivity.this,CreditCardAddActivity.class);
                    intent.putExtra("payEvidenceType", payEvidenceType);
                    intent.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_PAY);
                    // The next screen gets the password in encoded form, re-encoded here from the
                    // raw text kept in onInputFinish.
                    intent.putExtra("old_pwd", PasswordEncoder.encode(password));
                    intent.putExtra("add_card_source",addCardSource);

                    startActivity(intent);
                    // Finishing this page takes it off the back stack, so backing out of the card
                    // screen does not return to the password prompt.
                    finish();
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                } else if (reponseData.getCode() == 0) {
                    passwordView.clearPassword();
                    handleErrorResponse((PasswordService.PayEvidenceResult) reponseData.getData());
                }
                break;
            }
            case ACTION_ADD_CARD_PAYLATER: {
                // The paylater variant opens the same add-card screen, marked GG_ADD instead of
                // GG_PAY, and forwards paylater and isCashier as they were received.
                if (reponseData.getCode() == 1) {
                    Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardAddActivity.class);
                    intent.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD);
                    intent.putExtra("old_pwd", PasswordEncoder.encode(password));
                    intent.putExtra("add_card_source",addCardSource);
                    intent.putExtra("paylater",paylater);
                    intent.putExtra("isCashier",isCashier);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);

                } else if (reponseData.getCode() == 0) {
                    passwordView.clearPassword();
                    handleErrorResponse((PasswordService.PayEvidenceResult) reponseData.getData());
                }
                break;
            }
            case ACTION_CHECK_RESULT: {
                if (reponseData.getCode() == 1) {
                    // A plain verification returns RESULT_OK with no data; the caller learns of
                    // success only from the result code.
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                } else if (reponseData.getCode() == 0) {
                    passwordView.clearPassword();
                    handleErrorResponse((PasswordService.PayEvidenceResult) reponseData.getData());
                }
                break;
            }
            case ACTION_CHECK_PASSWORD_OK: {
                if (reponseData.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("password_ok", true);
                    // This mode attaches password_ok=true as well as RESULT_OK. Its cancel path in
                    // onBackPressed sets RESULT_CANCELED explicitly.
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                } else if (reponseData.getCode() == 0) {
                    passwordView.clearPassword();
                    handleErrorResponse((PasswordService.PayEvidenceResult) reponseData.getData());
                }
                break;
            }
            case ACTION_CARD_BROADCAST: {
                if(reponseData.getCode() == 1){
                    Intent intent = new Intent();
                    // Success in this mode is reported to receivers of the "com.mirilia.card"
                    // action instead of through an activity result.
                    intent.setAction("com.mirilia.card");
                    // After the broadcast the page finishes with the default transition, since no
                    // overridePendingTransition follows, unlike the other success paths.
                    sendBroadcast(intent);

                    finish();
                }else if(reponseData.getCode() == 0){
                    passwordView.clearPassword();
                    handleErrorResponse((PasswordService.PayEvidenceResult) reponseData.getData());
                }

                break;
            }
            case ACTION_ADD_DEBIT_CARD:
            {
                if (reponseData.getCode() == 1) {
                    // Debit cards reuse CreditCardAddActivity; the "titlename" extra carries the
                    // title text to that screen.
                    Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardAddActivity.class);
                    intent.putExtra("payEvidenceType", payEvidenceType);
                    intent.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD);
                    intent.putExtra("add_card_source",addCardSource);
                    intent.putExtra("titlename", "Add Debit Card");
                    intent.putExtra("old_pwd", PasswordEncoder.encode(password));
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);

                } else if (reponseData.getCode() == 0) {
                    passwordView.clearPassword();
                    handleErrorResponse((PasswordService.PayEvidenceResult) reponseData.getData());
                }
                break;
            }
        }
    }

    /**
     * The dialog is not shown directly; the error count goes to the handler as arg1 of a what=1
     * message and is handled on a later turn of the looper.
     */
    private void handleErrorResponse(PasswordService.PayEvidenceResult resultInfo) {
        if (errorHandler == null) {
            // The no-argument Handler constructor binds to the looper of the calling thread, so
            // the handler runs where the first rejection was reported.
            errorHandler = new WrongPasswordHandler(this);
        }

        Message message = errorHandler.obtainMessage(1);
        message.arg1 = resultInfo.errorNum;
        message.sendToTarget();
    }

    private void showWrongPasswordDialog(int count) {
        // The server count is taken as failed attempts out of five. Example: errorNum 3 gives
        // times 2, a dialog with 2 tries left; errorNum 5 or more gives times 0 or less, so the
        // lockout branch runs.
        int times = 5 - count;
        if (times > 0) {
            // The string resource is expected to hold a format placeholder that takes the
            // remaining-tries count.
            String str = String.format(getString(R.string.wrong_payment_password_1), times);
            final ConfirmDialog2 confirmPwdDialog = new ConfirmDialog2(this, "", str, false, true);
            // Retry only closes the dialog and resets the stored password; the grid was already
            // cleared in onSuccesful, so the user can type again.
            confirmPwdDialog.setCancelButton(getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmPwdDialog.dismiss();
                    password = "";
                }
            });
            confirmPwdDialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPwdDialog.dismiss();
                    // Every mode leads to CreditCardForgetActivity marked GG_CHECK with
                    // add_card_source, and this page then finishes. The modes differ only in which
                    // extra values they pass on.
                    switch (actionType) {
                        case ACTION_ADD_CARD:{
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);

                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                        case ACTION_ADD_CARD_PAYLATER: {
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                            intent.putExtra("add_card_source",addCardSource);
                            // Only the paylater mode passes paylater and isCashier to the
                            // forgot-password screen here.
                            intent.putExtra("paylater",paylater);
                            intent.putExtra("isCashier",isCashier);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                        case ACTION_CHECK_RESULT:
                        {
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);

                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                        case ACTION_CHECK_PASSWORD_OK: {
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);

                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                        case ACTION_CARD_BROADCAST:
                        {
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);

                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);

                            break;
                        }
                        case ACTION_ADD_DEBIT_CARD:{
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);

                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                    }
                }
            });
            // The dialog can't be closed with back or with a tap outside it, so the user must pick
            // retry or forgot password.
            confirmPwdDialog.setCancelable(false);
            confirmPwdDialog.setCanceledOnTouchOutside(false);
        } else {
            // Lockout branch: no tries remain, so the only choices are to close the page or to
            // reset the password.
            final String str = getString(R.string.wrong_payment_password_2);
            final ConfirmDialog2 confirmPwdDialog = new ConfirmDialog2(this, "", str, false, true);
            confirmPwdDialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmPwdDialog.dismiss();
                    // Closing here finishes the page as well, so no more attempts can be made from
                    // it.
                    password = "";
                    finish();
                }
            });
            confirmPwdDialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPwdDialog.dismiss();
                    // Same routing as the retry dialog, but in this branch the paylater mode
                    // forwards only add_card_source.
                    switch (actionType) {
                        case ACTION_ADD_CARD:{
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();

                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                        case ACTION_ADD_CARD_PAYLATER: {
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                        case ACTION_CHECK_RESULT:
                        {
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();

                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                        case ACTION_CHECK_PASSWORD_OK: {
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                            intent.putExtras(bundleAmount);
                            intent.putExtra("add_card_source",addCardSource);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);

                            break;
                        }
                        case ACTION_ADD_DEBIT_CARD: {
                            Intent intent = new Intent(PayPwdCheckActivity.this, CreditCardForgetActivity.class);
                            Bundle bundleAmount = new Bundle();
                            intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                            intent.putExtra("add_card_source",addCardSource);
                            intent.putExtras(bundleAmount);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        }
                    }
                }
            });
            confirmPwdDialog.setDismissable(false, false);
        }
    }

    /**
     * A static class holding only a WeakReference, so a queued message does not keep a destroyed
     * activity alive.
     */
    private static class WrongPasswordHandler extends Handler {
        private WeakReference<PayPwdCheckActivity> activityRef = null;

        public WrongPasswordHandler(PayPwdCheckActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PayPwdCheckActivity activity = activityRef.get();
            // The message may arrive after the page has been closed or while it is finishing;
            // building a dialog then would target a dead window, so it is dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // arg1 carries the server's errorNum, as set in handleErrorResponse.
            int count = msg.arg1;
            activity.showWrongPasswordDialog(count);
        }
    }

    private void hideSoftKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from passwordView, not from the context argument, so the grid
        // must already be attached to the window.
        imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0); //隐藏键盘
    }

    @Override
    public void onBackPressed() {
        // Only ACTION_CHECK_PASSWORD_OK sets a cancel result explicitly. Other modes finish with
        // whatever result was last set, which on Android is RESULT_CANCELED unless setResult ran.
        if(actionType == ACTION_CHECK_PASSWORD_OK){
            setResult(RESULT_CANCELED);
        }
        finish();
        // The exit animation matches the one used by the success paths, so leaving looks the same
        // however the page closes.
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
    }

    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message what=1 opens PaylaterServiceAddActivity and closes this page; other values
            // are ignored.
            switch (msg.what){
                case 1: {
                    Intent intent = new Intent(PayPwdCheckActivity.this,PaylaterServiceAddActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        }
    };
}
