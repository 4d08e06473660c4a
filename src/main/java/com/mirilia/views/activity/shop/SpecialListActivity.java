/*
 * Shows a topic page reached from a banner, with a header holding the topic's picture and
 * description above a list of its businesses. initViews builds the header and, when online and a
 * "banner" extra is present, asks TopicWebService for the topic with this activity as the
 * RequestCallback. onSuccesful passes a topic that has businesses to showTopic, which converts
 * each entry into a Business and appends it to the shared businesses list behind the adapter. A
 * paging path (initFooter, loadMore, requestNextPage and handler) appends ShopList pages to the
 * same list, with isLoading keeping one request in flight.
 */
package com.mirilia.views.activity.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.jsonentity.ShopList;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.model.shop.MainBusiness.Topic;
import com.mirilia.model.shop.MainBusiness.Topic.TopicBusiness;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.list.BusinessListAdapter3;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.shop.TopicWebService;
import com.mirilia.webservice.task.SubmitFormTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpecialListActivity extends BaseImageLoadActivity implements RequestCallback {
	private final String TAG = "SpecialListActivity";
	private final Activity activity = this;

	/**
	 * Shared by showTopic, the paging handler and the adapter; list index i appears at ListView
	 * position i + 1 because the header takes position 0.
	 */
	private CopyOnWriteArrayList<Business> businesses = new CopyOnWriteArrayList<Business>();

	private SubmitFormTask loadTask;
	private BusinessListAdapter3 businessAdapter;
	private ListView listView;
	private LinearLayout progressLayout;
	private LoadingIndicator loadingIndicator;
	private TextView titleText, statusText, backText;
	private Button moreButton;
	private LinearLayout loadingLayout, footerView;
	/**
	 * Starts empty, is replaced by each page's message in the handler and is sent with the next
	 * page request.
	 */
	private String requestMessage = "";
	private int pfType;
	private ShopList shopList;
	/**
	 * The back button finishes with the same slide-out animation that onBackPressed uses.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.back_btn:
					finish();
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
					break;
			}
		}
	};

	private TextView errorInfoText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_activity);
		initViews();
	}

	private void initViews() {
		// The launching intent is expected to carry extras; a missing "banner" entry only skips
		// the topic request below.
		Bundle bundle = getIntent().getExtras();
		MainBusiness.Banner banner = (MainBusiness.Banner) bundle.getSerializable("banner");
		errorImage = (ImageView)findViewById(R.id.error_image);
		// Glide plays the animated network-error drawable in the error view;
		// DiskCacheStrategy.SOURCE caches the source data.
		com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(errorImage);
		titleText = (TextView)findViewById(R.id.title_text);
		backText = (TextView)findViewById(R.id.back_btn);
		backText.setOnClickListener(clickListener);
		errorLayout = (LinearLayout)findViewById(R.id.error);
		errorInfoText = (TextView)findViewById(R.id.tv_erro_info);
		listView = (ListView)findViewById(R.id.explore_listview);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// position 0 is the header view
				if(arg2 != 0) {
					// The logged position is one-based over all rows, so tapping position 3 logs
					// "4" and reads businesses.get(2).
					AnalyticsLogger.logMarketingClick(SpecialListActivity.this, "6", "0", "" + (arg2 + 1),
									businesses.get(arg2 - 1).getBusinessId(), businesses.get(arg2 - 1).getName());
					Intent intent = new Intent(activity, YelpDetailActivity.class);
					intent.putExtra("yelp", (Serializable)businesses.get(arg2 - 1));
					intent.putExtra("PfType", "" + pfType);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				}
			}
		});
		loadingIndicator = new LoadingIndicator(this);
		headerView = getLayoutInflater().inflate(R.layout.special_head, null);
		logoImage = (ImageView)headerView.findViewById(R.id.img_special_logo);
		// The logo fills the screen width at half that height, so a 1080 px wide screen gives 1080
		// x 540.
		logoImage.getLayoutParams().width = ScreenUtils.getScreenWidth(activity);
		logoImage.getLayoutParams().height = ScreenUtils.getScreenWidth(activity) * 1 / 2;
		infoText = (TextView)headerView.findViewById(R.id.tv_special_info);
		// The header is added before any adapter is set, which older ListView versions require.
		listView.addHeaderView(headerView);

		// Offline, the error layout shows at once and nothing is requested; online with no banner,
		// neither the indicator nor any request starts.
		if(NetworkUtils.isNetworkConnected(this)) {
			if(banner != null) {
				// Passing this activity as the RequestCallback means the outcome comes back
				// through onSuccesful, onNetErro or onDataParseErro, each of which hides the
				// indicator shown next.
				new TopicWebService(this, banner.getAction()).getTop(banner.getParam());
				loadingIndicator.show();
			}
		}
		else {
			errorLayout.setVisibility(View.VISIBLE);
		}

	}

	@SuppressLint("NewApi")
	private void showTopic(Topic topic) {
		// A null topic shows the empty-data message instead of the list.
		if(topic != null) {
			errorLayout.setVisibility(View.GONE);
			topicName = topic.getName();
			picNames = topic.getPicNames();
			description = topic.getDescription();

			ArrayList<TopicBusiness> list = topic.getTopicBusinessList();
			titleText.setText(topicName);
			infoText.setText(description);
			// The full-size image URL is built from picNames; displayOptions supplies the
			// placeholder for loading, empty URI and failure.
			imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(picNames), logoImage, displayOptions);

			if(!ValidationUtils.isEmpty(list)) {
				ArrayList<Business> businessList = new ArrayList<Business>();
				// Each TopicBusiness is copied field by field into a Business, so topic entries
				// and paged shop results share one list type for the adapter and the detail
				// screen.
				for(int i = 0; i < list.size(); i++) {
					TopicBusiness topicBusiness = list.get(i);

					Business business = new Business();

					business.setBusinessId(topicBusiness.getBusinessId());
					business.setFeedNum(topicBusiness.getFeedNum());
					business.setLat(topicBusiness.getLat());
					business.setLng(topicBusiness.getLng());
					business.setMainPic(topicBusiness.getMainPic());
					business.setName(topicBusiness.getName());
					business.setPicNames(topicBusiness.getPicNames());
					business.setPriceRange(topicBusiness.getPriceRange());
					business.setPrice(topicBusiness.getPrice());
					business.setStar(topicBusiness.getStar());
					business.setTag(topicBusiness.getTag());
					business.setShareUrl(topicBusiness.getShareUrl());

					businessList.add(business);
				}
				// Entries are appended to whatever the list already holds.
				businesses.addAll(businessList);
			}
			// The adapter is set even when the topic has no businesses, so the header still shows.
			businessAdapter = new BusinessListAdapter3(activity, businesses);
			listView.setAdapter(businessAdapter);
		}
		else {
			errorLayout.setVisibility(View.VISIBLE);
			errorInfoText.setText(R.string.empty_date);
		}

	}

	private LinearLayout errorLayout;
	private ImageView errorImage;

	private String topicName;
	private ImageView logoImage;
	private TextView infoText;
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_public_def_load_rectangle)
					.showImageForEmptyUri(R.drawable.img_public_def_load_rectangle).showImageOnFail(R.drawable.img_public_def_load_rectangle)
					.cacheInMemory(true).cacheOnDisk(true).build();
	private View headerView;
	/**
	 * Replaced by the topic's picture names in showTopic before the logo is loaded.
	 */
	private String picNames = "http://p8.qhimg.com/dmtfd/230_154_/t01eee0a522de37d27a.png";
	private String description = "";

	/**
	 * Inflates the footer once and adds it only if the list has none, so repeated calls do not
	 * stack footers; it resets the footer to hide both the retry button and the loading row.
	 */
	private void initFooter() {
		if(footerView == null) {
			footerView = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.ic_public_listview_more, null);
		}
		if(listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		moreButton = (Button)footerView.findViewById(R.id.bt_more);
		moreButton.setText(activity.getString(R.string.tryAgain));
		loadingLayout = (LinearLayout)footerView.findViewById(R.id.ll_load);
		loadingLayout.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		moreButton.setOnTouchListener(new TouchListener(footerView));
	}

	/**
	 * Shows the retry button, or starts loading the next page.
	 */
	private void loadMore(Button button, LinearLayout linearLayout) {
		// Offline, the button becomes a retry prompt, and INVISIBLE keeps the loading row's space
		// so the footer height stays the same.
		if(!NetworkUtils.isNetworkConnected(activity)) {
			button.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
			button.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.INVISIBLE);
		}
		else {
			linearLayout.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
			requestNextPage();
		}
	}

	/**
	 * Set when a page task starts and cleared by the handler, so scroll and touch triggers cannot
	 * start overlapping requests.
	 */
	private boolean isLoading = false;

	private void requestNextPage() {
		if(!isLoading) {
			// The reply is posted to handler; requestMessage ties this request to the previous
			// page's response.
			loadTask = new SubmitFormTask("3", requestMessage, "ShowDistance ASC", "", handler);
			loadTask.start();
			// Setting the flag after start() is enough because the handler's reply runs on the
			// main thread only after this method returns.
			isLoading = true;
		}
	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the main looper and may update
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message with what == 1 carries a ShopList; a non-empty page keeps the loading row
			// showing, and an empty page hides it because nothing more arrived.
			if(msg.what == 1) {
				shopList = (ShopList)msg.obj;
				if(!ValidationUtils.isEmpty(shopList.getShops())) {
					moreButton.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
				}
				else {
					loadingLayout.setVisibility(View.GONE);
				}
				if(!ValidationUtils.isEmpty(shopList.getShops())) {
					businesses.addAll(shopList.getShops());
				}
				requestMessage = shopList.getMessage();
				// The adapter gets the same list instance that was just extended.
				businessAdapter.setBusinesses(businesses);
			}
			else {
				statusText.setText(R.string.str_common_network_fail);
			}
			// Runs on both branches, so a failed page also clears isLoading and allows another
			// try.
			loadingIndicator.hide();
			progressLayout.setVisibility(View.GONE);
			isLoading = false;
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes; the override adds the slide-out animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
	}

	/**
	 * When scrolling settles with the last row visible, the next page is requested; getCount
	 * includes the header and footer, so the footer counts as that last row.
	 */
	private class ScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			switch(scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if(arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
						loadMore(moreButton, loadingLayout);
					}
					break;

				default:
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}

	/**
	 * Press highlights the button, release hides it and loads the next page, and cancel restores
	 * it as a retry prompt.
	 */
	private class TouchListener implements OnTouchListener {
		private LinearLayout footer;

		public TouchListener(LinearLayout footerLayout) {
			footer = footerLayout;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moreButton.setBackgroundResource(R.drawable.sp_focus_list);
					break;
				case MotionEvent.ACTION_UP:
					moreButton.setVisibility(View.INVISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					loadMore(moreButton, loadingLayout);
					break;
				case MotionEvent.ACTION_CANCEL:
					moreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
					moreButton.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
			}
			// Returning true consumes ACTION_DOWN, which the view needs in order to keep receiving
			// ACTION_UP and ACTION_CANCEL for the same gesture.
			return true;
		}
	}

	/**
	 * A no-op RequestCallback hook; the loading indicator is shown by initViews instead.
	 */
	@Override
	public void onStart(int flag) {

	}

	@Override
	public void onNetErro(int flag) {
		loadingIndicator.hide();
		errorLayout.setVisibility(View.VISIBLE);
		errorInfoText.setText(R.string.str_common_network_fail);
	}

	@Override
	public void onDataParseErro(int flag) {
		loadingIndicator.hide();
		errorLayout.setVisibility(View.VISIBLE);
		errorInfoText.setText(R.string.data_parse_erro);
	}

	@Override
	public void onSuccesful(int flag, ResponseData<?> data) {
		loadingIndicator.hide();
		Topic topic = (Topic)data.getData();
		if(topic != null && !ValidationUtils.isEmpty(topic.getTopicBusinessList())) {
			showTopic(topic);
		}
		else {
			errorLayout.setVisibility(View.VISIBLE);
			errorInfoText.setText(R.string.empty_date);
		}
	}
}
