/*
 * Edits a billing address passed in as a parcelable extra and returns it as a result. On start it
 * prefills the fields, shows a loading indicator and starts a country-list request. The Handler
 * receives replies on the main thread, builds the country picker, preselects a country guessed
 * from the stored location and requests that country's zones; the zone reply builds the state
 * picker. Picking another country requests its zones again. Saving validates the fields, copies
 * them back into the same bean and finishes with it in the result intent.
 */
package com.mirilia.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.constant.LocationConstant;
import com.mirilia.constant.SharedConstant;
import com.mirilia.model.BillingAddressBean;
import com.mirilia.model.CountryBean2;
import com.mirilia.model.StringPair;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.GetDataTask;
import com.mirilia.webservice.task.GetUserInfoThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingAddressActivity extends MangerActivity {
    private EditText line1EditText,line2EditText,zipEditText,cityEditText;
    private TextView stateText,countryText;
    private BillingAddressBean billingBean;
    private AppToolbar toolbar;
    /**
     * Matched against msg.arg2 in the handler to tell a country-list reply from a zone-list reply;
     * COUNTRY_REQUEST is also the result code on save.
     */
    public static final int COUNTRY_REQUEST = 100;
    public static final int ZONE_REQUEST = 200;
    /**
     * Set only by the automatic match in the country reply, never by a manual pick, so later picks
     * are compared against that first matched country.
     */
    private String selectedCountryId;
    private LoadingIndicator loadingDialog;
    private LinearLayout loadingLayout,saveLayout;
    private Button saveButton;
    /**
     * Filled from the country reply; its positions match countryNames and the picker's option
     * indexes.
     */
    private List<CountryBean2> countries = new ArrayList<>();

    private View networkErrorView;

    private com.bigkoo.pickerview.view.OptionsPickerView countryPicker,statePicker;
    private List<String> countryNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_address);

        // loadData reads this bean unconditionally, so the caller has to supply it under
        // "billingBean".
        billingBean = getIntent().getParcelableExtra("billingBean");

        initViews();
        bindListeners();
        loadData();

        isEnglishLocale(BillingAddressActivity.this);
    }

    private void loadData(){
        showLoading();
        // The request reports back through handler, so neither picker exists until its reply has
        // been handled.
        new GetDataTask(BillingAddressActivity.this, handler).start();

        if (billingBean.getLine1()!=null){
            line1EditText.setText(billingBean.getLine1());
            // Puts the cursor after the prefilled first line.
            line1EditText.setSelection(billingBean.getLine1().length());
        }

        if (billingBean.getLine2()!=null){

            line2EditText.setText(billingBean.getLine2());
        }

        if (billingBean.getCity()!=null){
            cityEditText.setText(billingBean.getCity());
        }

        if (billingBean.getState()!=null){
            stateText.setText(billingBean.getState());
        }

        if (billingBean.getCountry()!=null){
            countryText.setText(billingBean.getCountry());
        }

        if (billingBean.getZip()!=null){
            zipEditText.setText(billingBean.getZip());
        }
    }

    private void bindListeners(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(line1EditText.getText().toString().trim()) || line1EditText.getText().toString().replaceAll(" ","").length()<3){
                    ToastUtils.showToast(BillingAddressActivity.this, getString(R.string.str_billing_address_line1_is_empty));
                }else if (TextUtils.isEmpty(cityEditText.getText().toString().trim())|| cityEditText.getText().toString().replaceAll(" ","").length()<2){
                    ToastUtils.showToast(BillingAddressActivity.this, getString(R.string.str_billing_address_city_is_empty));
                }else if (TextUtils.isEmpty(zipEditText.getText().toString().trim())|| zipEditText.getText().toString().replaceAll(" ","").length()<2){
                    ToastUtils.showToast(BillingAddressActivity.this, getString(R.string.str_billing_address_zip_is_empty));
                }
                else if (TextUtils.isEmpty(stateText.getText().toString().trim())){
                    ToastUtils.showToast(BillingAddressActivity.this, getString(R.string.str_billing_address_region_is_empty));
                }else if (TextUtils.isEmpty(countryText.getText().toString().trim())){
                    ToastUtils.showToast(BillingAddressActivity.this, String.format(getString(R.string.str_billing_address_is_empty), getString(R.string.str_country)));
                }
                else {
                    Intent intent = new Intent();
                    billingBean.setLine1(line1EditText.getText().toString().trim());
                    billingBean.setLine2(line2EditText.getText().toString().trim());
                    billingBean.setCity(cityEditText.getText().toString().trim());
                    billingBean.setState(stateText.getText().toString().trim());
                    billingBean.setZip(zipEditText.getText().toString().trim());
                    billingBean.setCountry(countryText.getText().toString().trim());

                    intent.putExtra("bean",billingBean);
                    // The edited fields are written into the bean read in onCreate, which travels
                    // back under "bean" with result code COUNTRY_REQUEST.
                    setResult(COUNTRY_REQUEST,intent);
                    finish();
                }
            }
        });
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state picker is built by showZonePicker when zone data arrives.
                statePicker.show();
            }
        });

        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryPicker.show();
            }
        });

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                BillingAddressActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });

        // Applies the same checks and returns the same result as the save button, so either
        // control saves.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(line1EditText.getText().toString().trim()) || line1EditText.getText().toString().replaceAll(" ","").length()<3){
                    ToastUtils.showToast(BillingAddressActivity.this, getString(R.string.str_billing_address_line1_is_empty));
                }else if (TextUtils.isEmpty(cityEditText.getText().toString().trim())|| cityEditText.getText().toString().replaceAll(" ","").length()<2){
                    ToastUtils.showToast(BillingAddressActivity.this, getString(R.string.str_billing_address_city_is_empty));
                }else if (TextUtils.isEmpty(zipEditText.getText().toString().trim())|| zipEditText.getText().toString().replaceAll(" ","").length()<2){
                    ToastUtils.showToast(BillingAddressActivity.this, getString(R.string.str_billing_address_zip_is_empty));
                }
                else if (TextUtils.isEmpty(stateText.getText().toString().trim())){
                    ToastUtils.showToast(BillingAddressActivity.this, getString(R.string.str_billing_address_region_is_empty));
                }else if (TextUtils.isEmpty(countryText.getText().toString().trim())){
                    ToastUtils.showToast(BillingAddressActivity.this, String.format(getString(R.string.str_billing_address_is_empty), getString(R.string.str_country)));
                }
                else {
                    Intent intent = new Intent();
                    billingBean.setLine1(line1EditText.getText().toString().trim());
                    billingBean.setLine2(line2EditText.getText().toString().trim());
                    billingBean.setCity(cityEditText.getText().toString().trim());
                    billingBean.setState(stateText.getText().toString().trim());
                    billingBean.setZip(zipEditText.getText().toString().trim());
                    billingBean.setCountry(countryText.getText().toString().trim());

                    intent.putExtra("bean",billingBean);
                    setResult(COUNTRY_REQUEST,intent);
                    finish();
                }
            }
        });

    }

    private void initViews(){
        saveButton = (Button)findViewById(R.id.save_button);
        networkErrorView = findViewById(R.id.layout_ay_mall_product_detail_network_error);

        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);

        toolbar = (AppToolbar)findViewById(R.id.title_layout);
        line1EditText = (EditText)findViewById(R.id.edit_line1);
        line2EditText = (EditText)findViewById(R.id.edit_line2);
        cityEditText = (EditText)findViewById(R.id.edit_city);
        stateText = (TextView)findViewById(R.id.edit_state_or_province);
        countryText = (TextView)findViewById(R.id.edit_country);
        zipEditText = (EditText)findViewById(R.id.edit_zip);
        saveLayout = (LinearLayout)findViewById(R.id.save_btn);
    }

    public static boolean isEnglishLocale(Context context) {
        // Compares the configured locale's language code, so "en" gives true and "fr" gives false.
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("en");
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A msg.what of 1 carries a JSON reply, -1 reports a failed request with a toast, and
            // 0 reveals the network error view; other values are ignored.
            switch (msg.what){

                case 1: {
                    switch (msg.arg2){
                        case COUNTRY_REQUEST:{
                            String countryName = null;
                            // The country name comes from, in order: the in-memory user location
                            // (its province value), then the saved country if a last city was
                            // saved, then the GPS location's country.
                            if (LocationConstant.sUserLocation!=null){
                                countryName = LocationConstant.sUserLocation.getProvince();
                            }else if (!TextUtils.isEmpty(SharedPrefs.getString2(BillingAddressActivity.this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY))){
                                countryName = SharedPrefs.getString2(BillingAddressActivity.this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
                            }else if (LocationConstant.sGpsLocation != null) {
                                countryName = LocationConstant.sGpsLocation.getCountry();
                            }

                            // A missing name falls back to "United States", and either Chinese
                            // spelling of China is mapped to "China" so it can match the English
                            // names in the list.
                            if (TextUtils.isEmpty(countryName)){
                                countryName = "United States";
                            }else if (countryName.equals("中国") || countryName.equals("中國")){
                                countryName = "China";
                            }

                            JSONObject jsonObject = (JSONObject)msg.obj;
                            try {
                            // Each entry of the "List" array becomes a CountryBean2 with an id and
                            // a name; optString turns missing keys into empty strings.
                            JSONArray jsonArray = jsonObject.getJSONArray("List");
                            for (int i=0; i<jsonArray.length(); i++){
                                CountryBean2 countryBean = new CountryBean2();
                                JSONObject object = jsonArray.getJSONObject(i);

                                countryBean.setCountryId(object.optString("country_id"));
                                countryBean.setName(object.optString("name"));

                                countries.add(countryBean);
                            }

                            LogHelper.logDebug("BillingAddressActivity+list ", countries.get(0).getName());

                            // The picker is built before matching so that setSelectOptions below
                            // has a picker to act on.
                            showCountryPicker(countries);

                            LogHelper.logDebug("ProducerWebService", countries.toString());


                            // The first exact, case-sensitive name match wins: it selects that
                            // row, shows the name and requests the zones for its id. With no
                            // match, nothing is selected and no zone request starts.
                            for (int i =0; i<countries.size(); i++){
                                if (countries.get(i).getName().equals(countryName)){
                                    selectedCountryId = countries.get(i).getCountryId();
                                    countryPicker.setSelectOptions(i);
                                    countryText.setText(countries.get(i).getName());
                                    new GetUserInfoThread(BillingAddressActivity.this, selectedCountryId, handler).start();
                                    break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }break;

                        case ZONE_REQUEST:{
                            // Loading is hidden only here, after zones arrive, so the indicator
                            // covers both the country request and the zone request.
                            hideLoading();
                            JSONObject json = (JSONObject) msg.obj;
                            try {
                                List<StringPair> list = new ArrayList<>();
                                // zone_id goes into first and name into second; only the names are
                                // shown in the picker.
                                JSONArray jsonArray = json.getJSONArray("List");
                                for (int i=0; i<jsonArray.length(); i++){
                                    StringPair bean = new StringPair();
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    bean.setFirst(object.optString("zone_id"));
                                    bean.setSecond(object.optString("name"));

                                    list.add(bean);
                                }

                                showZonePicker(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                    }

                }
                break;

                case -1:
                    hideLoading();
                    ToastUtils.showToast(BillingAddressActivity.this, R.string.str_common_network_fail);
                    break;
                case 0:
                    hideLoading();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;

                default:
                break;
            }
        }
    };

    boolean isLoading = false;
    /**
     * isLoading mirrors whether the indicator is up, and loadingLayout is clickable only while
     * loading.
     */
    public void showLoading() {
        isLoading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }

    private void showCountryPicker(final List<CountryBean2> countries){

        // Names are appended in list order, so index options1 refers to the same country in both
        // lists.
        for (int i=0; i<countries.size(); i++){
            countryNames.add(countries.get(i).getName());
        }
        //条件选择器
         countryPicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Clearing the state keeps a region from the previous country from being saved
                // with the new one. It is skipped when no country was matched automatically.
                if (selectedCountryId!=null && !selectedCountryId.equals(countries.get(options1).getCountryId())){
                    //如果返回的 selectedCountryId 和选择的ID 不一样 清空之前选取的zone

                    stateText.setText("");
                }
                //返回的分别是三个级别的选中位置
                countryText.setText(countryNames.get(options1));
                showLoading();
                // Loading stays up until the zone reply calls hideLoading, and that reply rebuilds
                // statePicker for the new country.
                new GetUserInfoThread(BillingAddressActivity.this, countries.get(options1).getCountryId(), handler).start();
            }
        })
                 .setTypeFace(Typeface.DEFAULT)
                 .setSubmitColor(0xFF888888)
                 .setCancelColor(0xFF888888)
                 .setContentTextSize(25)
                 .build();
        countryPicker.setPicker(countryNames);
    }

    private void showZonePicker(final List<StringPair> lists){
        // Rebuilt on every zone reply, so the picker always lists the zones of the most recently
        // requested country.
        final List<String> zoneNames = new ArrayList<>();
        for (int i=0; i<lists.size(); i++){
            zoneNames.add(lists.get(i).getSecond());
        }
        //条件选择器
         statePicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                stateText.setText(zoneNames.get(options1));
            }
        })
                 .setTypeFace(Typeface.DEFAULT)
                 .setSubmitColor(0xFF888888)
                 .setCancelColor(0xFF888888)
                 .setContentTextSize(25)
                 .build();


        statePicker.setPicker(zoneNames);
    }

}
