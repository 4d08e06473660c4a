/*
 * Loads the user's recharge records and lists them, acting as its own request callback. onCreate
 * sets up the views and, if a network is available, asks RechargeService for records with this
 * activity as the receiver. The callback methods switch between the loading indicator and the
 * error panel and, on success, build a fresh adapter from the returned list. When offline, no
 * request is made and the error panel shows the network failure text at once.
 */
package com.mirilia.views.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.RechargeHistoryAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.webservice.shop.RechargeService;

import java.util.Collection;
import java.util.List;

/**
 *　充值历史记录
 */
public class RechargeHistoryActivity extends MangerActivity implements RequestCallback {
    private TitleBar toolbar;
    private ListView listView;
    private RechargeHistoryAdapter adapter;
    private LoadingIndicator loadingDialog;
    private LinearLayout errorLayout;
    private TextView errorText;
    private ImageView errorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        initViews();
        // getStringExtra gives null when the "Country" extra is absent, and that value is passed
        // on to the service unchanged.
        String currencyType = getIntent().getStringExtra("Country");
        if (NetworkUtils.isNetworkConnected(this)) {
            // Arguments 10 and 0 are passed as they stand; the results arrive through this
            // activity's RequestCallback methods.
            new RechargeService(this).getRechargeRecords(10, currencyType, 0);
        }else{
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.str_common_network_fail);
        }
    }

    private void initViews() {
        errorImage = (ImageView) findViewById(R.id.error_image);
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);

        // The title bar is built from the activity itself instead of being looked up by id, then
        // given the history title.
        toolbar = new TitleBar(this);
        toolbar.setTitle(R.string.balance_history);
        // No adapter is set here, so the list stays empty until a successful response.
        listView = (ListView) findViewById(R.id.lv_recharge_history);
        loadingDialog = new LoadingIndicator(RechargeHistoryActivity.this);
        errorLayout = (LinearLayout)findViewById(R.id.ll_error);
        errorText = (TextView)findViewById(R.id.tv_erro);
    }
    @Override
    public void onStart(int requestType) {
        // Clears any earlier error panel before the indicator appears, so the two are never
        // visible together.
        errorLayout.setVisibility(View.GONE);
        loadingDialog.show();
    }

    @Override
    public void onNetErro(int requestType) {
        loadingDialog.hide();
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(R.string.str_common_network_fail);
    }

    @Override
    public void onDataParseErro(int requestType) {
        loadingDialog.hide();
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(R.string.data_parse_erro);
    }

    @Override
    public void onSuccesful(int requestType, ResponseData<?> result) {
        loadingDialog.hide();
        // Success requires code 1 and a non-empty collection; any other code, or an empty list,
        // shows the no-record text instead of a list.
        if(result.getCode() ==1 && !ValidationUtils.isEmpty((Collection) result.getData())) {
            // A new adapter is created per successful response and the untyped data is handed over
            // as a raw List.
            adapter = new RechargeHistoryAdapter(this, (List) result.getData());
            listView.setAdapter(adapter);
        }else{
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.no_record);
        }
    }
}
