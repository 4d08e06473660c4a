/*
 * Lets the user pick a country from a list supplied by the server and returns the choice to the
 * caller as an activity result. onCreate reads the currently selected country, builds the views,
 * attaches a CountryAdapter over an empty list, then starts loading. The GETWALLETOPENCOUNTRY
 * request runs on a background task; on success the reply's countries are copied into the shared
 * countries list through the handler, and a result-code message then triggers
 * notifyDataSetChanged. Tapping a row returns its country, currency unit and currency symbol with
 * RESULT_OK; back, from the toolbar or the device, returns RESULT_CANCELED.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.CountryBean;
import com.mirilia.model.gold.CountryReqBean;
import com.mirilia.model.gold.CountryResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.gold.CountryAdapter;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * country
 */
public class CountryActivity extends MangerActivity {

    // view
    private AppToolbar toolbar;
    private RecyclerView recyclerView;

    // adapter
    private CountryAdapter adapter;

    // object
    private List<CountryBean> countries;

    // data
    private BaseResponseBean<CountryResBean> response;
    /**
     * Handed to the adapter as the country to mark; null when the caller passed no "country"
     * extra.
     */
    private String selectedCountry = null;

    /**
     * Starts this activity for a result, marking the given country as selected.
     * @param activity
     */
    public static void start(Activity activity, String country, int requestCode) {
        Intent intent = new Intent(activity, CountryActivity.class);
        intent.putExtra("country", country);
        activity.startActivityForResult(intent, requestCode);
        // Replaces the default transition with the push_left_in and push_not_move animations for
        // this launch.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fetch param
        selectedCountry = getIntent().getStringExtra("country");

        // initialize views
        initViews();

        setupAdapter();

        loadCountries();
    }

    /**
     * initialize views
     */
    private void initViews() {
        setContentView(R.layout.activity_gold_country);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_country);
        recyclerView = (RecyclerView) findViewById(R.id.rc_gold_ay_country);

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                // Routes the toolbar back button through onBackPressed so it also sets
                // RESULT_CANCELED before finishing.
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
    }

    /**
     * setup adapter
     */
    private void setupAdapter() {
        // The list starts empty and is later refilled in place, not replaced, so the adapter keeps
        // working on this same instance.
        countries = new ArrayList<CountryBean>();
        adapter = new CountryAdapter(this, countries, selectedCountry);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new CountryAdapter.OnCountryClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent i = new Intent();
                // position is used as an index into countries, the list given to the adapter, and
                // the three values are returned as extras on the result intent.
                i.putExtra("GoldCountry", countries.get(position).getCountry());
                i.putExtra("GoldCurrencyUnit", countries.get(position).getCurrency_unit());
                i.putExtra("GoldCurrencySymbols", countries.get(position).getCurrency_symbols());
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * load countries from server
     */
    private void loadCountries() {
        // initialize command params
        BaseRequestBean<CountryReqBean> request = new BaseRequestBean<CountryReqBean>();
        // A single command name, so commandNum becomes 1.
        String commandOrder[] = new String[]{"GETWALLETOPENCOUNTRY"};
        request.setCommandOrder(commandOrder);
        request.setCommandNum(request.getCommandOrder().length);
        // construct command content
        CountryReqBean c = new CountryReqBean();
        // No fields are set on this command object; it is attached only so the command is present
        // in the request JSON.
        CountryReqBean.GetWalletOpenCountry GETWALLETOPENCOUNTRY = c.new GetWalletOpenCountry();
        c.setGETWALLETOPENCOUNTRY(GETWALLETOPENCOUNTRY);
        // set c to request
        request.setCommand(c);
        // convert bean into json
        Gson gson = new Gson();
        final String requestJson = gson.toJson(request);
        // start request
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.postJson(CountryActivity.this, DomainCache.getActiveDomain().getBaseUrl().toString(), requestJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogHelper.logSafely(result + "");
                        // method execute successful
                        Type type = new TypeToken<BaseResponseBean<CountryResBean>>(){}.getType();
                        response = new Gson().fromJson(result, type);
                        // valid data check
                        if (response != null) {
                            if (response.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(response.getUnixTime());
                            }
                            // On result 1 the list copy is posted to the handler before the result
                            // message is sent; the handler runs its queue in order, so
                            // notifyDataSetChanged always sees the filled list.
                            if (response.getCommand().getGETECOMMERCEADDR().getResult() == 1) {
                                final List<CountryBean> countrys = response.getCommand().getGETECOMMERCEADDR().getCountrys();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing before adding makes a repeated load replace the
                                        // entries rather than append: 3 old entries and 5 new ones
                                        // leave 5.
                                        if (countries == null) {
                                            countries = new ArrayList<CountryBean>();
                                        }
                                        countries.clear();
                                        for (CountryBean bean : countrys) {
                                            countries.add(bean);
                                        }
                                    }
                                });
                            }
                            // Code 1 refreshes the adapter; 0 and any other code leave the list as
                            // it is.
                            handler.sendEmptyMessage(response.getCommand().getGETECOMMERCEADDR().getResult());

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

    /**
     * handler
     */
    private Handler handler = new Handler(){
        // Created during activity construction with no Looper given, so it is bound to the main
        // thread; both the list copy and the notify therefore run on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failure shows nothing to the user; the list simply stays empty or unchanged.
                case 0:

                    break;
                case 1:
                    // update view
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Cancelling explicitly lets the caller's activity result tell a dismissal apart from a
        // selection.
        setResult(RESULT_CANCELED);
        finish();
    }
}
