/*
 * Shows business search results for a keyword or an address-and-dishes query, in a list with two
 * drop-down filters: kind and sort order. onCreate reads the intent extras, builds the tabs and
 * calls applyFilters, which relabels the tabs and starts a SearchBusinessTask through startSearch.
 * The task answers on searchHandler, which adds or replaces rows, rebuilds the kind tabs from the
 * server's entrances and reports a log event. Scrolling to the end calls loadMore and
 * requestNextPage, which reuse the sort, kind and tag saved by startSearch and the page token from
 * the last response. currentKind/currentSort describe the rows on screen, while
 * selectedKind/selectedSort describe the pending request, and the handler compares the two pairs
 * to decide whether to clear the list.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.jsonentity.ShopResult;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.list.BusinessListAdapter;
import com.mirilia.views.adapters.list.OrderByAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.SearchClearEditText;
import com.mirilia.webservice.task.SearchBusinessTask;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBusinessResultActivity extends BaseImageLoadActivity {

	private final String logTag=SearchBusinessResultActivity.class.getSimpleName();
	private ListView listView;
	private final Activity activity=this;
	private ArrayList<Business> businesses=new ArrayList<Business>();
	private ArrayList<Business> extraBusinesses=new ArrayList<Business>();
	private String searchText="";
	private TextView backView;
	private LoadingIndicator loadingIndicator;
	private PullToRefreshListView pullListView;
	private BusinessListAdapter businessAdapter;
	private int pfType;
	private LinearLayout emptyLayout;
	private TextView guideTextView;
	/**
	 * Indexes into kindNames/kindTypes and sortTitles/sortOrders; the "current" pair matches the
	 * rows shown and the "selected" pair matches the request in flight, and the handler copies
	 * selected into current once a response arrives.
	 */
	private int currentKind=0;
	private int selectedKind=0;
	private int currentSort=0;
	private int selectedSort=0;
	private String tag="";
	/**
	 * These strings go unchanged to SearchBusinessTask as its sort argument.
	 */
	private final String sortWeight="Weight DESC", sortDistance="ShowDistance ASC", sortPriceDesc="length(PriceRange) DESC",sortPriceAsc="length(PriceRange) ASC", sortStar="Star DESC", sortFeedNum="FeedNum DESC";
	/**
	 * sortOrders and sortTitles are index-aligned, so a position in the sort list picks both the
	 * label and the order string.
	 */
	private String[] sortOrders ={sortWeight, sortDistance, sortStar, sortFeedNum, sortPriceAsc, sortPriceDesc};
	private int[] sortTitles ={ R.string.best_match, R.string.sort_distance, R.string.sort_rating, R.string.most_reviewed, R.string.lowest_price, R.string.highest_price};
	/**
	 * kindNames and kindTypes are index-aligned; both are replaced by the server's entrance names
	 * and types after the first successful load.
	 */
	private String[] kindNames ={"All", "Food", "Coffee","NightLife", "Fun"};
	private String[] kindTypes ={"0", "1", "2","3", "4"};
	private LinearLayout kindTab;
	private TextView kindTabText;
	private ImageView kindTabArrow;
	private LinearLayout sortTab;
	private TextView sortTabText;
	private ImageView sortTabArrow;
	private FrameLayout orderByMenu;
	private ListView kindListView;
	private OrderByAdapter kindAdapter;
	private ListView sortListView;
	private OrderByAdapter sortAdapter;
	private String keyword;
	private String searchAddress;
	/**
	 * Starts as "0" for a fresh search and is then replaced by the message field of each
	 * successful response, so the next page continues from there.
	 */
	private String nextPageToken;
	/**
	 * Saved by startSearch so that requestNextPage repeats the same query for later pages.
	 */
	private String lastSort;
	private String lastShopType;
	private String lastTag;			
	private boolean searchByAddress=false;
	/**
	 * Set while a next-page request is in flight so that repeated scroll events do not start
	 * duplicate requests; cleared at the top of searchHandler.
	 */
	private boolean loading=false;
	private LinearLayout loadLayout;
	private LinearLayout footerView;
	/**
	 * Cleared once a page comes back with fewer than 20 rows or empty; reset to true by every new
	 * filtered search.
	 */
	private boolean hasMore=true;
	private ImageView errorImage;

	private LinearLayout errorLayout;//neterror.

	@Override
	public void onCreate(Bundle paramBundle){
		super.onCreate(paramBundle);
		setContentView(R.layout.searchbusinessresult);

		errorImage=(ImageView)findViewById(R.id.error_image);
		Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);

		backView=(TextView)findViewById(R.id.tv_back);
		searchEditText=(SearchClearEditText)findViewById(R.id.et_search); 
		backView.setOnClickListener(clickListener);
		errorLayout=(LinearLayout)findViewById(R.id.error);
		pullListView=(PullToRefreshListView)findViewById(R.id.explore_listview);
		listView=pullListView.getRefreshableView();
		initFooterView();

		// Localized labels replace the field defaults in the same order, so they still line up
		// with kindTypes.
		kindNames= new String[] { getResources().getString(R.string.tags_all), 
				getResources().getString(R.string.tags_food),
				getResources().getString(R.string.tags_coffee),
				getResources().getString(R.string.tags_nightlife), 
				getResources().getString(R.string.tags_fun)};
		// Outside the located city the distance sort is dropped and both arrays shrink to five
		// entries together, so sort position 1 then means rating instead of distance.
		if(!LocationConstant.isInLocatedCity()){
			sortOrders=new String[]{sortWeight, sortStar, sortFeedNum,sortPriceAsc, sortPriceDesc};
			sortTitles=new int[]{ R.string.best_match,  R.string.sort_rating,R.string.most_reviewed,R.string.lowest_price,R.string.highest_price};
		}
		businessAdapter=new BusinessListAdapter(this, businesses);
		listView.setAdapter(businessAdapter);
		listView.setOnScrollListener(new LoadMoreScrollListener());
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The footer row added by initFooterView has position equal to businesses.size(),
				// so the size check keeps footer taps from indexing past the list; rows whose
				// business id is "-1" do not open a detail screen.
				if(  !ListUtils.isEmpty(businesses)
						&& position<businesses.size()
						&&!"-1".equals(businesses.get(position).getBusinessId())){
					Intent i=new Intent(SearchBusinessResultActivity.this,YelpDetailActivity.class);
					i.putExtra("yelp", (Serializable) businesses.get(position));
					i.putExtra("PfType", pfType+"");
					startActivity(i);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});

		progressLayout=(LinearLayout)findViewById(R.id.progressbar_lay);
		loadingIndicator=new LoadingIndicator(this);
		// The indicator and progress overlay stay visible until searchHandler hides them after the
		// first response.
		loadingIndicator.show();
		progressLayout.setVisibility(View.VISIBLE);
		progressLayout.setOnClickListener(clickListener);

		emptyLayout=(LinearLayout)findViewById(R.id.empty_layout);
		guideTextView=(TextView)findViewById(R.id.guide_a_textview);
		Intent intent=getIntent();
		Bundle extras=intent.getExtras();
		if(extras!=null){
			keyword=extras.getString("searchword");
			if(!StringUtils.isEmpty(keyword)){
				searchEditText.setText(keyword);
				searchEditText.setSelection(searchEditText.getText().length());
				// With focus disabled, a tap reaches the click listener set at the end of
				// onCreate, which finishes this screen.
				searchEditText.setFocusable(false);
			}
			tag=extras.getString("tag");
		}
		// initTabs must run before applyFilters, which uses the tab views and adapters it creates.
		initTabs();

		String address = intent.getStringExtra("address");
		String dishes = intent.getStringExtra("dishes");
		// When either address or dishes is given, the screen switches to address mode: the dishes
		// value becomes the keyword, the search box is hidden and startSearch uses the task
		// constructor that takes the address.
		if(TextUtils.isEmpty(address)&&TextUtils.isEmpty(dishes)){
			searchByAddress=false;
		}else{
			searchAddress=address;
			keyword=dishes;
			searchEditText.setVisibility(View.GONE);
			TextView title=(TextView)findViewById(R.id.title_text);
			title.setText(getString(R.string.all_results));
			title.setVisibility(View.VISIBLE);
			searchByAddress=true;
		}

		if(NetworkUtils.isNetworkConnected(this)){
			applyFilters(currentKind, currentSort, tag, true);
		}else{
			errorLayout.setVisibility(View.VISIBLE);
			orderByMenu.setVisibility(View.GONE);
		}
		searchEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each tab toggles its own list and closes the other one; tapping the dimmed overlay closes
	 * both, and the back button first closes an open menu before it leaves the screen.
	 */
	View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.ll_orderby_tab_kind:
				if(kindListView.getVisibility()==View.VISIBLE){
					orderByMenu.setVisibility(View.GONE);
					kindListView.setVisibility(View.GONE);
					sortListView.setVisibility(View.GONE);
					kindTabArrow.setImageResource(R.drawable.ic_drop_down);
					sortTabArrow.setImageResource(R.drawable.ic_drop_down);
				}else{
					orderByMenu.setVisibility(View.VISIBLE);
					kindListView.setVisibility(View.VISIBLE);
					sortListView.setVisibility(View.GONE);
					kindTabArrow.setImageResource(R.drawable.ic_drop_up);
					sortTabArrow.setImageResource(R.drawable.ic_drop_down);
				}
				break;
			case R.id.ll_orderby_tab_other:
				if(sortListView.getVisibility()==View.VISIBLE){
					orderByMenu.setVisibility(View.GONE);
					kindListView.setVisibility(View.GONE);
					sortListView.setVisibility(View.GONE);
					kindTabArrow.setImageResource(R.drawable.ic_drop_down);
					sortTabArrow.setImageResource(R.drawable.ic_drop_down);
				}else{
					orderByMenu.setVisibility(View.VISIBLE);
					sortListView.setVisibility(View.VISIBLE);
					kindListView.setVisibility(View.GONE);
					kindTabArrow.setImageResource(R.drawable.ic_drop_down);
					sortTabArrow.setImageResource(R.drawable.ic_drop_up);
				}
				break;
			case R.id.fl_orderby_menu:
				orderByMenu.setVisibility(View.GONE);
				kindListView.setVisibility(View.GONE);
				sortListView.setVisibility(View.GONE);
				kindTabArrow.setImageResource(R.drawable.ic_drop_down);
				sortTabArrow.setImageResource(R.drawable.ic_drop_down);
				break;
			case R.id.tv_back:
				if(orderByMenu.getVisibility()==View.VISIBLE){
					orderByMenu.setVisibility(View.GONE);
					kindListView.setVisibility(View.GONE);
					sortListView.setVisibility(View.GONE);
					kindTabArrow.setImageResource(R.drawable.ic_drop_down);
					sortTabArrow.setImageResource(R.drawable.ic_drop_down);
				}else{
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			}
		}
	};

	private SearchClearEditText searchEditText;

	private LinearLayout progressLayout;

	private void initTabs(){
		kindTab=(LinearLayout)findViewById(R.id.ll_orderby_tab_kind);
		kindTabText=(TextView)findViewById(R.id.tv_orderby_tab_kind);
		kindTabArrow=(ImageView)findViewById(R.id.img_orderby_tab_kind);

		sortTab=(LinearLayout)findViewById(R.id.ll_orderby_tab_other);
		sortTabText=(TextView)findViewById(R.id.tv_orderby_tab_other);
		sortTabArrow=(ImageView)findViewById(R.id.img_orderby_tab_other);

		orderByMenu=(FrameLayout)findViewById(R.id.fl_orderby_menu);
		kindListView=(ListView)findViewById(R.id.lv_kind);
		sortListView=(ListView)findViewById(R.id.lv_other);
		kindTab.setOnClickListener(clickListener);
		sortTab.setOnClickListener(clickListener);
		orderByMenu.setOnClickListener(clickListener);

		kindListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Tapping the kind already shown does nothing; otherwise only selectedKind changes
				// here, and currentKind keeps the old value until searchHandler gets the response.
				if(currentKind!=position){
					selectedKind=position;
					applyFilters(position,currentSort,tag,true);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(currentSort!=position){	
					selectedSort=position;
					applyFilters(currentKind,position,tag,true);
				}
			}
		});

		kindAdapter=new OrderByAdapter(this, kindNames);
		kindListView.setAdapter(kindAdapter);
		sortAdapter=new OrderByAdapter(this, sortTitles);
		sortListView.setAdapter(sortAdapter);
	}

	/**
	 * timePos is a sort index. Labels, highlighted rows and closed menus are updated at once,
	 * before any result, so the tabs show the new choice even while the request runs; with
	 * startSearch false only this UI part runs.
	 */
	private void applyFilters(int kindPos, int timePos, String tag,boolean startSearch) {
		kindTabText.setText(kindNames[kindPos]);
		sortTabText.setText(sortTitles[timePos]);
		kindAdapter.setSelectedPosition(kindPos);
		sortAdapter.setSelectedPosition(timePos);
		orderByMenu.setVisibility(View.GONE);
		kindListView.setVisibility(View.GONE);
		sortListView.setVisibility(View.GONE);
		kindTabArrow.setImageResource(R.drawable.ic_drop_down);
		sortTabArrow.setImageResource(R.drawable.ic_drop_down);

		if(startSearch){
			// A fresh search starts from page token "0" and assumes more pages until a short page
			// proves otherwise.
			hasMore=true;
			loadingIndicator.show();
			progressLayout.setVisibility(View.VISIBLE);
			startSearch(20, "0", keyword, sortOrders[timePos], kindTypes[kindPos], tag, searchAddress, searchHandler);
		}
	}

	private Handler searchHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Sent as the Result value of the log event, so it stays 1 for empty pages and for
			// failures.
			int result=1;// 0 when results were found
			loading=false;
			loadLayout.setVisibility(View.GONE);
			// what == 1 carries a ShopResult in obj; any other value is handled as a network
			// failure.
			if(msg.what==1){
				ShopResult sr=(ShopResult)msg.obj;
				if(!ValidationUtils.isEmpty(sr.getShops())){
					nextPageToken=sr.getMessage();
					// Each entrance gives one kind tab: its name becomes the label and its type
					// the value sent as shoptype.
					int size = sr.getEntrances().size();
					String[] names=new String[size];
					String[] Hindexes=new String[size];
					for(int index=0;index<size;index++){
						names[index]=((MainBusiness.BusinessEntrance) sr.getEntrances().get(index)).getName();
						Hindexes[index]=((MainBusiness.BusinessEntrance) sr.getEntrances().get(index)).getPfType();
					}
					// Kind tabs are rebuilt only while the list is still empty, so paging or
					// changing a filter keeps the kind positions the user already sees.
					if(ValidationUtils.isEmpty(businesses)){
						kindNames=names;
						kindTypes=Hindexes;
						kindAdapter=new OrderByAdapter(activity, kindNames);
						kindListView.setAdapter(kindAdapter);
					}

					// A changed filter replaces the rows, while the same filters mean a next page,
					// which is appended: for example, with 20 rows shown and equal indexes, a
					// second page of 20 gives 40 rows.
					if(currentKind!=selectedKind  || currentSort!=selectedSort){
						businesses.clear();
					}
					businesses.addAll(sr.getShops());
					// Pages are requested with size 20, so a short page marks the end: 45 matches
					// arrive as 20, 20 and 5, and the page of 5 stops further loads.
					if(sr.getShops().size() < 20) {	// not found more.
						hasMore = false;
					}
					
					businessAdapter.setBusinesses(businesses);
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					if(currentKind!=selectedKind   || currentSort!=selectedSort){
						listView.setSelection(0);
					}
					// Only now do the shown filters take the pending values, after the rows for
					// them are in place.
					currentKind=selectedKind;
					currentSort=selectedSort;
					result=0;
				}else{
					// An empty answer for unchanged filters is either a search with no matches at
					// all or the end of paging; in the latter case the rows stay and a toast
					// reports that nothing more exists.
					if(currentKind==selectedKind  && currentSort==selectedSort){
						if(ValidationUtils.isEmpty(businesses)){
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							listView.setVisibility(View.VISIBLE);
							hasMore=false;
							ToastUtils.showToast(activity,R.string.view_more_nothing);
						}
					}else{
						// An empty answer after a filter change still commits the new filters and
						// relabels the tabs without a new search, then shows the empty view.
						currentKind=selectedKind;
						currentSort=selectedSort;// update all filter when filter change.
						
						applyFilters(currentKind, currentSort,tag,false);
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}else{
				// On failure, rows already shown stay visible with a toast; an empty list or a
				// changed filter falls back to the empty view carrying the network failure text.
				if(currentKind==selectedKind  && currentSort==selectedSort){
					if(ValidationUtils.isEmpty(businesses)){
						emptyLayout.setVisibility(View.VISIBLE);
						guideTextView.setText(R.string.str_common_network_fail);
						listView.setVisibility(View.GONE);
					}else{
						listView.setVisibility(View.VISIBLE);
						ToastUtils.showToast(activity,R.string.str_common_network_fail);
					}
				}else{
					currentKind=selectedKind;
					currentSort=selectedSort;// update all filter when filter change.
					applyFilters(currentKind, currentSort,tag,false);
					emptyLayout.setVisibility(View.VISIBLE);
					guideTextView.setText(R.string.str_common_network_fail);
					listView.setVisibility(View.GONE);
				}
			}
			
			/*业务结果统计:	time:	当前时间(long) 
			 *				actid:	140
			 *				uid:	当前用户ID
			 *				ttm:	耗时(0)
			 *				other:	KeyWord=	搜索关键词 
										Result=	0;1(实际网络结果)*/
			long currentTime = System.currentTimeMillis();
			// A log event is reported after every response, next pages included; start and end
			// times are the same moment and the duration is 0.
			LogObj.LogDetail detail=new LogObj.LogDetail();
			JSONObject json=new JSONObject();

			try {
				json.put("KeyWord", keyword);
				json.put("Result", result+"");	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			detail.setOther(json.toString());
			detail.setActid(140);
			detail.setUid(CSConstants.contact.getUid());
			detail.setTtm(0L);
			detail.setStm(currentTime);
			detail.setEtm(currentTime);
			LogReporter.report(getApplicationContext(),detail);
			
			
			// Hidden after every response, so a failed or empty search also clears the progress
			// overlay.
			loadingIndicator.hide();
			progressLayout.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * The parameters are saved before the task starts so that requestNextPage can repeat them with
	 * the newer page token; address mode adds the where argument.
	 */
	private void startSearch(int pageSize, String pageToken,String keyword,String sort,String shoptype,String tag,String where,Handler handler) {
		nextPageToken=pageToken;
		lastSort=sort;
		lastShopType=shoptype;
		lastTag=tag;
		if(searchByAddress){
			new SearchBusinessTask(pageSize,pageToken,keyword,sort,shoptype,tag,where,handler).start();
		}else{
			new SearchBusinessTask(pageSize,pageToken,keyword,sort,shoptype,tag,handler).start();
		}
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent){	  
		if (paramInt == KeyEvent.KEYCODE_BACK){
			// While a filter menu is open, back only closes it and returns false without calling
			// super, so the screen stays.
			if(orderByMenu.getVisibility()==View.VISIBLE){
				orderByMenu.setVisibility(View.GONE);
				kindListView.setVisibility(View.GONE);
				sortListView.setVisibility(View.GONE);
				kindTabArrow.setImageResource(R.drawable.ic_drop_down);
				sortTabArrow.setImageResource(R.drawable.ic_drop_down);
				return false;
			}else{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}



	/**
	 * The footer is created once and added only when the list has none; its more button is always
	 * hidden, and loadLayout is the loading row shown during next-page loads and hidden by
	 * searchHandler.
	 */
	private void initFooterView() {
		if(footerView==null){
			footerView=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.ic_public_listview_more, null);
		}
		if(listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		footerView.findViewById(R.id.bt_more).setVisibility(View.GONE);
		loadLayout=(LinearLayout)footerView.findViewById(R.id.ll_load);
		loadLayout.setVisibility(View.GONE);
	}


	/**
	 * A next page is asked for only when scrolling stops with the last item visible; getCount
	 * includes the footer, so the footer row must be on screen.
	 */
	private class LoadMoreScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(hasMore) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						loadMore();
					}
					break;
				}
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}
	}

	private void loadMore() {
		// A next page is requested only in the branch where checkNetworkOrToast returns false, and
		// that branch also shows the footer's loading row.
		if(NetworkUtils.checkNetworkOrToast(this)) {
			loadLayout.setVisibility(View.GONE);
		} else {
			loadLayout.setVisibility(View.VISIBLE);
			requestNextPage();
		}
	}

	private void requestNextPage() {
		// loading is set after the task is started and cleared by searchHandler, so scroll stops
		// during a running request do nothing.
		if(!loading) {
			startSearch(20, nextPageToken,keyword,lastSort,lastShopType,lastTag,searchAddress,searchHandler);
			loading=true;
		}
	}
}
