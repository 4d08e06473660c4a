/*
 * Shows the mall search screen. It has a search field, up to five recent searches from MallDbUtil
 * plus an empty trailing entry, and an optional two-column grid of promo codes parsed from a saved
 * JSON preference. Submitting a non-empty query with the keyboard's search action logs it, saves
 * it to history and opens ProductSearchResultWebActivity with it. Tapping a history row reruns
 * that query, and tapping a promo code opens PromoCodeActivity prefilled with the code. The
 * history adapter is built on historyItems itself, so refreshHistory rewrites that list in place
 * and notifies the adapter; it runs on create, after a clear, and on each restart.
 */
package com.mirilia.views.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.database.MallDbUtil;
import com.mirilia.model.mall.ProductSearchBean;
import com.mirilia.model.paylater.CodeInfoBean;
import com.mirilia.model.paylater.PromoCodeBean;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.view.MyGridLayoutManager;
import com.mirilia.utils.view.TopRowSpaceDecoration;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.ProductSearchHistoryAdapter;
import com.mirilia.views.adapters.mall.PromoCodeAdapter;
import com.mirilia.views.custom_views.SearchClearEditText;
import com.mirilia.views.web.mall.ProductSearchResultWebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchActivity extends MangerActivity implements View.OnClickListener, PromoCodeAdapter.OnPromoClickListener {
	private RecyclerView historyList;
	private RecyclerView promoCodeList;
	private ProductSearchHistoryAdapter historyAdapter;
	private List<ProductSearchBean> historyItems;
	private SearchClearEditText searchEdit;
	private ImageView backButton;
	private TextView promoSearchLabel;
	private PromoCodeAdapter promoCodeAdapter;
	
	private String subGroup = "";
	private static final String emptyText = "";
	
	/**
	 * Launches with no extras, so the "sub_group" extra read in onCreate is null on this path.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, ProductSearchActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_product_search);
		subGroup = this.getIntent().getStringExtra("sub_group");
		initViews();
		initListeners();
		refreshHistory();
		// The promo preference is read only while the application holds an address book document;
		// otherwise promo_code stays empty and the grid keeps its layout's default visibility.
		String promo_code = "";
		if (AppApplication.getInstance(this).getAddressBookDoc() != null) {
			promo_code = SharedPrefs.getString2(this, "promo_code");
		}
		if (!TextUtils.isEmpty(promo_code)) {
			PromoCodeBean bean = new Gson().fromJson(promo_code,  new TypeToken<PromoCodeBean>(){}.getType());
			// An empty code_info list hides the grid. A non-empty one also replaces the search
			// hint with the bean's search_data.
			if (bean.getCode_info().size() == 0) {
				promoCodeList.setVisibility(View.GONE);
			} else {
				searchEdit.setHint(bean.getSearch_data());
				promoCodeAdapter = new PromoCodeAdapter(bean.getCode_info());
				MyGridLayoutManager manager = new MyGridLayoutManager(this, 2);
		        promoCodeList.addItemDecoration(new TopRowSpaceDecoration(7));
		        promoCodeList.setLayoutManager(manager);
		        promoCodeList.setAdapter(promoCodeAdapter);
		        promoCodeAdapter.setOnPromoClickListener(this);
			}
		}
	}

	private void initViews() {
		promoSearchLabel = (TextView) findViewById(R.id.promo_search_tv);
		promoCodeList = (RecyclerView) findViewById(R.id.promo_code_recyclerview);
		historyList = (RecyclerView) findViewById(R.id.recycleview_activity_mall_product_search);
		searchEdit = (SearchClearEditText) findViewById(R.id.edit_activity_mall_product_search);
		backButton = (ImageView) findViewById(R.id.iv_activity_mall_product_search_back);
		// The history list must exist before refreshHistory runs in onCreate, because
		// refreshHistory writes into historyItems and notifies historyAdapter.
		initHistoryList();
	}
	
	private void initHistoryList() {
		historyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		historyItems = new ArrayList<>();
		// The adapter keeps this same list instance, which is why later updates mutate
		// historyItems instead of replacing it.
		historyAdapter = new ProductSearchHistoryAdapter(historyItems);
		historyList.setAdapter(historyAdapter);
		historyAdapter.setOnSearchListener(new ProductSearchHistoryAdapter.OnSearchActionListener() {
			@Override
			public void onHistoryClick(View view, int position) {
				// Fills the field and puts the caret after the last character. Unlike the keyboard
				// path, this neither logs the search nor saves it to history again.
				searchEdit.setText(historyItems.get(position).getMsg() + emptyText);
				searchEdit.setSelection(historyItems.get(position).getMsg().length());
				ProductSearchResultWebActivity.startActivity(ProductSearchActivity.this, historyItems.get(position).getMsg());
			}

			@Override
			public void onCleanClick() {
				// Clears stored history, then reloads; the empty result drops the trailing entry
				// and hides the label.
				MallDbUtil.getInstance(ProductSearchActivity.this).clearSearchHistory();
				refreshHistory();
			}
		});
	}
	
	private void initListeners() {
		backButton.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed. It returns true even for a blank query, so
				// the keyboard does not act on it further, but nothing is opened.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String search = searchEdit.getText().toString().trim();
					// Logging runs before the length check, so blank searches are reported too.
					logSearch(search);
					if (search.length() > 0) {
						KeyboardUtils.hideKeyboard(searchEdit, ProductSearchActivity.this);
						// The query is saved before the result screen opens, so the refreshHistory
						// in onRestart shows it on return.
						MallDbUtil.getInstance(ProductSearchActivity.this)
								.saveSearchHistory(new ProductSearchBean(search));
						ProductSearchResultWebActivity.startActivity(ProductSearchActivity.this, search);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
					return true;
				}
				return false;
			}
		});
	}
	
	private void refreshHistory() {
		historyItems.clear();
		// Asks for at most five entries. For example, three stored searches give a list of four
		// items, because an empty ProductSearchBean is appended after them, and the label is
		// shown; zero stored searches leave the list empty and hide the label.
		List<ProductSearchBean> list = MallDbUtil.getInstance(this).getSearchHistory(5);
		historyItems.addAll(list);

		if (historyItems.size() > 0) {
			historyItems.add(new ProductSearchBean());
			promoSearchLabel.setVisibility(View.VISIBLE);
		} else {
			promoSearchLabel.setVisibility(View.GONE);
		}
		historyAdapter.notifyDataSetChanged();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onRestart() {
		super.onRestart();
		// Reloads history, which may have grown while a result screen was open, and reopens the
		// keyboard on the search field.
		refreshHistory();
		KeyboardUtils.showKeyboard(searchEdit, this);
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_mall_product_search_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onPromoClick(CodeInfoBean data) {
		// Passes the code under "code", which PromoCodeActivity reads in onCreate. This uses
		// startActivity, so that screen's result is not delivered back here.
		Intent intent = new Intent(ProductSearchActivity.this, PromoCodeActivity.class);
		intent.putExtra("code", data.getCode());
		startActivity(intent);
	}
	/**
	 * Reports a search event with action id 2002. Its payload is the JSON {"key_word": search},
	 * its uid is the contact's uid or 0 when there is no contact, and its start and end times are
	 * both the current time with ttm 0.
	 */
	private void logSearch(String search) {
		Map<String, String> eventParamsMap = new HashMap<>();
		eventParamsMap.put("key_word", search);
		if (AppApplication.getInstance(this).getAddressBookDoc() == null) {
			eventParamsMap.put("UID", "Guest");
		} else {
			eventParamsMap.put("UID", AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid() + "");
		}
		long curTime = System.currentTimeMillis();
		LogObj.LogDetail log_detail = new LogObj.LogDetail();
		JSONObject res = new JSONObject();
		try {
			res.put("key_word", search);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		log_detail.setRes(res.toString());
		log_detail.setActid(2002);
		log_detail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid() : 0);
		log_detail.setTtm(0l);
		log_detail.setStm(curTime);
		log_detail.setEtm(curTime);
		LogReporter.report(getApplicationContext(), log_detail);
	}
}
