/*
 * Shows the feeds for one topic tag in a pull-to-refresh list, with an optional business banner
 * header and a footer that loads further pages. The first page comes either from the shared
 * AppState.feedList, when a start position is passed, or from a GET_TAG_FEEDS_RECENT request
 * posted through HttpClient2. Network callbacks never touch views: they set the shared feeds or
 * serverCode fields and post a code to dataHandler, which does all list and footer updates. The
 * "Code" string from each response is kept in serverCode and sent with the next load-more request
 * as the paging cursor. A broadcast receiver removes deleted feeds, and onResume copies comment
 * changes held by the FeedInteraction singleton onto the matching feed.
 */
package com.mirilia.views.activity.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedInteraction;
import com.mirilia.model.shop.TagBusinessInfo;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.utils.AppState;
import com.mirilia.utils.CommentAvatarBinder;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.ImageLoadLogger;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.shop.YelpDetailActivity;
import com.mirilia.views.adapters.feed.FeedAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.newton.NewtonCradleLoading;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.GetBalanceThread;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for expression clicks from CommentAvatarBinder, which feedUpdateHandler registers this
 * activity with.
 */
public class TopicsLVActivity extends MangerActivity implements
		CommentAvatarBinder.ExpressionListener {

	/**
	 * Kept as a field so the anonymous handlers and callbacks can pass the activity as a Context
	 * without qualifying this.
	 */
	private Activity activity = this;
	// custom view
	private TextView backButton;
	private TextView topicNameView;

	private PullToRefreshListView pullListView;
	private ListView listView;

	private LinearLayout footerView;
	private Button showMoreButton;
	private LinearLayout loadingLayout;
	protected TextView joinDateView;// join date text
	private ImageView progressImage;
	
	private TextView guideTextA;
	private TextView guideTextB;
	private ImageView guideImage;
	private LinearLayout emptyLayout;

	/**
	 * Sent by FeedDeleteReceiver with the index of the removed feed as msg.obj.
	 */
	protected static final int MSG_SCROLL_TO = 98;

	// --- data def begins ---
    private FeedAdapter feedAdapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private FeedDeleteReceiver deleteReceiver;

	/**
	 * Fallback contact lookup for resolveFeedContacts when addressBookDoc has no match.
	 */
	private ContactDbService contactDb;
	/**
	 * Must be set before initViews runs, because setupFooter reads the current contact from it.
	 */
	protected AddressBookDoc addressBookDoc = null;
	/**
	 * Current user id, passed to parseFeedList for both the first page and later pages.
	 */
	private int accountId;

	/**
	 * Guards loadMoreFeeds so only one page request is in flight; both callbacks clear it before
	 * posting their result.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Threshold used by setupFooter and the scroll listener: a list shorter than this is treated
	 * as having no further pages.
	 */
	private final int PAGE_SIZE = 35;//one page 35 records

	/**
	 * May be replaced by the shared AppState.feedList object or by the list parsed from a refresh
	 * response, so the adapter must be rebuilt or given the new list after either swap.
	 */
	private ArrayList<Feed> feeds = new ArrayList<Feed>();

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private NewtonCradleLoading loadingAnimation;

	// --- data def ends ---

	// --- business def begins ---
	private String tagName;
	/**
	 * Start row passed in the intent; -1 when absent, which forces a server load instead of the
	 * shared list.
	 */
	private int position;

	// --- business def ends ---

	// // --- handler begins ---
	private Handler feedUpdateHandler = new Handler()
    {
        // Finds the row whose view id equals FeedInteraction's status and lets CommentAvatarBinder
        // redraw its comment area; nothing happens when that row is not currently laid out.
        public void handleMessage(android.os.Message msg)
        {
        	super.handleMessage(msg);
        	FeedInteraction feedInteraction = FeedInteraction.getInstance();
        	View convertView = pullListView.findViewById(feedInteraction.getStatus());
            if (convertView != null)
            {
            	LogHelper.logDebug("MomentsFragment", "onResume 2.1 update 2");
            	CommentAvatarBinder viewUpdater = new CommentAvatarBinder(addressBookDoc, activity, false);
            	viewUpdater.setListener(TopicsLVActivity.this);
            	viewUpdater.onExpressionClick(convertView, feedInteraction);
            }
        };
    };

	/**
	 * Stops a second refresh from starting while one is pending; cleared in both callbacks of
	 * refreshFeeds.
	 */
	private boolean isRefreshing = false;
	/**
	 * Count sent with both the first-page and the load-more requests.
	 */
	private final int REQUEST_COUNT = 36;
	/**
	 * Paging cursor from the last response; empty until the first response, and refreshFeeds
	 * always sends an empty cursor to restart from the top.
	 */
	private String serverCode = "";

	/**
	 * Codes 100 to 104 answer refreshFeeds; codes 200 to 204 answer loadMoreFeeds.
	 */
	private final int MSG_LOAD_SUCCESS = 100;
	private final int MSG_REFRESH_DONE = 101;
	private final int MSG_LOAD_FAIL = 102;
	private final int MSG_EMPTY = 103;
	private final int MSG_NETWORK_FAIL = 104;

	private final int MSG_APPEND_FEEDS = 200;
	private final int MSG_FOOTER_IDLE = 201;
	private final int MSG_NO_MORE_ERROR = 202;
	private final int MSG_NO_MORE = 203;
	private final int MSG_LOAD_MORE_FAIL = 204;

	/**
	 * Set when the server has no further page; the scroll listener then stops asking, and only a
	 * successful refresh clears it.
	 */
	private boolean noMoreFeeds;

	/**
	 * Runs on the main thread; every message first stops the initial spinner and re-enables
	 * pull-to-refresh, which initViews turns off for the first load.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressImage.setVisibility(View.GONE);
			progressImage.clearAnimation();
			pullListView.setPullRefreshEnabled(true);
			switch (msg.what) {
			// A fresh adapter is built here because refreshFeeds has replaced the feeds field with
			// a new list object.
			case MSG_LOAD_SUCCESS:
				pullListView.onRefreshComplete();
				noMoreFeeds = false;
				feedAdapter = new FeedAdapter(activity, feeds, listView,ScreenUtils.getScreenWidth(activity));
				listView.setAdapter(feedAdapter);
				emptyLayout.setVisibility(View.GONE);
				setupFooter();
				break;

			// The previous list, if any, stays in place; only the empty layout is shown on top.
			case MSG_EMPTY:
				pullListView.onRefreshComplete();
				emptyLayout.setVisibility(View.VISIBLE);
				guideTextB.setVisibility(View.GONE);
				// just show empty view
				break;

			case MSG_NETWORK_FAIL:
				pullListView.onRefreshComplete();
				ToastUtils.showToast(activity,
						getString(R.string.str_common_network_fail));
				break;

			case MSG_LOAD_FAIL:
				pullListView.onRefreshComplete();
				ToastUtils.showToast(activity,  "fail");
				break;

			case MSG_REFRESH_DONE:
				pullListView.onRefreshComplete();
				break;
			case MSG_SCROLL_TO:
				// The adapter is given the current list before the redraw; select is the index of
				// the removed feed from the receiver.
				if (feedAdapter == null) {
					break;
				}
				feedAdapter.setFeeds(feeds);
				feedAdapter.notifyDataSetChanged();
				int select = (Integer) msg.obj;
				listView.setSelection(select);
				break;

			// The adapter holds this same list, so appending and notifying is enough to show the
			// new page.
			case MSG_APPEND_FEEDS:
				feeds.addAll((List<Feed>) msg.obj);
				feedAdapter.notifyDataSetChanged();
				// Once the list reaches 350 feeds the footer is hidden; for example 35 feeds plus
				// a page of 36 gives 71, which keeps the loading row visible for the next scroll.
				if (350 <= feeds.size()) {
					hideFooterViews();
				} else {
					updateFooterState(true);
				}
				break;
				
			case MSG_FOOTER_IDLE:
				updateFooterState(false);
				break;

			// Both the empty-page answer and a parse failure end paging the same way.
			case MSG_NO_MORE:
			case MSG_NO_MORE_ERROR:
				noMoreFeeds = true;
				ToastUtils.showToast(activity, getString(R.string.no_more_feed));
				showMoreButton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				joinDateView.setVisibility(View.GONE);
				break;

			// Puts the retry button back so the user can ask for the page again.
			case MSG_LOAD_MORE_FAIL:
				updateFooterState(false);
				ToastUtils.showToast(activity,
						getString(R.string.str_common_network_fail));
				break;
			}
		}
	};

	/**
	 * Receives the banner info from GetBalanceThread; only code 1 is handled, and a missing or
	 * picture-less result adds no header.
	 */
	Handler businessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				TagBusinessInfo tagBusinessInfo = (TagBusinessInfo) msg.obj;
				// a header to display business banner
				if (tagBusinessInfo != null
						&& !StringUtils.isEmpty(tagBusinessInfo.getPicName())) {
					addBusinessHeader(tagBusinessInfo);
				}
				break;
			}
		}
	};
	// // --- handler ends ---

	// --- receiver begins---
	@Override
	public boolean canDismiss() {
		// Hides the visible row tagged with the adapter's timestamp and returns true when it did
		// so; returns false when there is no adapter, no such row, or the row is already hidden.
		if (feedAdapter != null) {
			long timestamp = feedAdapter.getTimestamp();
			LinearLayout itemView = (LinearLayout) pullListView
					.findViewWithTag(timestamp);
			if (itemView != null) {
				if (itemView.getVisibility() == View.VISIBLE) {
					itemView.setVisibility(View.GONE);
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * Removes a deleted feed from the list and asks dataHandler to redraw at its former index.
	 */
	private class FeedDeleteReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The filter also registers a refresh action, but only the delete action passes this
			// check and does any work.
			if (intent.getAction().equalsIgnoreCase(
					"android.intent.filter.delete.feed")) {
				// -1 is the default when the extra is missing, so such intents are ignored.
				long feedId = intent.getLongExtra("deleteFeedId", -1);
				if (-1 != feedId) {
					// position is incremented after the compare, so it ends at the match: a match
					// at index 4 gives 4. With no match nothing is removed and no message is sent.
					int position = 0;
					Feed deleteFeed = null;
					for (Feed feed : feeds) {
						if (feed.getFeedId() == feedId) {
							deleteFeed = feed;
							break;
						}
						position++;
					}
					if (deleteFeed != null) {
						// Removal happens after the loop has ended with break, so the list is not
						// changed while it is being iterated.
						feeds.remove(deleteFeed);
						Message msg = new Message();
						msg.what = MSG_SCROLL_TO;
						msg.obj = position;
						dataHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	// add footer to listview
	private void setupFooter() {
		// Bottom view
		if (footerView == null) {
			// Inflated once and reused on later calls, such as after each successful refresh.
			footerView = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.feed_view_more, null);
		}

		// Prevents a second copy of the footer when setupFooter runs again.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}

		showMoreButton = (Button) footerView.findViewById(R.id.show_more);
		showMoreButton.setText(activity.getString(R.string.tryAgain));
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.loading_layout);

		joinDateView = (TextView) footerView
				.findViewById(R.id.join_mirilia_date_textView);
		// The register time is multiplied by 1000 because Date takes milliseconds; for example
		// 1,000 becomes 1,000,000 before the year is formatted.
		long reTime = addressBookDoc.getCurrentContact().getRegisterTime();
		long currentRegisterTimestamp = reTime * 1000;
		Date d = new Date(currentRegisterTimestamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String dateString = sdf.format(d);
		String joindateText = getResources().getString(
				R.string.join_mirilia_date_text, dateString);
		joinDateView.setText(joindateText);// join date text view

		// Both branches hide the button and the join date; a full first page of 35 or more also
		// shows the loading row, since more pages are expected.
		if (PAGE_SIZE <= feeds.size()) {
			loadingLayout.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
			joinDateView.setVisibility(View.GONE);
		} else if (PAGE_SIZE > feeds.size()) {
			showMoreButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			joinDateView.setVisibility(View.GONE);
		}
		// A new listener is attached on each call and replaces the previous one.
		showMoreButton.setOnTouchListener(new FooterTouchListener(footerView));
	}

	// footer button: show loading on release, reset on cancel
	private class FooterTouchListener implements View.OnTouchListener {
		private LinearLayout footerView;

		public FooterTouchListener(LinearLayout footerView) {
			this.footerView = footerView;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogHelper.logDebug("FooterOnTouchListener", "FooterOnTouchListener");
			// Returns true for every action, so this listener handles all touches on the button
			// itself.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
				break;
			// Switches to the loading row before handleShowMore decides whether to actually load.
			case MotionEvent.ACTION_UP:
				showMoreButton.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				handleShowMore(showMoreButton, loadingLayout);
				break;
			case MotionEvent.ACTION_CANCEL:
				showMoreButton
						.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
				showMoreButton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				break;
			}
			return true;
		}
	}

	/**
	 * When checkNetworkOrToast returns true the footer goes back to the retry button and nothing
	 * is requested; only a false result shows the loading row and calls loadMoreFeeds.
	 */
	private void handleShowMore(Button showall, LinearLayout hiddenview) {
		if (NetworkUtils.checkNetworkOrToast(activity)) {
			showall.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
			showall.setVisibility(View.VISIBLE);
			hiddenview.setVisibility(View.INVISIBLE);
		} else {
			hiddenview.setVisibility(View.VISIBLE);
			showall.setVisibility(View.GONE);
			loadMoreFeeds();
		}
	}

	// add business info header to the list
	private void addBusinessHeader(final TagBusinessInfo businessInfo) {
		// Builds the banner header once; tapping the picture opens YelpDetailActivity for that
		// business.
		LayoutInflater inflater = LayoutInflater.from(activity);
		View businessView = inflater.inflate(R.layout.businesstag_head_layout, null);
		ImageView imageView = (ImageView) businessView
				.findViewById(com.facebook.R.id.image);

		// With a screen 1080 pixels wide the banner height becomes 540 pixels.
		float screenWidth = ScreenUtils.getScreenWidth(this);
		imageView.getLayoutParams().height = (int) (screenWidth / 2);// height equal half of the screen width

		imageView.setOnClickListener(new View.OnClickListener()// when the
															// businessview
															// is
															// clicked
		{
			public void onClick(View v) {
				Intent intent = new Intent(TopicsLVActivity.this,
						YelpDetailActivity.class);
				// All three extras are sent as strings, so the receiving screen must read them as
				// strings.
				intent.putExtra("BusinessId", (long) businessInfo.getBusinessId() + "");
				intent.putExtra("PfType", businessInfo.getPfType() + "");
				intent.putExtra("type", businessInfo.getType() + "");
				startActivity(intent);
			}
		});

		// refreshFeeds also checks the header count before fetching banner info, but this check
		// keeps a late second result from adding a duplicate.
		if (listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(businessView);
		}
		// use image cache to manage image
		imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(businessInfo.getPicName()),imageView, ImageDisplayUtils.rectangleLoadingOptions,new ImageLoadLogger(addressBookDoc.getCurrentUid()));
	}

	// --- biz ends ---

	// --- event def begins ---
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				// The shared feed list is swapped for a new empty list so a later open of this
				// screen does not reuse these feeds; the back key does the same.
				clearImageCache();
				AppState.feedList = new ArrayList<Feed>();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;

			}
		}

	};

	// --- event def ends ---

	// --- custom methods begin ---
	private void initViews() {
		// custom view
		backButton = (TextView) findViewById(R.id.back_btn);
		topicNameView = (TextView) findViewById(R.id.tv_topics_name);
	
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_topics_body);
		listView = pullListView.getRefreshableView();
		
		guideTextA = (TextView) findViewById(R.id.guide_a_textview);
		guideTextB = (TextView) findViewById(R.id.guide_b_textview);// msg_empty_hint2
		guideImage = (ImageView) findViewById(R.id.guide_a_img);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		
		guideTextA.setText(R.string.tag_empty_hint1);
		guideTextB.setText(R.string.msg_empty_hint2);
		// add footer
		setupFooter();
		// The footer is attached now so it exists before any data arrives, but all its parts stay
		// hidden until dataHandler or the shared-list path below fills it.
		showMoreButton.setVisibility(View.GONE);
		joinDateView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);

		progressImage = (ImageView) findViewById(R.id.progress_image_00);
		
		// data
		tagName = getIntent().getStringExtra("tagName");
		serverCode = getIntent().getStringExtra("server_code");
		position = getIntent().getIntExtra("position", -1);
		ArrayList<Feed> shareFeeds = AppState.feedList;
		if (!StringUtils.isEmpty(tagName)) {
			topicNameView.setText(tagName);
		}

		// The shared list is used only when it holds feeds and a non-negative position was passed;
		// anything else falls through to a server load.
		if (shareFeeds != null && shareFeeds.size() > 0 && position >= 0) {
			// The activity now works on the same list object as AppState.feedList, so removals
			// made here also change the shared list.
			this.feeds = shareFeeds;
			feedAdapter = new FeedAdapter(activity, feeds, listView,ScreenUtils.getScreenWidth(activity));
			listView.setAdapter(feedAdapter);
			// Any valid item is selected: with 10 feeds positions 0 to 9 are scrolled to.
			if (position >= 0 && position < shareFeeds.size()) {
				listView.setSelection(position);
			}
			if (!StringUtils.isEmpty(tagName)) {
				// Banner info is fetched only here on this path; the server path fetches it inside
				// refreshFeeds.
				new GetBalanceThread(tagName, 1, businessHandler).start();
			}
			setupFooter();
		} else {
			// The spinner stays up and pull-to-refresh stays off until dataHandler handles the
			// first response.
			progressImage.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.progress_dialog_anim);
			progressImage.startAnimation(anim);
			pullListView.setPullRefreshEnabled(false);
			refreshFeeds();
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(backClickListener);
		
		// Row clicks are accepted but have no effect.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				
			}
		});
		// PullToRefresh
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling the list starts the same first-page load used when no shared list was
				// given.
				refreshFeeds();
			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int lastItemFeedPosition = listView
							.getLastVisiblePosition();
					int feedsSize = listView.getCount();
					// getCount() includes header and footer rows. With 35 feeds plus the footer
					// the count is 36, so loading starts once the last visible position reaches
					// 35. Once noMoreFeeds is set, this path stays off until a full load clears it.
					if (feedsSize >= PAGE_SIZE
							&& lastItemFeedPosition >= feedsSize - 1
							&& !noMoreFeeds) {
						// Goes through handleShowMore, so the network check decides whether a page
						// is requested.
						handleShowMore(showMoreButton, loadingLayout);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void refreshFeeds() {
		// A pull during a pending refresh just closes the pull indicator without sending again.
		if (isRefreshing) {
			pullListView.onRefreshComplete();
			return;
		}
		// The banner is requested only while no header exists and a tag name is known.
		if (listView.getHeaderViewsCount() == 0
				&& !StringUtils.isEmpty(tagName)) {
			new GetBalanceThread(tagName, 1, businessHandler).start();
		}

		// An empty cursor asks for the newest feeds, restarting paging.
		String request = JsonCommandBuilder.buildRecentTagFeedsRequest(tagName,
				"", REQUEST_COUNT);
		// Set before the post so a second pull arriving before the response is ignored.
		isRefreshing = true;
		HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), request, 
				new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						// Clearing the flag in every outcome lets the next pull try again.
						isRefreshing = false;
						dataHandler.sendEmptyMessage(MSG_NETWORK_FAIL);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						isRefreshing = false;
						if (!response.isSuccessful()) {
							// The unread body is closed before reporting the failure.
							response.close();
							dataHandler.sendEmptyMessage(MSG_NETWORK_FAIL);
						} else {
							try {
								JSONObject obj = new JSONObject(response.body().string());
								LogHelper.logInfo("Response",
										"getTopicTagInitDatas onResponse"
												+ obj.toString());
								JsonCommandBuilder.syncServerTime(obj);
								JSONObject result = obj
										.getJSONObject("Command")
										.getJSONObject("GET_TAG_FEEDS_RECENT");
								int resultCode = result
										.getInt("Result");
								// The cursor is stored even when the result code is not 1.
								serverCode = result.getString("Code");
								if (1 == resultCode) {
									List<Feed> feeds = JsonCommandBuilder
											.parseFeedList(result, activity,
													accountId);
									// Attaches contacts and counts thumbnails before the list is
									// handed to the main thread.
									resolveFeedContacts(feeds);
									if (!ValidationUtils.isEmpty(feeds)) {
										// The cast requires parseFeedList to return an ArrayList;
										// the new list replaces the field, and MSG_LOAD_SUCCESS
										// builds an adapter around it.
										TopicsLVActivity.this.feeds = (ArrayList<Feed>) feeds;
										dataHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
										return;
									}
								}
								// Reached when the result code is not 1 or when the parsed list is
								// empty.
								dataHandler.sendEmptyMessage(MSG_EMPTY);
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing key or malformed body is reported as a generic
								// failure.
								dataHandler.sendEmptyMessage(MSG_LOAD_FAIL);
							}
						}
					}
				});
	}

	private void loadMoreFeeds() {
		// A second scroll-triggered request is dropped while one is pending.
		if (isLoadingMore) {
			return;
		}
		// The stored cursor makes the server continue after the last page received.
		String requestContent = JsonCommandBuilder.buildRecentTagFeedsRequest(
				tagName, serverCode, REQUEST_COUNT);
		isLoadingMore = true;
		HttpClient2.post(DomainCache.getActiveDomain().getUrl()
				.toString(), requestContent,
				new Callback() {
					
					@Override
					public void onFailure(Call call, IOException e) {
						isLoadingMore = false;
						dataHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
					}
					
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// Cleared before any result is posted so a retry can start right away.
						isLoadingMore = false;
						if (!response.isSuccessful()) {
							response.close();
							dataHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
						} else {
							try {
								JSONObject obj = new JSONObject(response.body().string());
								LogHelper.logInfo("Response", "getMoreData onResponse" + obj.toString());
								JsonCommandBuilder.syncServerTime(obj);
								JSONObject result = obj
										.getJSONObject("Command")
										.getJSONObject("GET_TAG_FEEDS_RECENT");
								int resultCode = result.getInt("Result");
								// Updated for the next page even when this page turns out empty.
								serverCode = result.getString("Code");
								if(1 == resultCode){
									List<Feed> moreFeeds = JsonCommandBuilder.parseFeedList(result, activity, accountId);
									resolveFeedContacts(moreFeeds);
									// An empty page ends paging for this screen.
									if(ValidationUtils.isEmpty(moreFeeds) || ValidationUtils.isEmpty(moreFeeds)){
										dataHandler.sendEmptyMessage(MSG_NO_MORE);
										return;
									}
									//concat lists
									// The handler appends the page on the main thread and notifies
									// the adapter, which already holds this same list.
									dataHandler.obtainMessage(MSG_APPEND_FEEDS, moreFeeds).sendToTarget();
									return;
								}
								// A result code other than 1 ends paging the same way as an empty
								// page.
								dataHandler.sendEmptyMessage(MSG_NO_MORE);
							} catch (JSONException e) {
								e.printStackTrace();
								// Parse failures also end paging rather than offering a retry.
								dataHandler.sendEmptyMessage(MSG_NO_MORE_ERROR);
							}
						}
					}
				});
	}

	// hide no more feed button and join date since here.
	private void hideFooterViews() {
		// Used once the list reaches its 350-feed cap; the footer then shows nothing.
		LogHelper.logDebug("setJoinDateVisual", "setJoinDateVisual");
		showMoreButton.setVisibility(View.GONE);
		joinDateView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	// set showview visible and set join date invisiable.
	private void updateFooterState(boolean isMore) {
		// true shows the loading row for the next page; false shows the retry button; the join
		// date is hidden either way.
		showMoreButton.setText(activity.getString(R.string.tryAgain));
		showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
		joinDateView.setVisibility(View.GONE);
		if (isMore) {
			showMoreButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			showMoreButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	// --- custom methods end ---

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: addressBookDoc and contactDb are set before initViews, which reads
		// the current contact and may start a load whose parsing needs them.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topics_lv_main);
		addressBookDoc = AppApplication.getInstance(activity)
				.getAddressBookDoc();
		accountId = addressBookDoc.getCurrentUid();
		// Opened for the current account id, so contacts are looked up for this user only.
		contactDb = ContactDbService.getInstance(accountId, this);

		loadingAnimation = (NewtonCradleLoading) findViewById(R.id.newton_cradle_loading);
		initViews();
		bindListeners();

		deleteReceiver = new FeedDeleteReceiver();
		IntentFilter deleteFilter = new IntentFilter();
		deleteFilter.addAction("android.intent.action.refreshFeedList");
		deleteFilter.addAction("android.intent.filter.delete.feed");
		// Registered for the activity's lifetime and released in onDestroy.
		activity.registerReceiver(deleteReceiver, deleteFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the shared sync flag whenever this screen leaves the foreground.
		AppState.isSyncing = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The shared flag is cleared here, so a comment change is applied once, to the first feed
		// with the matching id.
		if (CSConstants.isCommentChanged) {
			CSConstants.isCommentChanged = false;
			LogHelper.logDebug("MomentsFragment", "onResume 2.1");
			boolean isUpdate = false;
			for (int i = 0, size = feeds.size(); i < size; i++) {
				// Four values from the FeedInteraction singleton are copied onto the feed before
				// its row is redrawn.
				if (feeds.get(i).getFeedId() == FeedInteraction.getInstance()
						.getFeedId()) {
					feeds.get(i).setPosition(
							FeedInteraction.getInstance().getFlags());
					feeds.get(i).setFeedType(
							FeedInteraction.getInstance().getCount());
					feeds.get(i).setViewCount(
							FeedInteraction.getInstance().getTotal());
					feeds.get(i).setLastComment(
							FeedInteraction.getInstance().getFeedComment());
					isUpdate = true;
					LogHelper.logDebug("MomentsFragment",
							"onResume 2.1 update 1");
					break;
				}
			}
			if (isUpdate) {
				// The row redraw is posted through feedUpdateHandler rather than done inline.
				feedUpdateHandler.sendEmptyMessage(0);
			}
		} else {
			LogHelper.logDebug("MomentsFragment", "onResume 2.2");
		}

		// Redraws all rows so the copied values show up even when the matching row is not on
		// screen.
		if (feedAdapter != null) {
			feedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		activity.unregisterReceiver(deleteReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same cleanup as the back button and returns false after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearImageCache();
			AppState.feedList = new ArrayList<Feed>();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Attaches a Contact to each feed and its source feed, using the source type as a user id, and
	 * recounts thumbnails.
	 */
	private void resolveFeedContacts(List<Feed> mFeeds) {
		if (!ValidationUtils.isEmpty(mFeeds)) {
			// The shared counter is reset here and counts both feeds and source feeds; for example
			// 3 feeds with thumbnails, one of which has a source feed with a thumbnail, leave it
			// at 4.
			CSConstants.picCount = 0;
			for (Feed f : mFeeds) {
				if (f.getSourceType() > 0) {
					Contact c = addressBookDoc.getContactByUid(f
							.getSourceType());
					if (c != null) {
						f.setContact(c);
					} else {
						// When addressBookDoc has no match the local database is tried; if that
						// also fails the feed keeps whatever contact it had.
						DBContact dbContact = contactDb
								.getDbContactById(f.getSourceType());
						if (dbContact != null && dbContact.getContact() != null) {
							f.setContact(dbContact.getContact());
						}
					}
				} else {
					f.setContact((Contact) null);
				}

				if (f.getThumbnail() != null) {
					CSConstants.picCount++;
				}
				if (f.getSourceFeed() != null) {
					Feed fs = f.getSourceFeed();
					if (fs.getSourceType() > 0) {
						Contact contact = addressBookDoc.getContactByUid(fs
								.getSourceType());
						// Source feeds have no database fallback, so a missing match sets the
						// contact to null.
						fs.setContact(contact);
					} else {
						fs.setContact((Contact) null);
					}

					if (fs.getThumbnail() != null) {
						CSConstants.picCount++;
					}
				}

			}
		}
	}

	/**
	 * Removes from the image loader's memory cache the entry for the first picture of each feed;
	 * feeds without pictures use an empty key.
	 */
	private void clearImageCache() {
		ImageLoader loaderCache = ImageLoader.getInstance();
		if (!ValidationUtils.isEmpty(feeds)) {

			String keyUrl = "";
			for (int i = 0; i < feeds.size(); i++) {
				if (feeds.get(i) != null
						&& !ValidationUtils.isEmpty(feeds.get(i)
								.getPictureUrls())) {
					keyUrl = ImageDisplayUtils.getOriginalUrl(feeds.get(i)
							.getPictureUrls().get(0));
				} else {
					keyUrl = "";
				}
				loaderCache.getMemoryCache().remove(keyUrl);
			}
		}
	}
}
