/*
 * Lets the user choose a city from the current selection, the latest GPS fix, a hot-city grid, up
 * to three recently chosen cities, or a separate search screen. Whichever path is taken,
 * selectCity logs the choice, stores it in the static LocationConstant.sUserLocation, persists it
 * to shared preferences and DataCache, moves it to the front of the per-user history and closes
 * the screen. Hot cities are shown from cache first and then replaced by a network result. A
 * location listener is registered in onCreate and removed in onDestroy, and its callbacks decide
 * whether the location row shows a selectable GPS city or a "positioning" hint.
 */
package com.mirilia.views.activity.city;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.mirilia.account.LocationClientListener;
import com.mirilia.account.LocationManager2;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.DataCacheConstant;
import com.mirilia.constant.LocationConstant;
import com.mirilia.constant.SharedConstant;
import com.mirilia.model.location.UserLocationBean;
import com.mirilia.utils.LocationUtils;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj.LogDetail;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.city.HotCityAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.custom_views.MyGridView;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.city.CitySearchRequest;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCityActivity extends MangerActivity implements View.OnClickListener {
	private static final String TAG = SetCityActivity.class.getSimpleName();

	private ScrollView scrollView;
	private LinearLayout searchContainer;
	private LinearLayout visitedContainer;
	private MyGridView hotCitiesGrid;
	private RelativeLayout backButton;
	private TextView titleText;
	private TextView currentCityText;
	private TextView locationText;
	private TextView gpsPositioningText;
	private TextView visitedCityText1;
	private TextView visitedCityText2;
	private TextView visitedCityText3;
	
	private DataCache dataCache;
	private LocationManager2 locationHelper;
	/**
	 * Suffix of the per-user history cache key "HistorySearchCitys" + userId; stays 0 when the
	 * application has no AddressBookDoc.
	 */
	private int userId;
	private int gridItemWidth;

	private CitySearchRequest hotCitiesService;
	private ArrayList<UserLocationBean> hotCities;
	private HotCityAdapter hotCitiesAdapter;

	/**
	 * Request code for the search screen, matched in onActivityResult to read the chosen "city"
	 * extra.
	 */
	private final int searchRequestCode = 22;

	/**
	 * Built by showGpsLocation from LocationConstant.sGpsLocation; stays null until a GPS fix has
	 * been shown, which the tv_city_location click checks.
	 */
	private UserLocationBean gpsCity;
	private ArrayList<UserLocationBean> historyCities;
	/**
	 * While true, clicks on the location rows do not call requestLocation again. requestLocation
	 * sets it when updates start, and the callbacks set it back to true only when no fix is
	 * available.
	 */
	private boolean locationFailed = false;
	private final int locationSettingsRequestCode = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		// initViews must run before initListeners, because the listeners are attached to the views
		// it looks up and it fills visitedCityViews.
		initViews();
		initListeners();

		AddressBookDoc user = AppApplication.getInstance(this.getApplication()).getAddressBookDoc();
		if (user != null) {
			userId = user.getCurrentUid();
		}
		dataCache = DataCache.getInstance(this.getApplicationContext());
		locationHelper = LocationManager2.getInstance();
		// Paired with removeListener in onDestroy.
		locationHelper.addListener(locationCallback);
		
		// A quarter of the screen width plus 20 dp in pixels; e.g. if dipToPx(20) returns 60, a
		// 1080-pixel screen gives 270 + 60 = 330.
		gridItemWidth = ScreenUtils.getScreenWidth(this) / 4
				+ (int) ScreenUtils.dipToPx(this, 20f);

		// location
		if (LocationConstant.sUserLocation != null) {
			currentCityText.setText(LocationConstant.sUserLocation.getAddress());
		} else {
			showSelectCityDialog();
		}
		if (LocationConstant.sGpsLocation != null) {
			showGpsLocation();
		}
		// true marks the first load, so the settings prompt appears only when neither a chosen
		// city nor a GPS fix exists yet.
		requestLocation(true);

		loadHotCities();
		showHistoryCities();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.sv_body);
		searchContainer = (LinearLayout) findViewById(R.id.ll_to_search);
		visitedContainer = (LinearLayout) findViewById(R.id.ll_cities_visited_body);
		hotCitiesGrid = (MyGridView) findViewById(R.id.gv_hot_cities);
		backButton = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		currentCityText = (TextView) findViewById(R.id.tv_current_city);
		locationText = (TextView) findViewById(R.id.tv_city_location);
		gpsPositioningText = (TextView) findViewById(R.id.tv_gps_positioning);
		visitedCityText1 = (TextView) findViewById(R.id.tv_cities_visited01);
		visitedCityText1.setVisibility(View.INVISIBLE);
		visitedCityText2 = (TextView) findViewById(R.id.tv_cities_visited02);
		visitedCityText2.setVisibility(View.INVISIBLE);
		visitedCityText3 = (TextView) findViewById(R.id.tv_cities_visited03);
		visitedCityText3.setVisibility(View.INVISIBLE);
		// Order matters: index i of this list is the view for historyCities.get(i), and onClick
		// relies on the same indices.
		visitedCityViews.add(visitedCityText1);
		visitedCityViews.add(visitedCityText2);
		visitedCityViews.add(visitedCityText3);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		searchContainer.setOnClickListener(this);
		currentCityText.setOnClickListener(this);
		locationText.setOnClickListener(this);
		gpsPositioningText.setOnClickListener(this);
		visitedCityText1.setOnClickListener(this);
		visitedCityText2.setOnClickListener(this);
		visitedCityText3.setOnClickListener(this);

		hotCitiesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// position indexes hotCities directly, which works because the adapter was given
				// this same list instance.
				UserLocationBean bean = hotCities.get(position);
				selectCity(bean, "Hot Cities");
			}
		});
	}

	private void showGpsLocation() {
		// Re-enables the row that showLocationUnavailable made unclickable.
		locationText.setClickable(true);
		// Copies name into address and city and city into province, turning the coordinates into
		// strings by concatenation.
		gpsCity = new UserLocationBean();
		gpsCity.setAddress(LocationConstant.sGpsLocation.getName());
		gpsCity.setCity(LocationConstant.sGpsLocation.getName());
		gpsCity.setProvince(LocationConstant.sGpsLocation.getCity());
		gpsCity.setLatitude(LocationConstant.sGpsLocation.getLatitude() + "");
		gpsCity.setLongitude(LocationConstant.sGpsLocation.getLongitude() + "");
		locationText.setText(gpsCity.getAddress());
	}

	/**
	 * The OK button only dismisses the dialog; the user stays on this screen.
	 */
	private void showSelectCityDialog() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this, "",
				getString(R.string.please_select_city), true, false);
		dialog.setOkButton(getString(R.string.i_know),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private void loadHotCities() {
		// The cached value may be null or empty; a fresh list is used instead so the adapter and
		// the grid click handler always share a non-null list.
		hotCities = getCachedHotCities();
		if (ValidationUtils.isEmpty(hotCities)) {
			hotCities = new ArrayList<UserLocationBean>();
		}
		hotCitiesAdapter = new HotCityAdapter(this, hotCities);
		hotCitiesGrid.setAdapter(hotCitiesAdapter);
		updateHotCityGrid(hotCities);

		hotCitiesService = new CitySearchRequest(new RequestCallback() {
			@Override
			public void onStart(int requestCode) {
				LogHelper.logInfo("getHotCity", "onStart");
			}

			@Override
			public void onNetErro(int requestCode) {
				LogHelper.logInfo("getHotCity", "onNetErro");
			}

			@Override
			public void onDataParseErro(int requestCode) {
				LogHelper.logInfo("getHotCity", "onDataParseErro");
			}

			@Override
			public void onSuccesful(int requestCode, ResponseData<?> result) {
				LogHelper.logInfo("getHotCity", "onSuccesful");
				// Only code 1 updates the grid. If its data is null, the old list is kept and is
				// still re-displayed and re-saved.
				if (result.getCode() == 1) {
					if (result.getData() != null) {
						// clear plus addAll refills the same list instance the adapter and click
						// handler hold, instead of replacing it.
						hotCities.clear();
						hotCities.addAll((Collection<? extends UserLocationBean>) result
								.getData());
					}
					hotCitiesAdapter.setLocations(hotCities);
					updateHotCityGrid(hotCities);
					saveHotCities();
				}
			}
		});
		hotCitiesService.requestHotCities(20, "", 10);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<UserLocationBean> getCachedHotCities() {
		ArrayList<UserLocationBean> beans = new ArrayList<UserLocationBean>();
		try {
			beans = (ArrayList<UserLocationBean>) dataCache
					.getObject(DataCacheConstant.KEY_HOT_CITYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	private ArrayList<TextView> visitedCityViews = new ArrayList<TextView>();

	private void showHistoryCities() {
		historyCities = getCachedHistoryCities();
		if (ValidationUtils.isEmpty(historyCities)) {
			visitedContainer.setVisibility(View.GONE);
		} else {
			visitedContainer.setVisibility(View.VISIBLE);
			// Only the first three entries are shown; a null entry leaves its view invisible.
			for (int i = 0; i < historyCities.size(); i++) {
				UserLocationBean historyCity = historyCities.get(i);
				if (historyCity != null && i < 3) {
					visitedCityViews.get(i).setVisibility(View.VISIBLE);
					visitedCityViews.get(i).setText(historyCity.getAddress());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<UserLocationBean> getCachedHistoryCities() {
		ArrayList<UserLocationBean> beans = null;
		try {
			beans = (ArrayList<UserLocationBean>) dataCache
					.getObject("HistorySearchCitys" + userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	private void updateHotCityGrid(List<UserLocationBean> localList) {
		// The grid is made visible first so a non-empty list always shows it; an empty list hides
		// it again. localList must not be null.
		hotCitiesGrid.setVisibility(View.VISIBLE);
		hotCitiesGrid.setBackgroundResource(kankan.wheel.R.color.white);
		if (localList.size() == 0) {
			hotCitiesGrid.setVisibility(View.GONE);
		} else {
			// 定位至顶部
			LogHelper.logInfo("updateGVHeight", "ScrollView.FOCUS_UP ");
			// Posting defers the scroll until after the pending layout, so the scroll view reaches
			// the top of the new content.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}

	/**
	 * An empty type skips the analytics report (used when the current city is tapped again), but
	 * the city is still saved and the screen closes.
	 */
	private void selectCity(UserLocationBean city, String type) {
		if (!type.equals("")) {
			// Start and end time are the same and ttm is 0, so the event is recorded as
			// instantaneous.
			long time = System.currentTimeMillis();
			LogDetail detail = new LogDetail();
			JSONObject data = new JSONObject();
			try {
				data.put("set_city", city.getAddress());
				data.put("set_city_method", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (AppApplication.getInstance(this).getAddressBookDoc() != null) {
				Map<String, String> mapData = new HashMap<String, String>();
				mapData.put("set_city", city.getAddress());
				mapData.put("set_city_method", type);
				mapData.put("UID",
						AppApplication.getInstance(this).getAddressBookDoc()
								.getCurrentUid()
								+ "");
			}
			detail.setRes(data.toString());
			detail.setType(2001);
			// Uses 0 as the uid when CSConstants.contact is null.
			detail.setUid(CSConstants.contact != null ? CSConstants.contact.getUid()
					: 0);
			detail.setTtm(0L);
			detail.setStartTime(time);
			detail.setEtm(time);
			LogReporter.report(getApplicationContext(), detail);
		}

		// Updates the shared selection before closing, so later checks of sUserLocation, such as
		// the back-button guards here, see the new city.
		LocationConstant.sUserLocation = city;
		saveUserLocation(city);
		saveHistoryCity(city);
		onBackPressed();
	}

	private void saveUserLocation(UserLocationBean location) {
		// A null location is ignored. The address is stored under the CITY key and the province
		// under the COUNTRY key.
		if (location != null) {
			SharedPrefs.putString(this,
					SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY,
					location.getAddress());
			SharedPrefs.putString(this,
					SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY,
					location.getProvince());
			dataCache.saveObject(
					DataCacheConstant.KEY_LAST_TIME_USER_LOCATION_CITY,
					location);
		}
	}

	/**
	 * Keeps the history most-recent-first, matching by address without case. Example: [A,B,C] with
	 * B gives [B,A,C]; with A nothing changes and nothing is saved; with a new D it gives
	 * [D,A,B,C], trimmed to [D,A,B].
	 */
	private void saveHistoryCity(UserLocationBean city) {
		if (city != null) {
			if (ValidationUtils.isEmpty(historyCities)) {
				historyCities = new ArrayList<UserLocationBean>();
				historyCities.add(city);
				dataCache.saveObject("HistorySearchCitys" + userId,
						historyCities);
			} else {
				int index = -1;
				// Scanning downward means the last assignment wins, so index ends as the smallest
				// matching position.
				for (int i = historyCities.size() - 1; i >= 0; i--) {
					if (historyCities.get(i).getAddress()
							.equalsIgnoreCase(city.getAddress()))
						index = i;
				}
				// An index of 0 means the city is already first, so neither branch runs.
				if (index > 0) {
					historyCities.remove(index);
					historyCities.add(0, city);
					dataCache.saveObject("HistorySearchCitys" + userId,
							historyCities);
				} else if (index == -1) {
					historyCities.add(0, city);
					if (historyCities.size() > 3)
						historyCities.remove(historyCities.size() - 1);
					dataCache.saveObject("HistorySearchCitys" + userId,
							historyCities);
				}
			}
		}
	}

	private void saveHotCities() {
		// An empty list is never written, so a failed or empty response keeps the previous cache.
		if (!ValidationUtils.isEmpty(hotCities)) {
			dataCache.saveObject(DataCacheConstant.KEY_HOT_CITYS, hotCities);
		}
	}

	/**
	 * If location is enabled, updates start at once. Otherwise the settings dialog appears only
	 * when the user asked for it (load4Default false), or on first load when no location is known
	 * at all.
	 */
	private void requestLocation(boolean load4Default) {
		if (LocationUtils.isLocationEnabled(this.getApplicationContext())) {
			// Set before updates start so repeated clicks don't start another request while
			// waiting; the listener callbacks reset it.
			locationFailed = true;
			LocationManager2.getInstance().startLocationUpdates2();
			// Shows the "positioning" hint and disables the row until a callback shows a fix.
			showLocationUnavailable();
		} else if (load4Default) {
			// 初次加载
			if (LocationConstant.sUserLocation == null
					&& LocationConstant.sGpsLocation == null) {
				showLocationServiceDialog();
			}
		} else {
			showLocationServiceDialog();
		}
	}

	private void showLocationServiceDialog() {
		// OK opens the system location settings, and the result comes back to onActivityResult
		// with locationSettingsRequestCode. Cancel falls back to the last known GPS fix, if any.
		final ConfirmDialog2 dialog = new ConfirmDialog2(SetCityActivity.this,
				"", getString(R.string.location_service_not_opened), false,
				false);
        dialog.setOkButton(getString(R.string.set_open_location),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, locationSettingsRequestCode);
					}
				});
        dialog.setCancelButton(getString(R.string.no_open_location),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (LocationConstant.sGpsLocation != null) {
							showGpsLocation();
						} else {
							locationFailed = true;
							showLocationUnavailable();
						}
					}
				});
	}

	private void showLocationUnavailable() {
		// Clearing the text matters because the tv_city_location click selects gpsCity only when
		// the text is longer than one character.
		locationText.setText("");
		locationText.setHint(R.string.position_in);
		locationText.setClickable(false);
	}

	/**
	 * Each failure callback falls back to the last stored sGpsLocation and only marks the location
	 * as failed when there is none. onConnected starts the updates.
	 */
	private LocationClientListener locationCallback = new LocationClientListener() {

		@Override
		public void onLocationUpdateTimeout() {
			locationFailed = false;
			if (LocationConstant.sGpsLocation != null) {
				showGpsLocation();
			} else {
				locationFailed = true;
				showLocationUnavailable();
			}
		}

		@Override
		public void onLocationChanged(com.mirilia.model.location.LocationPoint loc) {
			locationFailed = false;
			if (loc != null) {
				// Stores the fix statically, so later fallbacks and showGpsLocation read it from
				// there.
				LocationConstant.sGpsLocation = loc;
				showGpsLocation();
			} else {
				if (LocationConstant.sGpsLocation != null) {
					showGpsLocation();
				} else {
					locationFailed = true;
					showLocationUnavailable();
				}
			}
		}

		@Override
		public void onConnectionFailed(ConnectionResult arg0) {
			locationFailed = false;
			if (LocationConstant.sGpsLocation != null) {
				showGpsLocation();
			} else {
				locationFailed = true;
				showLocationUnavailable();
			}
		}

		@Override
		public void onConnected(Bundle arg0) {
			locationHelper.startLocationUpdates2();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == locationSettingsRequestCode) {
			// Either condition enters, but updates start only after re-checking that location is
			// enabled, since a RESULT_OK alone does not prove that. If RESULT_OK arrives while it
			// is still disabled, the row is left unchanged.
			if (resultCode == RESULT_OK || LocationUtils.isLocationEnabled(this
					.getApplicationContext())) {
				if (LocationUtils.isLocationEnabled(this
						.getApplicationContext())) {
					locationFailed = true;
					locationHelper.startLocationUpdates2();
					showLocationUnavailable();
				}
			} else {
				locationFailed = true;
				showLocationUnavailable();
			}
		}
		if (requestCode == searchRequestCode) {
			if (resultCode == RESULT_OK) {
				// Assumes data is non-null whenever the search screen returns RESULT_OK.
				UserLocationBean city = (UserLocationBean) data.getSerializableExtra("city");
				if (city != null) {
					selectCity(city, "Search");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			// Back is blocked with the prompt until some city has been chosen; the hardware key is
			// handled the same way in onKeyDown.
			if (LocationConstant.sUserLocation == null) {
				showSelectCityDialog();
			} else {
				onBackPressed();
			}
			break;
		}
		case R.id.ll_to_search: {
			startActivityForResult(new Intent(this,
					OTOCitySearchActivity.class), searchRequestCode);
			overridePendingTransition(R.anim.push_alpha_in,
					R.anim.push_not_move_90);
			break;
		}
		case R.id.tv_current_city: {
			if (LocationConstant.sUserLocation != null) {
				selectCity(LocationConstant.sUserLocation, "");
			}
			break;
		}
		case R.id.tv_city_location: {
			// Length above 1 excludes the empty text left by showLocationUnavailable, so the row
			// only selects a GPS city that is actually displayed.
			if (gpsCity != null && locationText.getText().toString().length() > 1) {
				selectCity(gpsCity, "GPS");
			} else {
				if (!locationFailed) {
					requestLocation(false);
				}
			}
			break;
		}
		case R.id.tv_gps_positioning: {
			// The toast is only a warning; the location request is still attempted.
			if (!NetworkUtils.isNetworkConnected(this)) {
				ToastUtils.showToast(this, R.string.error_network);
			}
			if (!locationFailed) {
				requestLocation(false);
			}
			break;
		}
		case R.id.tv_cities_visited01: {
			// The index is valid because this view is visible and clickable only when
			// showHistoryCities found an entry at that position.
			selectCity(historyCities.get(0), "Search");
			break;
		}
		case R.id.tv_cities_visited02: {
			selectCity(historyCities.get(1), "Search");
			break;
		}
		case R.id.tv_cities_visited03: {
			selectCity(historyCities.get(2), "Search");
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is called explicitly so the custom exit animation can be set right after it.
		finish();
		overridePendingTransition(R.anim.push_not_move, R.anim.push_up_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super consumes the back key while no city is selected.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& LocationConstant.sUserLocation == null) {
			showSelectCityDialog();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the callback registered in onCreate, so the shared LocationManager2 stops
		// calling into this destroyed activity.
		if (locationHelper != null) {
			locationHelper.removeListener(locationCallback);
		}
	}
}
