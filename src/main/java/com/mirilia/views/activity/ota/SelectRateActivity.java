/*
 * Lists rates fetched in the background, and lets the user pick one to return and save. onCreate
 * reads the current code and builds the views. If any network is connected, it shows the loading
 * indicator and starts FetchByContextTask with the handler; otherwise it shows the error layout.
 * The handler hides the indicator and then either shows the error layout (what 0) or builds one
 * row per rate from msg.obj (what 1). A tap on a row saves that rate to preferences and finishes
 * with it in the "rate" extra.
 */
package com.mirilia.views.activity.ota;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.mirilia.activity.R;
import com.mirilia.model.ota.Rate;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task.FetchByContextTask;

import java.util.List;

public class SelectRateActivity extends MangerActivity {
	private LinearLayout layoutRate;
	private TextView backBtn;
	private String rateCode;
	private LoadingIndicator loadingDialog;
	private List<Rate> rates;
	private LinearLayout errorLayout;
	private ImageView errorImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_rate);
		rateCode = getIntent().getExtras().getString("code");
		// initViews must run before the network branch, which uses loadingDialog and errorLayout.
		initViews();
		if (NetworkUtils.isAnyNetworkConnected(this)) {
			loadingDialog.show(); 
			errorLayout.setVisibility(View.GONE);
			FetchByContextTask task = new FetchByContextTask(SelectRateActivity.this, handler);
			task.start();
		}else {
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		errorImage = (ImageView) findViewById(R.id.error_image);
		Glide.with(this)
			.load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.into(errorImage);
		
		loadingDialog = new LoadingIndicator(this);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		
		backBtn = (TextView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SelectRateActivity.this.finish();
			}
		});
		layoutRate = (LinearLayout) findViewById(R.id.layout_rate);
	}
	
	/**
	 * A Handler made without a Looper binds to the thread that constructs it, here the activity's
	 * main thread, so handleMessage may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadingDialog.hide();
			switch (msg.what) {
			case 0:
				errorLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				errorLayout.setVisibility(View.GONE);
				// Unchecked cast: a message with what 1 must carry a List of Rate.
				rates = (List<Rate>) msg.obj;
				showRates();
				break;
			default:
				break;
			}
		};
	}; 
	
	private void showRates() {
		layoutRate.removeAllViews();
		Rate rate = new Rate();
		rate.setCode(rateCode);
		// A probe Rate holding only the current code is found with indexOf, which relies on
		// Rate.equals. If nothing matches, the result is -1 and no row gets the check mark.
		int currentPosition = rates.indexOf(rate);
		for (int i = 0; i < rates.size(); i++) {
			final Rate item = rates.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.rate_item, null);
			TextView tvName = (TextView) view.findViewById(R.id.rate_name);
			ImageView imgChoose = (ImageView) view.findViewById(R.id.img_choose);
			// A rate with an empty name keeps the row's default text.
			if (!StringUtils.isEmpty(rates.get(i).getName())) {
				tvName.setText(rates.get(i).getName() + " - " +  rates.get(i).getCode());
			}
			if (i == currentPosition) {
				imgChoose.setVisibility(View.VISIBLE);
				// The current rate's row is disabled, so a disabled view does not fire its click
				// listener and picking the same rate again does nothing.
				view.setEnabled(false);
			}else {
				imgChoose.setVisibility(View.INVISIBLE);
				view.setEnabled(true);
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					saveRate(item);
					Intent intent = new Intent();
					intent.putExtra("rate", item);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			layoutRate.addView(view);
		}
	}
	
	private void saveRate(Rate rate) {
		// Code, symbols and the whole rate as JSON are stored under separate keys in the "App_Ota"
		// file.
		SharedPrefs.putStringToFile(this, "OtaHotelCurrencyUnit", rate.getCode() , "App_Ota");
		SharedPrefs.putStringToFile(this, "OtaHotelCurrencySymbols", rate.getSymbols() , "App_Ota");
		
		String rateJson = new Gson().toJson(rate);
		SharedPrefs.putStringToFile(this, "OtaHotelRateJson" , rateJson, "App_Ota");
	}
}
