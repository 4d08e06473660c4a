/*
 * Collects and checks a user's phone and street address on top of the name, SSN and date values
 * that arrive in the launch intent, then sends them all with BankAccountSubmitTask. On start it
 * fetches a zone list into a bottom-sheet picker that fills the state field. When the incoming
 * ssnState is 2, it polls QueryStatusTask every 15 seconds until the status reaches 3, 4, 5 or 6.
 * A successful submit (submitHandler) and status 6 both broadcast "ssn_number_success", then route
 * to the card list, card-add or payment-password screen according to CardManager, then finish. The
 * phone field rewrites itself into a +1 (XXX) XXX-XXXX string, which the Next button requires in
 * full.
 */
package com.mirilia.views.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.model.StringPair;
import com.mirilia.paylater.adapter.ZoneAdapter;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardsActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.activity.paylater.PaylaterDetailActivity;
import com.mirilia.views.activity.share.ShareDetailActivity;
import com.mirilia.views.common.dialog2.LoadingDialog4;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.GetUserInfoThread;
import com.mirilia.webservice.task2.BankAccountSubmitTask;
import com.mirilia.webservice.task2.LoginTask;
import com.mirilia.webservice.task2.QueryStatusTask;
import com.mirilia.webservice.task2.UpdateTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证个人信息
 */
public class LinkBankAccountTwoActivity extends MangerActivity implements View.OnClickListener, ZoneAdapter.OnZoneClickListener {
    /**
     * fastname 名
     */
    public static final String EXTRA_FIRST_NAME = "fastname";
    /** 中 */
    public static final String EXTRA_MIDDLE_NAME = "middlename";
    /**
     * lastname 姓
     */
    public static final String EXTRA_LAST_NAME = "lastname";
    /**
     * ssn SSN数字
     */
    public static final String EXTRA_SSN = "ssn";
    /**
     * day 日期
     */
    public static final String EXTRA_DAY = "day";
    /**
     * phone 手机号码
     */
    public static final String EXTRA_PHONE = "phone";
    /**
     * address 街道地址
     */
    public static final String EXTRA_ADDRESS = "address";
    /**
     * apt apt编号
     */
    public static final String EXTRA_APT = "apt";
    /**
     * city 城市
     */
    public static final String EXTRA_CITY = "city";
    /**
     * state 州
     */
    public static final String EXTRA_STATE = "state";
    /**
     * zip 邮编
     */
    public static final String EXTRA_ZIP = "zip";

    public static final String EXTRA_ACCOUNT_NAME = "accountname";
    /**
     * ssn_state 验证状态码
     */
    public static final String EXTRA_SSN_STATE = "ssn_state";

    /**
     * Int flag passed on unchanged to the card screens after a successful submit; onCreate reads 0
     * when the extra is absent.
     */
    public static final String EXTRA_IS_CASHIER = "isCashier";

    /** 成功200 */
    public static final int RESPONSE_OK = 200;

    private static SimpleDateFormat DATE_FORMAT_ISO = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat DATE_FORMAT_US = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Each address field uses four views: a divider line set red (#e44445) on a validation error
     * and grey (#999999) once valid or filled, an error hint, the EditText, and a label shown
     * while the field has text.
     */
    private View aptLine;
    private TextView aptEditHint;
    private TextView aptHint;
    private EditText aptEdit;
    /** 地址 */
    private View addressLine;
    private TextView addressHint;
    private EditText addressEdit;
    private TextView addressEditHint;

    /** 手机 */
    private View phoneLine;
    private TextView phoneHint;
    private EditText phoneEdit;
    private TextView phoneEditHint;
    /** 州 */
    private TextView stateHint;
    private View stateLine;
    private EditText stateEdit;
    private TextView stateEditHint;

    /** 城市 */
    private TextView cityHint;
    private View cityLine;
    private EditText cityEdit;
    private TextView cityEditHint;

    /** 州 dialog */
    private View zoneDialogView;
    /**
     * Bottom dialog holding zoneList; initViews builds it once and showZoneDialog shows it again
     * each time.
     */
    private Dialog zoneDialog;
    private RecyclerView zoneList;
    private ZoneAdapter zoneAdapter;
    private ImageButton closeButton;

    private Button failButton;
    private EditText zipEdit;
    private View zipLine;
    private TextView zipHint;
    private TextView zipEditHint;

    /**
     * Made visible when polling reports status 5; while it is visible onBackPressed does nothing,
     * so failButton is the way out.
     */
    private RelativeLayout loadingFailLayout;

    /** 姓,名,中方便获取 */
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String ssn = "";
    private String day = "";
    /**
     * phone through zip start as the launch values, which prefill the form, and are overwritten
     * with the trimmed field text just before BankAccountSubmitTask is started.
     */
    private String phone = "";
    private String address = "";
    private String apt = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    /**
     * The default of 2 holds only until onCreate overwrites it from the intent; 2 starts status
     * polling, and ssnHandler stores each polled SsnState here.
     */
    private int ssnState = 2;
    /**
     * Copied from the intent and forwarded to the card screens by submitHandler.
     */
    private int isCashier = 0;
    /** 协议勾选 */
    private CheckBox agreeCheckBox;
    private AppToolbar toolbar;
    /**
     * Blocking dialog used during submission and while polling; progressDialog is the separate
     * indicator used by showLoading for the zone fetch and the card broadcast.
     */
    private LoadingDialog4 loadingDialog;
    private Button nextButton;
    /** 提示加载框 */
    private LoadingIndicator progressDialog;
    /** 加载布局框 */
    private LinearLayout loadingLayout;
    /**
     * Text of the Learn more link, wrapped whole in one ListenerSpan.
     */
    private SpannableString learnMoreText;
    private TextView learnMoreView;
    /**
     * Holds the agreement sentence whose two fixed ranges become AgreementSpans.
     */
    private TextView agreementView;
    private TextView tmpView;

    /**
     * 启动页面并传入用户信息
     */
    public static void start3(Context context, String fastname, String middlename, String lastname, String ssn, String day, String phone, String address,
                              String apt, String city, String state, String zip, int ssnState, int isCashier) {

        // Each argument goes under the extra key that onCreate reads back; passing ssnState 2
        // makes the new screen poll the verification status.
        Intent intent = new Intent(context, LinkBankAccountTwoActivity.class);
        intent.putExtra(EXTRA_FIRST_NAME, fastname);
        intent.putExtra(EXTRA_MIDDLE_NAME, middlename);
        intent.putExtra(EXTRA_LAST_NAME, lastname);
        intent.putExtra(EXTRA_SSN, ssn);
        intent.putExtra(EXTRA_DAY, day);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_APT, apt);
        intent.putExtra(EXTRA_CITY, city);
        intent.putExtra(EXTRA_STATE, state);
        intent.putExtra(EXTRA_ZIP, zip);
        intent.putExtra(EXTRA_SSN_STATE, ssnState);
        intent.putExtra(EXTRA_IS_CASHIER, isCashier);
        context.startActivity(intent);
    }

    /** 卡片广播 */
    private BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "com.mirilia.card" is handled. UpdateTask reports to submitHandler, so its
            // outcome gets the same failure toast or success routing as a submit.
            if (intent.getAction().equals("com.mirilia.card")) {
                showLoading();
                new UpdateTask(LinkBankAccountTwoActivity.this, submitHandler, firstName, lastName, ssn, day).start();
            }
        }
    };
    /**
     * Set true by showLoading and false by hideLoading.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_link_bank_account_two);

        // getStringExtra returns null for a missing extra, so absent values replace the
        // empty-string defaults with null.
        firstName = getIntent().getStringExtra(EXTRA_FIRST_NAME);
        middleName = getIntent().getStringExtra(EXTRA_MIDDLE_NAME);
        lastName = getIntent().getStringExtra(EXTRA_LAST_NAME);
        ssn = getIntent().getStringExtra(EXTRA_SSN);
        day = getIntent().getStringExtra(EXTRA_DAY);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        address = getIntent().getStringExtra(EXTRA_ADDRESS);
        apt = getIntent().getStringExtra(EXTRA_APT);
        city = getIntent().getStringExtra(EXTRA_CITY);
        state = getIntent().getStringExtra(EXTRA_STATE);
        zip = getIntent().getStringExtra(EXTRA_ZIP);
        // The default here is 0, not the field's 2, so an intent without this extra does not start
        // polling.
        ssnState = getIntent().getIntExtra(EXTRA_SSN_STATE, 0);
        isCashier = getIntent().getIntExtra(EXTRA_IS_CASHIER, 0);

        // Views must be bound before initListeners attaches to them and before the prefill below
        // calls setText on them.
        initViews();
        initListeners();

        // The indicator stays up until zoneHandler runs; each of its three cases hides it.
        showLoading();
        // "223" is passed as given; the request's result arrives in zoneHandler, which fills the
        // zone picker.
        new GetUserInfoThread(this, "223", zoneHandler).start();
        // Prefill runs only when a phone was passed. setText fires each field's watcher, so the
        // phone is reformatted and the labels appear, and checking the box runs its listener too.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            addressEdit.setText(address);
            aptEdit.setText(apt);
            cityEdit.setText(city);
            stateEdit.setText(state);
            zipEdit.setText(zip);
            agreeCheckBox.setChecked(true);
        }
        /** ssn用户处理正在验证中 */
        if (ssnState == 2) {
            // The first 1001 message fires after 15 seconds and ssnHandler posts it again on every
            // tick, so the status is queried every 15 seconds until a final state or onDestroy
            // removes it.
            loadingDialog.show();
            ssnHandler.sendEmptyMessageDelayed(1001, 15 * 1000);
        }
    }

    private void initListeners() {
        // Only toggles the labels and the grey divider. Unlike the other address watchers it does
        // not call onInputChanged. Text set by onZoneItemClick also passes through here.
        stateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty state clears any earlier red error state; emptying it only hides the
                // label.
                if (editable.length() > 0) {
                    stateEditHint.setVisibility(View.VISIBLE);
                    stateLine.setBackgroundColor(Color.parseColor("#999999"));
                    stateHint.setVisibility(View.GONE);
                } else {
                    stateEditHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        // When the apt field loses focus its cursor moves to index 0. The address and city fields
        // below do the same.
        aptEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    aptEdit.setSelection(0);
                }
            }
        });
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    addressEdit.setSelection(0);
                }
            }
        });
        // Tapping the state field opens the zone picker; choosing a row fills the field through
        // onZoneItemClick.
        stateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showZoneDialog();
            }
        });
        // The toolbar's back arrow calls finish() directly, so it does not pass through
        // onBackPressed, and the fail-layout block there does not apply to it.
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener(){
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

        // Long-press is turned off for city, apt, zip and address, which disables the long-press
        // text selection menu on those fields.
        cityEdit.setLongClickable(false);
        cityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    cityEdit.setSelection(0);
                }
            }
        });
        // onTextChanged shows the label on every change; afterTextChanged hides it again when the
        // text is empty, and clears the red error state only when text is present.
        cityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cityEditHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
                if (s.length() > 0) {
                    cityHint.setVisibility(View.GONE);
                    cityLine.setBackgroundColor(Color.parseColor("#999999"));
                    cityEditHint.setVisibility(View.VISIBLE);
                } else {
                    cityEditHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        aptEdit.setLongClickable(false);
        // Same label and error handling as the city watcher; on Next, apt is the one optional
        // address field.
        aptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                aptEditHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
                if (s.length() > 0) {
                    aptHint.setVisibility(View.GONE);
                    aptLine.setBackgroundColor(Color.parseColor("#999999"));
                    aptEditHint.setVisibility(View.VISIBLE);
                } else {
                    aptEditHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        zipEdit.setLongClickable(false);
        // Same pattern as the city watcher; Next needs at least 5 characters here.
        zipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                zipEditHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
                if (s.length() > 0) {
                    zipHint.setVisibility(View.GONE);
                    zipLine.setBackgroundColor(Color.parseColor("#999999"));
                    zipEditHint.setVisibility(View.VISIBLE);
                } else {
                    zipEditHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        addressEdit.setLongClickable(false);
        // Same pattern as the city watcher; Next needs at least 3 characters here.
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressEditHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
                if (s.length() > 0) {
                    addressHint.setVisibility(View.GONE);
                    addressLine.setBackgroundColor(Color.parseColor("#999999"));
                    addressEditHint.setVisibility(View.VISIBLE);
                } else {

                    addressEditHint.setVisibility(View.INVISIBLE);
                }
            }
        });
        /** phone监听输入 */
        phoneEdit.addTextChangedListener(new TextWatcher() {
            /** 最后字符串长度 */
            int lastLength = 0;
            /** 当前字符串长度 */
            int currentLength = 0;
            // True only between onTextChanged and afterTextChanged of an edit that changed the
            // length of non-empty text. The nested pass caused by phoneEdit.setText in
            // afterTextChanged finds it already true and flips it to false, so the rewritten text
            // is not formatted a second time.
            boolean formatPending = false;
            /** 光标位置 */
            int cursorPos = 0;
            private char[] digitsBuffer;
            // Rebuilt on every edit: cleared in beforeTextChanged, filled with the normalised new
            // text in onTextChanged, and given separators in afterTextChanged.
            private StringBuffer textBuffer = new StringBuffer();
            /** 分隔符的个数 */
            int dashCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Length before the edit, compared with currentLength to tell whether this edit
                // added or removed characters.
                lastLength = s.length();

                if (textBuffer.length() > 0) {
                    textBuffer.delete(0, textBuffer.length());
                }

                // Counts the '(', ')', '-' and space separators (except the space at index 2) in
                // the text as it was before the edit. The cursor adjustment after separators are
                // reinserted uses this count.
                dashCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == '-' || s.charAt(i) == '(' || s.charAt(i) == ')'
                            || (s.charAt(i) == ' ' && i != 2)) {
                        dashCount++;
                    }
                }
            }

            /**
             * int start 搜索源字符创的开始坐标
             int before 搜索源字符创替换掉的字符个数
             int count 新的搜索源字符创的个数
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength = s.length();
                // Normalises the new text into textBuffer. "+1", or a lone "+", becomes "+1 ". Any
                // other single character c becomes "+1 c". A digits-only string such as a pasted
                // "1234567890" becomes "+1 1234567890". Anything else is copied as it is.
                if (s.length() >= 17) {
                    // 17 is the length of a full "+1 (123) 456-7890", so typing past a complete
                    // number drops the extra characters from the end.
                    textBuffer.append(s.toString().substring(0, 17));
                } else if (s.toString().equals("+1")) {
                    textBuffer.append("+1 ");
                } else if (s.toString().trim().length() == 1) {
                    if (s.toString().trim().equals("+")) {
                        textBuffer.append("+1 ");
                    } else {
                        textBuffer.append("+1 " + s.toString());
                    }
                } else if (s.length() > 1 && TextUtils.isDigitsOnly(s)) {
                    textBuffer.append("+1 " + s.toString());
                } else {
                    textBuffer.append(s.toString());
                }
                // A format is marked pending only for a length change on non-empty text when none
                // is already pending. Emptying the field, a same-length replacement and the
                // re-entrant call from setText all leave it false.
                if (currentLength != lastLength && currentLength >= 1 && !formatPending) {
                    formatPending = true;
                } else {
                    formatPending = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    phoneEditHint.setVisibility(View.VISIBLE);
                    phoneLine.setBackgroundColor(Color.parseColor("#999999"));
                    phoneHint.setVisibility(View.GONE);
                } else {
                    phoneEditHint.setVisibility(View.INVISIBLE);
                }

                // When nothing is pending, only the labels and divider above are updated.
                if (formatPending) {

                    // Cursor position in the text as the user left it, before the separators are
                    // recomputed.
                    cursorPos = phoneEdit.getSelectionEnd();

                    // Removes every space except the one at index 2 after "+1", along with all
                    // parentheses and dashes, leaving "+1 " followed by digits. Skipping i++ after
                    // a delete re-checks the character that shifted into position i.
                    int i = 0;
                    while (i < textBuffer.length()) {
                        // 格式化内容。编辑的时候可以自由删除空格
                        if ((textBuffer.charAt(i) == ' ' && i != 2) || textBuffer.charAt(i) == '(' || textBuffer.charAt(i) == ')'
                                || textBuffer.charAt(i) == '-') {
                            textBuffer.deleteCharAt(i);
                            continue;
                        }
                        i++;
                    }

                    // Puts separators back by index as the buffer grows: '(' at 3, ')' at 7, ' '
                    // at 8 and '-' at 12, each once and in that order, tracked by curPos. "+1
                    // 1234567890" becomes "+1 (123) 456-7890" with curPos 4. A shorter "+1 12345"
                    // stops at "+1 (123) 45" with curPos 3.
                    int curPos = 0;
                    for (int j = 0; j < textBuffer.length(); j++) {
                        if (curPos == 0 && j == 3) {
                            textBuffer.insert(j, '(');
                            curPos++;
                        } else if (curPos == 1 && j == 7) {
                            textBuffer.insert(j, ')');
                            curPos++;
                        } else if (curPos == 2 && j == 8) {
                            textBuffer.insert(j, ' ');
                            curPos++;
                        } else if (curPos == 3 && j == 12) {
                            textBuffer.insert(j, '-');
                            curPos++;
                        }
                    }

                    // Moves the cursor right by the separators inserted beyond the separators
                    // counted before the edit. It is then clamped to 0..length so the selection cannot
                    // fall outside the new text.
                    if (curPos > dashCount) {
                        cursorPos += (curPos - dashCount);
                    }

                    digitsBuffer = new char[textBuffer.length()];
                    textBuffer.getChars(0, textBuffer.length(), digitsBuffer, 0);

                    String resultContent = textBuffer.toString();

                    if (cursorPos > resultContent.length()) {
                        cursorPos = resultContent.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }

                    // This setText runs the watcher again; the nested pass ends without
                    // reformatting, as described at formatPending.
                    phoneEdit.setText(resultContent);
                    // The selection is applied to the new Editable after setText, using the
                    // clamped position.
                    Selection.setSelection(phoneEdit.getText(), cursorPos);
                    formatPending = false;
                }
            }
        });


        // Checks the fields in a fixed order and stops at the first failure, marking only that
        // field red and showing its hint; fields after it keep whatever state they had. The order
        // is: phone of exactly 17 trimmed characters (the fully formatted number), address of at
        // least 3, apt empty or at least 3, city of at least 2, state non-empty, zip of at least
        // 5, then the agreement box and a network connection.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()) || phoneEdit.getText().toString().trim().length() != 17) {
                    phoneLine.setBackgroundColor(Color.parseColor("#e44445"));
                    phoneHint.setVisibility(View.VISIBLE);
                } else {
                    phoneLine.setBackgroundColor(Color.parseColor("#999999"));
                    phoneHint.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(addressEdit.getText().toString().trim()) || addressEdit.getText().toString().trim().length() < 3) {
                        addressLine.setBackgroundColor(Color.parseColor("#e44445"));
                        addressHint.setVisibility(View.VISIBLE);
                    } else {
                        addressLine.setBackgroundColor(Color.parseColor("#999999"));
                        addressHint.setVisibility(View.GONE);
                        // Apt may stay empty; only a non-empty value shorter than 3 characters is
                        // rejected.
                        if (!TextUtils.isEmpty(aptEdit.getText().toString().trim()) && aptEdit.getText().toString().trim().length() < 3) {
                            aptLine.setBackgroundColor(Color.parseColor("#e44445"));
                            aptHint.setVisibility(View.VISIBLE);
                        } else {
                            if (TextUtils.isEmpty(cityEdit.getText().toString().trim()) || cityEdit.getText().toString().trim().length() < 2) {
                                cityLine.setBackgroundColor(Color.parseColor("#e44445"));
                                cityHint.setVisibility(View.VISIBLE);
                            } else {
                                cityLine.setBackgroundColor(Color.parseColor("#999999"));
                                cityHint.setVisibility(View.GONE);
                                if (TextUtils.isEmpty(stateEdit.getText().toString().trim())) {
                                    stateLine.setBackgroundColor(Color.parseColor("#e44445"));
                                    stateHint.setVisibility(View.VISIBLE);
                                } else {
                                    stateLine.setBackgroundColor(Color.parseColor("#999999"));
                                    stateHint.setVisibility(View.GONE);
                                    if (TextUtils.isEmpty(zipEdit.getText().toString().trim()) || zipEdit.getText().toString().trim().length() < 5) {
                                        zipLine.setBackgroundColor(Color.parseColor("#e44445"));
                                        zipHint.setVisibility(View.VISIBLE);
                                    } else {
                                        zipLine.setBackgroundColor(Color.parseColor("#999999"));
                                        zipHint.setVisibility(View.GONE);
                                        // The agreement box is looked at only after every field
                                        // has passed.
                                        if (!agreeCheckBox.isChecked()) {
                                            ToastUtils.showToast(LinkBankAccountTwoActivity.this, "Please read and agree to the Agreement and Policy.");
                                        } else {
                                            // The fields are read back into the member strings
                                            // here, trimmed, so BankAccountSubmitTask gets exactly
                                            // what was entered.
                                            phone = phoneEdit.getText().toString().trim();
                                            address = addressEdit.getText().toString().trim();
                                            apt = aptEdit.getText().toString().trim();
                                            city = cityEdit.getText().toString().trim();
                                            state = stateEdit.getText().toString().trim();
                                            zip = zipEdit.getText().toString().trim();

                                            // With no connection nothing is sent and the entered
                                            // values stay in the fields.
                                            if (NetworkUtils.isNetworkConnected(LinkBankAccountTwoActivity.this)) {
                                                loadingDialog.show();
                                                // submitHandler treats what 0 as a failure carrying
                                                // a JSON Message and what 1 as success; middleName
                                                // is the last argument.
                                                new BankAccountSubmitTask(LinkBankAccountTwoActivity.this, submitHandler, firstName, lastName,
                                                        ssn, day, phone, address, apt, city, state, zip, middleName).start();

                                            } else {
                                                ToastUtils.showToast(LinkBankAccountTwoActivity.this, R.string.str_common_network_unconnected);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onInputChanged();
            }
        });
        // Exit from the failure layout: it sends the same "ssn_number_success" broadcast as a
        // success and closes the screen.
        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("ssn_number_success");
                sendBroadcast(intent);
                finish();
            }
        });

    }

    /**
     * Binds views and builds the zone dialog and the text spans; onCreate calls it before
     * initListeners and before any handler can run, since both use these fields.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog4(this);
        failButton = (Button) findViewById(R.id.fail_button);
        loadingFailLayout = (RelativeLayout) findViewById(R.id.loading_fail_layout);
        zipEditHint = (TextView) findViewById(R.id.zip_edittext_hint_tv);
        zipEdit = (EditText) findViewById(R.id.zip_edittext);
        zipLine = findViewById(R.id.zip_line);
        zipHint = (TextView) findViewById(R.id.zip_hint_tv);
        // The zone dialog and its list are made once. The adapter starts with a null list until
        // zoneHandler calls setZones, and it reports row taps back to this activity through
        // onZoneItemClick.
        zoneDialog = new Dialog(this, R.style.MyDialog);
        zoneDialogView = View.inflate(this, R.layout.dialog_paylater_link_account, null);
        zoneList = (RecyclerView) zoneDialogView.findViewById(R.id.recyclerview);
        zoneAdapter = new ZoneAdapter(this, null);
        zoneList.setLayoutManager(new LinearLayoutManager(this));
        zoneList.setAdapter(zoneAdapter);
        zoneAdapter.setListener(this);
        closeButton = (ImageButton) zoneDialogView.findViewById(R.id.colse_tax_tv);
        zoneDialog.setContentView(zoneDialogView);
        aptEditHint = (TextView) findViewById(R.id.apt_edittext_hint_tv);
        stateHint = (TextView) findViewById(R.id.state_hint_tv);
        stateLine = findViewById(R.id.state_line);
        stateEdit = (EditText) findViewById(R.id.state_edittext);
        stateEditHint = (TextView) findViewById(R.id.state_edittext_hint_tv);
        cityHint = (TextView) findViewById(R.id.city_hint_tv);
        cityLine = findViewById(R.id.city_line);
        cityEdit = (EditText) findViewById(R.id.city_edittext);
        cityEditHint = (TextView) findViewById(R.id.city_edittext_hint_tv);
        aptHint = (TextView) findViewById(R.id.apt_hint_tv);
        aptLine = findViewById(R.id.apt_line);
        aptEdit = (EditText) findViewById(R.id.apt_edittext);
        addressHint = (TextView) findViewById(R.id.address_hint_tv);
        addressLine = findViewById(R.id.address_line);
        addressEdit = (EditText) findViewById(R.id.address_edittext);
        phoneEditHint = (TextView) findViewById(R.id.telephone_edittext_hint_tv);
        phoneLine = findViewById(R.id.telephone_line);
        phoneHint = (TextView) findViewById(R.id.telephone_hint_tv);
        addressEditHint = (TextView) findViewById(R.id.address_edittext_hint_tv);
        phoneEdit = (EditText) findViewById(R.id.telephone_edittext);
        // progressDialog and loadingLayout are what showLoading and hideLoading switch on and off.
        progressDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        /** 了解更多 */
        learnMoreView = (TextView) findViewById(R.id.text_learn);
        // The span wraps this activity as its listener, so a tap reaches onClick with
        // learnMoreView, whose id is text_learn.
        learnMoreText = new SpannableString("Learn more...");
        learnMoreText.setSpan(new ListenerSpan(this), 0, learnMoreText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        learnMoreView.setText(learnMoreText);
        // Without LinkMovementMethod, taps on a ClickableSpan would not be delivered.
        learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        /** 协议 */
        agreementView = (TextView) findViewById(R.id.sel_tv);
        // Spans are laid over the layout's own agreement text at fixed character offsets; see
        // addClickableSpans.
        addClickableSpans(agreementView, agreementView.getText().toString());
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_assets_detail);
        toolbar.initDefaultStyle();
        /** 下一步 */
        nextButton = (Button) findViewById(R.id.next_button);
        /** 协议框 */
        agreeCheckBox = (CheckBox) findViewById(R.id.sel_checkbox);
    }

    /** 输入内容变化时调用 */
    public void onInputChanged() {
    }

    /**
     * Reached from the Learn more span and opens the detail page in ShareDetailActivity; any other
     * id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /** 了解更多 */
            case R.id.text_learn:
                ShareDetailActivity.start(this, "http://203.0.113.10:8788/web_app.php?m=App&a=payLater1");
                break;

            default:
                break;
        }
    }

    /**
     * 完成
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 closes the dialog, then shows and logs the server's Message with code "2".
            // what 1 logs code "1", broadcasts "ssn_number_success", opens the next card screen
            // and finishes. Any other value is ignored.
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    // msg.obj must be a JSONObject here; optString returns an empty string when
                    // Message is absent.
                    JSONObject obj = (JSONObject) msg.obj;
                    ToastUtils.showToast(LinkBankAccountTwoActivity.this, obj.optString("Message"));
                    /** 记录错误信息 */
                    AnalyticsLogger.logStateMessage(LinkBankAccountTwoActivity.this, "2", obj.optString("Message"));
                    break;
                case 1:
                    // Sets the stored state back to 2 just before this case ends the screen.
                    ssnState = 2;
                    AnalyticsLogger.logStateMessage(LinkBankAccountTwoActivity.this, "1", "");
                    Intent intent = new Intent();
                    intent.setAction("ssn_number_success");
                    sendBroadcast(intent);
                    // The route depends on CardManager. Saved cards lead to the card list. No
                    // cards and no password lead to card adding with request code 131413. No cards
                    // but a password set lead to the payment password check for adding a card. All
                    // three carry paylater=1 and isCashier.
                    if (CardManager.getInstance().getCards() != null
                            && CardManager.getInstance().getCards().size() > 0) {
                        Intent i = new Intent(LinkBankAccountTwoActivity.this, CreditCardsActivity.class);
                        i.putExtra("paylater", 1);
                        i.putExtra(EXTRA_IS_CASHIER, isCashier);
                        startActivity(i);
                    } else if(!CardManager.getInstance().hasPassword()){
                        Intent addCardIntent = new Intent(LinkBankAccountTwoActivity.this, CreditCardAddActivity.class);
                        Bundle bundle = new Bundle();
                        // KEY_INTENT_FROM goes into a Bundle that putExtras merges with the
                        // intent's other extras.
                        bundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                        addCardIntent.putExtra("add_card_source", "1");
                        addCardIntent.putExtra("paylater", 1);
                        addCardIntent.putExtra(EXTRA_IS_CASHIER, isCashier);
                        addCardIntent.putExtras(bundle);
                        startActivityForResult(addCardIntent, 131413);
                    }else {
                        Intent intent1 = new Intent(LinkBankAccountTwoActivity.this, PayPwdCheckActivity.class);

                        intent1.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                        intent1.putExtra("add_card_source", "1");
                        intent1.putExtra("paylater", 1);
                        intent1.putExtra(EXTRA_IS_CASHIER, isCashier);
                        startActivity(intent1);
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * 地址
     */
    private Handler zoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 only hides the indicator, and -1 also shows a network-failure toast. what 1
            // hides it and, when arg2 equals RESPONSE_OK, loads the zones; any other arg2 leaves
            // the picker unchanged.
            switch (msg.what) {
                case 0:
                    hideLoading();
                    break;
                case 1:
                    hideLoading();
                    switch (msg.arg2) {
                        case RESPONSE_OK:
                            hideLoading();
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            try {
                                List<StringPair> zonelist = new ArrayList<>();
                                // Each element of "List" becomes a StringPair of zone_id and name:
                                // {"zone_id":"7","name":"Alpha"} gives first "7" and second
                                // "Alpha", and onZoneItemClick shows the second. A missing List
                                // throws JSONException, which is printed and leaves the adapter as
                                // it was.
                                JSONArray jsonArray = jsonObject.getJSONArray("List");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    StringPair zone = new StringPair();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    zone.setFirst(object.optString("zone_id"));
                                    zone.setSecond(object.optString("name"));
                                    zonelist.add(zone);
                                }
                                zoneAdapter.setZones(zonelist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                    }

                    break;
                case -1:
                    hideLoading();
                    ToastUtils.showToast(LinkBankAccountTwoActivity.this, R.string.str_common_network_fail);
                    break;
            }
        }
    };

    /**
     * 州
     *
     * @param zone
     */
    @Override
    public void onZoneItemClick(StringPair zone) {
        // Writes the zone's name, not its id, into the state field; this setText runs the state
        // watcher, which clears the field's error state.
        stateEdit.setText(zone.getSecond());
        zoneDialog.dismiss();
    }

    /**
     * Click span drawn as grey underlined text on white that passes taps to the listener it was
     * given and ignores them when that listener is null.
     */
    class ListenerSpan extends ClickableSpan {
        public ListenerSpan(View.OnClickListener onClickListener){
            listener=onClickListener;
        }
        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(Color.parseColor("#666666"));
            ds.setUnderlineText(true); //设置下划线
            ds.bgColor=Color.WHITE;
        }
        private final View.OnClickListener listener;
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }
    }
    private void addClickableSpans(TextView textView, String string)
    {
        // The offsets are fixed positions in the text: span 0 covers indexes 32 to 66 and span 1
        // the last 26 characters. The text must be at least 67 characters long or setSpan throws
        // IndexOutOfBoundsException, so any change to the string resource must come with new
        // numbers here.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(string);
        for(int i=0;i< 2;i++){
            AgreementSpan span=new AgreementSpan(i);
            if(i==0){
                spannableBuilder.setSpan(span, 32, 67, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                spannableBuilder.setSpan(span, string.length()-26, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableBuilder);
    }



    /**
     * Span for the agreement text, styled like ListenerSpan. Index 0 opens the Purchase Payment
     * Agreement page and any other index the Terms of Service page, both in
     * PaylaterDetailActivity.
     */
    class AgreementSpan extends ClickableSpan{
        private int index;
        public AgreementSpan(int i) {
            index=i;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds)
        {
            ds.setColor(Color.parseColor("#666666"));
            ds.setUnderlineText(true); //设置下划线
            ds.bgColor=Color.WHITE;
        }
        @Override
        public void onClick(@NonNull View widget) {
           if(index==0){
               PaylaterDetailActivity.launch(LinkBankAccountTwoActivity.this,
                       "https://app.example/web_app.php?m=App&a=newpayment_agreement_app","Purchase Payment Agreement");
           }else{
               PaylaterDetailActivity.launch(LinkBankAccountTwoActivity.this,
                       "https://app.example/web_app.php?m=App&a=newterms_service_app","Terms of Service");
           }
        }
    }



    @Override
    protected void onDestroy() {
        // Removes the pending 15-second tick, so ssnHandler schedules no more status queries once
        // the screen is destroyed.
        ssnHandler.removeMessages(1001);
        super.onDestroy();
    }

    /**
     * Shows the indicator and makes loadingLayout clickable so it takes any taps that reach it;
     * hideLoading undoes both.
     */
    public void showLoading() {
        isLoading = true;
        progressDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        progressDialog.hide();
        loadingLayout.setClickable(false);
    }

    /** 州选择框从底部弹出 */
    private void showZoneDialog() {
        // The window settings are applied again on every show: bottom gravity, the slide animation
        // style, full width and content height.
        Window window = zoneDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bill_bottom_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zoneDialog.show();
        // Refreshes the list so it shows the adapter's current zones, including any that arrived
        // after the dialog was last opened.
        zoneAdapter.notifyDataSetChanged();
        // The close listener is attached again on every show and only dismisses the dialog.
        zoneDialog.findViewById(R.id.colse_tax_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoneDialog.dismiss();
            }
        });
    }

    /**
     * 验证status
     */
    private Handler ssnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Two kinds of message arrive. 1001 is the timer tick that starts a QueryStatusTask
            // and schedules the next tick in 15 seconds. what 1 carries the status JSON with
            // SsnState and SsnMsg.
            switch (msg.what) {
                case 1:
                    JSONObject obj = (JSONObject) msg.obj;
                    String ssnMsg;
                    ssnState = obj.optInt("SsnState");
                    ssnMsg = obj.optString("SsnMsg");

                    // States 3 to 6 stop the timer and end polling. Any other value, 2 for
                    // example, falls through to break and waits for the next tick.
                    switch (ssnState) {
                        // 3 and 4 start a LoginTask whose result goes to the no-op emptyHandler,
                        // then close the screen and show SsnMsg as a toast.
                        case 3:
                        case 4:
                            loadingDialog.dismiss();
                            ssnHandler.removeMessages(1001);
                            new LoginTask(LinkBankAccountTwoActivity.this, emptyHandler, "1", "").start();
                            LinkBankAccountTwoActivity.this.finish();
                            ToastUtils.showToast(LinkBankAccountTwoActivity.this, ssnMsg);
                            return;
                        // 5 keeps the screen open and shows loadingFailLayout; back is then
                        // blocked, and failButton is the way out.
                        case 5:
                            loadingDialog.dismiss();
                            ssnHandler.removeMessages(1001);
                            new LoginTask(LinkBankAccountTwoActivity.this, emptyHandler, "1", "").start();
                            loadingFailLayout.setVisibility(View.VISIBLE);
                            return;
                        // 6 sends the same broadcast and uses the same routing as submitHandler's
                        // success case, without passing isCashier.
                        case 6:
                            loadingDialog.dismiss();
                            ssnHandler.removeMessages(1001);
                            Intent intent = new Intent();
                            intent.setAction("ssn_number_success");
                            sendBroadcast(intent);

                            if (CardManager.getInstance().getCards() != null
                                    && CardManager.getInstance().getCards().size() > 0) {
                                Intent i = new Intent(LinkBankAccountTwoActivity.this, CreditCardsActivity.class);
                                i.putExtra("paylater", 1);
                                startActivity(i);
                            }  else if(!CardManager.getInstance().hasPassword()){
                                Intent addCardIntent = new Intent(LinkBankAccountTwoActivity.this, CreditCardAddActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                                addCardIntent.putExtra("add_card_source", "1");
                                addCardIntent.putExtra("paylater", 1);
                                addCardIntent.putExtras(bundle);
                                startActivityForResult(addCardIntent, 131413);
                            } else {
                                Intent intent1 = new Intent(LinkBankAccountTwoActivity.this, PayPwdCheckActivity.class);
                                intent1.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                                intent1.putExtra("add_card_source", "1");
                                intent1.putExtra("paylater", 1);
                                startActivity(intent1);
                            }
                            finish();
                            return;
                    }
                    break;
                case 1001:
                    new QueryStatusTask(LinkBankAccountTwoActivity.this, ssnHandler).start();
                    // The next tick is scheduled here, not in case 1, so the 15-second cadence
                    // continues even if a query never answers.
                    ssnHandler.sendEmptyMessageDelayed(1001,15 * 1000);
                    break;
            }

        }
    };
    /**
     * Receives the results of the LoginTask calls and does nothing with them.
     */
    private Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Back is swallowed while loadingFailLayout is visible; otherwise the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        if(loadingFailLayout.getVisibility()!= View.VISIBLE){
            super.onBackPressed();
        }

    }


}
