/*
 * Collects a user's legal name, SSN, date of birth, phone and address on one Android form, checks
 * the fields and submits them with BankAccountSubmitTask. After a successful submit it sends the
 * user on to a card list, card-add or payment-password screen. onCreate wires the views and starts
 * two background loads. FetchConfigTask answers through addressHandler, which prefills the form
 * from saved account data or else from an e-commerce address fetched over HTTP. GetUserInfoThread
 * answers through zoneHandler, which fills the state list that showZonePicker shows. TextWatchers
 * rewrite the phone and SSN fields into fixed masks while keeping the cursor in place, and the
 * address watchers keep a one-line summary current through refreshAddressPreview.
 */
package com.mirilia.views.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.SourceProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.StringPair;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.AddressInfoReqBean;
import com.mirilia.model.mall.AddressInfoResBean;
import com.mirilia.paylater.adapter.ZoneAdapter;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardsActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.activity.paylater.PaylaterDetailActivity;
import com.mirilia.views.common.dialog2.LoadingDialog4;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task2.BankAccountSubmitTask;
import com.mirilia.webservice.task2.FetchConfigTask;
import com.mirilia.webservice.task.GetUserInfoThread;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ZoneAdapter.OnZoneClickListener so that a tap on a row of the state list calls back
 * into onZoneItemClick on this activity. All three Handler fields are created while the activity
 * is constructed on the main thread, so messages posted from worker threads are handled where the
 * views may be touched.
 */
public class LinkBankAccountActivity extends MangerActivity implements ZoneAdapter.OnZoneClickListener{
    /**
     * Value of msg.arg2 that zoneHandler treats as the zone-list reply. A message with what 1 and
     * any other arg2 only hides the loading indicator and changes nothing else.
     */
    public static final int ZONE_LIST_OK = 200;
    /**
     * Holds the one-line address summary that refreshAddressPreview builds, shown while the
     * detailed address rows are collapsed.
     */
    private TextView addressDetailTv;// 地址
    private ImageView allowIv;
    private  RelativeLayout birthdayLayout;
    private TextView dateStatusTv;
    private EditText dateEditText;
    private TextView dateHintTv;
    /**
     * Modal dialog shown while the submit task runs. Both submitHandler cases dismiss it, so every
     * reply from the task ends it.
     */
    private LoadingDialog4 loadingDialog;
    /**
     * Bottom sheet that holds the state list. It is built once in initViews and shown again on
     * each call to showZonePicker.
     */
    private Dialog zoneDialog;
    private TextView selectTv;
    private CheckBox agreeCheckBox;
    private AppToolbar toolbar;
    private Button nextButton;
    /**
     * Page-level indicator for the two startup loads, separate from loadingDialog, which covers
     * only the submit.
     */
    private LoadingIndicator loadingView;
    private LinearLayout loadingLayout;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private TextView firstNameHintTv;
    private TextView lastNameHintTv;
    private TextView ssnStatusTv;
    private TextView ssnHintTv;
    private EditText ssnEditText;
    private TextView detailsTv;
    private RecyclerView zoneRecyclerView;
    private ZoneAdapter zoneAdapter;
    private View zoneDialogView;
    private ImageButton closeButton;
    private EditText zipCodeEditText;
    private TextView zipCodeHintTv;
    private EditText addressEditText;
    private EditText cityEditText;
    private TextView addressHintTv;
    private TextView line2HintTv;
    private EditText line2EditText;
    private EditText telephoneEditText;
    private TextView telephoneHintTv;
    private TextView cityHintTv;
    private  TextView stateEditText;
    private  TextView stateHintTv;

    private  RelativeLayout zipCodeLayout;
    private  RelativeLayout cityLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout ssnLayout;

    private RelativeLayout lastLayout;
    private RelativeLayout middleLayout;

    private RelativeLayout firstLayout;
    private TextView middleNameHintTv;
    private EditText middleNameEditText;
    private RelativeLayout allowLayout;
    /**
     * Rows of the expandable address block. The click handler on allowLayout shows or hides all
     * four together.
     */
    private RelativeLayout line1Layout,line2Layout,stateLayout,cityZipLayout;

    /**
     * The isCashier extra from the launching intent, 0 when absent. It is forwarded unchanged to
     * whichever screen follows a successful submit.
     */
    private int cashierFlag = 0;
    /**
     * Written by the e-commerce address callback and read by the 1000 case of addressHandler.
     * These two fields carry the parsed reply from the network callback to the handler, which is
     * the code that fills the views.
     */
    private BaseResponseBean<AddressInfoResBean> addressResponse;
    private AddressInfoResBean addressInfo;
    /**
     * Receives the result of BankAccountSubmitTask. A what of 0 carries a JSONObject describing
     * the error, and a what of 1 means the submit succeeded.
     */
    private Handler submitHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
                // Failure path: msg.obj must be a JSONObject. Its Message text is shown in a toast
                // and logged, and the form stays open so the user can correct the fields and try
                // again.
                case 0://失败
                    loadingDialog.dismiss();
                    JSONObject obj=(JSONObject) msg.obj;
                    ToastUtils.showToast(LinkBankAccountActivity.this, obj.optString("Message"));
                    AnalyticsLogger.logStateMessage(LinkBankAccountActivity.this,"2",obj.optString("Message"));
                    break;
                case 1://成功
                    loadingDialog.dismiss();
                    AnalyticsLogger.logStateMessage(LinkBankAccountActivity.this,"1","");
                    // The success broadcast reaches ssnSuccessReceiver, which this activity
                    // registered for the same action, so this screen and any other registered
                    // instance of it finish.
                    Intent sendBroadCastIntent=new Intent();
                    sendBroadCastIntent.setAction("ssn_number_success");
                    sendBroadcast(sendBroadCastIntent);

                    // Chooses the next screen. If cards already exist, the card list opens. With
                    // no cards, a user without a payment password goes straight to adding a first
                    // card, while one who has a password must pass the password check first.
                    if(CardManager.getInstance().getCards()!=null&&CardManager.getInstance().getCards().size()>0){
                        Intent i = new Intent(LinkBankAccountActivity.this, CreditCardsActivity.class)
                                .putExtra("paylater", 1)
                                .putExtra("isCashier",cashierFlag);
                        startActivity(i);
                    }else{
                        if(!CardManager.getInstance().hasPassword()){
                            Intent i = new Intent(LinkBankAccountActivity.this, CreditCardAddActivity.class);
                            Bundle b=new Bundle();
                            // Marks the add-card screen as opened for a first card, alongside the
                            // paylater and isCashier extras.
                            b.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                            i.putExtra("add_card_source","1")
                                    .putExtra("paylater", 1)
                                    .putExtra("isCashier",cashierFlag)
                                    .putExtras(b);
                            startActivityForResult(i,
                                    131413 );
                        }
                        else{
                            Intent i = new Intent(LinkBankAccountActivity.this, PayPwdCheckActivity.class);
                            i.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                            i.putExtra("add_card_source","1")
                                    .putExtra("paylater", 1)
                                    .putExtra("isCashier",cashierFlag);
                            startActivity(i);
                        }
                    }
                    // Closes this form whichever screen was chosen, so pressing back from the next
                    // screen does not return here.
                    finish();
                    break;
            }
        }

    };

    /**
     * Reads the cashier flag and registers the success receiver before anything can return early,
     * so the unconditional unregister in onDestroy always has a matching registration. Then it
     * builds the views and starts both startup loads if a network is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_bank_account);
        AnalyticsLogger.logRawEvent(this, 3000);
        cashierFlag =  getIntent().getIntExtra("isCashier", 0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ssn_number_success");
        registerReceiver(ssnSuccessReceiver, intentFilter);
        initViews();

        // When offline, the form stays usable but empty: there is no state list and no prefill,
        // and the loading indicator is never shown.
        if(!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(LinkBankAccountActivity.this, R.string.str_common_network_unconnected);
            return;
        }
        // Both loads run in parallel. Each handler calls hideLoading for the replies it gets, so
        // the first reply to arrive hides the indicator.
        showLoading();
        FetchConfigTask  task=new FetchConfigTask(this, addressHandler);
        task.start();
        GetUserInfoThread thread = new GetUserInfoThread(this, "223", zoneHandler);
        thread.start();

    }
    /**
     * Makes two parts of the agreement text clickable with AgreementLinkSpan. Index 0 covers the
     * fixed characters 32 to 66, and index 1 covers the last 26 characters. The offsets are tied
     * to the wording of the layout's text: if the text is shorter than 67 characters, setSpan
     * throws, and if the wording changes, the links cover the wrong words.
     */
    private void setAgreementLinks(TextView textView, String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        for (int i = 0; i < 2; i++) {
            AgreementLinkSpan linkSpan = new AgreementLinkSpan(i);
            if (i == 0) {
                ssb.setSpan(linkSpan, 32, 67,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (i == 1) {
                ssb.setSpan(linkSpan, text.length() - 26, text.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick. Without
        // it the spans are only drawn.
        textView.setMovementMethod(LinkMovementMethod.getInstance());//设置事件
        textView.setText(ssb);
    }

    /**
     * Finds every view and attaches all listeners. It must finish before any handler message
     * arrives, because the handlers write straight into these fields.
     */
    private void initViews() {
        addressDetailTv=findViewById(R.id.address_detail_tv);
        allowIv=findViewById(R.id.allow_iv);
        birthdayLayout=findViewById(R.id.birthday_layout);
        dateStatusTv=findViewById(R.id.date_status_tv);
        dateEditText= this.findViewById(R.id.date_edittext);
        dateHintTv = findViewById(R.id.date_edittext_hint_tv);
        selectTv=this.findViewById(R.id.sel_tv);
        //设置显示协议并可点击跳转
        setAgreementLinks(selectTv,selectTv.getText().toString());
        loadingDialog=new LoadingDialog4(LinkBankAccountActivity.this);
        agreeCheckBox=this.findViewById(R.id.sel_checkbox);

        //州选择弹窗
        zoneDialog = new Dialog(this, R.style.MyDialog);
        // The state list lives in its own inflated layout, so its RecyclerView and close button
        // are looked up on zoneDialogView rather than on the activity.
        zoneDialogView = View.inflate(this, R.layout.dialog_paylater_link_account, null);
        zoneRecyclerView = zoneDialogView.findViewById(R.id.recyclerview);
        // Starts with no zones. zoneHandler fills the adapter once GetUserInfoThread replies.
        zoneAdapter = new ZoneAdapter(this, null);
        zoneRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        zoneRecyclerView.setAdapter(zoneAdapter);
        zoneAdapter.setListener(this);
        closeButton = zoneDialogView.findViewById(R.id.colse_tax_tv);
        zoneDialog.setContentView(zoneDialogView);


        zipCodeLayout = this.findViewById(R.id.zip_code_layout);
        cityLayout = this.findViewById(R.id.city_layout);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cityLayout.getLayoutParams();
        // City and zip share one row, and each gets half of the screen width after 65dp is taken
        // off. For example, on a 1080px screen at density 3, 65dp is 195px, so each layout becomes
        // (1080 - 195) / 2 = 442.5, truncated to 442px.
        p.width =  (int)(( ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 65.0F)) /2.0F );

        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) zipCodeLayout.getLayoutParams();
        p2.width =  (int)(( ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 65.0F)) /2.0F );
        // The changed params are set back on both layouts so the new widths take effect.
        zipCodeLayout.setLayoutParams(p2);
        cityLayout.setLayoutParams(p);

        //detailsTv获取焦点
        detailsTv=findViewById(R.id.details_tv);
        // Making this label focusable gives the prefill code somewhere to move focus after filling
        // the form, so no input field is left focused.
        detailsTv.setFocusable(true);
        detailsTv.setFocusableInTouchMode(true);

        stateEditText=findViewById(R.id.state_edittext );
        stateHintTv=findViewById(R.id.state_edittext_hint_tv);
        zipCodeEditText=findViewById(R.id.zip_code_edittext);
        zipCodeHintTv=findViewById(R.id.zip_code_hint_tv);
        cityEditText=findViewById(R.id.city_edittext);
        cityHintTv=findViewById(R.id.city_hint_tv);
        line2EditText=findViewById(R.id.line2_edittext);
        line2HintTv=findViewById(R.id.line2_edittext_hint_tv);
        addressEditText=findViewById(R.id.address_edittext);
        addressHintTv=findViewById(R.id.address_edittext_hint_tv);
        telephoneEditText=findViewById(R.id.telephone_edittext);
        telephoneHintTv=findViewById(R.id.telephone_edittext_hint_tv);
        phoneLayout=findViewById(R.id.phone_layout);
        addressLayout=findViewById(R.id.address_layout);
        ssnLayout=findViewById(R.id.ssn_layout);
        lastLayout=findViewById(R.id.last_layout);
        middleLayout=findViewById(R.id.middle_layout);
        firstLayout=findViewById(R.id.first_layout);
        allowLayout=findViewById(R.id.allow_layout);
        line1Layout=findViewById(R.id.line1_layout);
        line2Layout=findViewById(R.id.line2_layout);
        stateLayout=findViewById(R.id.state_layout);
        cityZipLayout=findViewById(R.id.city_zip_layout);


        // This focus listener and those below swap each field's container between the selected and
        // normal backgrounds. Address sub-fields also light up the shared address container.
        dateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                        birthdayLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    birthdayLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        // Watcher for the date of birth. It toggles the hint label and the bold style, and when
        // the text grew it hands the new and previous text to DateUtils.formatExpiryDateInput,
        // then puts the cursor at the end.
        dateEditText.addTextChangedListener(new TextWatcher() {
            String currentText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // currentText keeps the text from before the edit. afterTextChanged compares it
                // with the new text to tell an insertion from a deletion.
                previousLength = s.length();
                currentText = s.toString();
            }

            int previousLength = 0;
            int currentLength = 0;
            boolean isFormatting = false;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength = s.length();
                if (currentLength != previousLength && (currentLength >= 1) && !isFormatting) {
                    isFormatting = true; // need to format.
                } else {
                    isFormatting = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editableText) {
                String text = editableText.toString();
                onInputChanged();
                if(editableText.length()>0){
                    dateStatusTv.setVisibility(View.INVISIBLE);
                    dateHintTv.setVisibility(View.VISIBLE);
                    dateEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else{
                    dateStatusTv.setVisibility(View.VISIBLE);
                    dateHintTv.setVisibility(View.GONE);
                    dateEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // Only insertions are reformatted, so deleting a character leaves the text as it
                // is.
                if(text.length()>currentText.length()){
                    dateEditText.setText(DateUtils.formatExpiryDateInput(editableText.toString(),currentText));
                    // After setText, the cursor is put at the end of the formatted text.
                    dateEditText.setSelection(dateEditText.getText().toString().length());
                }
            }
        });
        // Watcher that rewrites phone input into the mask +1 (AAA) BBB-CCCC, at most 17
        // characters. beforeTextChanged counts the separators in the old text. onTextChanged
        // copies the new text into textBuffer, adding a +1 prefix where needed. afterTextChanged
        // strips the separators, inserts them again and moves the cursor by the number of
        // separators gained.
        telephoneEditText.addTextChangedListener(new TextWatcher() {
            int previousLength = 0;
            int currentLength = 0;
            boolean isFormatting = false;
            int cursorPos = 0;
            private StringBuffer textBuffer=new StringBuffer();
            private char[] digitChars;
            int dashCount=0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
                // textBuffer is cleared and rebuilt from scratch on every edit, so nothing carries
                // over between edits.
                if(textBuffer.length()>0){
                    textBuffer.delete(0,textBuffer.length());
                }
                dashCount=0;
                for (int i=0;i<s.length();i++) {
                    // Counts the separators of the mask. The space at index 2, right after +1,
                    // belongs to the prefix and is not counted.
                    if(s.charAt(i)=='-'||s.charAt(i)=='('||s.charAt(i)==')'||(i!=2&&s.charAt(i)==' ')){
                        dashCount++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength = s.length();
                // Caps the copy at 17 characters, the full mask length, so digits typed beyond a
                // complete number are dropped.
                if(s.length()>=17){
                    textBuffer.append(s.toString().substring(0,17));
                }else if(s.toString().equals("+1")){
                        textBuffer.append("+1 ");
                } else if(s.toString().trim().length()==1){
                    if(s.toString().trim().equals("+")){
                        textBuffer.append("+1 ");
                    }
                    else{
                        textBuffer.append("+1 "+s.toString());
                    }

                }
                else if(s.length()>1&&TextUtils.isDigitsOnly(s)){
                    textBuffer.append("+1 "+s.toString());
                }
                else{
                    textBuffer.append(s.toString());
                }
                // This flag guards against the re-entry that setText in afterTextChanged causes.
                // During that nested edit the flag is still true, so this branch sets it to false,
                // and the nested afterTextChanged skips formatting.
                if (currentLength != previousLength && (currentLength >= 1) && !isFormatting) {
                    isFormatting = true; // need to format.
                } else {
                    isFormatting = false;
                }
            }


            @Override
            public void afterTextChanged(Editable editableText) {
                // The label and bold style follow whether the field has text. This runs on every
                // change, whether or not the text is reformatted.
                if(editableText.length()>0){
                    telephoneHintTv.setVisibility(View.VISIBLE);
                    telephoneEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else{
                    telephoneHintTv.setVisibility(View.GONE);
                    telephoneEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                if (isFormatting) {
                    cursorPos = telephoneEditText.getSelectionEnd();

                    // Removes every separator except the prefix space at index 2, leaving '+1 '
                    // followed by digits. The test groups as (index not 2 and a space) or a
                    // parenthesis or a dash.
                    for (int i = 0; i < textBuffer.length(); ) {
                        if (i != 2 && textBuffer.charAt(i) == ' ' || textBuffer.charAt(i) == '(' || textBuffer.charAt(i) == ')' || textBuffer.charAt(i) == '-') {
                            textBuffer.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }
                    // Inserts the mask again by position. Tracing '+1 5551234567': '(' at 3 gives
                    // '+1 (5551234567', ')' at 7 gives '+1 (555)1234567', a space at 8 gives '+1
                    // (555) 1234567', and '-' at 12 gives '+1 (555) 123-4567'. Each insert
                    // lengthens the buffer, so later positions are reached only when enough digits
                    // exist.
                    int addNum=0;
                    for(int i=0;i<textBuffer.length();i++){
                            if(addNum==0&&i==3){
                                textBuffer.insert(i,'(');
                                addNum++;
                            }else if(addNum==1&&i==7){
                                textBuffer.insert(i,')');
                                addNum++;
                            }
                            else if(addNum==2&&i==8){
                                textBuffer.insert(i,' ');
                                addNum++;
                            }else if(addNum==3&&i==12){
                                textBuffer.insert(i,'-');
                                addNum++;
                            }
                    }
                    // The shift compares all inserted separators with the separator count of the
                    // text before the edit.
                    if(addNum>dashCount){
                        // Example: the old text '+1 (555' holds 1 counted separator. Typing 1
                        // reformats it to '+1 (555) 1', with 3, so the cursor moves from 8 to 10
                        // and stays after the new digit.
                        cursorPos=cursorPos+(addNum-dashCount);
                    }
                    digitChars = new char[textBuffer.length()];
                    textBuffer.getChars(0, textBuffer.length(), digitChars, 0);
                    String str = textBuffer.toString();
                    // Clamps the cursor to the length of the new text, so setSelection never gets
                    // an index outside it.
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    }else if(cursorPos<0){
                        cursorPos=0;
                    }
                    // str is taken from textBuffer before setText, because the nested watcher
                    // calls that setText triggers clear and refill textBuffer.
                    telephoneEditText.setText(str);
                    Selection.setSelection(telephoneEditText.getText(), cursorPos);
                    isFormatting = false;
                }
            }
        });

        //allow
        allowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAddressPreview();
                if(line1Layout.getVisibility()==View.VISIBLE){
                    addressLayout.setFocusable(true);
                    addressLayout.setFocusableInTouchMode(true);
                    addressLayout.requestFocus();

                    line1Layout.setVisibility(View.GONE);
                    line2Layout.setVisibility(View.GONE);
                    cityZipLayout.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.GONE);
                }
                else{
                    addressEditText.setFocusable(true);
                    addressEditText.setFocusableInTouchMode(true);
                    addressEditText.requestFocus();

                    line1Layout.setVisibility(View.VISIBLE);
                    line2Layout.setVisibility(View.VISIBLE);
                    cityZipLayout.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        //middleName
        middleNameHintTv=findViewById(R.id.middle_name_hint_tv);
        middleNameEditText=findViewById(R.id.middle_name_edittext);
        // The grey span starts at index 18 because 'Legal Middle Name ' is 18 characters long.
        // Only '(optional)' is greyed, and the rest of the hint keeps the default colour.
        SpannableString spannableString = new SpannableString("Legal Middle Name (optional)");//定义hint的值
        ForegroundColorSpan ss = new ForegroundColorSpan(Color.parseColor("#cccccc"));//设置字体颜色
        spannableString.setSpan(ss, 18, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        middleNameEditText.setHint(spannableString);

        ssnStatusTv=findViewById(R.id.ssn_status_tv);
        ssnHintTv = findViewById(R.id.ssn_number_hint_view);
        ssnEditText = this.findViewById(R.id.ssn_number_edittext);

        loadingView = new LoadingIndicator(this);
        loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);

        toolbar = findViewById(R.id.toolbar_gold_ay_assets_detail);
        toolbar.initDefault();

        firstNameHintTv = (TextView)findViewById(R.id.text_first_hint_view);
        firstNameEditText = (EditText)findViewById(R.id.first_name_edittext);
        lastNameHintTv = (TextView)findViewById(R.id.last_name_hint_tv);
        lastNameEditText = (EditText)findViewById(R.id.last_name_edittext);

        nextButton = (Button)findViewById(R.id.next_button);



        zipCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The label is shown on any change. afterTextChanged runs right after and
                    // hides it again if the field ended up empty.
                    zipCodeHintTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshAddressPreview();
                if(s.length()>0){
                    zipCodeHintTv.setVisibility(View.VISIBLE);
                    zipCodeEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                    else{
                    zipCodeHintTv.setVisibility(View.GONE);
                    zipCodeEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                 }
            }
        });
        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cityHintTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshAddressPreview();
                if(s.length()>0){
                    cityHintTv.setVisibility(View.VISIBLE);
                    cityEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else{
                    cityHintTv.setVisibility(View.GONE);
                    cityEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });
        line2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    line2HintTv.setVisibility(View.VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
                refreshAddressPreview();
                if(s.length()>0){
                    line2HintTv.setVisibility(View.VISIBLE);
                    line2EditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else{
                    line2HintTv.setVisibility(View.GONE);
                    line2EditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });

        //state
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the state list, then focuses the state field so that it and the address
                // container take the selected background.
                showZonePicker();

                stateEditText.setFocusable(true);
                stateEditText.setFocusableInTouchMode(true);
                stateEditText.requestFocus();
            }
        });
        stateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    stateLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    stateLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        // Tapping the state field itself does the same as tapping its row, since the field is a
        // TextView that is chosen from the list rather than typed into.
        stateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZonePicker();

                stateEditText.setFocusable(true);
                stateEditText.setFocusableInTouchMode(true);
                stateEditText.requestFocus();
            }
        });

        // Fires both for picks from the list and for prefilled values, keeping the summary current
        // either way.
        stateEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                refreshAddressPreview();
                if(s.length()>0){
                    stateHintTv.setVisibility(View.VISIBLE);
                    stateEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else{
                    stateHintTv.setVisibility(View.GONE);
                    stateEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });

        zipCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    zipCodeLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    zipCodeLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        telephoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    phoneLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });

        addressLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));

                } else{
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));

                }
            }
        });
        // Long press is turned off on the SSN, name and address fields, which removes the
        // long-press text menu there.
        ssnEditText.setLongClickable(false);
        ssnEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ssnLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    ssnLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        // Dash formatting for the SSN lives in SsnTextWatcher, which keeps its own buffer and flag
        // in instance fields.
        ssnEditText.addTextChangedListener(new SsnTextWatcher());



        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                AnalyticsLogger.logRawEvent(LinkBankAccountActivity.this, 3006);
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
        lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    lastLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        lastNameEditText.setLongClickable(false);
        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastNameHintTv.setVisibility(View.VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
                if(s.length()>0){
                    lastNameHintTv.setVisibility(View.VISIBLE);
                    lastNameEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else{
                    lastNameHintTv.setVisibility(View.GONE);
                    lastNameEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });
        middleNameEditText.setLongClickable(false);
        middleNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    middleLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    middleLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        middleNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                middleNameHintTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
                if(s.length()>0){
                    middleNameHintTv.setVisibility(View.VISIBLE);
                    middleNameEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else{
                    middleNameHintTv.setVisibility(View.GONE);
                    middleNameEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });
        addressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line1Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    line1Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        line2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line2Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    line2Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cityLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    cityLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                    addressLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        addressEditText.setLongClickable(false);
        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    addressHintTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshAddressPreview();
                if(s.length()>0){
                    addressHintTv.setVisibility(View.VISIBLE);
                    addressEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    line1Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));

                }
                else{
                    addressHintTv.setVisibility(View.GONE);
                    addressEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    line1Layout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });

        firstNameEditText.setLongClickable(false);
        firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firstLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
                } else{
                    firstLayout.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
                }
            }
        });
        firstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                firstNameHintTv.setVisibility(View.VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
                if(s.length()>0){
                    firstNameHintTv.setVisibility(View.VISIBLE);
                    firstNameEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else{
                    firstNameHintTv.setVisibility(View.GONE);
                    firstNameEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });

        // Checks the fields in a fixed order and stops at the first failure with a toast, so the
        // user sees one message at a time. Only after every check, the agreement box and a network
        // check pass does it show loadingDialog and start the submit task. The task's reply comes
        // back through submitHandler.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(firstNameEditText.getText().toString().trim())){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "First name must be at least one character.");
                    return;
                }
                if(TextUtils.isEmpty(lastNameEditText.getText().toString().trim())){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "Last name must be at least one character");
                    return;
                }
                // The SSN must hold exactly 9 characters once dashes are removed. The formatted
                // '123-45-6789' passes, while '123-45-678' leaves 8 and is rejected.
                if(TextUtils.isEmpty(ssnEditText.getText().toString().trim()) || ssnEditText.getText().toString().trim().replaceAll("-", "").length()!=9){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "Please enter a valid SSN.");
                    return;
                }
                // The date must be exactly 10 characters after trimming, which is the length of
                // MM/dd/yyyy. Its content is not parsed here.
                if(TextUtils.isEmpty(dateEditText.getText().toString().trim())|| dateEditText.getText().toString().trim().length()!=10){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "Wrong date of birth.");
                    return;
                }
                if(TextUtils.isEmpty(addressEditText.getText().toString().trim()) || addressEditText.getText().toString().trim().length()<3){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "Address Line 1 must be between 3 and 128 characters.");
                    return;
                }
                if(TextUtils.isEmpty(line2EditText.getText().toString().trim())||line2EditText.getText().toString().trim().length()>=3){

                }else {
                    ToastUtils.showToast(LinkBankAccountActivity.this, "Address Line 2 format error.");
                    return;
                }
                if(TextUtils.isEmpty(cityEditText.getText().toString().trim())|| cityEditText.getText().toString().trim().length()<2){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "City must be between 2 to 128 characters.");
                    return;
                }
                // A zip code shorter than 5 characters after trimming is rejected.
                if(TextUtils.isEmpty(zipCodeEditText.getText().toString().trim()) || zipCodeEditText.getText().toString().trim().length()<5){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "Zip Code must be 5 characters.");
                    return;
                }
                if(TextUtils.isEmpty(stateEditText.getText().toString().trim())){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "Please select a region/state.");
                    return;
                }

                if(!agreeCheckBox.isChecked()){
                    ToastUtils.showToast(LinkBankAccountActivity.this, "Please read and agree to the Agreement and Policy.");
                    return;
                }

                if(!NetworkUtils.isNetworkConnected(LinkBankAccountActivity.this)) {
                    ToastUtils.showToast(LinkBankAccountActivity.this, R.string.str_common_network_unconnected);
                    return;
                }
                AnalyticsLogger.logRawEvent(LinkBankAccountActivity.this, 3001);

                loadingDialog.show();
                // All values are sent trimmed, in the formatted form the fields show, such as the
                // SSN with dashes and the phone as +1 (AAA) BBB-CCCC. The middle name comes last
                // in the argument list, after the zip code.
                BankAccountSubmitTask task=new BankAccountSubmitTask(LinkBankAccountActivity.this,submitHandler,
                        firstNameEditText.getText().toString().trim(),
                        lastNameEditText.getText().toString().trim(),
                        ssnEditText.getText().toString().trim(),
                        dateEditText.getText().toString().trim(),
                        telephoneEditText.getText().toString().trim(),
                        addressEditText.getText().toString().trim(),
                        line2EditText.getText().toString().trim(),
                        cityEditText.getText().toString().trim(),
                        stateEditText.getText().toString().trim(),
                        zipCodeEditText.getText().toString().trim(),
                        middleNameEditText.getText().toString().trim());
                task.start();

            }
        });

    }

    public void onInputChanged(){
    }


    /**
     * Unregisters the receiver registered in onCreate. Pairing the two keeps the receiver from
     * outliving the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(ssnSuccessReceiver);
    }

    /**
     * Clickable span for the two agreement links. Its index picks which page
     * PaylaterDetailActivity opens, in the same order setAgreementLinks uses.
     */
    class AgreementLinkSpan extends ClickableSpan {

        private int index;

        public AgreementLinkSpan(int index) {
            this.index = index;
        }

        /**
         * Replaces the default link style with grey, underlined text on a white background.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#666666"));
            ds.setUnderlineText(true);
            ds.bgColor = Color.WHITE;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Index 0 opens the payment agreement page and index 1 opens the terms of service
            // page, each under its own title. Any other index does nothing.
            switch (index) {
                case 0: {
                    PaylaterDetailActivity.launch(LinkBankAccountActivity.this,"https://e.shop.example/web_app.php?m=App&a=newpayment_agreement_app","Purchase Payment Agreement");
                    break;
                }
                case 1:{
                    PaylaterDetailActivity.launch(LinkBankAccountActivity.this,"https://e.shop.example/web_app.php?m=App&a=newterms_service_app","Terms of Service");
                    break;
                }
            }
        }
    }

    /**
     * isLoading records whether the page-level indicator is up. Making loadingLayout clickable
     * while loading lets that layout take the touches it receives, and hideLoading undoes all
     * three steps.
     */
    public void showLoading() {
        isLoading = true;
        loadingView.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingView.hide();
        loadingLayout.setClickable(false);
    }

    /**
     * Finishes this screen when the success action arrives, including the broadcast this screen
     * sends itself from submitHandler.
     */
    private BroadcastReceiver ssnSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ssn_number_success")){
                finish();
            }
        }
    };
    private BroadcastReceiver openPaylaterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("open_paylater_success")){
                finish();
            }
        }
    };


    /**
     * Puts the name, the second value of the picked pair, into the state field and closes the
     * list. The watcher on the state field then rebuilds the summary.
     */
    @Override
    public void onZoneItemClick(StringPair model) {
        stateEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        stateEditText.setText(model.getSecond());
        zoneDialog.dismiss();
    }

    /**
     * Receives the reply from GetUserInfoThread. A what of 1 with arg2 ZONE_LIST_OK carries the
     * zone list, a what of -1 means the request failed, and a what of 0 only ends loading.
     */
    private Handler zoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideLoading();
                    switch (msg.arg2) {
                        case ZONE_LIST_OK:{
                            hideLoading();
                            final JSONObject json = (JSONObject) msg.obj;
                            try {
                                // 解析数据
                                List<StringPair> zones = new ArrayList<>();
                                // Each entry of List becomes a pair of zone_id and name, and a
                                // missing key becomes an empty string through optString. A missing
                                // List array throws, and the exception is only printed, which
                                // leaves the adapter unchanged.
                                JSONArray array = json.getJSONArray("List");
                                for (int i = 0; i < array.length(); i++) {
                                    StringPair m = new StringPair();
                                    JSONObject j = array.getJSONObject(i);
                                    m.setFirst(j.optString("zone_id"));
                                    m.setSecond(j.optString("name"));
                                    zones.add(m);
                                }
                                zoneAdapter.setZones(zones);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    break;
                case -1:
                    hideLoading();
                    // After this failure the state list stays empty, so the picker opens with no
                    // rows.
                    ToastUtils.showToast(LinkBankAccountActivity.this, com.mirilia.activity.R.string.str_common_network_fail);
                    break;
                case 0: {
                    hideLoading();
                    break;
                }
            }
        }
    };
    /**
     * Receives the reply from FetchConfigTask, where a what of 1 means success and 0 means error,
     * plus the internal 1000 message sent after the e-commerce address loads. hideLoading runs for
     * every message, 1000 included.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1: {
                    JSONObject json = (JSONObject) msg.obj;
                    JSONObject accountInfo=json.optJSONObject("AccountInfo");
                    // A non-empty first_name means saved account data exists, and that data is
                    // preferred. Only when it is empty is the e-commerce address looked up.
                    if(!accountInfo.optString("first_name").equals("")){
                        firstNameEditText.setText(accountInfo.optString("first_name"));
                        firstNameEditText.setSelection(firstNameEditText.getText().toString().length());
                        middleNameEditText.setText(accountInfo.optString("middle_name"));
                        lastNameEditText.setText(accountInfo.optString("last_name"));
                        // Setting these texts runs each field's watcher, so the SSN and phone are
                        // put into their masks as they are filled.
                        ssnEditText.setText(accountInfo.optString("ssn_number"));
                        telephoneEditText.setText(accountInfo.optString("phone"));
                        addressEditText.setText(accountInfo.optString("address"));
                        line2EditText.setText(accountInfo.optString("apt_addr"));
                        stateEditText.setText(accountInfo.optString("state"));
                        cityEditText.setText(accountInfo.optString("city"));
                        zipCodeEditText.setText(accountInfo.optString("zip_code"));
                        // The account data gives birth as yyyy-MM-dd, and the form shows
                        // MM/dd/yyyy, so for example 1990-04-07 becomes 04/07/1990. A value that
                        // does not parse leaves the date field as it was.
                        Date date = null;
                        try {
                            date = ISO_DATE_FORMAT.parse(accountInfo.optString("birth"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            dateEditText.setText(US_DATE_FORMAT.format(date));
                        }

                        // Focus moves to the label so no field stays focused, and the summary is
                        // rebuilt once after all fields are filled.
                        detailsTv.setFocusable(true);
                        detailsTv.requestFocus();
                        refreshAddressPreview();
                    }else{
                        // The lookup runs on a worker thread. If SourceProvider gives no source,
                        // nothing is requested and the form stays empty.
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                String ecommerceSource= SourceProvider.getSource();
                                if(StringUtils.isEmpty(ecommerceSource)){
                                    return;
                                }
                                BaseRequestBean<AddressInfoReqBean> requestBean = new BaseRequestBean<>();
                                // The request names one command, GETECOMMERCEADDR, and commandNum
                                // is set from the length of the command list, which is 1 here.
                                requestBean.setCommandOrder(new String[]{"GETECOMMERCEADDR"});
                                requestBean.setCommandNum(requestBean.getCommandOrder().length);
                                AddressInfoReqBean addressRequest = new AddressInfoReqBean();
                                requestBean.setCommand(addressRequest);
                                // GetEcommerceAddr is an inner class of AddressInfoReqBean, so it
                                // is created through the command instance that the request already
                                // holds.
                                AddressInfoReqBean.GetEcommerceAddr getEcommerceAddr=requestBean.getCommand().new GetEcommerceAddr();
                                getEcommerceAddr.setSource(ecommerceSource);
                                addressRequest.setGETECOMMERCEADDR(getEcommerceAddr);

                                // The request is serialized with Gson and posted to the mall API
                                // URL of the active domain.
                                String requestJson=new Gson().toJson(requestBean);
                                HttpClient2.post(LinkBankAccountActivity.this, DomainCache.getActiveDomain().getMallApiUrl().toString() ,requestJson,
                                        new HttpCallback() {
                                            @Override
                                            public void onStart2() {

                                            }

                                            @Override
                                            public void onSuccess(String string) {
                                                String res = string;
                                                // 解析返回
                                                Gson gson = new Gson();
                                                // The TypeToken keeps the generic type, so Gson can
                                                // build BaseResponseBean<AddressInfoResBean> rather
                                                // than a raw map.
                                                Type type=new TypeToken<BaseResponseBean<AddressInfoResBean>>(){}.getType();
                                                addressResponse = gson.fromJson(res,type);

                                                // 用服务器当前的时间来初始化时间戳
                                                if(addressResponse.getUnixTime()>0){
                                                    TimestampHolder.setTimestamp(addressResponse.getUnixTime());
                                                }
                                                addressInfo=addressResponse.getCommand();
                                                // No view is touched here. The result stays in
                                                // addressInfo, and message 1000 tells the handler to
                                                // fill the form, but only when data is present.
                                                if(addressInfo.getGETECOMMERCEADDR().getData()!=null){
                                                    addressHandler.sendEmptyMessage(1000);
                                                }
                                            }

                                            @Override
                                            public void onFailure2(Request response, IOException e) {

                                            }
                                        });
                            }
                        });
                    }


                    break;

                }
                // Error from FetchConfigTask: the server's Message text is shown, and the form
                // stays empty.
                case 0: {

                    JSONObject json = (JSONObject) msg.obj;
                    ToastUtils.showToast(LinkBankAccountActivity.this, json.optString("Message"));
                    break;
                }
                // Fills the name, phone and address fields from the e-commerce data stored in
                // addressInfo. The middle name, SSN and birth date are not part of that data and
                // stay as they were.
                case 1000:{
                    firstNameEditText.setText(addressInfo.getGETECOMMERCEADDR().getData().getFirst_name());
                   lastNameEditText.setText(addressInfo.getGETECOMMERCEADDR().getData().getLast_name());
                   telephoneEditText.setText(addressInfo.getGETECOMMERCEADDR().getData().getPhone());
                   addressEditText.setText(addressInfo.getGETECOMMERCEADDR().getData().getStreet_addr());
                    line2EditText.setText(addressInfo.getGETECOMMERCEADDR().getData().getApt_addr());
                    stateEditText.setText(addressInfo.getGETECOMMERCEADDR().getData().getState());
                    cityEditText.setText(addressInfo.getGETECOMMERCEADDR().getData().getCity());
                    zipCodeEditText.setText(addressInfo.getGETECOMMERCEADDR().getData().getZipcode());

                    detailsTv.setFocusable(true);
                    detailsTv.requestFocus();
                    refreshAddressPreview();
                    break;
                }
            }
        }
    };

    /**
     * Shows the state list as a full-width sheet at the bottom of the screen, using the bottom
     * menu animation. notifyDataSetChanged runs after show, so zones loaded since the dialog was
     * built appear. The close listener is set again on each call, replacing the earlier one.
     */
    private void showZonePicker(){
        Window dialogWindow = zoneDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); //修改dialog 的显示位置
        dialogWindow.setWindowAnimations(R.style.bill_bottom_menu_animStyle);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zoneDialog.show();

        // 刷新列表
        zoneAdapter.notifyDataSetChanged();
        zoneDialog.findViewById(R.id.colse_tax_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoneDialog.dismiss();
            }
        });
    }
    private void refreshAddressPreview() {
        String str = "";
        if (!TextUtils.isEmpty( addressEditText.getText().toString().trim())) {
            str = addressEditText.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(line2EditText.getText().toString().trim())) {
            if(TextUtils.isEmpty(str)){
                str = line2EditText.getText().toString().trim()+", ";
            }else {
                str += " " + line2EditText.getText().toString().trim()+", ";
            }
        } else {
            if (!TextUtils.isEmpty(str)) {
                str = str + ", ";
            }
        }
        if (!TextUtils.isEmpty(cityEditText.getText().toString().trim())) {
            str = str + cityEditText.getText().toString().trim() + ", ";
        }
        if (!TextUtils.isEmpty(stateEditText.getText().toString().trim())) {
            str = str + stateEditText.getText().toString().trim() + ", ";
        }
        if (!TextUtils.isEmpty(zipCodeEditText.getText().toString().trim())) {
            str = str + zipCodeEditText.getText().toString().trim() + ", ";
        }
        // Grey arrows mean there is no address text yet, and black arrows mean there is some. The
        // arrow points up while the rows are open and down while they are collapsed. An empty
        // result leaves the summary's text as it was.
        if(TextUtils.isEmpty(str.trim())){
            addressDetailTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if(line1Layout.getVisibility()==View.VISIBLE){
                allowIv.setBackground(getResources().getDrawable(R.drawable.up_grey));
            }else{
                allowIv.setBackground(getResources().getDrawable(R.drawable.down_grey));
            }
        }else{
            addressDetailTv.setText(str.trim());
            addressDetailTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if(line1Layout.getVisibility()==View.VISIBLE){
                allowIv.setBackground(getResources().getDrawable(R.drawable.up_black));
            }else{
                allowIv.setBackground(getResources().getDrawable(R.drawable.down_black));
            }
        }

    }
    /**
     * Keeps the SSN in the form AAA-BB-CCCC, at most 11 characters. It uses the same
     * strip-and-insert scheme as the phone watcher, with dashes as the only separator.
     */
    class SsnTextWatcher implements TextWatcher{
        int previousLength = 0;
        int currentLength = 0;
        boolean isFormatting = false;
        int cursorPos = 0;
        private StringBuffer textBuffer=new StringBuffer();
        private char[] digitChars;
        int dashCount=0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousLength = s.length();
            if(textBuffer.length()>0){
                textBuffer.delete(0,textBuffer.length());
            }
            // The dash count from before the edit is what the cursor shift in afterTextChanged is
            // measured against.
            dashCount=0;
            for (int i=0;i<s.length();i++) {
               if(s.charAt(i)=='-'){
                    dashCount++;
               }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentLength = s.length();
            // Caps the copy at 11 characters, the length of the full mask, so extra digits are
            // dropped.
            if(s.length()>=11){
                textBuffer.append(s.toString().substring(0,11));
            }else{
                textBuffer.append(s.toString());
            }
            // Formatting starts only once the text is longer than 3 characters, since no dash is
            // needed before the fourth. The same flag stops the nested call made by setText from
            // formatting a second time.
            if (currentLength != previousLength && (currentLength > 3) && !isFormatting) {
                isFormatting = true; // need to format.
                onInputChanged();
                if(s.length()>0){
                    ssnHintTv.setVisibility(View.VISIBLE);
                }
                else{
                    ssnHintTv.setVisibility(View.INVISIBLE);
                }
            } else {
                isFormatting = false;
            }
        }


        @Override
        public void afterTextChanged(Editable editableText) {

            // The status text and the hint label trade places. The status text shows only while
            // the field is empty.
            if(editableText.length()>0){
                ssnStatusTv.setVisibility(View.INVISIBLE);
                ssnHintTv.setVisibility(View.VISIBLE);
                ssnEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            else{
                ssnHintTv.setVisibility(View.GONE);
                ssnStatusTv.setVisibility(View.VISIBLE);
                ssnEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            if (isFormatting) {
                cursorPos = ssnEditText.getSelectionEnd();

                for (int i = 0; i < textBuffer.length(); ) {
                    if ( textBuffer.charAt(i) == '-') {
                        textBuffer.deleteCharAt(i);
                    } else {
                        i++;
                    }
                }
                int addNum=0;
                // Tracing '123456789': a dash at 3 gives '123-456789', and a dash at 6 gives
                // '123-45-6789'. A short input such as '1234' gets only the first dash, giving
                // '123-4'.
                for(int i=0;i<textBuffer.length();i++){
                    if(addNum==0&&i==3){
                        textBuffer.insert(i, '-');
                        addNum++;
                    }else if(addNum==1&&i==6){
                        textBuffer.insert(i, '-');
                        addNum++;
                    }
                }
                // Example: the old text '123-45' holds 1 dash. Typing 6 reformats it to
                // '123-45-6', with 2 dashes, so the cursor moves from 7 to 8 and stays at the end.
                if(addNum>dashCount){
                    cursorPos=cursorPos+(addNum-dashCount);
                }

                digitChars = new char[textBuffer.length()];
                textBuffer.getChars(0, textBuffer.length(), digitChars, 0);
                String str = textBuffer.toString();
                if (cursorPos > str.length()) {
                    cursorPos = str.length();
                }else if(cursorPos<0){
                    cursorPos=0;
                }
                // str is taken before setText, because the nested watcher calls that setText
                // triggers clear textBuffer.
                ssnEditText.setText(str);
                Selection.setSelection(ssnEditText.getText(), cursorPos);
                isFormatting = false;
            }
        }
    }
    /**
     * Set by showLoading and cleared by hideLoading.
     */
    boolean isLoading=false;
    /**
     * yyyy-MM-dd is the birth format in the account data, and MM/dd/yyyy is the form's display and
     * submit format. addressHandler uses both to convert a prefilled birth date.
     */
    private static SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat US_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
}
