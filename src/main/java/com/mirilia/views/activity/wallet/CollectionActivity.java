/*
 * Receive-money screen: it loads the user's wallets and supported countries, picks a wallet for
 * the selected country, and shows that wallet's receipt code as a QR image, or an add-card panel
 * when there is no receipt code. While a QR is shown, a background Timer polls the collection
 * service every 10 s after a 1 s delay, and each successful response adds a row for every payer
 * listed. The country is switched through AddressSelectActivity, whose result returns in
 * onActivityResult. CardManager debit changes trigger a reload. onDestroy stores the selected
 * wallet as the default, frees the QR bitmap, stops polling and unregisters the listener.
 */
package com.mirilia.views.activity.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.WriterException;
import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.common.Country;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.pay.CollectionInfo;
import com.mirilia.model.pay.WalletBean;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.DrawableUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.QrCodeUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.codec.Base64Util;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.pay2.DefaultPaymentStore;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.shop.AddressSelectActivity;
import com.mirilia.views.common.dialog2.LoadingDialog5;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.views.web.gold.EditBankCardWebActivity;
import com.mirilia.webservice.shop.CollectionWebService;
import com.mirilia.webservice.shop.WalletWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CollectionActivity extends MangerActivity implements RequestCallback, CardManager.DebitListener {

    /**
     * These request tags tell the shared RequestCallback methods whether a response belongs to the
     * wallet load (REQUEST_LOAD) or to a poll (REQUEST_CHECK).
     */
    private final int REQUEST_LOAD = 101;
    private final int REQUEST_CHECK = 333;
    /**
     * Read from DeviceUtils in initViews and passed with every poll request.
     */
    private int lastId = 0;
    /**
     * Both values are in milliseconds and go to Timer.schedule as the period and the first delay.
     */
    private final int POLL_PERIOD = 10000;   // 请求时间间隔
    private final int POLL_DELAY = 1 * 1000;// 请求延迟
    /**
     * Sent from the timer thread to the handler, which shows the network-failure toast on the
     * thread that created the handler.
     */
    private final int MSG_NETWORK_FAIL = 252;    //请求失败

    private TitleBar titleBar;

    private LoadingDialog5 statusView;

    private List<Country> countries;
    private Country selectedCountry;
    private List<WalletBean> wallets;
    private WalletBean selectedWallet;
    /**
     * The stored default wallet, read once in initViews; onWalletsLoaded falls back to it when no
     * wallet has been chosen yet.
     */
    private WalletBean defaultWallet;

    private WalletWebService collectionApi;
    private CollectionWebService collectionTask;

    private LinearLayout qrLayout;
    private ImageView qrImage;
    private Bitmap qrBitmap;

    private TextView saveButton;

    private LinearLayout addCardLayout;
    private Button addCardButton;

    private TextView historyButton;

    private LinearLayout usersLayout;

    private int screenWidth;
    private int padding;
    private AddressBookDoc addressBookDoc;
    private Contact contact;

    private ImageView errorImage;   //错误图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        // The current contact is read before initViews; showQrCode uses its head picture as the QR
        // logo.
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        contact = addressBookDoc.getCurrentContact();

        initViews();
        // Registers for debit changes; onDestroy removes the listener again.
        CardManager.getInstance().addDebitListener(CollectionActivity.this);

        // The web services are created only when the network is up at creation time. Otherwise the
        // error state is shown and nothing loads, which is why onDebitsChanged checks
        // collectionApi for null.
        if (NetworkUtils.isNetworkConnected(CollectionActivity.this)) {
            collectionApi = new WalletWebService(CollectionActivity.this);
            collectionTask = new CollectionWebService(CollectionActivity.this);
            loadData();
        } else {
            statusView.showError(R.string.str_common_network_fail);
        }
    }

    @Override
    protected void onDestroy() {
        // Saving the current choice makes onWalletsLoaded prefer this wallet the next time the
        // screen opens.
        if (selectedWallet != null) {
            DefaultPaymentStore.saveDefaultWallet(CollectionActivity.this, selectedWallet);
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }

        // The timer must be cancelled here, or its thread would keep sending poll requests after
        // the activity is gone.
        stopPolling();
        CardManager.getInstance().removeDebitListener(CollectionActivity.this);
        super.onDestroy();
    }

    private void initViews() {

        errorImage = (ImageView) findViewById(R.id.error_image);             //错误提示图片
        Glide.with(CollectionActivity.this)
                .load(R.drawable.network_error_gif)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(errorImage);

        lastId = DeviceUtils.getLastId(CollectionActivity.this);

        defaultWallet = DefaultPaymentStore.getDefaultWallet(this);

        screenWidth = ScreenUtils.getScreenWidth(this);
        // 15 dp converted to pixels; it shrinks the cropped QR size used in showQrCode.
        padding = (int) ScreenUtils.dpToPx(CollectionActivity.this, 15);

        titleBar = new TitleBar(this, true);
        titleBar.titleText.setPadding(0, 0, 10, 0);
        titleBar.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        titleBar.setTitle(R.string.receive_money);

        // The spinner arrow on the title bar's country button is scaled to 9 dp square.
        int w = (int) ScreenUtils.dpToPx(this, 9);
        Drawable drawable = DrawableUtils.loadDrawable(this, R.drawable.spinner_bg, w, w);
        titleBar.rightButton.setCompoundDrawables(null, null, drawable, null);
        titleBar.rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        titleBar.setRightClickListener(clickListener);

        statusView = new LoadingDialog5(CollectionActivity.this);

        qrLayout = (LinearLayout) findViewById(R.id.ll_collection_qr);
        qrLayout.setVisibility(View.GONE);
        qrImage = (ImageView) findViewById(R.id.img_qr);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrImage.getLayoutParams();
        // The QR view is a square 3/5 of the screen width; for example, 1080 px gives 648 px.
        params.width = screenWidth * 3 / 5;
        params.height = screenWidth * 3 / 5;
        qrImage.setLayoutParams(params);

        saveButton = (TextView) findViewById(R.id.tv_save_qr);
        saveButton.setOnClickListener(clickListener);

        addCardLayout = (LinearLayout) findViewById(R.id.ll_collection_add_card);
        addCardLayout.setVisibility(View.GONE);

        addCardButton = (Button) findViewById(R.id.btn_add_card);
        addCardButton.setOnClickListener(clickListener);

        historyButton = (TextView) findViewById(R.id.tv_collection_history);
        historyButton.setOnClickListener(clickListener);

        usersLayout = (LinearLayout) findViewById(R.id.ll_collection_users_group);
        usersLayout.removeAllViews();
    }

    private void loadData() {
        // The result returns through onSuccesful, onNetErro or onDataParseErro with the
        // REQUEST_LOAD tag.
        collectionApi.getWalletAllInfo(REQUEST_LOAD);
    }

    private void showQrCode(boolean toggleReceive, final String receiptCode) {
        qrLayout.setVisibility(View.VISIBLE);
        addCardLayout.setVisibility(View.GONE);

        if (toggleReceive) {
            // startPolling does nothing while a timer exists, so repeated refreshes do not stack
            // timers.
            startPolling();
        }

        // There are three paths. A contact with a head picture URL gets its picture loaded
        // asynchronously as the logo; a contact without one gets the default_head logo; with no
        // contact, a cropped QR without a logo is drawn. The cropped size is screenWidth*3/4 -
        // 5*padding; for example, 1080 px with 45 px padding gives 810 - 225 = 585 px.
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getHeadPicUrlPath())) {
                ImageDisplayUtils.loadImageWithCallback(contact.getHeadPicUrlPath(), new ImageDisplayUtils.ImageLoadCallback() {
                    @Override
                    public void onLoadingComplete(String imageUri, Bitmap loadedBitmap) {
                        try {
                            // If encoding with the logo throws WriterException, a logo-free
                            // cropped code is drawn instead.
                            qrBitmap = QrCodeUtils.encodeQrCodeWithLogo(receiptCode, loadedBitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                            qrBitmap = QrCodeUtils.encodeQrCodeCropped(receiptCode, screenWidth * 3 / 4 - padding * 5);
                        }
                        qrImage.setImageBitmap(qrBitmap);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri) {
                        super.onLoadingFailed(imageUri);
                        qrBitmap = QrCodeUtils.encodeQrCodeCropped(receiptCode, screenWidth * 3 / 4 - padding * 5);
                        qrImage.setImageBitmap(qrBitmap);
                    }
                });
            } else {
                try {
                    qrBitmap = QrCodeUtils.encodeQrCodeWithLogo(receiptCode, BitmapFactory.decodeResource(getResources(), R.drawable.default_head));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                qrImage.setImageBitmap(qrBitmap);
            }
        } else {
            qrBitmap = QrCodeUtils.encodeQrCodeCropped(receiptCode, screenWidth * 3 / 4 - padding * 5);
            qrImage.setImageBitmap(qrBitmap);
        }
    }

    /**
     * A non-null mTimer means polling is active; only startPolling creates it and only stopPolling
     * clears it.
     */
    private Timer mTimer;
    /**
     * Holds the value returned by the latest poll request, which stopPolling passes to
     * HttpClient2.cancelRequest.
     */
    private int collectionStatus=0;

    /**
     * 开始轮询请求
     */
    private void startPolling() {
        if (NetworkUtils.isNetworkConnected(CollectionActivity.this)) {
            if (mTimer == null) {
                // The task runs on the Timer's background thread, so the network-failure toast is
                // posted through the handler instead of being shown directly.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if(NetworkUtils.isNetworkConnected(CollectionActivity.this))
                        {
                            // Sends along resultMessage, the message from the previous poll
                            // response that onSuccesful stored.
                            collectionStatus = collectionTask
                                    .requestCollectionOrderInfos(REQUEST_CHECK, lastId,
                                            resultMessage);
                            LogHelper.logInfo("Timer", "checkCollectionResult -> " + collectionStatus);
                        }else{
                            LogHelper.logInfo("Timer", "net erro");
                            handler.sendEmptyMessage(MSG_NETWORK_FAIL);
                        }
                    }
                };
                // A daemon timer thread does not keep the process alive on its own.
                mTimer = new Timer(true);
                mTimer.schedule(task, POLL_DELAY, POLL_PERIOD);
            }
        } else {
            statusView.showError(R.string.str_common_network_fail);
            stopPolling();
        }
    }
    /**
     * 取消轮询
     */
    private void stopPolling() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            LogHelper.logInfo("Timer", "mTimer.cancel()");
        }

        // The last poll request is cancelled even when no timer was running.
        HttpClient2.cancelRequest(collectionStatus);
    }

    @Override
    public void onDebitsChanged() {
        // Reloading after a debit change can reveal a receipt code, for example after a card is
        // added through EditBankCardWebActivity.
        if (collectionApi != null) {
            loadData();
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_NETWORK_FAIL){
                ToastUtils.showToast(CollectionActivity.this,
                        R.string.str_common_network_fail);
            }
        }
    };

    /**
     * FIRST is the user-started country switch from the title bar; SECOND is the forced choice
     * when countries exist but no wallets.
     */
    private final int REQUEST_SELECT_FIRST = 501;
    private final int REQUEST_SELECT_SECOND = 502;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling a user switch keeps the current state. Cancelling the forced choice closes
        // the screen.
        if (resultCode != RESULT_OK && requestCode == REQUEST_SELECT_FIRST) {
            return;
        }
        if (resultCode != RESULT_OK && requestCode == REQUEST_SELECT_SECOND) {
            finish();
        } else if (requestCode == REQUEST_SELECT_FIRST || requestCode == REQUEST_SELECT_SECOND) {
            // The chosen country comes back under "Selected". Its wallet is looked up by name, and
            // a null wallet leads refreshQrState to the add-card panel.
            Country country = (Country) data.getSerializableExtra("Selected");
            if (country != null) {
                selectedCountry = country;
                selectedWallet = findWalletByCountry(wallets, selectedCountry);
                refreshQrState();
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_right:
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(CollectionActivity.this,
                                R.string.str_common_network_fail);
                        return;
                    }

                    // The selector opens only after countries have loaded.
                    if (!ValidationUtils.isEmpty(countries)) {
                        AddressSelectActivity.start(CollectionActivity.this, countries, selectedCountry, REQUEST_SELECT_FIRST);
                    }
                    break;
                case R.id.tv_save_qr:
                    if (qrBitmap != null) {
                        // The file name is built from the uid, the country name (falling back to
                        // the wallet's country) and "_QR", then Base64-encoded and given a .jpg
                        // extension.
                        String imgName = addressBookDoc.getCurrentUid()+ (selectedCountry != null ? selectedCountry.getName() : selectedWallet.getCountry()) + "_QR";
                        Uri uri = QrCodeUtils.saveImage(CollectionActivity.this, qrBitmap,
                                Base64Util.encode(imgName.getBytes()) + ".jpg");
                        // An exception while building the saved-path toast is printed instead of
                        // propagating.
                        try {
                            ToastUtils.showToast(CollectionActivity.this,"Successful, Saved in: "
                                    + uri.getPath());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case R.id.btn_add_card:
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(CollectionActivity.this,
                                R.string.str_common_network_fail);
                        return;
                    }
                    EditBankCardWebActivity.startActivity(CollectionActivity.this, "", CollectionActivity.this.selectedCountry);
                    CollectionActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    break;
                case R.id.tv_collection_history:
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(CollectionActivity.this,
                                R.string.str_common_network_fail);
                        return;
                    }
                    Intent goWeb = new Intent(CollectionActivity.this, WebViewActivity.class);
                    // Opens the receipt transfer history page under the active domain's web base
                    // URL.
                    goWeb.putExtra("url", DomainCache.getActiveDomain().getWebBaseUrl() +
                            "?s=auth/transfer/getmyreceipttransfer");
                    goWeb.putExtra("name", getString(R.string.wallet));
                    startActivity(goWeb);
                    CollectionActivity.this
                            .overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart(int tag) {
        // Only the wallet load drives the status view; poll results never show or clear errors
        // there.
        if (tag == REQUEST_LOAD) {
            statusView.clearError();
        }
    }

    @Override
    public void onNetErro(int tag) {
        if (tag == REQUEST_LOAD) {
            statusView.showError(R.string.str_common_network_fail);
        }
    }

    @Override
    public void onDataParseErro(int tag) {
        if (tag == REQUEST_LOAD) {
            statusView.showError(R.string.data_parse_erro);
        }
    }

    @Override
    public void onSuccesful(int tag, ResponseData<?> data) {
        if (tag == REQUEST_LOAD) {
            statusView.hideError();
            WalletWebService.WalletInfo walletInfo = (WalletWebService.WalletInfo) data.getData();

            onWalletsLoaded(walletInfo.getWallets(), walletInfo.getCountries());
        } else if (tag == REQUEST_CHECK) {
            // The message is kept for the next poll request; only code 1 is treated as carrying a
            // payer list.
            resultMessage = data.getMessage();
            if (data.getCode() == 1) {
                List<CollectionInfo> data_return = (List<CollectionInfo>) data.getData();
                showCollectionUsers(data_return);
            }
        }
    }
    String resultMessage = "";

    private void onWalletsLoaded(List<WalletBean> wallets, List<Country> countries) {
        // With countries but no wallets, the first country is preselected and the user is sent to
        // choose one (REQUEST_SELECT_SECOND). refreshQrState then shows the add-card panel,
        // because selectedWallet is null.
        if (!ValidationUtils.isEmpty(countries) && ValidationUtils.isEmpty(wallets)) {
            this.countries = countries;
            this.selectedCountry = this.countries.get(0);
            this.selectedWallet = null;
            this.wallets = null;

            if (!ValidationUtils.isEmpty(this.countries)) {
                AddressSelectActivity.start(this, this.countries, this.selectedCountry, REQUEST_SELECT_SECOND);
            }
            refreshQrState();
        } else if (!ValidationUtils.isEmpty(countries) && !ValidationUtils.isEmpty(wallets)) {
            this.countries = countries;
            this.wallets = wallets;

            // No country is chosen yet. If the previously selected wallet's (or else the stored
            // default's) country is still listed, that wallet is kept; otherwise the first wallet
            // is taken.
            if (this.selectedCountry == null) {
                if (selectedWallet == null) selectedWallet = defaultWallet;
                if (selectedWallet != null) {
                    boolean ifContains = false;
                    for (WalletBean wallet : wallets) {
                        if (wallet.getCountry().equals(selectedWallet.getCountry())) {
                            ifContains = true;
                            this.selectedWallet = wallet;
                            break;
                        }
                    }
                    if (!ifContains) {
                        this.selectedWallet = wallets.get(0);
                    }
                } else {
                    this.selectedWallet = wallets.get(0);
                }

                // The country is found by matching names and is null if the wallet's country is
                // not listed.
                this.selectedCountry = findCountryByWallet(this.countries, this.selectedWallet);
            } else {
                if (this.selectedCountry != null) {
                    // A country is already chosen, for example on a reload after a debit change,
                    // so only its wallet is looked up again; a miss gives null and the add-card
                    // panel.
                    this.selectedWallet = findWalletByCountry(this.wallets, this.selectedCountry);
                }
            }
            refreshQrState();
        } else {
            // With no countries, everything is cleared and the empty-data error is shown.
            this.countries = null;
            this.selectedCountry = null;
            this.selectedWallet = null;
            this.wallets = null;
            statusView.showError(R.string.empty_date);
        }
    }

    /**
     * A wallet with a receipt code shows the QR and starts polling; otherwise the add-card panel
     * appears and polling stops.
     */
    private void refreshQrState() {
        if (selectedWallet != null && !TextUtils.isEmpty(selectedWallet.getReceiptcode())) {
            showQrCode(true, selectedWallet.getReceiptcode());
            qrLayout.setVisibility(View.VISIBLE);
            addCardLayout.setVisibility(View.GONE);
        } else {
            qrLayout.setVisibility(View.GONE);
            addCardLayout.setVisibility(View.VISIBLE);
            stopPolling();
        }

        // Payer rows are cleared on every refresh, so switching country does not leave the
        // previous wallet's payers on screen.
        usersLayout.removeAllViews();

        if (selectedCountry != null) {
            titleBar.setRightText(selectedCountry.getName());
        }
    }

    private void showCollectionUsers(List<CollectionInfo> collections) {
        if (!ValidationUtils.isEmpty(collections)) {
            for (CollectionInfo collectionInfo : collections) {
                UserViewHolder holder = createUserItem();

                holder.nameText.setText(collectionInfo.getAnother_name());
                // The amount is the currency symbol followed by the money value, for example "$" +
                // "12.50".
                holder.moneyText.setText(collectionInfo.getCurrency_symbols() + collectionInfo.getMoney());
                ImageDisplayUtils.displayHeadImage(Contact.getHeadPicUrlPath(collectionInfo.getHeadPic()), holder.headImage);

                usersLayout.addView(holder.itemView);
            }
        }
    }

    private UserViewHolder createUserItem() {
        UserViewHolder holder = new UserViewHolder();

        // Inflated with no parent; the caller adds the row to usersLayout.
        View view = getLayoutInflater().inflate(R.layout.item_collection_user, null);
        holder.itemView = view;

        holder.userLayout = (LinearLayout) view
                .findViewById(R.id.ll_collection_user);

        holder.headImage = (ImageView) view.findViewById(R.id.img_user_head);

        holder.nameText = (TextView) view.findViewById(R.id.tv_user_name);

        holder.moneyText = (TextView) view.findViewById(R.id.tv_money);

        return holder;
    }

    class UserViewHolder {
        View itemView;

        LinearLayout userLayout;

        ImageView headImage;

        TextView nameText;

        TextView moneyText;
    }

    /**
     * Returns the first wallet whose country string equals the country's name, or null for an
     * empty list or no match.
     */
    private WalletBean findWalletByCountry(List<WalletBean> wallets, @android.support.annotation.NonNull Country country) {
        if (!ValidationUtils.isEmpty(wallets)) {
            for (WalletBean wallet : wallets) {
                if (wallet.getCountry().equals(country.getName())) {
                    return wallet;
                }
            }
        }

        return null;
    }

    /**
     * Mirrors findWalletByCountry in the other direction: it returns the first country whose name
     * equals the wallet's country string, or null.
     */
    private Country findCountryByWallet(List<Country> countries, @android.support.annotation.NonNull WalletBean wallet) {
        if (!ValidationUtils.isEmpty(countries)) {
            for (Country country : countries) {
                if (wallet.getCountry().equals(country.getName())) {
                    return country;
                }
            }
        }

        return null;
    }
}
