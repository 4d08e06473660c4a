/*
 * Shows a paged, sortable list of businesses for one category entrance passed in through the
 * launching intent. Choosing a sort option in the drop-down panel calls selectOrder, which
 * restyles the option rows and starts a SubmitFormTask that reports back to responseHandler.
 * responseHandler fills the shared businesses list, feeds the adapter and updates the footer and
 * empty-state views. Scrolling to the bottom or touching the footer retry button goes through
 * toggleLoadMore to requestBusinesses, which fetches the next page with the stored pageToken and
 * the applied order. Two pairs of fields, selected and applied, keep the last order asked for
 * apart from the last order that loaded successfully.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.jsonentity.ShopList;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.MainBusiness.BusinessEntrance;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.list.BusinessListAdapter;
import com.mirilia.webservice.task.SubmitFormTask;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExploreCategoryActivity extends BaseImageLoadActivity{
	
	/**
	 * Read from the "businessEntrance" extra; supplies the pfType and the request parameter sent
	 * with every search.
	 */
	private BusinessEntrance businessEntrance;
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private BusinessListAdapter adapter; 
	private LinearLayout errorLayout;
	private View searchView;//搜索按钮
	private ImageButton backButton;

	
	/**
	 * Accumulates every page that has loaded; item clicks index into it, so its order must match
	 * the adapter's rows.
	 */
	private CopyOnWriteArrayList<Business> businesses = new CopyOnWriteArrayList<Business>();
	
	private Button moreButton;//底部重试按钮
	private LinearLayout loadLayout;//底部加载进度布局
	private LinearLayout footerView;//脚布局
	private LinearLayout emptyLayout;//空数据提示布局
	private TextView guideText;//空数据提示字
	private LinearLayout progressLayout;//加载进度布局
	private ImageView progressImage;//加载进度
	private ImageView errorImage;//错误图片
	
	private SubmitFormTask searchTask;  //搜索服务
	private ShopList searchResult; //搜索结果
	/**
	 * Taken from the message field of each result and passed back by requestBusinesses to fetch
	 * the following page; selectOrder sends an empty token instead, so a new order starts from the
	 * first page.
	 */
	private String pageToken;//分页记录
	/**
	 * These ORDER BY-style strings are passed unchanged to SubmitFormTask as the sort argument;
	 * selectOrder maps each option row id to one of them.
	 */
	final private String weightOrder = "Weight DESC";
	final private String distanceOrder = "ShowDistance ASC";
	final private String rankingOrder = "Ranking ASC";
	final private String highPriceOrder = "length(PriceRange) DESC";
	final private String lowPriceOrder = "length(PriceRange) ASC";
	final private String ratingOrder = "Star DESC";
	final private String reviewOrder = "FeedNum DESC";

	
	/**
	 * Added to an empty string before it is sent, so a null value goes out as the text "null".
	 */
	private String pfType;
	
	private LinearLayout orderByBody;
	private TextView bestMatchText;
	private TextView distanceText;
	private TextView rankingText;
	private TextView ratingText;
	private TextView reviewText;
	private TextView lowPriceText;
	private TextView highPriceText;
	private TextView currentOrderText;
	private ImageView orderByArrow;
	
	/**
	 * Shared by the back button, every sort option row and the sort header views; option rows
	 * reload the list, and the header views open or close the option panel.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				// Back first closes an open sort panel and only finishes the activity when the
				// panel is already hidden, matching onKeyDown.
				if (orderByBody.getVisibility() ==  View.VISIBLE) {
					orderByBody.setVisibility(View.GONE);
					orderByArrow.setImageResource(R.drawable.ic_drop_down);
				} else {
					finish();
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
				break;
			case R.id.tv_orderby_bestmatch:
				selectOrder(R.id.tv_orderby_bestmatch, true);
				break;
			case R.id.tv_orderby_distance:
				selectOrder(R.id.tv_orderby_distance, true);
				break;
			case R.id.tv_orderby_ranking:
				selectOrder(R.id.tv_orderby_ranking, true);
				break;
			case R.id.tv_orderby_rating:
				selectOrder(R.id.tv_orderby_rating, true);
				break;
			case R.id.tv_orderby_review:
				selectOrder(R.id.tv_orderby_review, true);
				break;
			case R.id.tv_orderby_low_price:
				selectOrder(R.id.tv_orderby_low_price, true);
				break;
			case R.id.tv_orderby_high_price:
				selectOrder(R.id.tv_orderby_high_price, true);
				break;
			case R.id.tv_orderby_current:
			case R.id.ll_orderby_body:
			case R.id.img_orderby:
				if (orderByBody.getVisibility() == View.VISIBLE) {
					orderByBody.setVisibility(View.GONE);
					orderByArrow.setImageResource(R.drawable.ic_drop_down);
				} else {
					orderByBody.setVisibility(View.VISIBLE);
					orderByArrow.setImageResource(R.drawable.ic_drop_up);
				}
				break;
			}
		}
	};
	
	/**
	 * The applied pair describes the order of the rows currently shown and the selected pair the
	 * order last requested; responseHandler copies selected into applied only after a successful
	 * reply, so a failed request can roll the panel back.
	 */
	private String appliedOrder = weightOrder;
	private String selectedOrder = weightOrder;
	private int selectedId = R.id.tv_orderby_bestmatch;
	private int appliedId = R.id.tv_orderby_bestmatch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorecategory);
		// Extras can be missing, which leaves businessEntrance null and skips setupPfType below.
		Bundle extras = getIntent().getExtras(); 
		
		if (extras != null) {
			businessEntrance = (BusinessEntrance) extras.getSerializable("businessEntrance");
		}
		
		errorImage = (ImageView) findViewById(R.id.error_image);
		Glide.with(this)
			.load(R.drawable.network_error_gif)
			.asGif()
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.into(errorImage);
	
		searchView = findViewById(R.id.ic_ay_mall_oto_search);		
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExploreCategoryActivity.this, ShopSearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_not_move);
			}
		});
		
		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(clickListener);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		
		// Must run before setupPfType and before the first selectOrder, both of which use the
		// option text views it looks up.
		bindViews();
		
        if (businessEntrance != null)
        	setupPfType();
        
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.prl_listview);
		listView = pullToRefreshListView.getRefreshableView();
		// The adapter starts empty and later receives the whole businesses list through
		// setBusinesses.
		adapter = new BusinessListAdapter(this, new ArrayList<Business>());
		listView.setAdapter(adapter);
		setupFooter();
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Pull-to-refresh only waits two seconds, stamps the last-updated label and ends
				// the refresh animation; it does not issue a new request.
				responseHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullToRefreshListView.setLastUpdatedLabel(
								(CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), ExploreCategoryActivity.this));
						pullToRefreshListView.onRefreshComplete();
					}
				}, 2000);				
			}
			
		});
		
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnScrollListener(new ListScrollListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position check keeps clicks on the footer row, whose position equals the
				// number of loaded businesses, from indexing past the list.
				if (!ListUtils.isEmpty(businesses)
						&& position < businesses.size()) {
					Intent intent = new Intent(ExploreCategoryActivity.this, YelpDetailActivity.class);
					intent.putExtra("yelp", (Serializable) businesses.get(position));
					intent.putExtra("PfType", (pfType + ""));
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				}
			}

		});
		
		// 找LinearLayout 并设置一个点击事件屏蔽事件传递
		progressLayout = (LinearLayout) findViewById(R.id.progressbar_lay);
		progressImage = (ImageView) findViewById(R.id.progress_image01);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.progress_dialog_anim);	
		progressImage.startAnimation(animation);
		progressLayout.setVisibility(View.VISIBLE);
		progressLayout.setOnClickListener(clickListener);
		
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		guideText = (TextView) findViewById(R.id.guide_a_textview);
				
		// With a network, the initial load goes through selectOrder with the default best-match
		// id; without one, the error layout is shown and all sort controls are hidden, so no
		// request is made.
		if (NetworkUtils.isNetworkConnected(this))
			selectOrder(appliedId, true);
		else {
			errorLayout.setVisibility(View.VISIBLE);
			currentOrderText.setVisibility(View.GONE);
			orderByArrow.setVisibility(View.GONE);
			orderByBody.setVisibility(View.GONE);
		}

	}

	/**
	 * Looks up the sort panel views, routes their clicks to clickListener, and hides the distance
	 * option when LocationConstant reports the user is not in the located city.
	 */
	private void bindViews() {
		orderByBody = (LinearLayout) findViewById(R.id.ll_orderby_body);
		bestMatchText = (TextView) findViewById(R.id.tv_orderby_bestmatch);
		distanceText = (TextView) findViewById(R.id.tv_orderby_distance);
		rankingText = (TextView) findViewById(R.id.tv_orderby_ranking);
		ratingText = (TextView) findViewById(R.id.tv_orderby_rating);
		reviewText = (TextView) findViewById(R.id.tv_orderby_review);
		lowPriceText = (TextView) findViewById(R.id.tv_orderby_low_price);
		highPriceText = (TextView) findViewById(R.id.tv_orderby_high_price);
		currentOrderText = (TextView) findViewById(R.id.tv_orderby_current);
		
		orderByArrow = (ImageView) findViewById(R.id.img_orderby);
		
		orderByBody.setOnClickListener(clickListener);
		bestMatchText.setOnClickListener(clickListener);
		distanceText.setOnClickListener(clickListener);
		rankingText.setOnClickListener(clickListener);
		ratingText.setOnClickListener(clickListener);
		reviewText.setOnClickListener(clickListener);
		lowPriceText.setOnClickListener(clickListener);
		highPriceText.setOnClickListener(clickListener);
		currentOrderText.setOnClickListener(clickListener);
		orderByArrow.setOnClickListener(clickListener);
		
		if (!LocationConstant.isInLocatedCity())
			distanceText.setVisibility(View.GONE);
	}
	
	/**
	 * Resets all seven option rows to black text and the default background, then highlights only
	 * the chosen row and sets selectedOrder from it; an unknown id leaves selectedOrder unchanged.
	 * With needLoad false it only restyles, which responseHandler uses to restore the previous
	 * option after a failure.
	 */
	private void selectOrder(int orderRedId, boolean needLoad) {
		orderByBody.setVisibility(View.GONE);
		orderByArrow.setImageResource(R.drawable.ic_drop_down);
		selectedId = orderRedId;
		// The header copies the label of whichever option view has this id, so the id must belong
		// to a TextView in this layout.
		currentOrderText.setText(((TextView)findViewById(orderRedId)).getText());
		bestMatchText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
		distanceText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
		rankingText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
		ratingText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
		reviewText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
		lowPriceText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
		highPriceText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
		
		bestMatchText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
		distanceText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
		rankingText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
		ratingText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
		reviewText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
		lowPriceText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
		highPriceText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
		
		switch (orderRedId) {
		case R.id.tv_orderby_bestmatch:
			selectedOrder = weightOrder;
			bestMatchText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
			bestMatchText.setBackgroundResource(R.color.white_smoke);
			break;
		case R.id.tv_orderby_distance:
			selectedOrder = distanceOrder;
			distanceText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
			distanceText.setBackgroundResource(R.color.white_smoke);
			break;
		case R.id.tv_orderby_ranking:
			selectedOrder = rankingOrder;
			rankingText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
			rankingText.setBackgroundResource(R.color.white_smoke);
			break;
		case R.id.tv_orderby_rating:
			selectedOrder = ratingOrder;
			ratingText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
			ratingText.setBackgroundResource(R.color.white_smoke);
			break;
		case R.id.tv_orderby_review:
			selectedOrder = reviewOrder;
			reviewText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
			reviewText.setBackgroundResource(R.color.white_smoke);
			break;
		case R.id.tv_orderby_low_price:
			selectedOrder = lowPriceOrder;
			lowPriceText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
			lowPriceText.setBackgroundResource(R.color.white_smoke);
			break;
		case R.id.tv_orderby_high_price:
			selectedOrder = highPriceOrder;
			highPriceText.setTextColor(getResources().getColor(kankan.wheel.R.color.title_bar_color));
			highPriceText.setBackgroundResource(R.color.white_smoke);
			break;
		default:
			break;
		}
		// A new-order request passes an empty page token and selectedOrder, not appliedOrder, so
		// the first page comes back in the new order.
		if (needLoad) {
			progressLayout.setVisibility(View.VISIBLE);
			searchTask = new SubmitFormTask("" + pfType, "", selectedOrder, businessEntrance.getParam(), responseHandler);
			searchTask.start();
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 读取入口的pfType，类型为"5"时隐藏排名排序
	 */
	private void setupPfType() {
		// For example, an entrance with pfType "5" loses the ranking option, while any other value
		// or an empty one keeps all options.
		pfType = businessEntrance.getPfType();
		if (!StringUtils.isEmpty(pfType) && "5".equals(pfType))
			rankingText.setVisibility(View.GONE);
	}
	
	/**
	 * Inflates the footer only once and adds it only if the list has no footer yet, so repeated
	 * calls do not stack footers; both the retry button and the loading row start hidden.
	 */
	private void setupFooter() {
		if (footerView == null) {
			footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ic_public_listview_more, null);
		}
		if (listView.getFooterViewsCount() == 0)
			listView.addFooterView(footerView);
		moreButton = (Button) footerView.findViewById(R.id.bt_more);
		moreButton.setText(getString(R.string.tryAgain));
		loadLayout = (LinearLayout) footerView.findViewById(R.id.ll_load);
		loadLayout.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		moreButton.setOnTouchListener(new FooterTouchListener(footerView));
	}
	
	/**
	 * Gives the footer retry button pressed feedback on touch down, hands off to toggleLoadMore on
	 * release and restores the button on cancel; returning true consumes every event, so the
	 * button's own click handling never runs.
	 */
	private class FooterTouchListener implements View.OnTouchListener {

		private LinearLayout footer;

        public FooterTouchListener(LinearLayout footerView) {
            this.footer = footerView;
        }

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					moreButton.setBackgroundResource(R.drawable.sp_focus_list);
					break;
				}
				case MotionEvent.ACTION_UP: {
					moreButton.setVisibility(View.INVISIBLE);
					loadLayout.setVisibility(View.VISIBLE);
        			toggleLoadMore(moreButton, loadLayout);
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					moreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
					moreButton.setVisibility(View.VISIBLE);
					loadLayout.setVisibility(View.INVISIBLE);
					break;
				}
				default: break;
			}
			return true;
		}
	}
	
    /**
     * Called from both the footer touch listener and the scroll listener; its two branches either
     * show the retry button or show the loading row and call requestBusinesses.
     */
    private void toggleLoadMore(Button button, LinearLayout loadLayout) {
    	if(NetworkUtils.checkNetworkOrToast(this)) {
    		loadLayout.setVisibility(View.INVISIBLE);
    		button.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
    		button.setVisibility(View.VISIBLE);
    	} else {
        	loadLayout.setVisibility(View.VISIBLE);
    		button.setVisibility(View.GONE);
    		requestBusinesses();
    	}
    }
    
	/**
	 * Only the change to idle is used, so a fling triggers at most one check after it stops.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:{
					// The count includes the footer row; for example, with 15 businesses the count
					// is 16 and the check passes when position 15 is visible.
					if (view.getLastVisiblePosition() == view.getCount() -1) {
						toggleLoadMore(moreButton, loadLayout);
					}
					break;
				}
				default:break;
			}			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	}

	/**
	 * The loading flag blocks a second page request until responseHandler clears it, so repeated
	 * scroll or touch events while a page is in flight are ignored.
	 */
	private void requestBusinesses() {
		if (!loading) {
			searchTask = new SubmitFormTask("" + pfType, pageToken, appliedOrder, businessEntrance.getParam(), responseHandler);
			searchTask.start();
			loading = true;
		}
	}

	/**
	 * What 1 means a result arrived with msg.obj holding a ShopList; any other what is treated as
	 * a failure. Both paths hide the progress overlay and clear loading at the end.
	 */
	private Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
				case 1: {
					searchResult = (ShopList) msg.obj;
					// The empty hint appears only when nothing was loaded before and this reply
					// brings no shops; an empty later page keeps the rows already shown.
					if ((ValidationUtils.isEmpty(businesses)) 
							&& (searchResult == null 
							|| ValidationUtils.isEmpty(searchResult.getShops()))) {
						emptyLayout.setVisibility(View.VISIBLE);
						guideText.setText(R.string.empty_date);
			    	} else {
						// 隐藏提示语
						emptyLayout.setVisibility(View.GONE);
					}
					if (searchResult != null && !ValidationUtils.isEmpty(searchResult.getShops())) {
						moreButton.setVisibility(View.GONE);
						loadLayout.setVisibility(View.VISIBLE);
					} else if (loadLayout != null) {
						loadLayout.setVisibility(View.GONE);
						moreButton.setVisibility(View.GONE);
					}
					if (searchResult != null && !ValidationUtils.isEmpty(searchResult.getShops())) {
						//what to do when sorted by new order field
						if (appliedId != selectedId)
							businesses.clear();
						businesses.addAll(searchResult.getShops());
					}
					if (searchResult != null)
						pageToken = searchResult.getMessage();
					// For example, 9 accumulated businesses hide both footer controls, while 15 or
					// more leave the loading row visible for the next page; an empty list skips
					// this check.
					if (!ValidationUtils.isEmpty(businesses) && businesses.size() < 15 && loadLayout != null) { //if businesses count < 15, then there are no more shops
						loadLayout.setVisibility(View.GONE);
						moreButton.setVisibility(View.GONE);
					}
					adapter.setBusinesses(businesses);
					// Scrolls to the top only when the order changed, so appending a further page
					// keeps the user's scroll position.
					if (appliedId != selectedId)
						listView.setSelection(0);// 置顶
					// Committed only here, after a successful reply, so requestBusinesses keeps
					// paging in the order the shown rows use.
					appliedOrder = selectedOrder;
					appliedId = selectedId;
					break;
				}
				default:{
					// When a new order failed, the panel is restyled back to the applied option
					// without another request, and the network-failure hint is shown.
					if (!appliedOrder.equals(selectedOrder))
						selectOrder(appliedId, false);
					emptyLayout.setVisibility(View.VISIBLE);
					guideText.setText(R.string.str_common_network_fail);
					break;
				}
			}
        	progressLayout.setVisibility(View.GONE);
        	loading = false;
        	super.handleMessage(msg);
        }
	};
	
	/**
	 * Set only by requestBusinesses and cleared by responseHandler after every reply.
	 */
	private boolean loading = false;
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Closes an open sort panel and returns without calling super, so the default back
				// handling is skipped and the activity stays open; otherwise it finishes with the
				// slide-out animation.
				if (orderByBody.getVisibility() == View.VISIBLE) {
					orderByBody.setVisibility(View.GONE);
					orderByArrow.setImageResource(R.drawable.ic_drop_down);
					return false;
				} else {
					finish();
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
	        }
	        return super.onKeyDown(keyCode, event);    
	    }
}
