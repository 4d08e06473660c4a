/*
 * Shows a payment code, as a Code 128 barcode, a QR image and a spaced digit string, for the
 * selected card or wallet balance. At creation it checks network, pay password and the per-user
 * stored pay evidence, then either fetches a code or shows the open panel. Tapping the open button
 * leads to adding a card or to a password check. Once a code is shown, a daemon timer polls order
 * history every ten seconds and fetches a fresh code once sixty seconds have passed since the last
 * request. A card broadcast, a card-list change or a payment-selector result replaces selectedCard
 * and requests a new code. onDestroy cancels the timer and requests, frees bitmaps and saves the
 * selected card as the default.
 */
package com.mirilia.views.activity.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.SharedConstant;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.QrCodeUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.pay2.DefaultPaymentStore;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentBottomDialogActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity;
import com.mirilia.views.activity.wallet.CollectionActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.shop.PayCodeOrderRequest;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, the RequestCallback for every PayCodeOrderRequest call,
 * and a CardManager listener that is registered at the end of onCreate and removed in onDestroy.
 */
public class QRPayActivity extends MangerActivity implements View.OnClickListener, RequestCallback, CardManager.CardListener {

    /**
     * Request code for the password check screen. An OK result with password_ok true fetches a new
     * pay code, and any non-OK result leaves this screen.
     */
    public static final int REQUEST_PASSWORD_CHECK = 10;
    /**
     * Request code whose OK result with add_ok true shows the loading dialog and pulls the card
     * list again; onCardsChanged then takes over.
     */
    public static final int REQUEST_ADD_CARD = 101;
    /**
     * The TYPE_ values 11 to 18 pick the dialog that showTypeDialog builds, and through openType
     * they also pick what the open button does.
     */
    private final int TYPE_ADD_CARD = 11;
    private final int TYPE_SET_LOCATION = 12;
    private final int TYPE_STOP_USING = 13;
    private final int TYPE_PAY_PWD_TIMEOUT = 14;
    private final int TYPE_SCREENSHOT = 15;
    private final int TYPE_OPEN_GPS = 16;
    private final int TYPE_OPEN_PAYCODE = 17;
    private final int TYPE_NETWORK_FAIL = 18;
    /**
     * Brand given to the pseudo-card that stands for the wallet balance. onClick compares it
     * exactly, while showCard matches its lowercased form.
     */
    private final String BALANCE_BRAND = "Balance";//余额支付

    private TitleBar toolbar;
    private LinearLayout payOpenLayout;
    private LinearLayout bodyLayout;
    private PayCodeOrderRequest payRequest;
    /**
     * When this is null, requestPayCode does nothing. onDestroy saves it as the default pay card,
     * and onCreate reads that default back.
     */
    private CardBean selectedCard = null;
    private Button openButton;
    /**
     * Written only by showOpenState and read by the open button's click handler, so the button
     * acts on whatever panel reason was shown last.
     */
    private int openType = TYPE_ADD_CARD;
    /**
     * Card id sent to the server when paying from the balance instead of a card.
     */
    private final String BALANCE_ID= "0";
    private ImageView moreImage;
    //二维码模块
    private LinearLayout qrBodyLayout;
    private TextView codeText;
    private ImageView barcodeImage;
    private ImageView qrImage;
    //卡模块
    private LinearLayout cardLayout;
    private ImageView cardImage;
    private TextView cardNumberText;
    //刷新模块
    private LinearLayout refreshLayout;
    //快捷功能模块
    private LinearLayout collectionTabLayout;
    //大图模块
    private LinearLayout showPicLayout;
    private ImageView numImage;
    private ImageView photoImage;
    //失败提示模块
    private LinearLayout errorLayout;
    private TextView errorText;
    //布局比例
    private int padding;
    /**
     * These are filled in onCreate before initViews runs, because initViews sizes the barcode view
     * from screenWidth and padding.
     */
    private int screenWidth;
    private int screenHeight;
    //刷新计时
    private Timer refreshTimer;
    /**
     * Supplies the current uid for the evidence preference key, the default-card lookup, the order
     * query and the FAQ link. It must be set before initViews, because loadDefaultCard reads it.
     */
    private AddressBookDoc addressBookDoc = null;
    /**
     * barcodeBitmap and qrBitmap hold the images shown for the current code. All four fields are
     * recycled and nulled before each redraw and on destroy.
     */
    private Bitmap barcodeBitmap, placeholderBitmap, qrBitmap, cachedBitmap;
    /**
     * Request tags handed to PayCodeOrderRequest and returned as requestTag in the callbacks. They
     * tell a first fetch (111), a silent refresh (112) and an order-history poll (121) apart.
     */
    private final int TYPE_PAY_CODE = 111;
    private final int TYPE_PAY_CODE_REFRESH = 112;
    private final int TYPE_ORDER_ID = 121;
    /**
     * The last code string returned by the server. showQrCode formats and encodes it and assumes
     * it is non-null.
     */
    private String payCode;
    private PopupWindow menuPopup;
    private ConfirmDialog2 dialog;
    private ImageView errorImage;
    private LoadingDialog2 loadingDialog;
    /**
     * Created on the main thread, so the timer thread can post MSG_FINISH here and have finish run
     * on the main thread.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FINISH) {
                QRPayActivity.this.finish();
            }
        }
    };

    /**
     * On the card broadcast it closes any open confirm dialog, shows the loading dialog and pulls
     * the cards again; onCardsChanged hides the loading dialog when the list arrives.
     */
    private BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirilia.card")) {
                if (QRPayActivity.this.dialog != null) QRPayActivity.this.dialog.dismiss();
                loadingDialog.show();
                CardManager.getInstance().pullCreditCards();
            }
        }
    };
    /**
     * The tag from the last order-history response, sent back with the next poll. It is reset to
     * empty once an order detail screen has been opened.
     */
    String lastOrderId = "";
    /**
     * The first timer tick comes one second after scheduling, and later ticks come every ten
     * seconds.
     */
    private final int TIMER_PERIOD = 10000;
    private final int TIMER_DELAY = 1000;
    /**
     * Ids returned by the latest order and pay-code requests. Only these latest ones can be
     * cancelled by cancelRequests.
     */
    private int orderRequestId = 0;
    private int payCodeRequestId = 0;
    /**
     * Set when a pay-code request is sent, not when its answer arrives. The timer measures the
     * sixty-second refresh from this value.
     */
    private long lastPayCodeTime = 0;
    private final int MSG_FINISH = 252;
    /**
     * True between onStop and onResume. Timer ticks still run in that window but skip all network
     * work.
     */
    private boolean inBackground = false;

    /**
     * Launches this screen with no extras and without asking for a result.
     */
    public static void start6(Activity activity) {
        Intent intent = new Intent(activity, QRPayActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);// 禁止截屏
        setContentView(R.layout.activity_qrpay);
        // Read first, because initViews calls loadDefaultCard, which needs the current uid.
        addressBookDoc = AppApplication.getInstance(getApplication()).getAddressBookDoc();
        //布局比例
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        // For example, at density 3 the padding is 45 px. All later barcode and QR sizes are
        // derived from it.
        padding = (int) ScreenUtils.dpToPx(this, 15.0F);
        initViews();
        bindListeners();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        // This registration is paired with unregisterReceiver in onDestroy.
        this.registerReceiver(cardReceiver, filter);

        // Decision order: no network leads to the failure dialog, no pay password leads to the
        // add-card panel, no stored evidence leads to the open-paycode panel, and otherwise a code
        // is fetched.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (CardManager.getInstance().hasPassword()) {
                if (!TextUtils.isEmpty(getPayEvidenceFixed())) {
                    // The card shown is the saved default pay card if there is one, otherwise the
                    // first card in the list. With no cards it is the balance pseudo-card. The
                    // code is requested only after selectedCard is set.
                    if (!ValidationUtils.isEmpty(CardManager.getInstance().getCards())) {
                        CardBean card = DefaultPaymentStore.getDefaultPayCard(this);
                        if (card != null) {
                            showCard(card);
                        } else {
                            showCard(CardManager.getInstance().getCards().get(0));
                        }
                    } else {
                        CardBean balance = new CardBean();
                        balance.setId(BALANCE_ID);
                        balance.setBrand(BALANCE_BRAND);
                        showCard(balance);
                    }
                    requestPayCode(TYPE_PAY_CODE);
                } else {
                    // Without evidence the balance is shown and the open panel appears with
                    // TYPE_OPEN_PAYCODE, so the button starts the password check that creates
                    // evidence.
                    CardBean card = new CardBean();
                    card.setId(BALANCE_ID);
                    card.setBrand(BALANCE_BRAND);
                    showCard(card);

                    showOpenState(TYPE_OPEN_PAYCODE);
                }

            } else {
                showOpenState(TYPE_ADD_CARD);
            }
        } else {
            // This is a single-button dialog, and its OK button leaves the screen through
            // onBackPressed.
            showTypeDialog(TYPE_NETWORK_FAIL);
        }

        // Added last, so card changes are only reacted to after the initial screen state has been
        // chosen.
        CardManager.getInstance().addCardListener(this);
    }

    private void initViews() {
        errorImage = (ImageView) findViewById(R.id.error_image);
        // Glide caches the source GIF on disk, so the animated network-error image is not decoded
        // from scratch each time.
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
        toolbar = new TitleBar(this, false);
        toolbar.setTitle(R.string.pay_code);
        bodyLayout = (LinearLayout) findViewById(R.id.ll_body);
        // The body and every sub-panel start hidden until showOpenState or showQrCode picks what
        // to show.
        bodyLayout.setVisibility(View.GONE);
        moreImage = (ImageView) findViewById(R.id.img_qrpay_more);
        //二维码模块
        qrBodyLayout = (LinearLayout) findViewById(R.id.ll_qr_pay_body);
        codeText = (TextView) findViewById(R.id.tv_code);
        barcodeImage = (ImageView) findViewById(R.id.img_barcode);
        qrImage = (ImageView) findViewById(R.id.img_qr);
        //开通模块
        payOpenLayout = (LinearLayout) findViewById(R.id.ll_qr_pay_open);
        payOpenLayout.setVisibility(View.GONE);
        openButton = (Button) findViewById(R.id.btn_qr_pay_open);
        // 卡
        cardLayout = (LinearLayout) findViewById(R.id.ll_card);
        cardLayout.setVisibility(View.GONE);
        cardNumberText = (TextView) findViewById(R.id.card_number);
        cardImage = (ImageView) findViewById(R.id.card_img);
        //刷新模块
        refreshLayout = (LinearLayout) findViewById(R.id.ll_refresh);
        refreshLayout.setVisibility(View.GONE);
        //快捷功能模块
        collectionTabLayout = (LinearLayout) findViewById(R.id.ll_collection_tab);
        //大图模块
        showPicLayout = (LinearLayout) findViewById(R.id.ll_show_pic);
        showPicLayout.setVisibility(View.GONE);
        numImage = (ImageView) findViewById(R.id.img_num);
        photoImage = (ImageView) findViewById(R.id.img_photo);
        loadingDialog = new LoadingDialog2(this);
        //失败提示模块
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        errorText = (TextView) findViewById(R.id.tv_erro);

        //布局比例
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barcodeImage.getLayoutParams();
        params.width = screenWidth - padding * 2;
        params.height = screenWidth / 4;
        barcodeImage.setLayoutParams(params);
        // Shows CardManager's default card first. onCreate may replace it right after through
        // showCard.
        loadDefaultCard();
    }

    private void bindListeners() {
        photoImage.setOnClickListener(this);
        showPicLayout.setOnClickListener(this);
        collectionTabLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        openButton.setOnClickListener(this);
        qrImage.setOnClickListener(this);
        barcodeImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the timer ticks resume their order polling and code refreshing.
        inBackground = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Set in onStop rather than onPause, so the timer keeps polling while the screen is partly
        // covered.
        inBackground = true;
    }

    /**
     * Hides the code and card panels and shows the open panel. It records the type so that the
     * open button knows which flow to start.
     */
    private void showOpenState(int openType) {
        bodyLayout.setVisibility(View.VISIBLE);
        qrBodyLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);
        payOpenLayout.setVisibility(View.VISIBLE);
        this.openType = openType;
    }


    /**
     * TYPE_PAY_PWD_TIMEOUT and TYPE_OPEN_PAYCODE skip the dialog and start the password check
     * straight away, returning early. The other types build a ConfirmDialog2, kept in the dialog
     * field so the card receiver can dismiss it.
     */
    private void showTypeDialog(final int dialogType) {
        // Timeout, screenshot and network failure get a single OK button. Every other type gets OK
        // and cancel.
        boolean needTwoButtons = !(dialogType == TYPE_PAY_PWD_TIMEOUT || dialogType == TYPE_SCREENSHOT
                || dialogType == TYPE_NETWORK_FAIL);
        String info = "", okString = getResources().getString(R.string.ok), closeString = getResources().getString(R.string.str_common_cancel);
        if (needTwoButtons) {
            switch (dialogType) {
                case TYPE_ADD_CARD:
                    info = getResources().getString(R.string.bind_card_first);
                    okString = getResources().getString(R.string.add_card);
                    break;
                case TYPE_SET_LOCATION:
                    info = getResources().getString(R.string.bind_card_first);
                    okString = getResources().getString(R.string.set_open_location);
                    break;
                case TYPE_STOP_USING:
                    info = getResources().getString(R.string.sure_to_stop_use_resharge);
                    okString = getResources().getString(R.string.stop_using);
                    closeString = getResources().getString(R.string.str_common_cancel);
                    break;
                case TYPE_OPEN_GPS:
                    info = getResources().getString(R.string.open_gps);
                    okString = getResources().getString(R.string.settings);
                    closeString = getResources().getString(R.string.str_common_cancel);
                    break;
                // The password check is opened at once with fixed evidence and an OK result
                // expected, so no dialog is built and setDismissable below is not reached.
                case TYPE_OPEN_PAYCODE:
                    info = getResources().getString(R.string.open_paycode);
                    Intent intent1 = new Intent(this, PayPwdCheckActivity.class);
                    intent1.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_CHECK_PASSWORD_OK);
                    intent1.putExtra("PayEvidenceType", "fixed");
                    startActivityForResult(intent1, REQUEST_PASSWORD_CHECK);
                    this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    return;
            }
            dialog = new ConfirmDialog2(this, "", info, false, false);
            dialog.setOkButton(okString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (dialogType) {
                        case TYPE_ADD_CARD:
                            Intent add = new Intent(QRPayActivity.this, CreditCardAddActivity.class);
                            add.putExtra("payEvidenceType", "fixed");
                            add.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_PAY_FIRST);
                            QRPayActivity.this.startActivity(add);
                            QRPayActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        case TYPE_SET_LOCATION:
                            Intent changeDefault = new Intent(QRPayActivity.this, PayPwdCheckActivity.class);
                            changeDefault.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                            QRPayActivity.this.startActivity(changeDefault);
                            QRPayActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        // Stopping use deletes the stored evidence, stops the timer and pending
                        // requests, and returns to the open panel. Using the code again then needs
                        // a new password check.
                        case TYPE_STOP_USING:
                            dialog.dismiss();
                            clearPayEvidence();
                            cancelRequests();
                            showOpenState(TYPE_OPEN_PAYCODE);
                            break;
                        // Both the OK and the cancel button of the GPS dialog dismiss it and open
                        // the system location settings.
                        case TYPE_OPEN_GPS:
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, TYPE_OPEN_GPS);
                            break;
                        case TYPE_OPEN_PAYCODE:
                            dialog.dismiss();
                            Intent intent1 = new Intent(QRPayActivity.this, PayPwdCheckActivity.class);
                            intent1.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_CHECK_PASSWORD_OK);
                            intent1.putExtra("PayEvidenceType", "fixed");
                            startActivityForResult(intent1, REQUEST_PASSWORD_CHECK);
                            QRPayActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                    }
                }
            });
            dialog.setCancelButton(closeString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    switch (dialogType) {
                        case TYPE_ADD_CARD:
                            // Declining to add a card or set a location leaves the screen, since
                            // no code can be shown without one.
                            onBackPressed();
                            break;
                        case TYPE_SET_LOCATION:
                            onBackPressed();
                            break;
                        case TYPE_STOP_USING:
                            break;
                        case TYPE_OPEN_GPS:
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, TYPE_OPEN_GPS);
                            break;
                        case TYPE_OPEN_PAYCODE:
                            onBackPressed();
                            break;
                    }
                }
            });
        } else {
            switch (dialogType) {
                // As with TYPE_OPEN_PAYCODE, the password check starts right away, and the method
                // returns before any dialog is created.
                case TYPE_PAY_PWD_TIMEOUT:
                    info = getResources().getString(R.string.pay_code_timeout);
                    okString = getResources().getString(R.string.str_common_update);
                    Intent intent = new Intent(this, PayPwdCheckActivity.class);
                    intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_CHECK_PASSWORD_OK);
                    intent.putExtra("PayEvidenceType", "fixed");
                    startActivityForResult(intent, REQUEST_PASSWORD_CHECK);
                    this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    return;
                case TYPE_SCREENSHOT:
                    info = getResources().getString(R.string.pay_code_screenshots);
                    okString = getResources().getString(R.string.ok);
                    break;
                case TYPE_NETWORK_FAIL:
                    info = getResources().getString(R.string.str_common_network_fail);
                    okString = getResources().getString(R.string.ok);
                    break;
            }
            // The single-button dialog for the screenshot and network-failure notices, whose OK
            // button leaves the screen.
            dialog = new ConfirmDialog2(this, "", info, true, false);
            dialog.setOkButton(okString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QRPayActivity.this.dialog.dismiss();
                    switch (dialogType) {
                        case TYPE_PAY_PWD_TIMEOUT:
                            Intent intent = new Intent(QRPayActivity.this, PayPwdCheckActivity.class);
                            intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_CHECK_PASSWORD_OK);
                            intent.putExtra("PayEvidenceType", "fixed");
                            QRPayActivity.this.startActivityForResult(intent, REQUEST_PASSWORD_CHECK);
                            QRPayActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                            break;
                        case TYPE_SCREENSHOT:
                            onBackPressed();
                            break;
                        case TYPE_NETWORK_FAIL:
                            onBackPressed();
                            break;
                    }
                }
            });
        }
        // Applies to whichever dialog was built above. The early-return branches never reach it.
        dialog.setDismissable(false, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PASSWORD_CHECK:
                    // requestPayCode reads the evidence from preferences again at call time, so
                    // the result of the password check is used for this fetch.
                    if (data.getBooleanExtra("password_ok", false)) {
                        requestPayCode(TYPE_PAY_CODE);
                    }
                    break;
                case REQUEST_ADD_CARD:
                    if (data.getBooleanExtra("add_ok", false)) {
                        loadingDialog.show();
                        CardManager.getInstance().pullCreditCards();
                    }
                    break;
                // 1413 is the request code passed to the payment selector from the card row in
                // onClick.
                case 1413:
                    // A paytype extra of 4 switches to the balance pseudo-card. Otherwise the card
                    // extra is used, and a missing card leaves the selection and the code as they
                    // were.
                    if (4 == data.getIntExtra("paytype", 0)) {
                        CardBean balance = new CardBean();
                        balance.setId(BALANCE_ID);
                        balance.setBrand(BALANCE_BRAND);
                        showCard(balance);
                        requestPayCode(TYPE_PAY_CODE);
                    } else {
                        CardBean card = (CardBean) data.getSerializableExtra("card");
                        if (card != null) {
                            showCard(card);
                            requestPayCode(TYPE_PAY_CODE);
                        }
                    }
                    break;
            }
        } else if (requestCode == REQUEST_PASSWORD_CHECK) {
            onBackPressed();
        }
    }

    private void requestPayCode(int type) {
        // Does nothing while no card or balance is selected, as after showCard(null).
        if (selectedCard == null) {
            return;
        }
        // Only the first fetch checks connectivity and shows the error panel. A refresh is sent
        // anyway, and its failure stays silent.
        if (type == TYPE_PAY_CODE && !NetworkUtils.isNetworkConnected(this)) {//pay code
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.str_common_network_fail);
        } else {
            // Created on first use and reused. The timer depends on it being non-null once a code
            // has been shown.
            if (payRequest == null) {
                payRequest = new PayCodeOrderRequest(this);
            }
            // Overwrites the previous id, so only the newest code request can be cancelled.
            payCodeRequestId = payRequest.requestPayCode(type, selectedCard.getId(), getPayEvidenceFixed());
            lastPayCodeTime = System.currentTimeMillis();
            if (type == TYPE_PAY_CODE_REFRESH) {
                LogHelper.logInfo("Timer", "cuPayCodeRequest -> " + payCodeRequestId);
            }
        }
    }

    @Override
    public void onStart(int requestTag) {
        // Every request start hides the error panel, but only the first fetch shows the loading
        // dialog, so background polling stays invisible.
        errorLayout.setVisibility(View.GONE);
        if (requestTag == TYPE_PAY_CODE) {
            loadingDialog.show();
        }
    }

    @Override
    public void onNetErro(int requestTag) {
        // Only a failed first fetch shows an error. Failed refreshes and polls are dropped, and
        // the next timer tick simply tries again.
        loadingDialog.dismiss();
        if (requestTag == TYPE_PAY_CODE) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.str_common_network_fail);
        }
    }

    @Override
    public void onDataParseErro(int requestTag) {
        loadingDialog.dismiss();
        if (requestTag == TYPE_PAY_CODE) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.data_parse_erro);
        }
    }

    @Override
    public void onSuccesful(int requestTag, ResponseData<?> response) {
        loadingDialog.dismiss();
        // Stays 0 when the tag cannot be read as an int, so only an explicit 150 or 151 triggers
        // the timeout path.
        int erroCode = 0;
        switch (requestTag) {
            case TYPE_PAY_CODE:
                if (response.getCode() == 1) {
                    payCode = (String) response.getData();
                    showQrCode(true);
                } else if (response.getCode() == 0) {
                    try {
                        // A null tag or a tag that is not an Integer throws during unboxing. The
                        // catch logs it and keeps erroCode at 0.
                        erroCode = (int) response.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Server codes 150 and 151 mean the stored evidence was rejected. The password
                    // check is launched, the evidence is deleted, and polling stops until a new
                    // code is shown.
                    if (erroCode == 150 || erroCode == 151) {
                        showTypeDialog(TYPE_PAY_PWD_TIMEOUT);
                        clearPayEvidence();
                        cancelRequests();
                    }
                }
                break;
            case TYPE_PAY_CODE_REFRESH:
                if (response.getCode() == 1) {
                    payCode = (String) response.getData();
                    // A refresh only redraws the images. It passes false so that no second timer
                    // is started.
                    showQrCode(false);
                }
                break;
            case TYPE_ORDER_ID:
                // Stored whatever the response code is, so the next poll sends the server's latest
                // marker.
                lastOrderId = (String) response.getTag();
                if (response.getCode() == 1) {
                    String id = (String) response.getData();
                    // An empty id means no new order. A non-empty id opens its detail screen once
                    // and clears the marker.
                    if (!TextUtils.isEmpty(id)) {
                        Intent intent = new Intent(this, ShanhuiOrderInfoActivity.class);
                        intent.putExtra("orderId", id);
                        startActivity(intent);
                        lastOrderId = "";
                    }
                }
                break;
        }
    }

    /**
     * Shows the code and card panels, hides the open and refresh panels, then redraws both images
     * from payCode.
     */
    private void showQrCode(boolean init) {
        bodyLayout.setVisibility(View.VISIBLE);
        qrBodyLayout.setVisibility(View.VISIBLE);
        cardLayout.setVisibility(View.VISIBLE);
        payOpenLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);

        codeText.setText(formatCardNumber(payCode));
        // The old bitmaps are freed before new ones are encoded, so each redraw holds only one
        // pair.
        recycleBitmaps();

        barcodeBitmap = QrCodeUtils.encodeCode128(payCode, screenWidth, screenWidth / 4 - padding);
        barcodeImage.setImageBitmap(barcodeBitmap);

        // The QR side is ten paddings, for example 450 px when the padding is 45 px.
        qrBitmap = QrCodeUtils.encodeQrCodeCropped(payCode, 10 * padding);
        qrImage.setImageBitmap(qrBitmap);
        // Only the first display starts polling. startRefreshTimer also ignores the call if a
        // timer already exists.
        if (init) startRefreshTimer();

    }

    // 每10秒查询一次订单，付款码超过60秒则刷新
    private void startRefreshTimer() {
        // Without network at start, the error panel is shown and everything pending is cancelled
        // instead of scheduling.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (refreshTimer == null) {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isNetworkConnected(QRPayActivity.this)) {
                            if (!inBackground) {
                                // payRequest is non-null here because showQrCode only runs after
                                // requestPayCode has created it.
                                orderRequestId = payRequest.requestOrderHistory(TYPE_ORDER_ID, addressBookDoc.getCurrentUid(), lastOrderId);
                                LogHelper.logInfo("Timer", "cuOrderIdRequest -> " + orderRequestId);
                                // Example: with the last code request at second 0 and the first
                                // tick at about second 1, ticks land near 11, 21 and so on, and
                                // the refresh is sent on the first tick at or after 60 seconds.
                                if ((System.currentTimeMillis() - lastPayCodeTime) >= 60 * 1000) {
                                    requestPayCode(TYPE_PAY_CODE_REFRESH);
                                }
                            }
                        } else {
                            LogHelper.logInfo("Timer", "net erro");
                            // Losing the network during polling closes the screen through the
                            // main-thread handler, since finish must not run on the timer thread.
                            finishHandler.sendEmptyMessage(MSG_FINISH);
                        }
                    }
                };
                refreshTimer = new Timer(true);
                refreshTimer.schedule(task, TIMER_DELAY, TIMER_PERIOD);
            }
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.str_common_network_fail);
            cancelRequests();
        }
    }

    private void showCard(CardBean card) {
        // Null shows the add-card prompt and clears selectedCard, which blocks further code
        // requests.
        if (card == null) {
            cardNumberText.setText(R.string.add_card);
            cardImage.setImageResource(R.drawable.ic_add_card);
            selectedCard = null;
        } else {
            selectedCard = card;
            // The card number is set first. The balance branch below replaces it with the balance
            // label.
            cardNumberText.setText(card.getCardNum());
            if (!StringUtils.isEmpty(card.getBrand())) {
                // The brand is lowercased before matching, so "VISA" shows the Visa icon and
                // "Balance" shows the wallet icon. A brand that matches no case keeps the previous
                // icon.
                switch (card.getBrand().toLowerCase()) {
                    case "Visa":
                    case "visa":
                        cardImage.setImageResource(R.drawable.ic_credit_card_visa);
                        break;
                    case "MasterCard":
                    case "mastercard":
                        cardImage.setImageResource(R.drawable.ic_credit_card_mastercard);
                        break;
                    case "JCB":
                    case "jcb":
                        cardImage.setImageResource(R.drawable.ic_credit_card_jcb);
                        break;
                    case "American Express":
                    case "american express":
                        cardImage.setImageResource(R.drawable.ic_credit_card_amex);
                        break;
                    case "Diners Club":
                    case "diners club":
                        cardImage.setImageResource(R.drawable.ic_credit_card_diners);
                        break;
                    case "Discover":
                    case "discover":
                        cardImage.setImageResource(R.drawable.ic_credit_card_discover);
                        break;
                    case "Unknown":
                    case "unknown":
                        cardImage.setImageResource(R.drawable.ic_credit_card_unknow);
                        break;
                    case BALANCE_BRAND:
                    case "balance":
                        cardImage.setImageResource(R.drawable.ic_select_payment_wallet);
                        cardNumberText.setText(R.string.balance);
                        break;
                }
            } else {
                cardImage.setImageResource(R.drawable.ic_credit_card_unknow);
            }
        }
    }

    private void loadDefaultCard() {
        // The uid is turned into a string for the lookup. A null result falls into showCard's
        // add-card state.
        CardBean defaultCard = CardManager.getInstance().getDefaultCard(this, "" + addressBookDoc.getCurrentUid());
        showCard(defaultCard);
    }

    /**
     * Splits the code into groups of four digits with two spaces between them. For example,
     * "123456789012345678" gives "1234  5678  9012  3456  78". Strings shorter than eight
     * characters come back unchanged, and a null string throws.
     */
    private String formatCardNumber(String number) {
        int len = number.length() / 4;
        if (len > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    sb.append(number.substring(i * 4, i * 4 + 4));
                } else {
                    sb.append(number.substring(i * 4, i * 4 + 4) + "  ");
                }
            }
            if (number.length() % 4 > 0) {
                sb.append("  " + number.substring(len * 4));
            }
            number = sb.toString();
        }
        return number;
    }

    private void showMoreMenu() {
        // The popup is built once on first use and reused afterwards. Later calls only show it
        // again if it is not already visible.
        if (menuPopup == null) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.popu_pay_card_menu, null);
            TextView modify = (TextView) inflate.findViewById(R.id.modify);
            modify.setText(R.string.faq);
            modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    Intent intent = new Intent(QRPayActivity.this, WebViewActivity.class);
                    String url = buildFaqUrl();
                    LogHelper.logInfo("url", url);
                    intent.putExtra("url", url);
                    intent.putExtra("name", getResources().getString(R.string.faq));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            // Tapping the v_simple view or the cancel item only dismisses the menu.
            inflate.findViewById(R.id.v_simple).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                }
            });
            TextView forget = (TextView) inflate.findViewById(R.id.forget);
            forget.setText(R.string.stop_using);
            forget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    showTypeDialog(TYPE_STOP_USING);
                }
            });
            TextView cancel = (TextView) inflate.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                }
            });
            // The popup fills the window and is focusable, so it takes touches and the back key
            // while it is open.
            menuPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            menuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            menuPopup.setOutsideTouchable(true);
            View view = getWindow().getDecorView();
            menuPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            if (!menuPopup.isShowing()) {
                View view = getWindow().getDecorView();
                menuPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }
    }


    private String buildFaqUrl() {
        // Appends the current uid to the active domain's service-center URL with "&Uid=".
        return DomainCache.getActiveDomain().getServiceCenterUrl().toString() + "&Uid=" + addressBookDoc.getCurrentUid();
    }


    @Override
    public void onBackPressed() {
        // Back first closes the big-picture layer, and only leaves the screen when that layer is
        // hidden.
        if (showPicLayout.getVisibility() == View.VISIBLE) {
            showPicLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private String getPayEvidenceFixed() {
        // Evidence is stored per uid in the App_Pay_Evidence preferences file. The empty default
        // means the pay code has not been opened.
        return SharedPrefs.getStringFromFile(this, "PayEvidenceFixed" + addressBookDoc.getCurrentUid(), "", "App_Pay_Evidence");
    }

    private void clearPayEvidence() {
        // Removes only the current user's evidence key, so the code must be opened again through a
        // password check.
        SharedPrefs.removeKeyFromFile(this, "PayEvidenceFixed" + addressBookDoc.getCurrentUid(), new String[]{"App_Pay_Evidence"});
    }

    @Override
    protected void onDestroy() {
        // Stops polling and network calls before freeing bitmaps, then unregisters the receiver
        // and the card listener. The selected card is saved in between, and it may be null.
        cancelRequests();
        recycleBitmaps();
        unregisterReceiver(cardReceiver);
        DefaultPaymentStore.saveDefaultPayCard(this, selectedCard);
        CardManager.getInstance().removeCardListener(this);
        super.onDestroy();
    }

    private void cancelRequests() {
        // Only cancels a running timer. The HTTP cancels below always run with the stored ids.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            LogHelper.logInfo("Timer", "mTimer.cancel()");
        }
        HttpClient2.cancelRequest(orderRequestId);
        HttpClient2.cancelRequest(payCodeRequestId);
    }

    private void recycleBitmaps() {
        // Each bitmap is nulled after recycling, so repeated calls are harmless.
        if (barcodeBitmap != null) {
            barcodeBitmap.recycle();
            barcodeBitmap = null;
        }
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    public void onCardsChanged() {
        // Always closes the loading dialog. A code is requested only when the refreshed list has
        // cards, using the default card again.
        loadingDialog.dismiss();
        if (!ValidationUtils.isEmpty(CardManager.getInstance().getCards())) {
            loadDefaultCard();
            requestPayCode(TYPE_PAY_CODE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_qrpay_more:
                showMoreMenu();
                break;
            case R.id.ll_card:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastUtils.showToast(this, R.string.str_common_network_fail);
                    return;
                }
                // Opens the payment selector with request code 1413, the current card and a
                // currency looked up from the last saved location country. The balance and card
                // branches pass the same arguments.
                if (selectedCard != null) {
                    String currencyCode = CardManager.getInstance().getCurrencyByCountry(SharedPrefs.getStringOrDefault(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY, ""));
                    if (BALANCE_BRAND.equals(selectedCard.getBrand())) {
                        //余额支付
                        SelectPaymentBottomDialogActivity.startBottomDialogWithUnit(this, 1413, false, new int[]{5}, false, selectedCard, "temporary", currencyCode);
                    } else {
                        SelectPaymentBottomDialogActivity.startBottomDialogWithUnit(this, 1413, false, new int[]{5}, false, selectedCard, "temporary", currencyCode);
                    }
                }
                break;
            case R.id.btn_qr_pay_open:
                // openType, set by showOpenState, decides which flow the button starts. Only
                // TYPE_OPEN_PAYCODE expects a result.
                switch (openType) {
                    case TYPE_ADD_CARD:
                        Intent add = new Intent(this, CreditCardAddActivity.class);
                        add.putExtra("payEvidenceType", "fixed");
                        add.putExtra(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_PAY_FIRST);
                        startActivity(add);
                        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        break;
                    case TYPE_SET_LOCATION:
                        Intent changeDefault = new Intent(this, PayPwdCheckActivity.class);
                        changeDefault.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                        startActivity(changeDefault);
                        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        break;
                    case TYPE_OPEN_PAYCODE:
                        Intent intent = new Intent(this, PayPwdCheckActivity.class);
                        intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_CHECK_PASSWORD_OK);
                        intent.putExtra("PayEvidenceType", "fixed");
                        startActivityForResult(intent, REQUEST_PASSWORD_CHECK);
                        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                        break;
                }
                break;
            case R.id.img_photo:
            // Tapping either the picture or its backdrop hides the big-picture layer.
            case R.id.ll_show_pic:
                showPicLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_collection_tab:
                // Opens the collection screen without leaving this one, so polling continues until
                // onStop marks the screen as in the background.
                startActivity(new Intent(this, CollectionActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                break;
        }
    }
}
