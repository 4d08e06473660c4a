/*
 * Shows a pull-to-refresh list of nearby and hot feeds fetched page by page from FeedWebService,
 * with a header row, a load-more footer, and a welcome placeholder row when nothing is available.
 * GetDataTask loads or reloads the first page and GetMoreDataTask appends later pages. Both tasks
 * do network work in the background, share the isLoadingFeeds flag and the nextCursor paging
 * cursor, and report back by posting message codes to loadHandler, which updates the adapter and
 * footer on the main thread. Fetched feeds pass through filterFeeds and then bindContactsAndPics,
 * which attaches contact objects. A broadcast receiver registered in onCreate reloads the list or
 * removes one feed, and onDestroy unregisters it. onAttach must run before onCreate, because most
 * methods read the activity it stores.
 */
package com.mirilia.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.model.feed.FeedExtras;
import com.mirilia.model.feed.FeedInteraction;
import com.mirilia.model.feed.Praise;
import com.mirilia.model.feed.TagBean;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.AdvDbService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.FeedDbService;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.CommentAvatarBinder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.NoticeLoadThread;
import com.mirilia.views.activity.feed.PublishFeedActivity;
import com.mirilia.views.adapters.feed.FragmentFeedAdapter;
import com.mirilia.views.adapters.feed.FeedAdapter.ExpressionCallback;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HOT & NEARBY FRAGMENT
 */

public class HotMomentsFragment extends BasePlayFragment implements EasyPermissions.PermissionCallbacks, CommentAvatarBinder.ExpressionListener, AddressBookDoc.DocListener, PullToRefreshBase.OnListTouchListener, PullToRefreshBase.OnScrollStateListener {
	/**
	 * Message codes for loadHandler; each case in its switch matches one of these.
	 */
	private static final int MSG_LOAD_FAILED=95;
	private static final int MSG_WELCOME_SHOWN=96;
	private static final int MSG_LOAD_SUCCESS=97;
	protected static final int MSG_REMOVE_FEED_SELECTION=98;
	private static final int MSG_MORE_FEEDS_LOADED=99;
	private static final int MSG_NETWORK_TIMEOUT=100;
	private static final int MSG_NO_MORE_FEED=101;
	private static final int MSG_LOAD_TIMEOUT_TOAST=102;
	/**
	 * MSG_ALREADY_LOADING is used both as a task result and as a message code; loadHandler has no
	 * case for it, so a skipped load changes nothing on screen.
	 */
	private static final int MSG_ALREADY_LOADING=2;
	/**
	 * Results returned by GetDataTask.loadFeedsInBackground and switched on in onLoadResult,
	 * alongside MSG_ALREADY_LOADING.
	 */
	private static final int RESULT_FAILURE=1;
	private static final int RESULT_SUCCESS=0;

	/**
	 * All three load modes are 0, so the mode given to GetDataTask and passed on to loadFeedPage
	 * has the same value whichever is chosen; TYPE_FLAG_ON as the second argument turns on the
	 * timing log in loadFeedsInBackground.
	 */
	protected static final int TYPE_INITIAL=0;
	protected static final int TYPE_LOAD_MORE=0;
	protected static final int TYPE_REFRESH=0;
	protected static final int TYPE_FLAG_ON=1;
	private static final String TAG = "HotMomentsFragment";
    /**
     * Request codes for the camera permission, used by openPublishFeed and its
     * AfterPermissionGranted hook, and for the app-settings dialog shown after a permanent denial.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 123;
    private static final int REQUEST_SETTINGS_PERMISSION = 125;
    protected int screenWidth;
	protected int screenHeight;
	protected SoundPool soundPool;
	protected int newFeedSoundId;
	protected AudioManager audioManager;
	protected int volumeLevel;
	protected float soundVolume;
	protected ImageView expressionImageView;
    protected NoticeDao userStore;
	protected RecommendDbService settingStore;
	private View rootView;
	/**
	 * Number of fetched feeds missing from the previous list, set by loadFeedPage through
	 * setNewFeedCount.
	 */
	protected int newFeedCount = 0;
	protected PullToRefreshListView refreshListView;
	protected ListView feedListView;
	protected AppApplication appApplication;
	private LinearLayout footerView = null;
	protected Button showMoreButton;
	LinearLayout loadingLayout;
	private ContactDbService contactCache;
	protected TextView joinDateTextView;
	private LinearLayout pushFeedBody;
	private Button gotoTopButton;
	private Activity activity;
	private int userId;
	/**
	 * Set on each onResume; logStayTime measures the stay from this point.
	 */
	public long resumeTime;
	/**
	 * Start of the latest request, set by a pull and by each first-page load; the type 81 log
	 * measures the load duration from it.
	 */
	private long lastRequestTime;
	private ImageView errorImage;
	private FeedBroadcastReceiver feedReceiver;

	/**
	 * Handles the three actions registered in onCreate: a list refresh, and removal of one feed by
	 * id for a deleted feed or a hidden ad. Action names are compared ignoring case.
	 */
	private class FeedBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context arg0, Intent arg1) {
	    	if (arg1.getAction().equalsIgnoreCase("android.intent.action.refreshFeedList")){
	    		// An empty list shows the spinner and reloads. A list holding only the welcome
	    		// placeholder (feed id -1, see addWelcomeFeed) reloads without the spinner. Any
	    		// other list is left as it is.
	    		if (ValidationUtils.isEmpty(feedsList)) {
					progressLayout.setVisibility(View.VISIBLE);
					new GetDataTask(TYPE_INITIAL,TYPE_REFRESH).execute();	
				} else{
					if (1 == feedsList.size()) {
						if (-1 == feedsList.get(0).getFeedId()) {
							new GetDataTask(TYPE_INITIAL,TYPE_REFRESH).execute();	
						}
					}
				}
	    	} else if (arg1.getAction().equalsIgnoreCase("android.intent.filter.delete.feed")){
	    		long selectFeedId=arg1.getLongExtra("deleteFeedId", -1);
				if (-1 == selectFeedId) {
					return;
				}
				Feed deleteFeed=null;
				// ii counts from 1, so it ends at the matched index plus one, which is that feed's
				// row once the header at row 0 is counted; deleting the third feed gives ii = 3.
				// With no match, ii ends at the list size and deleteFeed stays null.
				int ii=0;
				for (Feed feed : feedsList) {
					ii=ii+1;
					if (feed.getFeedId()==selectFeedId) {
						deleteFeed=feed;
						break;
					}
				}
				// The removal happens here on the main thread; the message then makes the adapter
				// take the list and scroll to the row the removed feed held.
				feedsList.remove(deleteFeed);
				Message message = new Message();
				message.what = MSG_REMOVE_FEED_SELECTION;
	    		message.obj=ii;
				loadHandler.sendMessage(message);
	    	}  else if (arg1.getAction().equalsIgnoreCase("android.intent.filter.hide.adv")){
	    		// Same removal as for a deleted feed, keyed by the ad feed id.
	    		long selectFeedId=arg1.getLongExtra("advFeedId", -1);
				if (-1 == selectFeedId) {
					return;
				}
				Feed deleteFeed=null;
				int ii=0;
				for (Feed feed : feedsList) {
					ii=ii+1;
					if (feed.getFeedId()==selectFeedId) {
						deleteFeed=feed;
						break;
					}
				}
				feedsList.remove(deleteFeed);
				Message message = new Message();
				message.what = MSG_REMOVE_FEED_SELECTION;
	    		message.obj=ii;
				loadHandler.sendMessage(message);
	    	}
	    }
	}
	/**
	 * Shared by the publish bar and the back-to-top button; the publish bar goes through the
	 * camera permission check in openPublishFeed.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.ll_push_feed_body:
					openPublishFeed();
					break;
				case R.id.goto_top_button:
					if (refreshListView != null) {
						feedListView.setSelection(0);
						gotoTopButton.setVisibility(View.GONE);
					}
					break;
			}
		}

	};

    protected ExpressionCallback expressionListener;
    protected FragmentFeedAdapter feedAdapter;
	/**
	 * Shared between background tasks and the main thread, hence the copy-on-write list.
	 * loadFeedPage swaps in new list objects, so a holder of an old reference keeps the old
	 * contents; loadHandler passes the current one to the adapter through setFeeds.
	 */
	protected CopyOnWriteArrayList<Feed> feedsList = new CopyOnWriteArrayList<Feed>();
	/**
	 * Id of the last feed whose praise count is not 2, recorded by GetMoreDataTask before each
	 * fetch.
	 */
	protected long lastFeedId = -1;
	protected boolean hasError;
	protected AddressBookDoc addressBook = null;
	protected String cacheKey;
	protected boolean firstLoad;
	protected boolean canLoadMore = true;
	/**
	 * One flag guards both load tasks: a task that finds it set returns MSG_ALREADY_LOADING
	 * instead of fetching. GetDataTask clears it in its finally block on the worker thread;
	 * GetMoreDataTask clears it in onFetchFinished on the main thread.
	 */
	private boolean isLoadingFeeds = false;
	/**
	 * Incremented after each successful load-more.
	 */
	int pageNumber = 1;
	protected boolean needRefresh;
	/**
	 * Set when paging has ended; it stops the automatic load-more in onScrollStateChanged until a
	 * later successful load clears it.
	 */
	private boolean noMoreFeeds=false;
	boolean autoRefresh=true;
    public boolean shouldLogStayTime = false;
	/**
	 * Paging cursor taken from FeedExtras.getTitle() after every fetch and sent with the next
	 * fetchNextPage; an empty value after a load-more ends paging.
	 */
	private String nextCursor = "";

	/**
	 * Relies on activity having been stored by onAttach. Registers this fragment as an
	 * AddressBookDoc listener and registers the feed receiver; onDestroy undoes both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.logDebug(TAG, "onCreate");
        addressBook = AppApplication.getInstance(activity.getApplication()).getAddressBookDoc();
		userId=addressBook.getCurrentUid();
		cacheKey = buildCacheKey(userId);
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		LogHelper.logDebug(TAG, "w*h:" + screenWidth + "*" + screenHeight);
		firstLoad = true;
		isLoadingFeeds = false;
        appApplication = (AppApplication) activity
                .getApplicationContext();
        addressBook.addListener(this);
        userStore = NoticeDao.getInstance(userId, appApplication);
        contactCache = ContactDbService.getInstance(userId, appApplication);
        settingStore = RecommendDbService.getInstance(userId, appApplication);
		// On a fresh fragment the list is empty, so the global refresh flag is raised and the next
		// onResume starts a load.
		if (ValidationUtils.isEmpty(feedsList)) {
			AppApplication.FEED_LIST_REFRESH_FLAG = 1;
		}
		feedReceiver = new FeedBroadcastReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.intent.action.refreshFeedList");
		mFilter.addAction("android.intent.filter.delete.feed");
		mFilter.addAction("android.intent.filter.hide.adv");
		activity.registerReceiver(feedReceiver, mFilter);
	}

	/**
	 * Looks up the row view tagged with the adapter's timestamp. If that view is showing, it is
	 * hidden and true is returned so the caller treats the dismiss as handled. onListTouch calls
	 * this on every list touch.
	 */
	@Override
	public boolean canDismiss() {
		if (feedAdapter != null) {
			long id = feedAdapter.getTimestamp();
			LinearLayout v = (LinearLayout) refreshListView.findViewWithTag(id);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				v.setVisibility(View.GONE);
				return true;
			}
		}
		return false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.logDebug(TAG, "onCreateView");

		// rootView is built once and reused when the view is recreated; onDestroyView detaches it
		// from its old parent so it can be returned again.
		if (rootView==null) {
			rootView = inflater.inflate(R.layout.hot_moments_main,
					container,false);
			errorImage = (ImageView) rootView.findViewById(R.id.error_image);
			Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
			gotoTopButton = (Button) rootView.findViewById(R.id.goto_top_button);
			gotoTopButton.setVisibility(View.GONE);
			gotoTopButton.setOnClickListener(clickListener);
			refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ListViewBody);
			// Pauses Universal Image Loader while the list is flung (pauseOnScroll false,
			// pauseOnFling true); the wrapped listener does nothing.
			PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true,
					new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
					});
			refreshListView.setOnScrollListener(pauseOnScrollListener);
			feedListView = refreshListView.getRefreshableView();
			pushFeedBody = (LinearLayout) rootView.findViewById(R.id.ll_push_feed_body);
			pushFeedBody.setOnClickListener(clickListener);
			initHeader();
			refreshListView.setOnListTouchListener(this);
			refreshListView.setOnScrollStateListener(this);
			refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					LogHelper.logDebug(TAG, "onRefresh");

					// A pull stamps lastRequestTime for the timing log. When checkNetworkOrToast
					// returns true, the pull is closed at once with a fresh label; otherwise a
					// refresh task runs with the timing log on.
					lastRequestTime = System.currentTimeMillis();
					if (NetworkUtils.checkNetworkOrToast(activity)) {
						progressLayout.setVisibility(View.GONE);
						refreshListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), activity));
						feedListView.setSelection(0);
						refreshListView.onRefreshComplete();
					} else {
						new GetDataTask(TYPE_REFRESH,TYPE_FLAG_ON).execute();
					}

				}
			});

			// The adapter starts with an empty list; loadHandler supplies feedsList through
			// setFeeds after each load.
			feedAdapter = new FragmentFeedAdapter(activity, new ArrayList<Feed>(), feedListView, screenWidth, this);
			feedAdapter.setHideTime(true);
			feedListView.setAdapter(feedAdapter);
			expressionImageView = (ImageView) rootView.findViewById(R.id.showexpression_imageview);
			setupExpressionListener();
		}

        // Pull-to-refresh stays off until a load result reaches loadHandler, which turns it back
        // on. Every onCreateView starts a first-page load; if a load is already running, the new
        // task returns without fetching.
        refreshListView.setPullRefreshEnabled(false);
		new GetDataTask(TYPE_INITIAL,TYPE_REFRESH).execute();

		return rootView;
	}
    @Override
    public void onResume() {

        super.onResume();

        resumeTime = System.currentTimeMillis();
        needRefresh = false;
		// The flag raised in onCreate forces a reload; it is cleared first so that only one resume
		// acts on it.
		if (AppApplication.FEED_LIST_REFRESH_FLAG == 1) {
			AppApplication.FEED_LIST_REFRESH_FLAG = 0;
            LogHelper.logDebug(TAG, "onResume1," + firstLoad);
			if (firstLoad) {
		        progressLayout.setVisibility(View.VISIBLE);
                refreshListView.setPullRefreshEnabled(false);
			}
			new GetDataTask(TYPE_INITIAL,TYPE_REFRESH).execute();

		} else {
			LogHelper.logDebug(TAG, "onResume2");
			// When a comment changed elsewhere, the first feed with the FeedInteraction id takes
			// its flags, count, total and last comment, and updateFeedHandler redraws that feed's
			// expression view.
			if (CSConstants.isCommentChanged) {
				CSConstants.isCommentChanged = false;
				boolean shouldUpdate = false;
				int size = feedsList.size();
				for (int ii = 0; ii < size; ++ii) {
					if (feedsList.get(ii).getFeedId() == FeedInteraction
							.getInstance().getFeedId()) {
						feedsList.get(ii).setPosition(
								FeedInteraction.getInstance().getFlags());
						feedsList.get(ii).setFeedType(FeedInteraction.getInstance().getCount());
						feedsList.get(ii).setViewCount(FeedInteraction.getInstance().getTotal());
						feedsList.get(ii).setLastComment(FeedInteraction.getInstance().getFeedComment());
						shouldUpdate = true;
						LogHelper.logDebug(TAG, "onResume 2.1 update 1");
						break;
					}
				}
				if (shouldUpdate == true) {
					updateFeedHandler.sendEmptyMessage(0);
				}
			} else{
				LogHelper.logDebug(TAG, "onResume 2.2");
			}

		}
        // Following uids are cleared on every resume, then the adapter redraws.
        if(feedAdapter!=null){
            feedAdapter.clearFollowingUids();
            feedAdapter.notifyDataSetChanged();
        }
        if(!ValidationUtils.isEmpty(feedsList)){
            progressLayout.setVisibility(View.GONE);
        }
        if(SharedPrefs.isEventActive(activity, addressBook)){
            showEventIcon(true);
        }else{
            showEventIcon(false);
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        LogHelper.logDebug(TAG, "onActivityCreated");

	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
        // Stay time is logged only after shouldLogStayTime has been set to true from outside; it
        // starts false.
        if(shouldLogStayTime) {
            logStayTime();
        }
	}

    /**
     * Reports a type 63 log covering resumeTime to now; a resume at 1000 ms and a stop at 61000 ms
     * give a duration of 60000 ms. Nothing is sent while the activity reference is null.
     */
    public void logStayTime(){
        long nowTime=System.currentTimeMillis();
        LogObj.LogDetail mLogDetail = new LogObj.LogDetail();
        mLogDetail.setType(63);// 内容类型
        mLogDetail.setUid(userId);// 用户id
        mLogDetail.setTtm(nowTime - resumeTime);// duration
        mLogDetail.setStartTime(resumeTime);// 开始时间戳
        mLogDetail.setEtm(nowTime);// 结束时间戳
        mLogDetail.setStatus(1);
        if (activity != null) {
            LogReporter.report(activity, mLogDetail);
        }
    }

    public void showEventIcon(boolean show){
        LogHelper.logInfo("event_icon","show"+show);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing rootView from its parent lets onCreateView return the same view object later.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
        LogHelper.logDebug(TAG, "onDestroyView");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Undoes the receiver and listener registrations made in onCreate and frees the SoundPool,
        // so a later refreshNewFeedsView would build a new one.
        activity.unregisterReceiver(feedReceiver);
        addressBook.removeListener(this);
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}

		LogHelper.logDebug(TAG, "onDestroy");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Most methods read this stored activity rather than getActivity().
		this.activity = activity;
        LogHelper.logDebug(TAG, "onAttach");
	}
	@Override
	public void onDetach() {
		super.onDetach();
        LogHelper.logDebug(TAG, "onDestroyView");

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        LogHelper.logDebug(TAG, "onSaveInstanceState selectedItemPosition ");
	}

	public String buildCacheKey(int userIdParam) {
		return AppUtils.getFeedMFileName(userIdParam);
	}

	@Override
	public void onDismiss() {}

	/**
	 * headLayout and initPlayHead are inherited. The header takes row 0 of the list, which is why
	 * feed positions passed to setSelection are offset by one.
	 */
	protected void initHeader() {
		refreshPlayState();
		feedListView.addHeaderView(headLayout);
	}

	public void scrollToTop() {
		// Jumps to row 0 only when there are feeds and the fragment is the visible page.
		if (feedsList != null && feedsList.size() > 0) {
			if(getUserVisibleHint()){
				feedListView.setSelection(0);
			}
		}
	}
	/**
	 * Runs on the looper of the thread that created the fragment, so address-book callbacks rebind
	 * contacts and redraw the list on that thread.
	 */
	private Handler adapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (feedAdapter != null) {
				if (feedsList != null) {
					bindContactsAndPics(feedsList);
				}
				feedAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onUidUpdate(int uid) {
		// Both address-book callbacks, uid change and data change, only post to adapterHandler.
		adapterHandler.sendEmptyMessage(0);
	}
	@Override
	public void onScrollStateChanged(int p1, boolean p2) {
		// When scrolling stops on the last row of a list with at least 10 rows, the next page is
		// loaded unless paging has ended. The count includes header and footer, so 22 rows
		// (header, 20 feeds, footer) with last visible position 21 trigger loadMore.
		if (p1==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int pos = feedListView.getLastVisiblePosition();
			if (10 < pos) {
				gotoTopButton.setVisibility(View.GONE);
			} else {
				gotoTopButton.setVisibility(View.GONE);
			}
			int listCount = feedListView.getCount();
			if (10 <= listCount && pos >= listCount - 1 && !noMoreFeeds) {
				loadMore(showMoreButton, loadingLayout);
			}
		}
	}
	@Override
	public void onDataChanged() {
		adapterHandler.sendEmptyMessage(0);
		
	}

	/**
	 * Applies every load outcome on the main thread; the tasks post here instead of touching
	 * views.
	 */
	protected Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// First-page failure with an empty list: the welcome placeholder added by onLoadResult
			// is shown, and a visible fragment runs the network check.
			case MSG_LOAD_FAILED:
				progressLayout.setVisibility(View.GONE);
				refreshListView.setPullRefreshEnabled(true);
				if (getUserVisibleHint()) {
					NetworkUtils.checkNetworkOrToast(activity);
				}
				setupFooter();
				LogHelper.logDebug("GetDataTask", "WELCOME_FEED + feedsList.size() " + feedsList.size());
				feedAdapter.setFeeds(feedsList);
				feedAdapter.notifyDataSetChanged();
				feedListView.setSelection(0);
				break;
			case MSG_WELCOME_SHOWN:
				progressLayout.setVisibility(View.GONE);
				refreshListView.setPullRefreshEnabled(true);
				setupFooter();
				LogHelper.logDebug("GetDataTask", "WELCOME_FEED + feedsList.size() " + feedsList.size());
				LogHelper.logDebug("GetDataTask", "adapter != null");
				feedAdapter.setFeeds(feedsList);
				feedAdapter.notifyDataSetChanged();
				feedListView.setSelection(0);
				break;
			// Successful first-page load, including the welcome-only case: refreshNewFeedsView
			// hands the list to the adapter, and clearing noMoreFeeds re-enables automatic
			// load-more.
			case MSG_LOAD_SUCCESS:
				refreshNewFeedsView();
				progressLayout.setVisibility(View.GONE);
				refreshListView.setPullRefreshEnabled(true);
				refreshListView.onRefreshComplete();
				noMoreFeeds = false;
				break;
			case MSG_REMOVE_FEED_SELECTION:
				feedAdapter.setFeeds(feedsList);
				feedAdapter.notifyDataSetChanged();
				// msg.obj holds the 1-based position computed by the receiver.
				int temPosition=(Integer)msg.obj;
				feedListView.setSelection(temPosition);
				break;
			// msg.obj is the feed count before the fetch plus one, the row of the first appended
			// feed; 20 feeds before the fetch gives row 21. At 350 feeds or more the footer is
			// hidden; below that its loading indicator stays up for the next page.
			case MSG_MORE_FEEDS_LOADED:
			    feedAdapter.setFeeds(feedsList);
				feedAdapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
				int position=(Integer)msg.obj;
				feedListView.setSelection(position);
				if (350<=feedsList.size()) {
					hideLoadMore();
				} else{
					showRetryButton(true);
				}
				pageNumber = pageNumber + 1;
				noMoreFeeds = false;
				break;
			// Failure while feeds are already shown: the old list stays, the pull is closed and
			// hasError is set.
			case MSG_NETWORK_TIMEOUT:
				if (getUserVisibleHint()) {
					NetworkUtils.checkNetworkOrToast(activity);
				}
				hasError=true;
				String str = activity.getResources().getString(R.string.str_common_network_time_out);
				if (getUserVisibleHint()) {
					ToastUtils.showToastAt(activity, str, 55, 0,refreshListView.getTop());
				}
				progressLayout.setVisibility(View.GONE);
				refreshListView.setPullRefreshEnabled(true);
				refreshListView.onRefreshComplete();
				refreshListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), activity));
				feedListView.setSelection(0);
				break;
			// End of paging: shows a toast, sets noMoreFeeds and hides both footer controls.
			case MSG_NO_MORE_FEED:
				int mBottom = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(activity,activity.getString(R.string.no_more_feed), Gravity.BOTTOM, 0,mBottom);
                noMoreFeeds = true;
				showMoreButton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				break;
			// Load-more failed: showRetryButton(false) shows the retry button, whose touch
			// listener calls loadMore again.
			case MSG_LOAD_TIMEOUT_TOAST:
				int mBottom1 = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
				if (getUserVisibleHint()) {
					ToastUtils.showToastAt(activity,activity.getString(R.string.str_common_network_time_out), Gravity.BOTTOM, 0,mBottom1);
				}
				showRetryButton(false);
				break;
			default:
				break;
			}
		}

	};

    /**
     * Finds the view whose id equals FeedInteraction's status value and reapplies the interaction
     * through a CommentAvatarBinder, with this fragment as expression listener; does nothing if no
     * such view is on screen.
     */
    private Handler updateFeedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FeedInteraction interaction = FeedInteraction.getInstance();
            View view = refreshListView.findViewById(interaction.getStatus());
            if (view != null) {
                LogHelper.logDebug(TAG, "onResume 2.1 update 2");
                CommentAvatarBinder feedHelper = new CommentAvatarBinder(
                        addressBook, activity, false);
                feedHelper.setListener(HotMomentsFragment.this);
                feedHelper.onExpressionClick(view, interaction);
            }
        }
    };

    // Cancels the new-feed notification once the latest notice is known to be a new feed
    private Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DBNotice dbNotice = (DBNotice) msg.obj;
            if (dbNotice != null && dbNotice.getNotice() != null && "newFeed".equals(dbNotice.getNotice().getType())) {
                ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10000012);
            }
        }
    };

	/**
	 * Loads or reloads the first page. The constructor runs on the calling thread and starts a
	 * location update; the fetch runs in doInBackground, and its outcome goes through onLoadResult
	 * to loadHandler.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Integer> {
		private int loadMode = TYPE_INITIAL;
		private int reportFlag;
		public GetDataTask(int type,int flag) {
            AppApplication.getInstance(activity).startLocation();
			this.loadMode = type;
			this.reportFlag = flag;
		}
		@Override
		protected Integer doInBackground(Void... args) {
			Integer result = loadFeedsInBackground(args);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoadResult(result);
		}

		/**
		 * synchronized locks this task object, and each execute uses a new task, so overlap
		 * between tasks is held off by isLoadingFeeds.
		 */
		protected synchronized Integer loadFeedsInBackground(Void... args) {
			Integer result = RESULT_FAILURE;
            lastRequestTime = System.currentTimeMillis();
			needRefresh = false;
			if (isLoadingFeeds) {
				result = MSG_ALREADY_LOADING;
				return result;
			}

			isLoadingFeeds = true;

			try {
				LogHelper.logDebug("GetDataTask", "do start ");
				// The first load after onCreate reads a string saved under the user id in the
				// HotNearby preferences. If it is not empty, loadFeedPage hands it to
				// fetchFeedPageByCursor instead of calling fetchFirstPage. Later loads, and a
				// missing entry, use fetchFirstPage.
				if (firstLoad) {
					firstLoad = false;
					SharedPreferences data = activity.getSharedPreferences(
							"HotNearby",Context.MODE_PRIVATE);
					String nearyFeed= data.getString("" + userId, "");
					LogHelper.logInfo("json", "json >> " + nearyFeed);
					if (!StringUtils.isEmpty(nearyFeed)) {
						loadFeedPage(loadMode,nearyFeed);
					} else {
						loadFeedPage(loadMode,"");
					}
				} else {
					loadFeedPage(loadMode,"");
				}

				// Runs on the worker thread, so contacts are attached before the main thread
				// receives the list.
				bindContactsAndPics(feedsList);

				result = RESULT_SUCCESS;
				LogHelper.logDebug("GetDataTask", "do over ");
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.logDebug("GetDataTask", "Exception ");
				if (ValidationUtils.isEmpty(feedsList)) {
					feedsList = new CopyOnWriteArrayList<Feed>();
				}
				result = RESULT_FAILURE;
				return result;
			} finally {
				isLoadingFeeds = false;
			}
			// With TYPE_FLAG_ON a type 81 log records the request duration; a request at 5000 ms
			// that finishes at 5800 ms logs 800 ms.
			if (reportFlag == 1) {
				long nowTime = System.currentTimeMillis();
				LogObj.LogDetail mLogDetail = new LogObj.LogDetail();
				mLogDetail.setType(81);// 内容类型
				mLogDetail.setUid(userId);// 用户id
				mLogDetail.setTtm(nowTime - lastRequestTime);
				mLogDetail.setStartTime(lastRequestTime);// 开始时间戳
				mLogDetail.setEtm(nowTime);// 结束时间戳
				mLogDetail.setStatus(1);
				LogReporter.report(activity, mLogDetail);
			}

			return result;
		}

		/**
		 * Turns the task result into a loadHandler message. An empty list gets the welcome
		 * placeholder on success and on failure, so an empty result still shows one row. A failure
		 * with feeds present keeps them and reports a timeout.
		 */
		protected void onLoadResult(Integer result) {
			super.onPostExecute(result);
			LogHelper.logDebug("GetDataTask", "result " + result);
			Message message = new Message();
			switch (result) {
			case RESULT_SUCCESS:
				LogHelper.logDebug("GetDataTask", "GET_FEED_IS_SUCCESS ");
				if (ValidationUtils.isEmpty(feedsList)) {
					LogHelper.logDebug("GetDataTask", "isEmptyCollection ");
					addWelcomeFeed(feedsList);
					message.what = MSG_LOAD_SUCCESS;
				} else {	
					LogHelper.logDebug("GetDataTask", "no isEmptyCollection ");
					message.what = MSG_LOAD_SUCCESS;
				}

				break;
			case RESULT_FAILURE:
				hasError=true;
				if (ValidationUtils.isEmpty(feedsList)) {
					LogHelper.logDebug("GetDataTask", "GET_FEED_IS_FAILED ");
					addWelcomeFeed(feedsList);
					message.what = MSG_LOAD_FAILED;
				} else{
					message.what = MSG_NETWORK_TIMEOUT;
				}
				break;
			// A skipped load passes on code 2, which loadHandler ignores.
			case MSG_ALREADY_LOADING:
				message.what=MSG_ALREADY_LOADING;
				break;
			default:
				break;
			}
			loadHandler.sendMessage(message);

		}
	}

	/**
	 * Acts only while the fragment is attached. With sound enabled, the SoundPool is built once
	 * with the new-feed sound, and soundVolume becomes the ring volume over 7; ring volume 5 gives
	 * about 0.71.
	 */
	private void refreshNewFeedsView() {
		if (isAdded()) {
			if (AppUtils.isSoundEnabled(activity)) {
				// The SoundPool is created and the sound is loaded once per fragment.
				if (soundPool == null) {
					soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 10);
					newFeedSoundId = soundPool.load(activity, R.raw.newblogtoast, 0);
				}
                soundVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING) / 7.f;
			}
			if(ValidationUtils.isEmpty(feedsList)){
				feedsList = new CopyOnWriteArrayList<Feed>();
			}
			LogHelper.logDebug(TAG, "1size:" + feedsList.size());
			// setupFooter must run here because it assigns showMoreButton and loadingLayout, which
			// later handler cases use.
			setupFooter();
			feedAdapter.setFeeds(feedsList);
			feedAdapter.notifyDataSetChanged();
			feedListView.setSelection(0);
			progressLayout.setVisibility(View.GONE);
			refreshListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), activity));
		}
	}

	/**
	 * Treats a feed's source type as the author uid. Positive values are looked up in the address
	 * book, then in the contact cache; zero or negative values clear the contact. Forwarded feeds
	 * use the address book only, so their contact may become null. picCount is recounted from
	 * zero: three feeds with pictures, one forwarding a feed with pictures, give 4.
	 */
	private void bindContactsAndPics(List<Feed> feeds) {
		if (!ValidationUtils.isEmpty(feeds)) {
			CSConstants.picCount = 0;
			for (Feed feed : feeds) {
				if (feed.getSourceType() > 0) {
					Contact contact = addressBook.getContactByUid((long) feed.getSourceType());
					if (contact != null) {
						feed.setContact(contact);
					} else {
						DBContact dbContact = contactCache.getDbContactById(Integer.valueOf(feed.getSourceType()));
						if (dbContact != null && dbContact.getContact() != null) {
							feed.setContact(dbContact.getContact());
						}
					}
				} else {
					feed.setContact((Contact) null);
				}
				if (feed.getPictures() != null) {
					CSConstants.picCount++;
				}
				if (feed.getForwardFeed() != null) {
					Feed forwardFeed = feed.getForwardFeed();
					if (forwardFeed.getSourceType() > 0) {
						forwardFeed.setContact(addressBook.getContactByUid((long) forwardFeed.getSourceType()));
					} else {
						forwardFeed.setContact((Contact) null);
					}
					if (forwardFeed.getPictures() != null) {
						CSConstants.picCount++;
					}
				}
			}
		}
	}

	/**
	 * Appends feeds in order, skipping deleted ones and any whose id is already in the list. The
	 * size is reread for each new feed, so duplicates within newFeeds are dropped too. The cost
	 * grows with list size times page size.
	 */
	private void addNewFeeds(List<Feed> feeds, List<Feed> newFeeds) {
		for (Feed feed : newFeeds) {
			if (feed.isDeleted()) {
				LogHelper.logInfo("GetMoreDataTask", "addNewFeed isDel");
				continue;
			}
			boolean isNew = true;
			int size = feeds.size();
			for (int i = 0; i < size; i++) {
				if (feed.getFeedId() == feeds.get(i).getFeedId()) {
					LogHelper.logInfo("GetMoreDataTask", "addNewFeed isNew = false > " + i);
					isNew = false;
					break;
				}
			}
			if (isNew) {
				feeds.add(feed);
				LogHelper.logInfo("GetMoreDataTask", "addNewFeed new");
			} else {
				LogHelper.logInfo("GetMoreDataTask", "addNewFeed not new");
			}
		}
	}

	/**
	 * Builds the first page. A non-empty localCache goes to fetchFeedPageByCursor, an empty one to
	 * fetchFirstPage, and both update nextCursor. If the response has no feeds, feedsList keeps
	 * its contents.
	 */
	private void loadFeedPage(int loadMode, String localCache) throws Exception {
		if (ValidationUtils.isEmpty(feedsList)) {
			feedsList = new CopyOnWriteArrayList<Feed>();
		}
		FeedExtras feedExtras;
		if (StringUtils.isEmpty(localCache)) {
            feedExtras = fetchFirstPage();
        } else {
            feedExtras = fetchFeedPageByCursor(localCache);
        }
		List<Feed> fullList = new ArrayList<Feed>();
		if (feedExtras != null && !ValidationUtils.isEmpty(feedExtras.getFeeds())) {
			fullList = feedExtras.getFeeds();
			// Popular tag names are stored as a string set under popTags, replacing the previous
			// set; commit writes synchronously on this worker thread.
			ArrayList<TagBean> popTags = feedExtras.getTags();
			if (!ValidationUtils.isEmpty(popTags)) {
				HashSet<String> set = new HashSet<String>();
				for (int j = 0; j < popTags.size(); j++) {
					set.add(popTags.get(j).getTagName());
				}
				SharedPreferences sp = activity.getSharedPreferences("popTags", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putStringSet("popTags", set);
				editor.commit();
			}
		}
		// currentTop becomes the id of the first feed whose praise count is not 2, the same test
		// GetMoreDataTask uses, and CSConstants.maxFeedId takes that id too. It stays 0 for an
		// empty list.
		int len = feedsList.size();
		long currentTop = 0;
		for (int i = 0; i < len; ++i) {
			if (2 != feedsList.get(i).getPraiseCount() && 0 == currentTop) {
				currentTop = feedsList.get(i).getFeedId();
				CSConstants.maxFeedId = feedsList.get(i).getFeedId();
			}
		}
		if (!ValidationUtils.isEmpty(fullList)) {
            List<Feed> differList = filterFeeds(fullList);
            // differNum counts filtered new feeds newer than currentTop; currentTop 100 and new
            // ids 103, 101, 99 give 2.
            int differNum = 0;
			int differLen = differList.size();
			for (int i = 0; i < differLen; ++i) {
				if (differList.get(i).getFeedId() > currentTop) {
					differNum = differNum + 1;
				}
			}
			// listMoreSize counts new feeds whose id appears nowhere in the old list, checked only
			// when both lists are non-empty; old ids 5, 4, 3 and new ids 7, 6, 5 give 2.
			int listMoreSize = 0;
			if (!ValidationUtils.isEmpty(differList)
                    && !ValidationUtils.isEmpty(feedsList)) {
				for (int i = 0; i < differList.size(); ++i) {
					for (int j = 0; j < feedsList.size(); ++j) {
						if (differList.get(i).getFeedId() == feedsList.get(j)
								.getFeedId()) {
							break;
						} else {
							if (j == (feedsList.size() - 1)
									&& (differList.get(i).getFeedId() != feedsList
                                    .get(j).getFeedId())) {
								listMoreSize = listMoreSize + 1;
							}
						}
					}
				}
			}
            // The old list is replaced outright by the filtered fetch and cut to at most 20 feeds:
            // 35 fetched keep the first 20, and 12 keep all 12. The 20 matches the page size
            // requested from the server and the footer threshold in setupFooter.
            feedsList = new CopyOnWriteArrayList<Feed>(differList);
			setNewFeedCount(listMoreSize);
			int allSize = feedsList.size();
			int pageSize = 20;
	
			pageSize = allSize > pageSize ? pageSize : allSize;
			List<Feed> firstPageList = feedsList.subList(0, pageSize);
			feedsList = new CopyOnWriteArrayList<Feed>(firstPageList);
			// When newer feeds arrived, the new-feed notification is cancelled: at once if the
			// last notice type is newFeed, or through NoticeLoadThread and noticeHandler if no
			// type is known. For any other type nothing is cancelled.
			if (differNum > 0) {
				if (!StringUtils.isEmpty(CSConstants.lastNoticeType)) {
					if ("newFeed".equals(CSConstants.lastNoticeType)) {
						 NotificationManager maNotificationManager =(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
					     maNotificationManager.cancel(10000012);
					}
				} else {
					NoticeLoadThread loadThread = new NoticeLoadThread(noticeHandler, userId, activity);
					loadThread.start();
				}
			}
		}

	}

    /**
     * Requests the next 20 feeds with the current cursor, stores the returned cursor for the
     * following call, and returns the feeds after filterFeeds. Exceptions reach GetMoreDataTask,
     * which reports them as a timeout.
     */
    public List<Feed> fetchNextPage() throws Exception {
        List<Feed> restList = null;
		FeedExtras feedExtras = FeedWebService.getNearbyFeed(userId, 20, activity, nextCursor);
		nextCursor = feedExtras.getTitle();
		restList = feedExtras.getFeeds();
        return filterFeeds(restList);
    }

    /**
     * Filters restList in place and returns the same list. Feeds with location adv are dropped
     * when AdvDbService marks them hidden for today, and every adv feed, kept or dropped, sends a
     * type 86 exposure log. Feeds with location public are dropped when their source type equals a
     * contact's uid. The ad service and the contact copy are fetched lazily.
     */
    public List<Feed> filterFeeds(List<Feed> restList) {
        List<Feed> discardFeeds = new ArrayList<Feed>();
		List<Contact> list = null;
        AdvDbService advService = null;
	        for (int i = 0; i < restList.size(); i++) {
				Feed feed = restList.get(i);
				if(feed.getLocation() != null && feed.getLocation().equals("adv")){
					if (advService == null) {
						advService = AdvDbService.getInstance(userId, activity);
					}
                    boolean needHide = advService.isAdvHiddenToday(userId, feed.getFeedId());
                    if(needHide){
                        LogHelper.logInfo("ADV", "needHide:" + feed.getFeedId());
						discardFeeds.add(feed);
                    }
                    //开始记录曝光日志
                    long nowTime=System.currentTimeMillis();
                    LogObj.LogDetail mLogDetail = new LogObj.LogDetail();
                    mLogDetail.setType(86);// 浏览
                    mLogDetail.setUid(addressBook.getCurrentUid());// 当前用户
                    mLogDetail.setTuid((int) feed.getFeedId());// 广告feed
                    mLogDetail.setStartTime(nowTime);
                    mLogDetail.setEtm(nowTime);
                    mLogDetail.setTtm(0L);
                    mLogDetail.setStatus(1);// 加密
                    LogReporter.report(activity, mLogDetail);
				} else if (feed.getLocation() != null && feed.getLocation().equals("public")) {
					if (ValidationUtils.isEmpty(list)) {
						list = addressBook.getContactsCopy();
					}
					if (!ValidationUtils.isEmpty(list)) {
						for (int j = 0; j < list.size(); j++) {
							if(list.get(j)!=null){
								if (feed.getSourceType() == list.get(j).getUid()) {
									discardFeeds.add(feed);
									break;
								}
							}
						}
					}
	        	}
	        }
	        if ((discardFeeds != null) && discardFeeds.size() > 0) {
				restList.removeAll(discardFeeds);
			}
            return restList;
    }

    /**
     * Starts paging from an empty cursor and keeps the returned cursor for the first load-more.
     */
    public FeedExtras fetchFirstPage() throws Exception {
        FeedExtras feedExtras = FeedWebService
                .getNearbyFeedPopuHotTopic(userId, 20, activity, "");
        nextCursor = feedExtras.getTitle();
        return feedExtras;
    }


    /**
     * Like fetchFirstPage, but the page comes from parseNearbyFeedPopuHotTopic with the given
     * string; nextCursor is updated the same way.
     */
    public FeedExtras fetchFeedPageByCursor(String cursor) throws Exception {
        FeedExtras feedExtras = FeedWebService.parseNearbyFeedPopuHotTopic(userId, activity, cursor);
        nextCursor = feedExtras.getTitle();
        return feedExtras;
    }

    public void setNewFeedCount(int newFeedCount) {
		this.newFeedCount = newFeedCount;
	}

	public int getNewFeedCount() {
		return newFeedCount;
	}


	/**
	 * Drives the footer retry button by hand: a press highlights it, a release swaps it for the
	 * loading layout and calls loadMore, and a cancel restores it. Returning true consumes every
	 * event, so the button's own click handling does not run. The constructor argument is not
	 * kept.
	 */
	private class FooterOnTouchListener implements View.OnTouchListener {

		public FooterOnTouchListener(LinearLayout footerView) {
		}

		@Override
		public boolean onTouch(View p1, MotionEvent p2) {
			LogHelper.logDebug("FooterOnTouchListener", "FooterOnTouchListener");
			switch (p2.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
				break;
			case MotionEvent.ACTION_UP:
				showMoreButton.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadMore(showMoreButton, loadingLayout);
				break;
			case MotionEvent.ACTION_CANCEL:
				showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
				showMoreButton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				break;
			}
			return true;
		}
	}
	/**
	 * 设置或者重置footer
	 */
	protected void setupFooter() {
		// Does nothing while detached. The footer is inflated once and added only when the list
		// has no footer, so repeated calls reuse it; its child views are looked up again on each
		// call.
		if (!isAdded()) {
			return;
		}
		if (null == footerView) {
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			footerView = (LinearLayout)layoutInflater.inflate(R.layout.feed_view_more, null);
		}
		if (feedListView.getFooterViewsCount() == 0) {
			feedListView.addFooterView(footerView);
		}
		showMoreButton = (Button) footerView.findViewById(R.id.show_more);
		showMoreButton.setText(activity.getString(R.string.tryAgain));
		loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_layout);
		joinDateTextView = (TextView) footerView.findViewById(R.id.join_mirilia_date_textView);
		if (this.addressBook.getCurrentContact() != null) {
			// The register time is in seconds and is multiplied by 1000L in long arithmetic to
			// give the milliseconds Date expects; the year is formatted in the default time zone.
			long time = this.addressBook.getCurrentContact().getRegisterTime() * 1000L;
			Date date = new Date(time);
			String registerYear = new SimpleDateFormat("yyyy").format(date);
			String joinMiriliaOn = activity.getResources().getString(R.string.join_mirilia_date_text, registerYear);
			joinDateTextView.setText(joinMiriliaOn);
		}

		// A full page of 20 or more feeds shows the loading indicator in expectation of load-more;
		// fewer feeds hide every footer control. The join-date text is hidden in both cases.
		if (20 <= feedsList.size()) {
			loadingLayout.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
			joinDateTextView.setVisibility(View.GONE);
		} else if (20 > feedsList.size()) {
			showMoreButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			joinDateTextView.setVisibility(View.GONE);
		}
		// Each call replaces the button's touch listener with a new one.
		showMoreButton.setOnTouchListener(new FooterOnTouchListener(footerView));
	}

	public void loadMore(Button button, LinearLayout layout) {
		// When checkNetworkOrToast returns true, the footer goes back to its button; otherwise the
		// loading layout shows and GetMoreDataTask fetches the next page. Called from the footer
		// touch listener and from the scroll-stop check.
		if (NetworkUtils.checkNetworkOrToast(activity)) {
			button.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
			button.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
			new GetMoreDataTask().execute();
		}
	}

	void showRetryButton(boolean isUp) {
		showMoreButton.setText(activity.getString(R.string.tryAgain));
		showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
		joinDateTextView.setVisibility(View.GONE);
		// isUp true shows the loading layout because more pages are expected; false shows the
		// retry button.
		if (isUp) {
			showMoreButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else{
			showMoreButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}

	}
    void hideLoadMore() {
		// Hides every footer control; used once the list reaches 350 feeds.
		showMoreButton.setVisibility(View.GONE);
		joinDateTextView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Fetches the next page in the background and appends it on the main thread; preFetchCount and
	 * fetchResultCode carry state from doInBackground to onPostExecute.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, List<Feed>> {
		private int preFetchCount = 0;
		private int fetchResultCode = -1;

		@Override
		protected List<Feed> doInBackground(Void... args) {
			List<Feed> result = fetchMoreFeeds(args);
			return result;

		}

		@Override
		protected void onPostExecute(List<Feed> result) {
			onFetchFinished(result);
		}
		protected List<Feed> fetchMoreFeeds(Void... arg0) {
			List<Feed> result = null;
			if (isLoadingFeeds) {
                fetchResultCode = MSG_ALREADY_LOADING;
				return result;
			}
			isLoadingFeeds = true;
			// Walks backward to the last feed whose praise count is not 2; if there is none,
			// lastFeedId keeps its previous value.
			for (int ii = feedsList.size() - 1; -1 < ii; --ii) {
				if (2 != feedsList.get(ii).getPraiseCount()) {
					lastFeedId = feedsList.get(ii).getFeedId();
					break;
				}
			}
			// Size before the append, used to compute the scroll target.
			preFetchCount = feedsList.size();
			try {
                result = fetchNextPage();
				LogHelper.logDebug("feedlist", "getNearbyMoreFeed tempList="	+ result.size());
                fetchResultCode = MSG_MORE_FEEDS_LOADED;
			} catch (Exception e) {
                // Any exception, including a failed request, is reported as a load timeout.
                fetchResultCode = MSG_LOAD_TIMEOUT_TOAST;
			}

			return result;
		}

		protected void onFetchFinished(List<Feed> result) {

			// Releases the shared flag on the main thread after the worker has finished.
			isLoadingFeeds = false; // release lock;

			int resultCode = 0;

			switch (fetchResultCode) {
                case MSG_ALREADY_LOADING:
                    resultCode = MSG_ALREADY_LOADING;
                    break;

				case MSG_MORE_FEEDS_LOADED:
				    // An empty page or an empty cursor both mean the end of the feed. An empty
				    // page appends nothing; a last page with feeds is appended first. In either
				    // case MSG_NO_MORE_FEED is sent.
				    if (ValidationUtils.isEmpty(result)) {
				        resultCode = MSG_NO_MORE_FEED;
					} else{
						addNewFeeds(feedsList,result);
                        bindContactsAndPics(feedsList);
                        resultCode = MSG_MORE_FEEDS_LOADED;
					}
					break;

				case MSG_LOAD_TIMEOUT_TOAST:
				    resultCode = MSG_LOAD_TIMEOUT_TOAST;
					break;

				default:
					break;
			}

            Message message = new Message();
			message.what = resultCode;
			// preFetchCount + 1 is the list row of the first appended feed, counting the header at
			// row 0.
			message.obj=preFetchCount + 1;
            loadHandler.sendMessage(message);
            // The handler processes MSG_MORE_FEEDS_LOADED first, which clears noMoreFeeds, and
            // then MSG_NO_MORE_FEED, which sets it, so paging ends after the last page is shown.
            if (resultCode == MSG_MORE_FEEDS_LOADED && StringUtils.isEmpty(nextCursor)) {
                loadHandler.sendEmptyMessage(MSG_NO_MORE_FEED);
            }
		}
	}

	/**
	 * Appends a placeholder with feed id -1 and source type -1, so bindContactsAndPics clears its
	 * contact and the refresh broadcast recognises it. With a stored GPS city, the extra info is
	 * latitude, longitude and city joined by ###, e.g. 10.5###20.25 followed by ### and the city
	 * name.
	 */
	public void addWelcomeFeed(List<Feed> feeds) {
		if (null == feeds) {
			feeds = new ArrayList<Feed>();
		}
		Feed feed = new Feed();
        feed.setFeedId(-1L);
		feed.setSourceType(-1);
		feed.setSourceId("");
		feed.setSourceName(activity.getResources().getString(R.string.welcome_text));
		List<String> pictureIds = new ArrayList<String>();
		pictureIds.add("a7282280508_0704c54f_o.jpg");
		feed.setPictureList(pictureIds);
		feed.setVideoUrl("a7282280508_0704c54f_o.jpg,");
		LocationPoint location = LocationDbService.getInstance(activity).getGpsLocation();
		if (null != location && !StringUtils.isEmpty(location.getCity())) {
			String city = location.getLatitude() + "###" + location.getLongitude() + "###" + location.getCity();
			feed.setExtraInfo(city);
		}
		feed.setStartTime(System.currentTimeMillis());
		// The placeholder carries an empty comment list and an empty praise list rather than none.
		FeedComment lastComment = new FeedComment();
		lastComment.setFeedId(-1L);
		ArrayList<Praise> list = new ArrayList<Praise>();
		lastComment.setCommentList(new ArrayList<>());
        lastComment.setPraiseList(list);
		feed.setLastComment(lastComment);
		feeds.add(feed);
	}

	/**
	 * Reads the user's from-type 0 feeds from FeedDbService; returns null when reading throws.
	 */
	public static List<Feed> loadCachedFeeds(int userId, AppApplication app) {
		List<Feed> feeds = null;
		long uid = userId;
		try {
			feeds = FeedDbService.getInstance(uid,app.getApplicationContext()).getFeeds(0, true);
		} catch (Exception e) {
			LogHelper.logDebug(TAG, "m:"+e.getMessage());
		}
		return feeds;
	}

	public void saveFeedsToDb(List<Feed> feeds, AppApplication app, int uid) {
		// Snapshots the list, then deletes the stored from-type 0 feeds and saves each snapshot
		// feed in order; an empty list leaves the stored feeds in place.
		if (!ValidationUtils.isEmpty(feeds)) {
			List<Feed> copy = new ArrayList<Feed>();
			int size = feeds.size();
			for (int i = 0; i < size; i++) {
				copy.add(feeds.get(i));
			}
			FeedDbService feedDbService = FeedDbService.getInstance(uid, app.getApplicationContext());
			feedDbService.deleteFeedsByFromType(0, true);
			int copySize = copy.size();
			for (int i = 0; i < copySize; i++) {
				feedDbService.saveFeed(copy.get(i));
			}
		}
	}

	/**
	 * Runs saveFeedsToDb off the main thread with whatever list feedsList holds when the thread
	 * runs.
	 */
	protected class SaveFeedsThread extends Thread {
		@Override
		public void run() {
			super.run();
			saveFeedsToDb(feedsList, appApplication, userId);
		}
	}

	@Override
	public void onListTouch() {
		canDismiss();
	}

	/**
	 * Must run after the adapter exists. Status 2 plays a one-shot animation: the love drawable
	 * when the current contact's gender is 0, otherwise the kiss drawable. The view is hidden
	 * again when the animation ends.
	 */
	private void setupExpressionListener() {
		expressionListener = new ExpressionCallback() {
			@Override
			public void onExpressionSelected(int status) {

				if (2 == status) {
					if (addressBook.getCurrentContact() != null && addressBook.getCurrentContact().getGender() == 0) {
						expressionImageView.setBackgroundResource(R.drawable.feed_love_anim);
					} else {
						expressionImageView.setBackgroundResource(R.drawable.feed_kiss_anim);
					}
					Animation showexpression_action = AnimationUtils.loadAnimation(activity,R.anim.showexpression_action);
					expressionImageView.setVisibility(View.VISIBLE);
					expressionImageView.startAnimation(showexpression_action);
					showexpression_action.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							expressionImageView.setVisibility(View.GONE);
						}
					});
				}

			}

		};
		feedAdapter.setExpressionListener(expressionListener);
	}
	@Override
	public void refreshPlayState() {
		// Rebuilds the inherited play header; initHeader calls this before adding the header to
		// the list.
		initPlayHead();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app-settings dialog, with request code 125; an
        // ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.str_common_cancel), null)
                    .setRequestCode(REQUEST_SETTINGS_PERMISSION)
                    .build()
                    .show();
        }
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Opens the publish screen with the same extras as openPublishFeed once the camera
        // permission is granted.
        if (REQUEST_CAMERA_PERMISSION == requestCode) {
            Intent intent = new Intent(activity, PublishFeedActivity.class);
            intent.putExtra("feed_memu_selected", 1);
            intent.putExtra("mode", 2);
            intent.putExtra("tag", 11);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Starts PublishFeedActivity directly when the camera permission is held; otherwise asks for
     * it with a rationale. The AfterPermissionGranted annotation makes EasyPermissions call this
     * method again after a grant for request code 123.
     */
    @AfterPermissionGranted(value = REQUEST_CAMERA_PERMISSION)
	public void openPublishFeed() {
        if (EasyPermissions.hasPermissions(activity.getApplicationContext(), new String[]{Manifest.permission.CAMERA})) {
            Intent intent = new Intent(activity, PublishFeedActivity.class);
            intent.putExtra("feed_memu_selected", 1);
            intent.putExtra("mode", 2);
            intent.putExtra("tag", 11);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
        }
	}
}
