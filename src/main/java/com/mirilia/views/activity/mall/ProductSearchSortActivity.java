/*
 * Lets the user pick a sort order for mall search results and returns it to the caller through
 * startActivityForResult. The caller passes the last chosen row index as "checkPosition", which
 * preselects that row in SortAdapter. onCreate then posts a GETECOMMERCESORTTYPE command to the
 * active API domain on a worker thread. The HTTP callback parses the reply into the response field
 * and signals handler, which refills sortItems on the main thread when the command's result is 1.
 * Confirm returns the chosen item's type under "sort" and its index under "checkPosition", or
 * RESULT_CANCELED when the selection lies outside the loaded list.
 */
package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.GetEcommerceSortReqBean;
import com.mirilia.model.mall.GetEcommerceSortResBean;
import com.mirilia.model.mall.SortBean;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.SortAdapter;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ProductSearchSortActivity extends MangerActivity {
	private AppToolbar toolbar;
	private RecyclerView sortList;
	private Button confirmButton;
	private SortAdapter sortAdapter;
	private List<SortBean> sortItems;
	private View networkErrorView;
	private View loadingView;
	private ImageView errorIcon;
	/**
	 * Written by the HTTP callback off the main thread and read by handler case 1 once the
	 * callback has sent message 1.
	 */
	private BaseResponseBean<GetEcommerceSortResBean> response;
	private int checkedPosition = 0;
	/**
	 * checkPosition is the index of the sort row to preselect; it defaults to 0 when absent.
	 */
	public static void start(Activity activity, int checkPosition, int requestCode) {
		Intent intent = new Intent(activity, ProductSearchSortActivity.class);
		intent.putExtra("checkPosition", checkPosition);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_product_search_sort);
		checkedPosition = getIntent().getIntExtra("checkPosition", 0);
		initViews();
		initListeners();
		initList();
		requestSortList();
	}

	private void initList() {
		sortList.setLayoutManager(new LinearLayoutManager(this));
		sortItems = new ArrayList<>();
		sortAdapter = new SortAdapter(sortItems);
		// The selection is set while the list is still empty. The index applies once the response
		// fills sortItems, the same list the adapter holds.
		sortAdapter.setSelectedPosition(checkedPosition);
		sortList.setAdapter(sortAdapter);
	}

	private void initListeners() {
		toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
			@Override
			public void onBackClick() {
				onBackPressed();
			}

			@Override
			public void onRightClick() {
			}

			@Override
			public void onTitleClick() {

			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This bounds check covers confirming before the list loads. In that case
				// sortItems.size() is 0, every index fails, and the caller gets RESULT_CANCELED.
				if (sortAdapter.getSelectedPosition() >= 0 && sortAdapter.getSelectedPosition() < sortItems.size()) {
					AnalyticsLogger.logSortType(ProductSearchSortActivity.this, sortItems.get(sortAdapter.getSelectedPosition()).getName());
					Intent intent = new Intent();
					intent.putExtra("sort", sortItems.get(sortAdapter.getSelectedPosition()).getType());
					intent.putExtra("checkPosition", sortAdapter.getSelectedPosition());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		});
	}

	private void initViews() {
		errorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
		// Loads the animated error image into the error icon, caching the source data on disk.
		Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorIcon);
		toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_mall_product_search_sort);
		sortList = (RecyclerView) findViewById(R.id.rc_activity_mall_product_search_sort);
		confirmButton = (Button) findViewById(R.id.btn_activity_mall_product_search_sort);
		networkErrorView = findViewById(R.id.ic_ay_mall_sort_network_error);
		loadingView = findViewById(R.id.ic_ay_mall_sort_network_loading);
	}
	
	/**
	 * Shows the loading view, then builds the request envelope. It holds a one-name command order,
	 * a commandNum equal to that array's length (1), and a command object carrying an empty
	 * GETECOMMERCESORTTYPE entry. Because GetEcommerceSort is an inner class, it needs the .new
	 * form on the command instance.
	 */
	private void requestSortList() {
		loadingView.setVisibility(View.VISIBLE);
		final BaseRequestBean requestBean = new BaseRequestBean();
    	String[] command_order = new String[]{"GETECOMMERCESORTTYPE"};
    	requestBean.setCommandOrder(command_order);
    	requestBean.setCommandNum(requestBean.getCommandOrder().length);
    	requestBean.setCommand(new GetEcommerceSortReqBean());
    	GetEcommerceSortReqBean.GetEcommerceSort item = ((GetEcommerceSortReqBean)requestBean.getCommand()).new GetEcommerceSort();
    	((GetEcommerceSortReqBean)requestBean.getCommand()).setGETECOMMERCESORTTYPE(item);
        final String json = new Gson().toJson(requestBean);
        LogHelper.logTrace(json);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {          	
				HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
					@Override
					public void onSuccess(String json) {
						LogHelper.logSafely(json + "");
						Type type = new TypeToken<BaseResponseBean<GetEcommerceSortResBean>>(){}.getType();
						response = new Gson().fromJson(json, type);
						// The server's unix time is stored only when positive, so a missing or
						// zero value leaves the held timestamp unchanged.
						if (response.getUnixTime() > 0L) {
							TimestampHolder.setTimestamp(response.getUnixTime());
						}
						if (response.getCommand().getGETECOMMERCESORTTYPE().getResult() == 1) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					}
					@Override
					public void onStart2() {
						handler.sendEmptyMessage(0);
					}
					
					@Override
					public void onFailure2(Request request, IOException e) {
						handler.sendEmptyMessage(0);
					}
				});             
            }
        });
	}
	
	/**
	 * Message 0 shows the network error view and leaves the loading view as it is. Message 1 hides
	 * both and replaces sortItems with the response's data, then redraws.
	 */
	ActivityWeakHandler handler = new ActivityWeakHandler(this){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 0:
				networkErrorView.setVisibility(View.VISIBLE);
				break;
			case 1:
				networkErrorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				sortItems.clear();
				sortItems.addAll(response.getCommand().getGETECOMMERCESORTTYPE().getData());
				sortAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
}
