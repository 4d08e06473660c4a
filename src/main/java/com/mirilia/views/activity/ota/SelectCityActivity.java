/*
 * Lets the user pick a hotel city from recent searches, hot cities or an expandable country list,
 * and returns it as the "city" result extra. Recent cities come from RecentCityDbService.
 * Countries and hot cities come either from the "destination" extra or from
 * GetHotelCountryListTask, whose reply on responseHandler fills the header grids and the list.
 * setupHeaderGrids may run twice, and setupCityList needs countries and selectedCity to be set.
 */
package com.mirilia.views.activity.ota;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.jsonentity.GetHotelCountryListResult;
import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Country;
import com.mirilia.provider.RecentCityDbService;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.hotel.CityAdapter;
import com.mirilia.views.adapters.hotel.CityListAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.MyGridView;
import com.mirilia.webservice.task.GetHotelCountryListTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择城市
 */
public class SelectCityActivity extends MangerActivity {

	/** 最近搜索的城市数据 **/
	private ArrayList<City> recentCities;
	/** 热门城市数据 **/
	private ArrayList<City> hotCities;

	/** 国家列表数据 **/
	private ArrayList<Country> countries;

	/** 酒店 **/
	private  GetHotelCountryListResult countryResult;

	/** 返回按钮 **/
	private TextView backButton;

	/**
	 * The caller's current city, read from the "city" extra. The list expands its country, and the
	 * adapter receives it.
	 */
	private City selectedCity;

	private View headView;

	private LoadingIndicator loadingDialog;


	/** 城市数据来源 for Recent **/
	private RecentCityDbService cityProvider;

	/** 列表 **/
	private ExpandableListView cityList;

	/**
	 * Position of the single expanded country group, or -1 when all groups are collapsed.
	 */
	public int expandedGroup = -1;
	
	private LinearLayout pushFeedLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ota_select_city);

		initViews();

		cityProvider = RecentCityDbService.getInstance(this);

		loadRecentCities();
		// hotCities is not yet set here; the grids are rebuilt once the country list (passed in
		// or loaded) delivers it.
		setupHeaderGrids();

		// Read after the first grid setup; setupCityList relies on it being non-null when it
		// compares country ids.
		selectedCity = (City) getIntent().getExtras().getSerializable("city");

		countryResult = (GetHotelCountryListResult) getIntent().getExtras()
				.getSerializable("destination");

		if (countryResult != null) {
			countries = countryResult.getCountries();
			hotCities = countryResult.getHotCities();
			setupHeaderGrids();
			setupCityList();
		} else {
			// Without a network nothing is loaded, and only the header with recent cities is
			// filled.
			if (!NetworkUtils.isAnyNetworkConnected(this)) {
				ToastUtils.showToast(this, R.string.str_common_network_fail);
			} else {
				loadingDialog.show();
				new GetHotelCountryListTask(this, responseHandler).start();
			}

		}

	}

	/**
	 * 读取最近搜索的城市
	 */
	private void loadRecentCities() {
		recentCities = cityProvider.getRecentSearchedCities();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		loadingDialog = new LoadingIndicator(this);
		pushFeedLayout=(LinearLayout)findViewById(R.id.ll_push_feed);
		/** 返回按钮 **/
		backButton = (TextView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cityList = (ExpandableListView) findViewById(R.id.lvExp1);
		headView = LayoutInflater.from(this).inflate(
				R.layout.selectcity_headview, null);

		// The header holding both grids is added before any adapter is set on the list.
		cityList.addHeaderView(headView);

	}

	/**
	 * 设置城市列表数据
	 */
	private void setupCityList() {
		CityListAdapter adapter = new CityListAdapter(SelectCityActivity.this,
				countries, selectedCity);
		cityList.setAdapter(adapter);
		cityList.setGroupIndicator(null);
		int groupSize = countries.size();

		// Expands the first country whose id matches the selected city and records it, so the
		// click handler below knows which group is open.
		for (int i = 0; i < groupSize; i++) {
			if (countries.get(i).getCountryid() == selectedCity.getCountryid()) {
				cityList.expandGroup(i);
				expandedGroup = i;
				break;
			}
		}

		// Enforces one open group at a time. Tapping the open group collapses it; tapping another
		// collapses the old one, expands the new one and scrolls it into view. Returning true
		// consumes the click, so the list does not also toggle the group itself.
		cityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				/*
				 * 控制用户只能展开一个group
				 */

				if (expandedGroup == -1) {
					cityList.expandGroup(groupPosition);
					cityList.setSelectedGroup(groupPosition);
					expandedGroup = groupPosition;
				} else {
					if (expandedGroup == groupPosition) {
						cityList.collapseGroup(expandedGroup);
						expandedGroup = -1;
					} else {
						cityList.collapseGroup(expandedGroup);
						cityList.expandGroup(groupPosition);
						cityList.setSelectedGroup(groupPosition);
						expandedGroup = groupPosition;
					}
				}

				return true;
			}
		});

	}

	/**
	 * 设置 最近搜索与热门城市
	 */
	private void setupHeaderGrids() {
		LinearLayout recentLayout = (LinearLayout) headView
				.findViewById(R.id.recent_layout);

		// Each section is hidden when ValidationUtils reports its list as empty, and shown
		// otherwise.
		if (ValidationUtils.isEmpty(recentCities)) {
			recentLayout.setVisibility(View.GONE);
		} else {
			recentLayout.setVisibility(View.VISIBLE);

		}

		LinearLayout hotLayout = (LinearLayout) headView
				.findViewById(R.id.hot_layout);

		if (ValidationUtils.isEmpty(hotCities)) {
			hotLayout.setVisibility(View.GONE);
		} else {
			hotLayout.setVisibility(View.VISIBLE);
		}

		MyGridView recentGrid = (MyGridView) headView
				.findViewById(R.id.recent_city);
		MyGridView hotGrid = (MyGridView) headView.findViewById(R.id.hot_city);

		// New adapters are set on each call, so a second call replaces the earlier ones rather
		// than adding to them.
		recentGrid.setAdapter(new CityAdapter(this, recentCities));
		recentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent(SelectCityActivity.this,
						HotelMainActivity.class);
				// Each grid returns the City at the tapped position; the intent's target class
				// plays no part in routing the result.
				data.putExtra("city", (Serializable) recentCities.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		hotGrid.setAdapter(new CityAdapter(this, hotCities));
		hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent(SelectCityActivity.this,
						HotelMainActivity.class);
				data.putExtra("city", (Serializable) hotCities.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

	}

	/**
	 * Created on the main thread. what 0 is a failed load and shows a network toast; what 1
	 * carries the country list result and builds both the grids and the list.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.hide();
			switch (msg.what) {
			case 0:
				ToastUtils.showToast(SelectCityActivity.this, R.string.str_common_network_fail);
				break;
			case 1:
				countryResult = (GetHotelCountryListResult) msg.obj;
				countries = countryResult.getCountries();
				hotCities = countryResult.getHotCities();
				setupHeaderGrids();
				setupCityList();
				break;
			}
		}
	};
}
