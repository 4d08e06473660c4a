/*
 * Screen for converting an amount between a contract wallet and a legal wallet. It loads both
 * wallet lists from the server, lets the user pick and swap the source and target, computes the
 * target amount from the two rate_for_usd values as the user types, and posts the conversion. Each
 * request is a Gson JSON command envelope posted on a background thread. Its callback stores the
 * parsed reply in a field and sends the server's result code to messageHandler, which updates the
 * views on the main thread according to requestType. fromBean, toBean and switchState together
 * hold the current direction; the init reply, the swap button and the wallet chooser's result all
 * change them.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.CommitConvertReqBean;
import com.mirilia.model.gold.CommitConvertResBean;
import com.mirilia.model.gold.ConvertBean;
import com.mirilia.model.gold.ConvertReqBean;
import com.mirilia.model.gold.ConvertResBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;

public class ConvertActivity extends MangerActivity implements View.OnClickListener {

    /**
     * Read from the "unit" extra; sent as the INITCONVERT unit and matched against each contract
     * entry's currency_unit to pick the starting contract wallet.
     */
    private String currencyUnit;
    /**
     * Read from the "rollback" extra, false when absent; when true the first load puts the legal
     * wallet on the input side instead of the contract wallet.
     */
    private boolean isRollback;

    /**
     * The last parsed replies are kept because later steps read them: openWalletChooser reads
     * initResponse's lists, and onBackPressed reads the commitResponse result.
     */
    private BaseResponseBean<ConvertResBean> initResponse;
    private BaseResponseBean<CommitConvertResBean> commitResponse;

    /**
     * Shared by both requests and read by messageHandler when a message arrives, so it reflects
     * whichever request was started last.
     */
    private int requestType = MODE_INIT;//默认

    private int docVersion;

    /**
     * Source and target wallets; the rate text, both panels, the typed amount check and the submit
     * all read these two fields.
     */
    private ConvertBean fromBean, toBean;

    private static final int MODE_INIT = 2;
    private static final int MODE_COMMIT = 3;

    /**
     * NORMAL_STATE (-1) means the source is a contract wallet and the target a legal one;
     * SWITCHED_STATE (1) is the reverse. openWalletChooser relies on negating one value to get the
     * other.
     */
    private static final int SWITCHED_STATE = 1, NORMAL_STATE = -1;
    private int switchState = NORMAL_STATE;

    /**
     * These equal the server result codes, since the callbacks pass getResult() straight to
     * sendEmptyMessage: result 1 is handled as success, 0 as failure.
     */
    private static final int MSG_REQUEST_FAILED = 0,
            MSG_REQUEST_SUCCESS = 1;

    private AppToolbar toolbar;
    private View networkErrorView;
    private LoadingDialog2 loadingDialog;

    private TextView exchangeRateText;
    private View topPanel;
    private EditText moneyInput;
    private TextView inputUnitText, inputBalanceText, inputAllText;
    private ImageView inputIcon;
    private ImageButton switchButton;
    private Button convertButton;
    private View bottomPanel;
    private TextView outputMoneyText, outputUnitText, outputBalanceText;
    private ImageView outputIcon;
    private ImageView networkErrorIcon;//无网

    /**
     * Created on the main thread, so network callbacks reach the views only through this handler.
     * The loading dialog is dismissed for every message, including result codes other than 0 and
     * 1, which fall to default.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_REQUEST_FAILED:
                    // A failed first load shows the network error view, while a failed commit
                    // clears isCommitting so the toolbar back works again.
                    if (requestType == MODE_INIT) {
                        networkErrorView.setVisibility(View.VISIBLE);
                    } else if (requestType == MODE_COMMIT) {
                    	isCommitting = false;
                        ToastUtils.showToast(ConvertActivity.this, "RESULT_FAIL");
                    }
                    break;
                case MSG_REQUEST_SUCCESS:
                    if (requestType == MODE_INIT) {
                        // Rollback starts in switched state with the first legal wallet as source
                        // and the contract wallet whose unit matches currencyUnit as target. If no
                        // entry matches, toBean keeps whatever it held before, which is null on
                        // the first load.
                        if (isRollback) {
                        	switchState = SWITCHED_STATE;
                            fromBean = initResponse.getCommand().getINITCONVERT().getLegal().get(0);
                            for (ConvertBean bean : initResponse.getCommand().getINITCONVERT().getContract()) {
                                if (currencyUnit.equals(bean.getCurrency_unit())) {
                                    toBean = bean;
                                    break;
                                }
                            }
                            // When the target contract wallet has only_sell equal to 1, the two
                            // are swapped back so it becomes the source, the state returns to
                            // normal and the swap button is disabled with its single-direction
                            // icon.
                            if (toBean.getOnly_sell() == 1) {
                                ConvertBean s = toBean;
                                toBean = fromBean;
                                fromBean = s;
                                switchState = NORMAL_STATE;
                                switchButton.setEnabled(false);
                                switchButton.setBackgroundResource(R.drawable.ic_gold_switch_single);
                                }
                            // updateInputPanel runs before updateOutputPanel so the output is
                            // computed from the freshly cleared input and shows 0.00.
                            updateRateText(fromBean, toBean);
                            updateInputPanel(fromBean);
                            updateOutputPanel(toBean);
                        } else {
                           // Normal start: the matching contract wallet becomes the source and the
                           // first legal wallet the target.
                           for (ConvertBean bean : initResponse.getCommand().getINITCONVERT().getContract()) {
                                if (currencyUnit.equals(bean.getCurrency_unit())) {
                                    fromBean = bean;
                                    break;
                               }
                            }
                            toBean = initResponse.getCommand().getINITCONVERT().getLegal().get(0);
                            // When this contract wallet has only_sell equal to 1, it is moved to
                            // the target side instead, the state becomes switched and swapping is
                            // disabled.
                            if (fromBean.getOnly_sell() == 1) {
                                    ConvertBean s = fromBean;
                                    fromBean = toBean;
                                    toBean = s;
                                    switchState = SWITCHED_STATE;
                                    switchButton.setEnabled(false);
                                    switchButton.setBackgroundResource(R.drawable.ic_gold_switch_single);
                                }
                            updateRateText(fromBean, toBean);
                            updateInputPanel(fromBean);
                            updateOutputPanel(toBean);
                        }
                    } else if (requestType == MODE_COMMIT) {
                    	isCommitting = false;
                        ConvertDetailActivity.start(ConvertActivity.this,
                                commitResponse.getCommand().getCOMMITCONVERT().getChargeId());
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };
    /**
     * Set just before a commit is posted and cleared by messageHandler on success or failure;
     * while set, the toolbar back arrow does nothing.
     */
    private boolean isCommitting = false;

    /**
     * Set when the wallet chooser is opened, so the return from it keeps the chosen wallet.
     */
    private boolean isChoosingWallet = false;


    /**
     * Opens the screen for a result with the given request code; without the rollback extra,
     * isRollback reads as false.
     */
    public static void start(Activity activity, int code, String currencyUnit) {
        Intent intent = new Intent(activity, ConvertActivity.class);
        intent.putExtra("unit", currencyUnit);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Same as start but also passes the rollback flag, which selects the legal-first layout on the
     * first load.
     */
    public static void startWithRollback(Activity activity, int code, String currencyUnit, boolean rollback) {
        Intent intent = new Intent(activity, ConvertActivity.class);
        intent.putExtra("unit", currencyUnit);
        intent.putExtra("rollback", rollback);
        activity.startActivityForResult(intent, code);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        docVersion = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        currencyUnit = getIntent().getStringExtra("unit");
        isRollback = getIntent().getBooleanExtra("rollback", false);
        initViews();
        initListeners();
        // When offline at launch no request is made and the error view is shown directly.
        if (NetworkUtils.isNetworkConnected(this)) {
            fetchInitData();
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_gold_convert);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Plays the network error GIF from a drawable resource in the error view, caching the
        // source data on disk.
        Glide.with(ConvertActivity.this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_convert);
        networkErrorView = findViewById(R.id.ic_gold_ay_convert_network_error);
        loadingDialog = new LoadingDialog2(this);
        exchangeRateText = (TextView) findViewById(R.id.tv_gold_ay_convert_exchange_rate);
        topPanel = findViewById(R.id.ic_gold_ay_convert_top);
        moneyInput = (EditText) findViewById(R.id.edit_gold_ay_convert_edit_money);
        inputUnitText = (TextView) findViewById(R.id.tv_gold_ay_convert_edit_unit);
        inputBalanceText = (TextView) findViewById(R.id.tv_gold_ay_convert_edit_balance);
        inputAllText = (TextView) findViewById(R.id.tv_gold_ay_convert_edit_all);
        inputIcon = (ImageView) findViewById(R.id.iv_gold_ay_convert_edit_icon);
        switchButton = (ImageButton) findViewById(R.id.ibtn_gold_ay_switch);
        convertButton = (Button) findViewById(R.id.btn_gold_ay_convert);
        bottomPanel = findViewById(R.id.ic_gold_ay_convert_bottom);
        outputMoneyText = (TextView) findViewById(R.id.tv_gold_ay_convert_show_money);
        outputUnitText = (TextView) findViewById(R.id.tv_gold_ay_convert_show_unit);
        outputBalanceText = (TextView) findViewById(R.id.tv_gold_ay_convert_show_balance);
        outputIcon = (ImageView) findViewById(R.id.iv_gold_ay_convert_show_icon);
    }

    private void initListeners() {
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
            	// Back is ignored while a commit is in flight, so the screen is not left before
            	// messageHandler handles the reply.
            	if(!isCommitting){
            		onBackPressed();
            	}
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {

            }
        });
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each setText below re-enters this watcher. The early return stops the outer call
                // from continuing with the stale input string.
                String input = moneyInput.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    if (input.contains(".")) {
                        // Any input that starts with a dot is replaced by "0." with the cursor
                        // after it; for example ".5" becomes "0.".
                        if (input.indexOf(".") == 0) {
                            moneyInput.setText("0.");
                            moneyInput.setSelection(2);
                            return;
                        }
                    }
                    if (input.contains(".")) {
                        // Keeps at most two decimals: for "12.3456" the dot is at index 2, which
                        // is less than 7 - 3 = 4, so the text becomes "12.34" with the cursor at
                        // 5. "1.5" has its dot at 1, not below 0, and is left as it is.
                        if (input.indexOf(".") < input.length() - 3) {
                            moneyInput.setText(input.substring(0, input.indexOf(".") + 3));
                            moneyInput.setSelection(input.indexOf(".") + 3);
                            input = moneyInput.getText().toString();
                        }
                    }
                    // When the amount exceeds the source balance, a toast is shown and the output
                    // text keeps its previous value.
                    if (Double.parseDouble(fromBean.getBanlance()) < Double.parseDouble(input)) {//余额不足
                        ToastUtils.showToast(ConvertActivity.this, getString(R.string.balance_not_enough));
                        return;
                    }
                    if (!TextUtils.isEmpty(toBean.getRate_for_usd()) && Double.parseDouble(toBean.getRate_for_usd()) > 0) {
                        // The target amount is the input times to-rate over from-rate: with input
                        // 10, from rate 2 and to rate 0.5, the result is 10 × 0.25 = 2.5, passed
                        // to DecimalUtils.truncateToString with 2 digits.
                        double result = Double.parseDouble(input) * (Double.parseDouble(toBean.getRate_for_usd()) / Double.parseDouble(fromBean.getRate_for_usd()));
                        outputMoneyText.setText("" + DecimalUtils.truncateToString(result, 2));
                    }
                } else {
                    // Clearing the field, including the clear done by updateInputPanel, resets the
                    // output to 0.00.
                    outputMoneyText.setText("0.00");
                }
            }
        });
        switchButton.setOnClickListener(this);
        inputAllText.setOnClickListener(this);
        inputIcon.setOnClickListener(this);
        outputIcon.setOnClickListener(this);
        convertButton.setOnClickListener(this);
    }

    private void fetchInitData() {
        // Each load starts from normal state; messageHandler then sets switched state for rollback
        // or an only_sell source.
        switchState = NORMAL_STATE;
        loadingDialog.show();
        requestType = MODE_INIT;
        BaseRequestBean<ConvertReqBean> baseRequestBean = new BaseRequestBean<>();
        // The envelope lists one command name and sets commandNum from that list's length, here 1.
        baseRequestBean.setCommandOrder(new String[]{"INITCONVERT"});
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        baseRequestBean.setCommand(new ConvertReqBean());
        // InitConvert is an inner class, so it is created through the command instance it belongs
        // to.
        ConvertReqBean.InitConvert initConvert = baseRequestBean.getCommand().new InitConvert();
        initConvert.setUnit(currencyUnit);
        baseRequestBean.getCommand().setINITCONVERT(initConvert);
        // The JSON is built on the calling thread, and only the post runs on the ThreadUtils
        // background thread.
        final String json = new Gson().toJson(baseRequestBean);//请求参数
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(ConvertActivity.this,
                        DomainCache.getActiveDomain().getApiUrl().toString(),
                        json,
                        new HttpCallback() {

                            @Override
                            public void onSuccess(String result) {
                                LogHelper.logSafely("" + result);
                                // The anonymous TypeToken subclass keeps the full generic type so
                                // Gson can fill the nested ConvertResBean.
                                Type type = new TypeToken<BaseResponseBean<ConvertResBean>>() {
                                }.getType();
                                initResponse = new Gson().fromJson(result, type);
                                if (initResponse != null) {
                                    // A positive server time is stored in TimestampHolder; zero or
                                    // negative values leave it unchanged.
                                    if (initResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(initResponse.getUnixTime());
                                    }
                                    if (initResponse.getCommand().getINITCONVERT().getResult() == 1) {

                                    }
                                    // The server's result code becomes the message code, so result
                                    // 1 shows the wallets and 0 shows the error view.
                                    messageHandler.sendEmptyMessage(initResponse.getCommand().getINITCONVERT().getResult());
                                } else {
                                    messageHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                                }
                            }

                            @Override
                            public void onStart2() {
                                messageHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                messageHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            }
                        });
            }
        });
    }


    /**
     * Silently returns, with no request or message, for an empty or non-positive amount, an amount
     * above the source balance, or a non-empty target amount that is not positive. An empty target
     * amount is allowed through.
     */
    private void submitConvert(String fromNum, String fromUnit, String toNum, String toUnit) {

        if (TextUtils.isEmpty(fromNum)) {
            return;
        }
        if (Double.parseDouble(fromNum) <= 0) {
            return;
        }
        if (Double.parseDouble(fromNum) > Double.parseDouble(fromBean.getBanlance())) {
            return;
        }
        if (!TextUtils.isEmpty(toNum)) {
            if (Double.parseDouble(toNum) <= 0) {
                return;
            }
        }
         // Marks the commit in progress before the dialog and request start; messageHandler reads
         // requestType to route the reply to the commit branch.
         isCommitting = true;
        loadingDialog.show();
        requestType = MODE_COMMIT;
        BaseRequestBean<CommitConvertReqBean> baseRequestBean = new BaseRequestBean<>();
        baseRequestBean.setCommandOrder(new String[]{"COMMITCONVERT"});
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        baseRequestBean.setCommand(new CommitConvertReqBean());
        CommitConvertReqBean.CommitConvert commitConvert = baseRequestBean.getCommand().new CommitConvert();
        commitConvert.setFromNum(fromNum);
        commitConvert.setFromUnit(fromUnit);
        commitConvert.setToUnit(toUnit);
        commitConvert.setToNum(toNum);
        baseRequestBean.getCommand().setCOMMITCONVERT(commitConvert);

        final String json = new Gson().toJson(baseRequestBean);//请求参数
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(ConvertActivity.this,
                        DomainCache.getActiveDomain().getApiUrl().toString(),
                        json,
                        new HttpCallback() {

                            @Override
                            public void onSuccess(String result) {
                                LogHelper.logSafely("" + result);
                                Type type = new TypeToken<BaseResponseBean<CommitConvertResBean>>() {
                                }.getType();
                                commitResponse = new Gson().fromJson(result, type);
                                if (commitResponse != null) {
                                    if (commitResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(commitResponse.getUnixTime());
                                    }
                                    if (commitResponse.getCommand().getCOMMITCONVERT().getResult() == 1) {

                                    }
                                    // A result of 1 opens ConvertDetailActivity with the returned
                                    // charge id; 0 shows the failure toast.
                                    messageHandler.sendEmptyMessage(commitResponse.getCommand().getCOMMITCONVERT().getResult());
                                } else {
                                    messageHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                                }
                            }

                            @Override
                            public void onStart2() {
                                messageHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            }

                            @Override
                            public void onFailure2(Request request, IOException e) {
                                messageHandler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_gold_ay_switch:
                // The swap exchanges source and target and flips switchState between -1 and 1.
                // Redrawing the input panel clears the typed amount, so the output returns to
                // 0.00.
                switch (switchState) {
                    case -1:
                        ConvertBean s1 = toBean;
                        toBean = fromBean;
                        fromBean = s1;
                        switchState = SWITCHED_STATE;
                        break;
                    case 1:
                        ConvertBean s2 = fromBean;
                        fromBean = toBean;
                        toBean = s2;
                        switchState = NORMAL_STATE;
                        break;

                    default:
                        break;
                }
                updateRateText(fromBean, toBean);// 显示汇率
                updateInputPanel(fromBean);// input面板
                updateOutputPanel(toBean);// output面板
                break;
            case R.id.iv_gold_ay_convert_edit_icon:
                openWalletChooser(0);
                break;
            case R.id.iv_gold_ay_convert_show_icon:
                openWalletChooser(1);
                break;
            case R.id.btn_gold_ay_convert:
                // The target amount sent is the text currently shown in the output, that is, the
                // last value computed from the input.
                submitConvert(moneyInput.getText().toString(), fromBean.getCurrency_unit(), outputMoneyText.getText().toString(), toBean.getCurrency_unit());
                break;
            case R.id.tv_gold_ay_convert_edit_all:
                // Fills the input with the full source balance; setText runs the watcher, which
                // trims decimals and recomputes the output.
                moneyInput.setText(fromBean.getBanlance());
                moneyInput.setSelection(fromBean.getBanlance().length());
                break;
            default:
                break;
        }
    }

    /**
     * search 0 is the input side and 1 the output side. The list shown depends on the side and
     * switchState: in normal state (-1) the input side gets -1 and the contract list, while the
     * output side gets 1 and the legal list.
     */
    private void openWalletChooser(int search) {
        int dataType = 0;
        List<ConvertBean> list = null;
        if (search == 0) {
            dataType = switchState;
        } else if (search == 1) {
            dataType = -switchState;
        }
        switch (dataType) {
            case -1:// 合约列表
                list = initResponse.getCommand().getINITCONVERT().getContract();
                break;
            case 1:// 法币列表
                list = initResponse.getCommand().getINITCONVERT().getLegal();
                break;
            default:
                break;
        }
        // Set before the chooser opens so that onRestart skips reloading the initial data, which
        // would reset the choice.
        isChoosingWallet = true;
        ChooseWalletActivity.start(ConvertActivity.this, search, list);
    }

    /**
     * The parameters shadow the fields. Nothing is written when either rate is empty or not
     * positive, so the previous rate text remains.
     */
    private void updateRateText(ConvertBean fromBean, ConvertBean toBean) {
        if (TextUtils.isEmpty(fromBean.getRate_for_usd()) || TextUtils.isEmpty(toBean.getRate_for_usd())) {
            return;
        }
        if (Double.parseDouble(toBean.getRate_for_usd()) <= 0 || Double.parseDouble(fromBean.getRate_for_usd()) <= 0) {
            return;
        }
        // The rate is to-rate divided by from-rate at scale 8; with from 2 and to 0.5 this is
        // 0.25, shown as "1 <from unit> ≈ 0.25 <to unit>".
        String rate = DecimalUtils.divideStringsToScale(toBean.getRate_for_usd(), fromBean.getRate_for_usd(), 8);
        exchangeRateText.setText("1 " + fromBean.getCurrency_unit() + " ≈ " + rate + " " + toBean.getCurrency_unit());
    }

    /**
     * Clears the typed amount first; that triggers the watcher, which sets the output to 0.00.
     */
    private void updateInputPanel(ConvertBean fromBean) {
        moneyInput.setText("");
        inputBalanceText.setText(String.format(getString(R.string.str_gold_balance), fromBean.getBanlance(), fromBean.getCurrency_unit()));
        inputUnitText.setText(fromBean.getCurrency_unit());
        inputIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_public_def_load_square));
        // A square placeholder is set before the logo load so the previous wallet's logo is not
        // left showing.
        ImageDisplayUtils.displayWithOptions(fromBean.getLogo(), inputIcon, ImageDisplayUtils.squareLoadingOptions);
    }

    /**
     * Only toBean is a parameter; the rate divisor comes from the fromBean field. This matters
     * when the caller passes a bean that is not the field.
     */
    private void updateOutputPanel(ConvertBean toBean) {
        outputBalanceText.setText(String.format(getString(R.string.str_gold_balance), toBean.getBanlance(), toBean.getCurrency_unit()));
        outputUnitText.setText(toBean.getCurrency_unit());

        String input = moneyInput.getText().toString();
        if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(toBean.getRate_for_usd())) {
            if (Double.parseDouble(toBean.getRate_for_usd()) > 0) {
                // Unlike the watcher, this path passes the result to
                // DecimalUtils.roundTwoDecimals; it runs when only the target changes, so a typed
                // amount is kept and recalculated.
                double result = Double.parseDouble(input) * (Double.parseDouble(toBean.getRate_for_usd()) / Double.parseDouble(fromBean.getRate_for_usd()));
                outputMoneyText.setText(DecimalUtils.roundTwoDecimals(result) + "");
            } else {
                outputMoneyText.setText("0.00");
            }
        } else {
            outputMoneyText.setText("0.00");
        }
        outputIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_public_def_load_square));
        ImageDisplayUtils.displayWithOptions(toBean.getLogo(), outputIcon, ImageDisplayUtils.squareLoadingOptions);
    }

    /**
     * requestCode 0 is handled as a new source chosen from the input side and 1 as a new target
     * from the output side. Any result other than RESULT_OK leaves the wallets unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    fromBean = (ConvertBean) data.getExtras().getSerializable("ConvertBean");
                    if (switchState != SWITCHED_STATE) {
                        if (switchState == NORMAL_STATE) {
                            // In normal state, a chosen source with only_sell equal to 1 is
                            // swapped to the target side, the state becomes switched and the
                            // switch is disabled. Any other choice re-enables the switch.
                            if (fromBean.getOnly_sell() == 1) {
                                ConvertBean s = fromBean;
                                fromBean = toBean;
                                toBean = s;
                                switchState = SWITCHED_STATE;
                                updateOutputPanel(toBean);
                                switchButton.setEnabled(false);
                                switchButton.setBackgroundResource(R.drawable.ic_gold_switch_single);
                            } else {
                                switchButton.setBackgroundResource(R.drawable.ic_gold_switch);
                                switchButton.setEnabled(true);
                            }
                        }
                    }
                    // The input panel is redrawn last, so its cleared text resets the output
                    // amount to 0.00.
                    updateRateText(fromBean, toBean);
                    updateInputPanel(fromBean);
                    break;
                case 1:
                    toBean = (ConvertBean) data.getExtras().getSerializable("ConvertBean");
                    // In switched state the target is the contract side, so its only_sell flag
                    // decides whether the swap button is enabled. In normal state the button is
                    // left unchanged.
                    if (switchState == SWITCHED_STATE) {
                        if (toBean.getOnly_sell() == 1) {
                            switchButton.setEnabled(false);
                            switchButton.setBackgroundResource(R.drawable.ic_gold_switch_single);
                        }else{
	                    	switchButton.setEnabled(true);
							switchButton.setBackgroundResource(R.drawable.ic_gold_switch);
	                    }
                    } else if (switchState == NORMAL_STATE) {

                    }
                    updateRateText(fromBean, toBean);
                    updateOutputPanel(toBean);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every return to this screen, except from the wallet chooser, reloads the initial data,
        // which resets switchState and redraws both panels when the reply arrives.
        if (isChoosingWallet) {
            isChoosingWallet = false;
        } else {
            fetchInitData();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is reported to the caller only when the last commit returned 1; otherwise the
        // result set by default is returned.
        if (commitResponse != null) {
            if (commitResponse.getCommand().getCOMMITCONVERT().getResult() == 1) {
                setResult(Activity.RESULT_OK);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
