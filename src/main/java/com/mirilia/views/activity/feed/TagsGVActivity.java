/*
 * Shows the feeds for one tag as a pull-to-refresh grid, with a header grid of recommended feeds
 * above it and a footer that loads more pages. onCreate sets up the views and listeners, then
 * loadInitData posts one request whose OkHttp callback fills headFeeds, feedList and serverCode
 * and then posts a message code to handler. handler runs on the main thread, where it rebuilds the
 * adapters and footer after a first load or appends a page after loadMoreData. The isLoading and
 * isLoadingMore flags stop overlapping requests. The grids share the static AppState flags as
 * single-launch guards, and both back paths reset those flags and evict the feeds' images from the
 * memory cache.
 */
package com.mirilia.views.activity.feed;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.utils.AppState;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.feed.TagGridAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.api.HttpClient2;
import com.stay.pull.lib.GridViewWithHeaderAndFooter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridViewWithHeaderAndFooter;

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
* 主话题界面的GridView显示，即main topic
*/
public class TagsGVActivity extends MangerActivity {

	// 头部数据加载成功
	private static final int MSG_INIT_OK = 100;

	// 结束刷新
	private static final int MSG_REFRESH_DONE = 101;

	// 初始数据加载失败
	private static final int MSG_INIT_FAIL = 102;

	// 网络失败
	private static final int MSG_NETWORK_FAIL = 104;

	// 数据页加载成功
	private static final int MSG_MORE_OK = 200;

	// 数据页加载失败，与未点击前的状态相同，显示更多按钮
	private static final int MSG_MORE_RETRY = 201;

	// 无更多数据状态
	private static final int MSG_NO_MORE = 202;

	// 数据页加载失败
	private static final int MSG_MORE_NETWORK_FAIL = 204;

	// 每次请求的数据量
	private static final int REQUEST_COUNT = 36;

	// 每一页的数据量
	private static final int PAGE_SIZE = 30;

	/**
	 * Lets the anonymous listeners, callbacks and handler reach the activity without writing
	 * TagsGVActivity.this.
	 */
	private Activity activity = this;

	// 用户地址簿
	protected AddressBookDoc addressBook = null;

	/**
	 * Body feeds shown in gridView. A first load replaces this list, and MSG_MORE_OK appends to
	 * it; the same object is handed to AppState.feedList when a body item is tapped.
	 */
	private ArrayList<Feed> feedList = new ArrayList<Feed>();

	/**
	 * Inflated once and reused on every later initFooter call.
	 */
	private LinearLayout footerView = null;

	// 是否加载完所有数据
	private boolean noMoreFeeds = false;

	// 头部数据信息
	private ArrayList<Feed> headFeeds = new ArrayList<Feed>();

	/**
	 * True while the first-load request is in flight. It is cleared on the OkHttp callback thread
	 * before the result message is sent.
	 */
	private boolean isLoading = false;

	// 数据页加载按钮
	private Button showMoreButton;

	// 数据页加载loading
	private LinearLayout loadingLayout;

	// 加入日期文字
	protected TextView joinDateText;

	/**
	 * Read from the "tagName" extra; it is sent in both requests and passed on to the detail
	 * activities.
	 */
	private String tagName;

	/**
	 * Current user id from the address book; it selects the contact database and is passed to the
	 * feed parser.
	 */
	private int accountId;

	/**
	 * Paging cursor taken from the "Code" field of each GET_TAG_FEEDS_RECENT response.
	 * loadMoreData sends it, and body-item taps pass it on as "server_code".
	 */
	private String serverCode = "";

	private ImageView progressImage;

	/** 按键图标. */
	private TextView backButton;

	/** 标签名称. */
	private TextView tagNameText;

	// gridView数据源
	private TagGridAdapter feedAdapter;

	// 头部主推GridView的数据源
	private TagGridAdapter headAdapter;

	// 主推头部view
	private View headView;

	// 主推GridView
	private GridView headGrid;

	// 自定义GridView刷新内容
	private PullToRefreshGridViewWithHeaderAndFooter pullRefreshGrid;

	// 最终的GridView
	private GridViewWithHeaderAndFooter gridView;

	// 是否正在加载更多数据
	private boolean isLoadingMore = false;
	
	/**
	 * Fallback source for contacts that the address book does not hold (see processFeeds).
	 */
	private ContactDbService contactDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tags_gv_main);
		
		
		// 初始化地址簿
		addressBook = AppApplication.getInstance(activity).getAddressBookDoc();
		// accountId must be set before the next line opens the per-account contact database.
		accountId = addressBook.getCurrentUid();
		contactDb = ContactDbService.getInstance(accountId, activity);
		// initViews must run first because bindListeners attaches to the views it finds.
		initViews();
		bindListeners();
		progressImage = ((ImageView) findViewById(R.id.progress_image_00));
		progressImage.setVisibility(View.VISIBLE);
		Animation mImageAnimation = AnimationUtils.loadAnimation(this,
				R.anim.progress_dialog_anim);
		progressImage.startAnimation(mImageAnimation);
		// Pull-to-refresh stays off until the first handler message turns it back on, so the user
		// cannot refresh while the spinner is showing.
		pullRefreshGrid.setPullRefreshEnabled(false);
		loadInitData();

	}

	/**
	 * 初始化控件.
	 */
	private void initViews() {
		backButton = (TextView) findViewById(R.id.back_btn);
		tagNameText = (TextView) findViewById(R.id.tv_tag_name);

		pullRefreshGrid = (PullToRefreshGridViewWithHeaderAndFooter) findViewById(R.id.gv_tags_body);
				gridView = pullRefreshGrid.getRefreshableView();
		headView = getLayoutInflater().inflate(R.layout.tags_gv_head, null);
		headGrid = (GridView)headView.findViewById(R.id.gv_tags_head);
		
		gridView.addHeaderView(headView);
		// 初始显示限制 gone
		
		initFooter();
		
		// initFooter assigns showMoreButton, joinDateText and loadingLayout, so these calls have
		// to follow it.
		showMoreButton.setVisibility(View.GONE);
		joinDateText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);

		tagName = getIntent().getStringExtra("tagName");
		// If the extra is missing or empty, the title keeps whatever text the layout gives it.
		if (!StringUtils.isEmpty(tagName)) {
			tagNameText.setText(tagName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Turns both grids back on and clears the global toast flag when the activity leaves the
		// foreground.
		gridView.setEnabled(true);
		headGrid.setEnabled(true);
		AppState.isShowingToast = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 绑定监听器.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single-launch guard: the first tap sets the flag and later taps are ignored. In
				// this class the flag is cleared only by the two back handlers.
				if (!AppState.isSyncing) {
					AppState.isSyncing = true;

					Intent topicIntent = new Intent(activity,
							TopicsLVActivity.class);
					topicIntent.putExtra("tagName", tagName);
					topicIntent.putExtra("position", position);
					topicIntent.putExtra("server_code", serverCode);
					// The list goes to the next activity through a static field rather than an
					// extra, so both activities hold the same object.
					AppState.feedList = feedList;
					activity.startActivity(topicIntent);
				}
			}
		});

		headGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Head taps use a separate guard, AppState.isLoaded, and pass headFeeds as an
				// intent extra instead of through AppState.
				if (!AppState.isLoaded) {
					AppState.isLoaded = true;

					Intent topicIntent = new Intent(activity,
							TagsLVActivity.class);
					topicIntent.putExtra("tagName", tagName);
					topicIntent.putExtra("position", position);
					topicIntent.putExtra("feedList", headFeeds);
					activity.startActivity(topicIntent);
				}
			}
		});

		// pull to refresh Listener
		pullRefreshGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadInitData();
					}
				});

		// 停止滚动再显示更多按钮
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer is checked only when scrolling stops, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int itemlastindex = gridView.getLastVisiblePosition();
					int count = gridView.getCount();
					// 数据足够一页且已滚动到最后一项时加载更多
					if (count >= PAGE_SIZE) {
						// Example: with 40 items and the last visible position at 39, paging
						// starts. With 20 items, the PAGE_SIZE (30) check above skips it.
						// noMoreFeeds blocks it after the end of data.
						if (itemlastindex >= (count - 1) && !noMoreFeeds) {
							toggleFooter(showMoreButton, loadingLayout);
						}
					 
					}
				}
			}
		});
	}

	/**
	 * 初始化加载数据.
	 */
	private void loadInitData() {
		// A refresh while either request is running only closes the refresh indicator, so no
		// second request starts.
		if (isLoading || isLoadingMore) {
			// 解决快速多次点击刷新加载。
			pullRefreshGrid.onRefreshComplete();
		} else {
			String req = JsonCommandBuilder.buildTagFeedsRequest(tagName, "",
					REQUEST_COUNT);
			// The flag is set before the post, so a pull that arrives while the request is in
			// flight hits the branch above.
			isLoading = true;

			HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(),
					req, new Callback() {
						public void onFailure(Call call, IOException e) {
							isLoading = false;
							handler.sendEmptyMessage(MSG_NETWORK_FAIL);
						}

						public void onResponse(Call call, Response response)
								throws IOException {

							isLoading = false;
							if (!response.isSuccessful()) {
								response.close();
								handler.sendEmptyMessage(MSG_NETWORK_FAIL);
							} else {
								try {
									// 获取数据
									JSONObject jsonObjOne = new JSONObject(
											response.body().string());
									LogHelper
											.logInfo("Response",
													"getTopicTagInitDatas onResponse"
															+ jsonObjOne
																	.toString());

									// Server time is synced from every response before the
									// commands are read.
									JsonCommandBuilder
											.syncServerTime(jsonObjOne);

									JSONObject jsonObject = jsonObjOne
											.getJSONObject("Command");
									JSONObject headFeedsobject = jsonObject
											.getJSONObject("GET_TAG_RECOMMEND_FEEDS");
									LogHelper
											.logInfo(
													"Response",
													"getTopicTagInitDatas getheadFeeds = "
															+ headFeedsobject
																	.toString());
									// When the head command fails or parses to an empty list,
									// headFeeds keeps its earlier contents.
									if (1 == headFeedsobject.getInt("Result")) {
										List<Feed> tempFeeds = JsonCommandBuilder
												.parseFeedList(headFeedsobject,
														activity, accountId);
										// 处理头部数据，并将有效的头部数据保存
										processFeeds(tempFeeds);
										if (!ValidationUtils.isEmpty(tempFeeds)) {
											headFeeds = (ArrayList<Feed>) tempFeeds;
										}
									}

									JSONObject bodyFeedsobject = jsonObject
											.getJSONObject("GET_TAG_FEEDS_RECENT");
									LogHelper
											.logInfo(
													"Response",
													"getTopicTagInitDatas getbodyFeeds = "
															+ bodyFeedsobject
																	.toString());
									int result = bodyFeedsobject
											.getInt("Result");

									// serverCode is updated even when Result is not 1. A missing
									// "Code" throws a JSONException, which ends in MSG_INIT_FAIL.
									serverCode = bodyFeedsobject
											.getString("Code");
									if (1 == result) {
										List<Feed> tempFeeds = JsonCommandBuilder
												.parseFeedList(bodyFeedsobject,
														activity, accountId);
										// 处理正文数据，并将有效的正文数据保存
										processFeeds(tempFeeds);
										// 刷新界面
										if (!ValidationUtils.isEmpty(tempFeeds)) {
											feedList = (ArrayList<Feed>) tempFeeds;
											handler.sendEmptyMessage(MSG_INIT_OK);
											// The return skips the failure message below; any
											// other path reaches MSG_INIT_FAIL.
											return;
										}
									}
									handler.sendEmptyMessage(MSG_INIT_FAIL);

								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(MSG_INIT_FAIL);
								}
							}
						}
					});
		}
	}

	/**
	 * 加载更多数据.
	 */
	private void loadMoreData() {
		// Only isLoadingMore is checked here, whereas loadInitData checks both flags.
		if (!isLoadingMore) {
			// Sends the cursor from the last response, so each call continues where the previous
			// page ended.
			String req = JsonCommandBuilder.buildRecentTagFeedsRequest(tagName,
					serverCode, REQUEST_COUNT);
			isLoadingMore = true;

			HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(),
					req, new Callback() {
						public void onFailure(Call call, IOException e) {
							isLoadingMore = false;
							handler.sendEmptyMessage(MSG_MORE_NETWORK_FAIL);
						}

						public void onResponse(Call call, Response response)
								throws IOException {

							isLoadingMore = false;
							if (!response.isSuccessful()) {
								response.close();
								handler.sendEmptyMessage(MSG_MORE_NETWORK_FAIL);
							} else {
								try {
									// 获取数据
									JSONObject jsonObjOne = new JSONObject(
											response.body().string());
									LogHelper
											.logInfo("Response",
													"getMoreData onResponse"
															+ jsonObjOne
																	.toString());
									JsonCommandBuilder
											.syncServerTime(jsonObjOne);

									JSONObject jsonObject = jsonObjOne
											.getJSONObject("Command");
									JSONObject feedsobject = jsonObject
											.getJSONObject("GET_TAG_FEEDS_RECENT");
									int result = feedsobject.getInt("Result");

									// Moves the cursor forward before the result is checked.
									serverCode = feedsobject.getString("Code");
									if (1 == result) {
										List<Feed> tempFeeds = JsonCommandBuilder
												.parseFeedList(feedsobject,
														activity, accountId);

										// 处理正文数据，并将有效的正文数据保存
										processFeeds(tempFeeds);

										// 刷新界面
										if (!ValidationUtils.isEmpty(tempFeeds)) {
											if (!ValidationUtils
													.isEmpty(tempFeeds)) {
												// The handler appends this to the list the adapter
												// and AppState.feedList already hold, so no adapter
												// rebuild is needed.
												handler.obtainMessage(MSG_MORE_OK, tempFeeds).sendToTarget();
												return;
											}
										}
									}
									// Result other than 1, an empty list and a JSON error all
									// count as end of data. noMoreFeeds stays set until the next
									// successful initial load, so paging stays off until then.
									handler.sendEmptyMessage(MSG_NO_MORE);
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(MSG_NO_MORE);
								}
							}
						}
					});
		}

	}

	/**
	 * 初始化底部数据页加载区域.
	 */
	private void initFooter() {

		// 增加数据页加载区域
		if (footerView == null) {
			// The footer is inflated only on the first call and reused afterwards.
			footerView = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.feed_view_more, null);
		}
		// A second first load calls initFooter again, so this check keeps the footer from being
		// added twice. After MSG_NO_MORE removes the footer, the count is 0 again and the footer
		// is re-added.
		if (0 == gridView.getFooterViewCount()) {
			// 当且仅当添加一次数据页加载区域
			gridView.addFooterView(footerView);
		}

		// These lookups run on every call but return the same child views of the single footer.
		showMoreButton = (Button) footerView.findViewById(R.id.show_more);
		showMoreButton.setText(activity.getString(R.string.tryAgain));

		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.loading_layout);
		joinDateText = (TextView) footerView
				.findViewById(R.id.join_mirilia_date_textView);

		// 设置底部加入时间
		long registerTime = addressBook.getCurrentContact().getRegisterTime();
		registerTime = registerTime * 1000;
		Date registerDate = new Date(registerTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		String year = dateFormat.format(registerDate);
		String joinPassageMsg = getResources().getString(
				R.string.join_mirilia_date_text, year);
		joinDateText.setText(joinPassageMsg);

		// 初始底部显示设置
		if (PAGE_SIZE <= feedList.size()) {
			loadingLayout.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
			joinDateText.setVisibility(View.GONE);
		} else if (PAGE_SIZE > feedList.size()) {
			showMoreButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			joinDateText.setVisibility(View.GONE);
		}

		// The footer reacts through raw touch events rather than a click listener.
		showMoreButton.setOnTouchListener(new FooterTouchListener(footerView));
	}

	/**
	 * 为底部数据页加载注册触摸事件.
	 * 
	 * @see android.view.View.OnTouchListener
	 */

	private class FooterTouchListener implements View.OnTouchListener {

		private LinearLayout footer;

		public FooterTouchListener(LinearLayout footer) {
			this.footer = footer;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			LogHelper.logDebug("FooterOnTouchListener",
					"FooterOnTouchListener");
			// A press highlights the button. A release switches the footer to loading, and
			// toggleFooter may switch it back at once if the network check fails. A cancel puts
			// the button back as it was.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 手指所按区域的背景
				showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
				break;
			case MotionEvent.ACTION_UP:
				// 手指松开时，显示列表，并获取新的数据
				showMoreButton.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				toggleFooter(showMoreButton, loadingLayout);
				break;
			case MotionEvent.ACTION_CANCEL:
				// 用户放弃加载更多时,footer恢复到原始onTouch时状态
				showMoreButton
						.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
				showMoreButton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				break;
			}
			// Returning true consumes the whole touch sequence, so the button receives the later
			// MOVE, UP and CANCEL events.
			return true;
		}
	}

	/**
	 * 检查是否要触发底部数据页请求.
	 */
	private void toggleFooter(Button showMoreButton,
			LinearLayout loadingLayout) {

		// 如果网络不可用，显示请重试，底部界面无变化
		// 提示无网络
		if (NetworkUtils.checkNetworkOrToast(activity)) {
			// By the branch comments, a true result from checkNetworkOrToast means no network: the
			// retry button comes back and no request is made.
			showMoreButton
					.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
			showMoreButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
		} else {
			// 网络可用
			loadingLayout.setVisibility(View.VISIBLE);
			// Repeated triggers are harmless, because loadMoreData ignores a call while its own
			// request is still running.
			showMoreButton.setVisibility(View.GONE);

			// 在数据页底部按钮可用状态中获取数据
			loadMoreData();
		}

	}

	/**
	 * 更新footer的加载状态.
	 */

	private void setFooterLoading(boolean isLoading) {

		// The parameter shadows the isLoading field and describes the footer only. Every call
		// resets the button's text and background and hides the join date.
		showMoreButton.setText(activity.getString(R.string.tryAgain));
		showMoreButton
				.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
		joinDateText.setVisibility(View.GONE);
		if (isLoading) {
			showMoreButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			showMoreButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏footer中的按钮、加载区域和加入时间.
	 */

	private void hideFooter() {
		// Hides all three footer parts but leaves noMoreFeeds unchanged.
		LogHelper.logDebug("setJoinDateVisual", "setJoinDateVisual");
		showMoreButton.setVisibility(View.GONE);
		joinDateText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 按键监听反馈事件.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_btn:
				// 清除缓存+状态重置
				clearFeedImageCache();
				// Clears both launch guards so the grids can open detail screens the next time
				// this screen is shown. The image cache is cleared first, while both lists are
				// still filled.
				AppState.isSyncing = false;
				AppState.isLoaded = false;
				// 结束活动
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			}
		}
	};

	/**
	 * 处理数据加载结果的消息.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whether success or failure, ends the initial spinner and turns
			// pull-to-refresh on.
			progressImage.setVisibility(View.GONE);
			progressImage.clearAnimation();
			pullRefreshGrid.setPullRefreshEnabled(true);
			switch (msg.what) {
			case MSG_INIT_OK:
				// ----------------------加载成功刷新-----------------------
				pullRefreshGrid.onRefreshComplete();
				if (!ValidationUtils.isEmpty(headFeeds)) {
					// The header is re-added only if an earlier load without head feeds removed
					// it.
					if (0 == gridView.getHeaderViewCount()) {
						gridView.addHeaderView(headView);
					}
					// A new adapter is built over the current headFeeds object on every successful
					// first load.
					headAdapter = new TagGridAdapter(headFeeds,
							activity);
					headGrid.setAdapter(headAdapter);
					// The head grid is given the screen height in pixels.
					headGrid.getLayoutParams().height = ScreenUtils
							.getScreenHeight(activity);

				} else {
					gridView.removeHeaderView(headView);
				}

				// A new adapter wraps the replaced feedList, so later MSG_MORE_OK appends go to
				// this list.
				feedAdapter = new TagGridAdapter(feedList,
						activity);
				gridView.setAdapter(feedAdapter);
				// A fresh first load re-enables paging after an earlier end of data.
				noMoreFeeds = false;

				// 增加数据页加载区域
				initFooter();

				break;
			case MSG_REFRESH_DONE:
				pullRefreshGrid.onRefreshComplete();
				break;
			case MSG_INIT_FAIL:
				// 初始加载失败
				pullRefreshGrid.onRefreshComplete();
				// Shows a fixed literal string rather than a string resource.
				ToastUtils.showToast(activity, "fail");
				break;
			case MSG_NETWORK_FAIL:
				pullRefreshGrid.onRefreshComplete();
				ToastUtils.showToast(activity,
						getString(R.string.str_common_network_fail));
				break;
			case MSG_MORE_OK:
				// 更新数据
				feedList.addAll((List<Feed>) msg.obj);
				feedAdapter.notifyDataSetChanged();
				// 数据量达到上限时隐藏footer，否则显示加载中
				if (350 <= feedList.size()) {
					hideFooter();
				} else {
					setFooterLoading(true);
				}
				break;
			case MSG_MORE_RETRY:
				// 恢复请重试状态
				setFooterLoading(false);
				break;
			case MSG_NO_MORE:
				// Blocks the scroll-idle trigger, then removes the footer from the grid.
				noMoreFeeds = true;
				ToastUtils.showToast(activity, getString(R.string.no_more_feed));
				// 隐藏加载更多按钮，以及加入时间
				showMoreButton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				joinDateText.setVisibility(View.GONE);
				feedAdapter.notifyDataSetChanged();
				gridView.removeFooterView(footerView);
				break;
			case MSG_MORE_NETWORK_FAIL:
				// 网络失败时，恢复点击前状态
				setFooterLoading(false);
				ToastUtils.showToast(activity,
						getString(R.string.str_common_network_fail));
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back does the same reset as the back button. The key is not passed to the superclass,
		// and the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 清除缓存并重置标志
			clearFeedImageCache();
			AppState.isSyncing = false;
			AppState.isLoaded = false;

			// 结束当前活动
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 为动态设置联系人，并统计带图片的动态数量.
	 * 
	 * @param feedList
	 *            feed集合.
	 */
	private void processFeeds(List<Feed> feedList) {
		// A null or empty list does nothing and leaves the global picture count untouched.
		if (!ValidationUtils.isEmpty(feedList)) {
			// The count is global and reset on each call, so it reflects only the most recent
			// list. loadInitData processes the body list after the head list.
			CSConstants.picCount = 0;
			for (Feed entry : feedList) {

				// A positive source type is used as the uid for the contact lookup. Example: 0 or
				// a negative value gives the feed a null contact.
				if (entry.getSourceType() > 0) {
					long uid = entry.getSourceType();
					// The address book is checked first. The database is queried only when the
					// address book has no contact, and if neither has one, the feed's contact is
					// not set.
					Contact contact = addressBook.getContactByUid(uid);
					if (contact != null) {
						entry.setContact(contact);
					} else {
						DBContact databaseContact = contactDb.getDbContactById(entry.getSourceType());
						if(databaseContact != null && databaseContact.getContact() != null)
						{
							contact = databaseContact.getContact();
							entry.setContact(contact);
						}
					}
					
				} else {
					entry.setContact((Contact) null);
				}

				if (entry.getThumbnail() != null) {
					++CSConstants.picCount;
				}

				// A shared original feed is looked up only in the address book, with no database
				// fallback, so its contact can end up null.
				if (entry.getSourceFeed() != null) {
					// 获取分享动态
					Feed sourceFeed = entry.getSourceFeed();
					if (sourceFeed.getSourceType() > 0) {
						Contact contact = addressBook.getContactByUid(sourceFeed
								.getSourceType());
						sourceFeed.setContact(contact);
					} else {
						sourceFeed.setContact((Contact) null);
					}

					// Example: 3 feeds with thumbnails, one of them sharing a feed that also has a
					// thumbnail, give a count of 4.
					if (sourceFeed.getThumbnail() != null) {
						++CSConstants.picCount;
					}

				}

			}
		}
	}

	/**
	 * 退出时清除缓存图片.
	 */
	private void clearFeedImageCache() {
		// Only the first picture of each feed, mapped through getOriginalUrl, is evicted, and only
		// from the memory cache. Feeds that are null or have no pictures still make a remove call.
		String url = "";
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!ValidationUtils.isEmpty(headFeeds)) {
			for (int i = 0; i < headFeeds.size(); i++) {
				if (headFeeds.get(i) == null
						|| ValidationUtils
								.isEmpty(headFeeds.get(i).getPictureUrls())) {
					url = "";
				} else {
					url = headFeeds.get(i).getPictureUrls().get(0);
					url = ImageDisplayUtils.getOriginalUrl(url);
				}
				imageLoader.getMemoryCache().remove(url);
			}
		}
		// The body list is handled the same way as the head list above.
		if (!ValidationUtils.isEmpty(feedList)) {
			for (int i = 0; i < feedList.size(); i++) {
				if (feedList.get(i) == null
						|| ValidationUtils
								.isEmpty(feedList.get(i).getPictureUrls())) {
					url = "";
				} else {
					url = feedList.get(i).getPictureUrls().get(0);
					url = ImageDisplayUtils.getOriginalUrl(url);
				}
				imageLoader.getMemoryCache().remove(url);
			}
		}

	}

}
