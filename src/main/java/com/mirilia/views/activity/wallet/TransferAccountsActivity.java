/*
 * Collects a money transfer to one contact, lets the user pick the country and currency, runs
 * payment through the pay dialog and password check, then submits the transfer and shows the
 * result. If no country with a currency unit is passed in, onCreate fetches the country list (tag
 * 301). Its success picks the stored default country or else the first entry. The transfer button
 * validates the amount and opens PayDialogActivity, and onActivityResult routes its answer to a
 * password check or a direct submit. onPwdVerifiedSucc builds the TransferRequest (tag 302), and
 * its success broadcasts a message item and opens TransferAccountsResultActivity, whose return
 * finishes this screen with the transfer details.
 */
package com.mirilia.views.activity.wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.model.common.Country;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.message.MsgTransferItem;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.TransferRequest;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.DrawableUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.pay2.DefaultPaymentStore;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.shop.AddressSelectActivity;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.dialog2.LoadingDialog5;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.shop.TransferWebService;

import java.util.Date;
import java.util.List;

/**
 * Network replies from TransferWebService all arrive through the RequestCallback methods and are
 * told apart by tag: countryListCode (301) or transferCode (302).
 */
public class TransferAccountsActivity extends MangerActivity  implements RequestCallback, PasswordManager.PasswordListener, DialogUtil.DialogActionListener {

    private static final String TAG = TransferAccountsActivity.class.getSimpleName();

    /**
     * Handler message codes: 1 shows loadingDialog3, indexZero (0) dismisses it, and indexTwo (2)
     * finishes the activity.
     */
    private static final int MSG_SHOW_LOADING = 0x01;

    private TitleBar titleBar;

    private ImageView headImage;
    private TextView nameText;
    private TextView currencyText;
    private EditText moneyEdit;

    private Button transferButton;
    private LoadingDialog5 loadingDialog5;
    private LoadingDialog3 loadingDialog3;

    private TransferWebService transferWebService;

    private Contact contact;
    private Country country;
    private int userId;
    /**
     * Stays null unless the country-list request succeeds with a non-empty list; both the country
     * picker and the result screen's needReceive flag depend on it.
     */
    private List<Country> countryList;
    /**
     * Regenerated on every submit in onPwdVerifiedSucc, then reused in the success broadcast and
     * the result intent.
     */
    private String chargeId;
    /**
     * Set only when the transfer button passes validation; later steps (pay dialog, payment
     * selection, request, result) all read this stored value.
     */
    private double transferAmount;
    private Handler handler;
    private ImageView errorImage;
    /**
     * True only on the valid-contact path that registers cardReceiver, so onDestroy does not
     * unregister a receiver that was never registered.
     */
    private boolean receiverRegistered;

    /**
     * indexZero, indexOne and indexTwo serve both as plain numbers and as handler message codes.
     */
    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;

    /**
     * Passes contact and country as Serializable extras; the caller gets back Country,
     * "tansferMoney", Contact and ChargeId through its onActivityResult for requestCode.
     */
    public static void start(@NonNull Activity context, @NonNull Contact contact, @Nullable Country country, @NonNull int requestCode) {
        Intent intent = new Intent(context, TransferAccountsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Contact", contact);
        bundle.putSerializable("Country", country);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_accounts);
        contact = (Contact) getIntent().getSerializableExtra("Contact");
        country = (Country) getIntent().getSerializableExtra("Country");
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        initViews();
        // A payee with a positive uid is required; otherwise the screen toasts and closes at once.
        if (contact != null && contact.getUid() > indexZero) {
            nameText.setText(contact.getFinalName());
            ImageDisplayUtils.displayHeadImage(contact.getHeadPicUrlPath(), headImage);
            transferWebService = new TransferWebService(this);
            if (NetworkUtils.isNetworkConnected(this)) {
                // A country that already has a currency unit skips the list request, so
                // countryList stays null and the picker does nothing.
                if (country == null || TextUtils.isEmpty(country.getCurrency_unit())) {
                    // 网络在线，请求国家列表
                    transferWebService.getCountryList(countryListCode);
                } else {
                    updateCountryDisplay();
                    KeyboardUtils.showKeyboard(moneyEdit, this);
                }
            } else {
                // 网络断开，显示网络不可用
                if (country == null) {
                    // Offline without a country leaves nothing to show in the picker, so it is
                    // hidden.
                    titleBar.rightButton.setVisibility(View.GONE);
                }
                loadingDialog5.showError(R.string.str_common_network_fail);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mirilia.card");
            // The receiver lets a card added elsewhere trigger an immediate transfer through
            // handleNewCard.
            registerReceiver(cardReceiver,filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
            receiverRegistered = true;
        } else {
            ToastUtils.showToast(this, "The payee is null");
            finish();
        }

    }

    private void initViews() {

        errorImage = (ImageView) findViewById(R.id.error_image);
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(errorImage);

        titleBar = new TitleBar(this, false);
        titleBar.setTitle(R.string.transfer_accounts);
        // A preset country means face-to-face mode: no spinner icon, no click listener, and
        // onPwdVerifiedSucc later sends product type "facetoface" with the contact's sort key as
        // receipt code.
        if (country != null) {
            // 已经关闭选择国家
            titleBar.rightButton.setCompoundDrawables(null, null, null, null);
            titleBar.rightButton.setVisibility(View.VISIBLE);
            titleBar.setRightText(country.getName());
            faceToFace = true;
        } else {
            // 显示选择国家
            int size = (int) ScreenUtils.dpToPx(this, 12.0F);
            Drawable drawable = DrawableUtils.loadDrawable(this, R.drawable.spinner_bg, size, size );
            titleBar.rightButton.setCompoundDrawables(null, null, drawable, null);
            titleBar.rightButton.setPadding(0, 0, 12, 0);
            titleBar.setRightClickListener(clickListener);
        }
        loadingDialog5 = new LoadingDialog5(this);
        loadingDialog3 = new LoadingDialog3(this);

        headImage = (ImageView) findViewById(R.id.img_user_head);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        currencyText = (TextView) findViewById(R.id.tv_currency);
        moneyEdit = (EditText) findViewById(R.id.edt_money);
        moneyEdit.requestFocus();

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Example: typing "." first becomes "0." with the cursor at 2. For "12.345", the
                // point is at 2 and 2 < 6-3, so the text is cut to "12.34" with the cursor at 5.
                // setText fires this watcher again, but "12.34" (2 < 2 is false) is left
                // unchanged, so the loop ends.
                String temp = s.toString();
                // 保证小数点后面保留两位
                if (temp.contains(".") && temp.indexOf(".") == 0) {
                    moneyEdit.setText("0.");
                    moneyEdit.setSelection(2);
                } else if (temp.contains(".") && temp.indexOf(".") < temp.length() - 3) {
                    moneyEdit.setText(temp.substring(0, temp.indexOf(".") + 3));
                    moneyEdit.setSelection(temp.indexOf(".") + 3);
                }

            }
        });

        transferButton = (Button) findViewById(R.id.btn_transfer);
        transferButton.setOnClickListener(clickListener);

        PasswordManager.getInstance().addListener(this);

        // Loading state is changed through messages, so password callbacks and card broadcasts use
        // the same codes.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case indexTwo:
                        finish();
                        break;
                    case MSG_SHOW_LOADING:
                        loadingDialog3.show();
                        break;
                    case indexZero:
                        loadingDialog3.dismiss();
                        break;
                }
            }
        };

    }

    /**
     * Shared by the transfer button and the title's right button, and dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_transfer:
                    // 点击转账
                    if (country != null) {
                        // 验证转账金额
                        String money = moneyEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(money)) {
                            // Zero and negative values such as "0.00" are rejected with a toast.
                            if (Double.valueOf(money) <= indexZero) {
                                ToastUtils.showToast(TransferAccountsActivity.this, R.string.amount_is_wrong);
                                return;
                            }
                            transferAmount = Double.valueOf(money);
                            // 启动支付弹窗
                            PayDialogActivity.startPayDialog(TransferAccountsActivity.this,
                                    requestPayCode,country.getCurrency_symbols(),country.getCurrency_unit(),
                                    transferAmount, 4);
                        }
                    }
                    break;
                case R.id.btn_title_right:
                    // 检查网络
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(TransferAccountsActivity.this, R.string.str_common_network_fail);
                    } else {
                        // 启动地址选择界面
                        if (!ValidationUtils.isEmpty(countryList)) {
                            AddressSelectActivity.start(TransferAccountsActivity.this,
                                    countryList, country, requestAddressCode);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Skips the password step: selecting index 1 makes onPwdVerifiedSucc send pay way "UnionPay"
     * with the default card's customer id.
     */
    private void handleNewCard(CardBean newCardAdded) {
        // 新卡添加后直接发起转账
        handler.sendEmptyMessage(MSG_SHOW_LOADING);
        CardManager.getInstance().setSelectedIndex(indexOne);
        onPwdVerifiedSucc(null);
    }

    /**
     * Request codes: 101 is the pay dialog, 201 is the result screen, and 501 is country
     * selection; 301 and 302 are web-service tags.
     */
    private final int requestPayCode = 101;
    private final int requestResultCode = 201;
    private final int requestAddressCode = 501;
    private final int countryListCode = 301;
    private final int transferCode = 302;
    private final String msgTransferAction = "com.mirilia.action.ACTION_MSG_TRANSFER";
    private boolean faceToFace;
    BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirilia.card")) {
                CardBean newCardAdded = (CardBean) intent.getSerializableExtra("card");
                if (newCardAdded != null) {
                    handleNewCard(newCardAdded);
                }
            }
        }
    };
    /**
     * The result screen's return is handled first and regardless of resultCode: this activity
     * reports RESULT_OK with the transfer details and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logDebug(TAG, "onActivityResult() requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == requestResultCode) {
            // 转账成功之后，回传转账结果
            Intent transferIntent = new Intent();
            transferIntent.putExtra("Country", country);
            transferIntent.putExtra("tansferMoney", transferAmount);
            transferIntent.putExtra("Contact", contact);
            transferIntent.putExtra("ChargeId", chargeId);
            setResult(RESULT_OK, transferIntent);
            finish();
        } else {
            // All other requests are acted on only when they return RESULT_OK.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case requestPayCode:
                        // 来自密码框
                        if (data != null) {
                            // The pay dialog asked to change the payment method, so the selection
                            // dialog opens with request code 1413 and the default card.
                            if (data.getBooleanExtra("to_select_pay_type", false) && country != null) {
                                // 选择支付方式
                                SelectPaymentDialogActivity.startPayment(this, 1413,
                                        country.getCurrency_symbols(), country.getCurrency_unit(),
                                        transferAmount, false, new int[]{5},
                                        false, CardManager.getInstance().getDefaultCard(this, userId + ""), "temporary");
                            } else {
                                // A card added inside the pay dialog submits the transfer
                                // directly, without a password.
                                CardBean newCardAdded = (CardBean) data.getSerializableExtra("newCardAdded");
                                if (newCardAdded != null) {
                                    handler.sendEmptyMessage(MSG_SHOW_LOADING);
                                    onPwdVerifiedSucc(null);
                                } else {
                                    // The password is checked asynchronously; the outcome comes
                                    // back through onPwdVerifiedSucc, onPwdVerifiedFailed or
                                    // onError because this activity registered as a
                                    // PasswordListener.
                                    String pwd = data.getStringExtra("pwd");
                                    if (!TextUtils.isEmpty(pwd)) {
                                        handler.sendEmptyMessage(MSG_SHOW_LOADING);
                                        PasswordManager.getInstance().setPassword(pwd, "pay",
                                                "temporary", indexOne);
                                    }
                                }
                            }
                        }

                        break;
                    case 1413:
                        // The chosen pay type (default 1) becomes CardManager's selected index,
                        // which onPwdVerifiedSucc later maps to a pay way, and then the pay dialog
                        // reopens with that type.
                        int payType = data.getIntExtra("paytype", 1);
                        CardManager.getInstance().setSelectedIndex(payType);
                        if (country != null){
                            PayDialogActivity.startPayDialogWithCard(this, requestPayCode,country.getCurrency_symbols(), country.getCurrency_unit(),
                                    transferAmount,payType,CardManager.getInstance().getDefaultCard(this,userId+""));
                        }
                        break;
                    case requestAddressCode:
                        // 选择国家返回
                        Country selectCountry = (Country) data.getSerializableExtra("Selected");
                        // Cancelling without a selection keeps the current country.
                        if (selectCountry != null) {
                            country = selectCountry;
                            updateCountryDisplay();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Requires a non-null country; it clears the amount because it was entered in the previous
     * currency.
     */
    private void updateCountryDisplay() {
        currencyText.setText(country.getCurrency_symbols());
        moneyEdit.setText("");
        titleBar.setRightText(country.getName());
    }

    /**
     * 请求开始
     *
     * @param tag 请求tag
     */
    @Override
    public void onStart(int tag) {
        // Only the country-list request uses the loadingDialog5 error overlay; the transfer
        // request shows loadingDialog3, which the handler opens.
        if(tag== countryListCode)
            loadingDialog5.clearError();
    }

    /**
     * 网络错误
     *
     * @param tag 请求tag
     */
    @Override
    public void onNetErro(int tag) {
        // A country-list failure shows in the full-screen overlay, while a transfer failure
        // dismisses the loading dialog and toasts.
        if(tag== countryListCode)
            loadingDialog5.showError(R.string.str_common_network_fail);
        else if(tag==transferCode) {
            loadingDialog3.dismiss();
            ToastUtils.showToast(this, R.string.str_common_network_fail);
        }
    }

    /**
     * 数据解析错误
     *
     * @param tag 请求tag
     */
    @Override
    public void onDataParseErro(int tag) {
        if(tag== countryListCode)
            loadingDialog5.showError(R.string.data_parse_erro);
        else if(tag==transferCode) {
            loadingDialog3.dismiss();
            ToastUtils.showToast(this, R.string.data_parse_erro);
        }
    }

    /**
     * 请求 成功回调
     *
     * @param tag    请求tag
     * @param result 返回数据结果
     */
    @Override
    public void onSuccesful(int tag, ResponseData<?> result) {
        // The country picker is shown once the list loads; a saved default country wins, and
        // otherwise the first entry is used.
        if(tag== countryListCode) {
            loadingDialog5.hideError();
            titleBar.rightButton.setVisibility(View.VISIBLE);
            List countryList = (List<Country>) result.getData();
            if (!ValidationUtils.isEmpty(countryList)) {
                this.countryList = countryList;
                country = DefaultPaymentStore.getDefaultTransferCountry(this);
                if (country == null || TextUtils.isEmpty(country.getName())) {
                    // 默认选择国家列表，第一个.
                    country = (Country) countryList.get(indexZero);
                }
                KeyboardUtils.showKeyboard(moneyEdit, this);
                updateCountryDisplay();
            } else {
                // An empty list keeps the overlay visible with an empty-data message.
                loadingDialog5.showError(R.string.empty_date);
            }
        } else if(tag==transferCode) {
            loadingDialog3.dismiss();
            // Code 1 means the transfer was accepted; any other code toasts the result tag as the
            // server message.
            if(result.getCode()==1) {
                boolean needReceive = !ValidationUtils.isEmpty(countryList); //当前国家有列表就接收

                // Announces the transfer as a JSON MsgTransferItem (status 0, type 0) that carries
                // the same charge id as the request.
                Intent broadcast = new Intent(msgTransferAction);
                MsgTransferItem item = new MsgTransferItem();
                item.setPay_uid(DeviceUtils.getAndroidId(getApplicationContext()));
                item.setCountry(country.getName());
                item.setStatus(0);
                item.setMoney(transferAmount);
                item.setCurrency_symbols(country.getCurrency_symbols());
                item.setCurrency_unit(country.getCurrency_unit());
                item.setCharge_id(chargeId);
                item.setType(0);
                broadcast.putExtra("msg",new Gson().toJson(item));
                sendBroadcast(broadcast);

                // Opened with requestResultCode, so its return makes onActivityResult finish this
                // screen with the transfer result.
                TransferAccountsResultActivity.start(this, contact, needReceive, transferAmount, country.getCurrency_symbols(), requestResultCode);

            } else {
                ToastUtils.showToast(this,result.getTag().toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last used country is stored so the next country-list load can preselect it.
        if(country!=null)
            DefaultPaymentStore.saveDefaultTransferCountry(this, country);
        PasswordManager.getInstance().removeListener(this);
        if (receiverRegistered)
            unregisterReceiver(cardReceiver);
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        TransferRequest request = new TransferRequest();
        request.setMoney(transferAmount);
        chargeId = generateChargeId(userId);
        request.setChargeId(chargeId);
        request.setCountry(country.getName());
        request.setCurrencySymbols(country.getCurrency_symbols());
        request.setCurrencyUnit(country.getCurrency_unit());
        request.setPayEvidence(PasswordManager.getInstance().getEncryptKey());
        request.setPayEvidenceType("temporary");
        int paytype = CardManager.getInstance().getSelectedIndex();
        if (paytype == indexOne){
            request.setPayWay("UnionPay");
            CardBean card = CardManager.getInstance().getDefaultCard(this, userId + "");
            if (card!=null&&!StringUtils.isEmpty(card.getCustomerId()))
                request.setCustomerId(card.getCustomerId());
        } else if (paytype == 4) {
            request.setPayWay("Wallet");
        }
        request.setToUid(contact.getUid());
        if(!faceToFace)
            request.setProductType("pointtopoint");
        else {
            request.setProductType("facetoface");
            request.setReceiptcode(contact.getSortKey());
        }
        transferWebService.transfer(transferCode, request);
    }

    /**
     * The id is the uid followed by the current epoch milliseconds; for example, uid 42 at 1234 ms
     * gives "421234".
     */
    private String generateChargeId(long uid) {
        return uid + "" + new Date().getTime();
    }

    @Override
    public void onError(String msg) {
        // Message 0 dismisses the loading dialog before the error toast.
        handler.sendEmptyMessage(0);
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        handler.sendEmptyMessage(0);
        // The wrong-password dialog reports back to this activity through its DialogActionListener
        // methods.
        if(result!=null)
        DialogUtil.showWrongPasswordDialog(this,result.errorNum,this);
    }

    @Override
    public void onPayConfirmed() {
        // Replays the transfer click, which re-validates the amount and reopens the pay dialog.
        transferButton.performClick();
    }

}
