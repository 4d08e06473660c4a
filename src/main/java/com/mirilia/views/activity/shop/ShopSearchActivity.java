/*
 * Runs a search screen with two fields, one for an address and one for a dish. Typing in either
 * field asks ShopWebService for keyword suggestions, and an empty field shows that field's saved
 * history for the current city from DataCache. Both fields and the history share one
 * ShopSearchAdapter and one ListView. search records each request id, and the RequestCallback
 * methods fill the adapter unless the field that made the request has since been emptied. Tapping
 * a row or pressing the keyboard's search key either fills the address field or opens a result or
 * detail screen, saving the search terms to history first on most paths.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.api.HttpClient2;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.SearchKey;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.list.ShopSearchAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.SearchClearEditText;
import com.mirilia.webservice.shop.ShopWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShopSearchActivity extends BaseImageLoadActivity implements
		RequestCallback {

	/**
	 * Created on the first search and reused by every later one.
	 */
	private ShopWebService searchTask;
	private LoadingIndicator loadingDialog;
	private SearchClearEditText addressEdit; // 地址
	private SearchClearEditText foodEdit; // 标签
	private TextView backButton;// 返回

	private ShopSearchAdapter adapter;
	private ListView resultList;
	private TextView historyFooter; // 清除历史记录
	/**
	 * Stays 0 when the application has no address book document, so history is then stored under
	 * keys such as "AddressHistory0".
	 */
	private int cityId;

	private final String TAG = ShopSearchActivity.class.getSimpleName();

	/**
	 * Hold the latest suggestion list for each field. The clear listeners check these lists to
	 * decide whether to fall back to history.
	 */
	private List<SearchKey> addressResults = new ArrayList<SearchKey>();
	private List<SearchKey> foodResults = new ArrayList<SearchKey>();

	private Handler handler;
	/**
	 * Debounce window in milliseconds. It is used both as the minimum gap between scheduled
	 * searches and as their delay.
	 */
	private final long searchDelayMs = 1000;
	/**
	 * Both timestamps start when the activity is constructed, so an edit made within the first
	 * second after that schedules no search.
	 */
	private long lastAddressSearchTime = System.currentTimeMillis();
	private long lastFoodSearchTime = System.currentTimeMillis();

	private DataCache cacheManager;
	/**
	 * Request tags passed to the web service and handed back to the callbacks. They tell which
	 * field a response belongs to.
	 */
	private final int TAG_ADDRESS = 11;
	private final int TAG_FOOD = 12;
	/**
	 * Id of the newest request, or -1 before any. Every new search and every history display
	 * passes it to HttpClient2.cancelRequest first.
	 */
	private int requestId = -1;// 请求Id
	/**
	 * Select which history showHistory loads. These are separate from the request tags.
	 */
	private final int TAG_ADDRESS_HISTORY = 0;
	private final int TAG_FOOD_HISTORY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_search);

		AddressBookDoc mAddressBookDoc = AppApplication.getInstance(
				getApplication()).getAddressBookDoc();
		if (mAddressBookDoc != null) {
			cityId = mAddressBookDoc.getCurrentUid();
		}

		handler = new Handler();

		cacheManager = DataCache.getInstance(getApplicationContext());
		backButton = (TextView) findViewById(R.id.tv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) ShopSearchActivity.this
						.getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(ShopSearchActivity.this
								.getCurrentFocus().getWindowToken(),
								0);
				finish();
				overridePendingTransition(R.anim.push_not_move,
						R.anim.push_up_out);

			}
		});
		// The location icon is given explicit bounds because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, draws nothing without them.
		addressEdit = (SearchClearEditText) findViewById(R.id.et_search_address);
		// 左侧画地址搜索左侧图标
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.ic_location_gray_ico);
		drawable.setBounds(0, 0, (int) ScreenUtils.dipToPx(this, 15f),
				(int) ScreenUtils.dipToPx(this, 19f));
		addressEdit.setCompoundDrawables(drawable, null, null, null);
		
		int DSize = (int) ScreenUtils.dipToPx(this, 17f);
		foodEdit = (SearchClearEditText) findViewById(R.id.et_search_food);
		drawable = this.getResources().getDrawable(
				R.drawable.search_gray_icon);
		drawable.setBounds(0, 0, DSize, DSize);
		foodEdit.setCompoundDrawables(drawable, null, null, null);
		loadingDialog = new LoadingIndicator(this);

		// The dish field gets focus further down. showKeyboard opens its keyboard after a
		// one-second delay.
		showKeyboard(foodEdit, "open");

		addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;

				// Any search action returns true, so the key is consumed even when the field is
				// blank and nothing is launched.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (addressEdit.getText().toString().trim().length() > 0) {

						((InputMethodManager) ShopSearchActivity.this
								.getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(ShopSearchActivity.this
										.getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						// Both fields are saved, not just this one. A blank dish is skipped inside
						// saveFoodHistory.
						saveAddressHistory(cityId, addressEdit.getText()
								.toString().trim());
						saveFoodHistory(cityId, foodEdit.getText().toString()
								.trim());

						Intent intent = new Intent(ShopSearchActivity.this,
								SearchBusinessResultActivity.class);
						intent.putExtra("address", addressEdit.getText()
								.toString().trim());
						intent.putExtra("dishes", foodEdit.getText().toString()
								.trim());

						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}

					handled = true;
				}

				return handled;
			}
		});

		addressEdit.setSearchTextWatcher(new SearchClearEditText.TextChangeListener(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				LogHelper.logInfo("SearchTextWatcher", "et_search_address beforeTextChanged");
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogHelper.logInfo("SearchTextWatcher", "et_search_address beforeTextChanged");
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogHelper.logInfo("SearchTextWatcher", "et_search_address beforeTextChanged");
				// Only the focused address field reacts, so text set from code while focus is
				// elsewhere starts no search.
				if (((s.toString().trim().length()) != 0)
						&& (addressEdit.hasFocus()))
				{
					// Debounce. For example, "a" typed at 2000 ms schedules a search at 3000 ms,
					// and "ab" typed at 2500 ms is ignored. The runnable reads the field when it
					// runs, so it searches "ab". Then "abc" typed at 3200 ms is 1200 ms after the
					// last scheduling, so it schedules another search at 4200 ms.
					if (System.currentTimeMillis() - lastAddressSearchTime > searchDelayMs)
					{
						lastAddressSearchTime = System.currentTimeMillis();

						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								String query = addressEdit.getText().toString()
										.trim();
								LogHelper.logInfo("SearchTextWatcher",
										"et_search_address postDelayed -> "
												+ query);
								search(query, TAG_ADDRESS);
							}
						}, searchDelayMs);
					}
				}
				else if ((s.toString().trim().length() == 0)
						&& (addressEdit.hasFocus()))
				{
					LogHelper.logInfo("showHistory",
							"et_search_address.setSearchTextWatcher");
					ShopSearchActivity.this.showHistory(cityId,
							TAG_ADDRESS_HISTORY);
					// Hides any spinner left over from a search that was pending when the field
					// was emptied.
					loadingDialog.hide();
				}
				
			}
			
		});

		addressEdit.setClearListener(new SearchClearEditText.ClearListener(){

			@Override
			public void onClear() {
				// Falls back to history only if suggestions were showing. Clearing a field that is
				// already showing history changes nothing.
				if (!ValidationUtils.isEmpty(addressResults))
				{
					addressResults.clear();
					adapter.setKeys(addressResults);

					LogHelper.logInfo("showHistory",
							"et_search_address.setClearListener");
					showHistory(cityId, TAG_ADDRESS_HISTORY);
				}
				
			}
			
		});

		addressEdit.setSearchFocusChangeListener(new SearchClearEditText.FocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Regaining focus with text searches right away without the debounce. Unlike the
				// watcher, it passes the untrimmed text.
				if ((hasFocus)
						&& (addressEdit.getText().toString().length() > 0)) {
					search(addressEdit.getText().toString(), TAG_ADDRESS);
				} else {
					if ((hasFocus)
							&& (addressEdit.getText().toString().length() == 0)) {
						LogHelper.logInfo("showHistory",
								"et_search_address.setSearchFocusChangeListener");
						showHistory(cityId, TAG_ADDRESS_HISTORY);
					}
				}
				
			}});

		foodEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					if (foodEdit.getText().toString().trim().length() > 0) {
						((InputMethodManager) ShopSearchActivity.this
								.getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(ShopSearchActivity.this
										.getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						saveAddressHistory(cityId, addressEdit.getText()
								.toString().trim());
						saveFoodHistory(cityId, foodEdit.getText().toString()
								.trim());

						Intent intent = new Intent(ShopSearchActivity.this,
								SearchBusinessResultActivity.class);
						intent.putExtra("address", addressEdit.getText()
								.toString().trim());
						intent.putExtra("dishes", foodEdit.getText().toString()
								.trim());

						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}

					handled = true;
				}
				return handled;
			}
		});
		foodEdit.setSearchTextWatcher(new SearchClearEditText.TextChangeListener(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				LogHelper.logInfo("SearchTextWatcher", "et_search_food beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogHelper.logInfo("SearchTextWatcher", "et_search_food onTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogHelper.logInfo("SearchTextWatcher", "et_search_food afterTextChanged");
				// Unlike the address watcher, this one does not check focus, so any change to the
				// dish field triggers a search or shows history.
				if ((s.toString().trim().length() != 0)) {
					if (System.currentTimeMillis() - lastFoodSearchTime > searchDelayMs)
					{
						lastFoodSearchTime = System.currentTimeMillis();

						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								String query = foodEdit.getText().toString()
										.trim();
								LogHelper.logInfo("SearchTextWatcher",
										"et_search_food postDelayed -> "
												+ query);
								search(query, TAG_FOOD);
							}
						}, searchDelayMs);
					}
				}
				else
				{
					LogHelper.logInfo("showHistory",
							"et_search_food.setSearchTextWatcher");
					ShopSearchActivity.this.showHistory(cityId, TAG_FOOD_HISTORY);
					loadingDialog.hide();
				}
			}
			
		});

		foodEdit.setClearListener(new SearchClearEditText.ClearListener(){

			@Override
			public void onClear() {
				if (!ValidationUtils.isEmpty(foodResults))
				{
					foodResults.clear();
					adapter.setKeys(foodResults);

					showHistory(cityId, TAG_FOOD_HISTORY);
				}
				
			}});

		foodEdit.setSearchFocusChangeListener(new SearchClearEditText.FocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((hasFocus)
						&& (foodEdit.getText().toString().length() > 0)) {
					search(foodEdit.getText().toString(), TAG_FOOD);
				} else {
					if ((hasFocus)
							&& (foodEdit.getText().toString().length() == 0)) {
						LogHelper.logInfo("showHistory",
								"et_search_food.setSearchFocusChangeListener");
						showHistory(cityId, TAG_FOOD_HISTORY);
					}
				}
			}});
		// Created after the listeners above but before the list is shown. The listeners only use
		// it once text or focus changes arrive.
		adapter = new ShopSearchAdapter(this, new ArrayList<SearchKey>());
		resultList = (ListView) findViewById(R.id.lv_search);

		// Footer built in code that clears whichever history is shown. showHistory attaches it,
		// and results or errors detach it.
		historyFooter = new TextView(ShopSearchActivity.this);
		historyFooter.setMinimumWidth(ScreenUtils.getScreenWidth(this));
		historyFooter.setMinimumHeight((int) ScreenUtils.dipToPx(this, 42f));
		historyFooter.setTextColor(getResources().getColor(R.color.order_969696));
		historyFooter.setTextSize(17.0f);
		historyFooter.setBackgroundResource(R.drawable.sl_list_bg_nearby);
		historyFooter.setGravity(Gravity.CENTER);
		historyFooter.setText(getString(R.string.clear_search_history));
		historyFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (adapter.getCount() > 1)
				{
					// The first row is the history title; the next row tells which history is shown
					if (((SearchKey) adapter.getItem(1)).getTag() == 9)
						clearFoodHistory(cityId);
					else {
						clearAddressHistory(cityId);
					}

					// The shown rows are cleared locally because the adapter is not reloaded from
					// the cache here.
					adapter.getKeys().clear();
					adapter.notifyDataSetChanged();
					resultList.removeFooterView(historyFooter);
				}
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter.getCount() > position) {
					SearchKey item = (SearchKey) adapter.getItem(position);

					if (item != null) {
						// Tags 8 and 9 are set on saved address and dish history rows. Tags 2 to 7
						// come from server suggestions, and tag 1, the history title, falls
						// through and does nothing.
						switch (item.getTag()) {
						case 8:
						case 2:
						case 4:
						case 5:
						case 3:
							// Focus moves to the dish field before the address is filled in. That
							// way the address watcher, which requires focus, does not start a
							// search for the chosen text.
							foodEdit.setFocusable(true);
							foodEdit.requestFocus();
							foodEdit.setFocusableInTouchMode(true);

							showKeyboard(foodEdit, "open");

							addressEdit.setText(item.getT().toString());
							break;
						// A dish history row opens results at once without re-saving, so its
						// position in the history is unchanged.
						case 9:
							Intent intent = new Intent(
									ShopSearchActivity.this,
									SearchBusinessResultActivity.class);
							intent.putExtra("address", addressEdit.getText()
									.toString().trim());
							intent.putExtra("dishes", item.getT().toString());

							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							break;
						case 6:
							saveAddressHistory(cityId, addressEdit.getText()
									.toString().trim());
							saveFoodHistory(cityId, item.getT().toString());

							Intent intent1 = new Intent(
									ShopSearchActivity.this,
									SearchBusinessResultActivity.class);
							intent1.putExtra("address", addressEdit.getText()
									.toString().trim());
							intent1.putExtra("dishes", item.getT().toString());

							startActivity(intent1);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							break;
						// Here the row's payload is a Business rather than a string. Its name is
						// saved as a dish, and the object itself is passed as the "yelp" extra.
						case 7:
							saveFoodHistory(cityId,
									((Business) item.getT()).getName());

							Intent intent2 = new Intent(
									ShopSearchActivity.this,
									YelpDetailActivity.class);
							intent2.putExtra("yelp",
									(Business) item.getT());

							startActivity(intent2);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
							break;
						}
					}
				}
			}
		});
		resultList.setAdapter(adapter);

		// Gives the dish field focus at startup, which also triggers its focus listener and shows
		// its history if the field is empty.
		foodEdit.setFocusable(true);
		foodEdit.requestFocus();
		foodEdit.setFocusableInTouchMode(true);

		findViewById(R.id.v_touch).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((InputMethodManager) ShopSearchActivity.this
						.getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(ShopSearchActivity.this
								.getCurrentFocus().getWindowToken(),
								0);
				// Returning false lets the touch continue to the views underneath after the
				// keyboard is hidden.
				return false;
			}
		});
	}

	/**
	 * Starts a suggestion request for one field. An empty query does nothing, and with no network
	 * only a toast is shown. The address query goes in the third argument and the dish query in
	 * the second, with "" in the other slot.
	 */
	private void search(String query, int method) {
		LogHelper.logInfo(TAG, "search tag = " + method);
		if (StringUtils.isEmpty((CharSequence) query))
			return;

		if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
			// Cancels the previous request before starting a new one, so results from an older
			// query should not overwrite newer ones.
			HttpClient2.cancelRequest(this.requestId);

			if (searchTask == null) {
				searchTask = new ShopWebService(this);
			}

			loadingDialog.show();

			if (method == TAG_ADDRESS) {
				requestId = searchTask.requestSearchKeyThinkings(this, "", query,
						method);
			} else {
				requestId = searchTask.requestSearchKeyThinkings(this, query, "",
						method);
			}
		} else {
			ToastUtils.showToast(this, R.string.no_network);
		}
	}

	/**
	 * On a parse failure for a field that still has text, drops the shown rows and the footer and
	 * shows a toast. If the field was emptied meanwhile, its history stays as it is.
	 */
	@Override
	public void onDataParseErro(int tag)
	{
		loadingDialog.hide();
		LogHelper.logInfo(TAG, "onDataParseErro tag = " + tag);
		if (!isQueryEmpty(tag)) {
			resultList.removeFooterView(historyFooter);
			ToastUtils.showToast(this, R.string.data_parse_erro);
			if (!ValidationUtils.isEmpty(adapter.getKeys())) {
				adapter.getKeys().clear();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart(int tag) {
	}

	/**
	 * Handles a network failure the same way as a parse failure, but shows no toast.
	 */
	@Override
	public void onNetErro(int tag) {
		loadingDialog.hide();
		LogHelper.logInfo(TAG, "onNetErro tag = " + tag);
		if (!isQueryEmpty(tag)) {
			resultList.removeFooterView(historyFooter);
			if (!ValidationUtils.isEmpty(adapter.getKeys())) {
				adapter.getKeys().clear();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only a response code of 1 replaces the rows. Any other code leaves the list as it was,
	 * though the footer has already been removed.
	 */
	@Override
	public void onSuccesful(int tag, ResponseData<?> response) {
		loadingDialog.hide();
		LogHelper.logInfo(TAG, "onSuccesful tag = " + tag);
		if (!isQueryEmpty(tag)) {
			resultList.removeFooterView(historyFooter);
			if (response.getCode() == 1) {
				// Kept per field so that clearing a field can tell whether suggestions are
				// showing.
				if (tag == TAG_ADDRESS)
					addressResults = (List<SearchKey>) response.getData();
				else {
					foodResults = (List<SearchKey>) response.getData();
				}

				adapter.setKeys((List<SearchKey>) response.getData());
			}

		}
	}

	// True when the field the request was made for has been emptied meanwhile
	private boolean isQueryEmpty(int tag) {
		// Any tag other than the two request tags counts as non-empty, so its response is always
		// applied.
		boolean empty = true;

		if (tag == TAG_ADDRESS) {
			if (addressEdit.getText().toString().trim().length() != 0)
				empty = false;
		} else if (tag == TAG_FOOD) {
			if (foodEdit.getText().toString().trim().length() != 0)
				empty = false;
		} else {
			empty = false;
		}
		return empty;
	}

	/**
	 * Shows the keyboard when the second argument is "open" and hides it otherwise. It acts one
	 * second later on a Timer thread, and the timer cancels itself after that single run.
	 */
	public static void showKeyboard(final EditText editText, final String ShowKeyboard) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if ("open".equals(ShowKeyboard)) {
					inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				} else {
					inputManager.hideSoftInputFromWindow(
							editText.getWindowToken(), 0);
				}
				if (timer != null)
					timer.cancel();
			}
		}
		, 1000L);
	}

	@Override
	public void onBackPressed()
	{
		// super already finishes the activity. The call after it adds the same slide-out animation
		// the back button uses.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_not_move,
				R.anim.push_up_out);
	}


	@Override
	protected void onDestroy()
	{
		// Drops pending debounced searches so none runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows one field's saved history with a title row of tag 1 in front. If that history is
	 * empty, it empties the list and removes the footer instead.
	 */
	private void showHistory(int cityId, int tag)
	{
		LogHelper.logInfo(TAG, "showHistory start tag = " + tag);
		// Cancels any pending suggestion request so its response cannot replace the history about
		// to be shown.
		HttpClient2.cancelRequest(this.requestId);

		List<SearchKey> keys = null;

		if (tag == TAG_ADDRESS_HISTORY) {
			keys = loadAddressHistory(cityId);
		} else {
			keys = loadFoodHistory(cityId);
		}

		if (!ValidationUtils.isEmpty(keys)) {
			SearchKey<Object> searchKey = new SearchKey<Object>();
			searchKey.setTag(1);
			searchKey.setT(getString(R.string.search_history_title));
			keys.add(0, searchKey);
			LogHelper.logInfo(TAG, "showHistory keys.size = " + keys.size()
					+ "; tag = " + tag);
			adapter.setKeys(keys);

			// The footer count check keeps repeated calls from adding the footer twice.
			if (resultList.getFooterViewsCount() == 0)
				resultList.addFooterView(historyFooter);
		} else {
			adapter.getKeys().clear();
			adapter.notifyDataSetChanged();
			resultList.removeFooterView(historyFooter);
		}
	}

	/**
	 * Reads the address history stored under "AddressHistory" plus the city id. It returns null
	 * when the read or the cast throws.
	 */
	private List<SearchKey> loadAddressHistory(int cityId)
	{
		List<SearchKey> addressKeys = null;
		try
		{
			addressKeys = (List<SearchKey>) cacheManager
					.getAsObject("AddressHistory" + cityId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return addressKeys;
	}

	private void clearAddressHistory(int cityId) {
		cacheManager.remove("AddressHistory" + cityId);
	}

	// Puts the address first in the history, without duplicates, keeping at most 10 entries
	private void saveAddressHistory(int cityId, String address) {
		if (!StringUtils.isEmpty((CharSequence) address)) {
			SearchKey addressKey = new SearchKey();
			addressKey.setT(address);
			// Tag 8 is the address-history tag that the list click handler uses to fill the
			// address field.
			addressKey.setTag(8);

			List<SearchKey> keys = loadAddressHistory(cityId);

			if (!ValidationUtils.isEmpty(keys)) {
				boolean success = false;

				for (int i = 0; i < keys.size(); i++) {
					// Duplicates are matched by equals on the stored value, so text that differs
					// only in case is kept as a separate entry.
					if (!addressKey.getT().equals(keys.get(i).getT()))
						continue;
					keys.remove(i);
					success = true;
					break;
				}

				keys.add(0, addressKey);
				if (!success) {
					// Trimming only on a miss is enough because a hit removes one entry before
					// inserting, which leaves the size unchanged.
					if (keys.size() > 10)
						keys.removeAll(keys.subList(10, keys.size()));
				}

			} else {
				// A missing or empty history starts a new list holding only this entry.
				keys = new ArrayList<SearchKey>();
				keys.add(addressKey);
			}

			cacheManager.put("AddressHistory" + cityId, (Serializable) keys);
		}
	}

	/**
	 * Reads the dish history stored under "FoodHistory" plus the city id. It returns null when the
	 * read or the cast throws.
	 */
	private List<SearchKey> loadFoodHistory(int cityId) {
		List<SearchKey> foodKeys = null;
		try {
			foodKeys = (List<SearchKey>) cacheManager.getAsObject("FoodHistory" + cityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foodKeys;
	}

	private void clearFoodHistory(int cityId) {
		cacheManager.remove("FoodHistory" + cityId);
	}

	// Puts the dish first in the history, without duplicates, keeping at most 10 entries
	private void saveFoodHistory(int cityId, String food) {
		if (!StringUtils.isEmpty((CharSequence) food)) {
			SearchKey foodKey = new SearchKey();
			foodKey.setT(food);
			// Tag 9 marks dish history. Both the footer and the list click handler rely on it.
			foodKey.setTag(9);

			List<SearchKey> keys = loadFoodHistory(cityId);

			if (!ValidationUtils.isEmpty(keys)) {
				boolean success = false;

				for (int i = 0; i < keys.size(); i++) {
					if (!foodKey.getT().equals(keys.get(i).getT()))
						continue;
					keys.remove(i);
					success = true;
					break;
				}

				keys.add(0, foodKey);
				if (!success) {
					if (keys.size() > 10) {
	
						keys.removeAll(keys.subList(10, keys.size()));
					}
				}
			}
			else {
				keys = new ArrayList<SearchKey>();
				keys.add(foodKey);
			}

			// The whole list is written back under the same key, replacing the previous history
			// for this city.
			cacheManager.put("FoodHistory" + cityId, (Serializable) keys);
		}
	}
}
