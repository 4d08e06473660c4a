/*
 * Shows the signed-in user's feed timeline in a pull-to-refresh list and keeps it in step with the
 * server, a local feed database and broadcasts from other screens. On its first run,
 * RefreshFeedTask fills the shared feedList from the local cache or from one remote page. Later
 * runs replace the list with a fresh remote page, and LoadMoreTask appends older pages when
 * scrolling stops at the end. Both tasks fetch in the background and pass their results to the
 * main-thread handler as message codes; the handler redraws the adapter, footer and prompts. Feeds
 * the user posts are kept in pendingFeeds and put back on top after each reload until a success
 * broadcast gives them a server id. FeedLoaderThread writes the list to the database after most
 * changes, and a task that finds isLoading already set reports MSG_ALREADY_LOADING instead of
 * fetching.
 */
package com.mirilia.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.FeedComment;
import com.mirilia.model.feed.FeedInteraction;
import com.mirilia.model.feed.FeedReactionMaps;
import com.mirilia.model.feed.FeedTimeComparator;
import com.mirilia.model.feed.Praise;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.FeedDbService;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.CommentAvatarBinder;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.NoticeLoadThread;
import com.mirilia.views.activity.crop.CropPhotoActivity;
import com.mirilia.views.activity.feed.PublishFeedActivity;
import com.mirilia.views.activity.feed.SelfFeedActivity;
import com.mirilia.views.adapters.feed.FragmentFeedAdapter;
import com.mirilia.views.adapters.feed.FeedAdapter.ExpressionCallback;
import com.mirilia.views.common.dialog.ActionDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment : Moments List
 */
public class MomentsFragment extends BasePlayFragment implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks,
		CommentAvatarBinder.ExpressionListener, AddressBookDoc.DocListener,
		PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnScrollStateListener {

	/**
	 * Broadcast actions handled by feedBroadcastReceiver: a newly posted feed, a batch of unsent
	 * feeds, and a post that reached the server.
	 */
	public static final String ACTION_ADD_NEW_FEED = "com.mirilia.ACTION.ADD_NEW_FEED";
	public static final String ACTION_ADD_UNSEND_FEEDS = "com.mirilia.ACTION.ADD_UNSEND_FEEDS";
	public static final String ACTION_ADD_NEW_FEED_SUCCESSFUL = "com.mirilia.ACTION.ADD_NEW_FEED_SUCCESSFUL";

	/**
	 * Message codes for handler; both tasks turn their results into one of these. A Message whose
	 * what is never set stays 0, which is MSG_NONE, so the handler then only turns scroll loading
	 * back on.
	 */
	private static final int MSG_NO_MORE_FEED = 101;
	private static final int MSG_NETWORK_TIMEOUT_TOAST = 102; // network timeout
																// toast
	private static final int MSG_NETWORK_TIMEOUT = 100; // network timeout
	private static final int MSG_LOAD_MORE_OK = 99; // load more feed succeed
	private static final int MSG_LOAD_OK = 97; // load feed succeed
	private static final int MSG_LOAD_WITHOUT_WELCOME = 96;
	private static final int MSG_LOAD_FAILED = 95; // load feed failed
	/**
	 * Also used as a task result: loadFeeds returns it, alongside 0 for success and 1 for failure,
	 * when isLoading is already set.
	 */
	private final static int MSG_ALREADY_LOADING = 2; // update is already in
														// progress
	private static final int MSG_START_THREAD = 1; // start the feed saving
													// thread
	private static final int MSG_NONE = 0; // no action

	/**
	 * Request codes passed to EasyPermissions for the camera prompt and the app settings dialog.
	 */
	private static final int REQUEST_CAMERA = 0x7b;
	private static final int REQUEST_SETTINGS = 0x7d;

	/**
	 * Static, so it is shared by every instance. While it is true, showLoadedFeeds skips the
	 * no_feed toast for an empty list and clears the flag, so only later empty results show the
	 * toast.
	 */
	public static boolean emptyPromptShown = true;
	protected static final int SCROLL_TO_MSG = 0x62;
	/**
	 * Values for RefreshFeedTask's feedMode: MODE_ALL fetches with stime 0, and any other value
	 * uses the push timestamp's feed time. Every RefreshFeedTask built in this class passes 0.
	 */
	protected static final int MODE_ALL = 0;
	protected static final int MODE_NEW = 1;
	protected static final int MODE_PAGE = 0;
	protected PullToRefreshListView pullRefreshListView;
	protected ListView feedListView;
	protected FragmentFeedAdapter feedAdapter;
	/** the default refresh mode */
	protected static final int MODE_DEFAULT = MODE_ALL;

	protected AppApplication appApplication;
	protected NoticeDao noticeDao;
	protected RecommendDbService recommendDbService;
	protected String cacheKey;

	protected int screenWidth;
	protected int screenHeight;

	protected ImageView expressionImageView;

	/**
	 * True until the first RefreshFeedTask reaches loadFeeds; that run reads the cache, and every
	 * later run calls refreshFeeds.
	 */
	protected boolean isFirstRun;
	/**
	 * Set after failed or finished loads. showLoadedFeeds shows its update toast only when this
	 * was already true, so the first successful load with it false stays quiet.
	 */
	protected boolean networkErrorShown;

	protected SoundPool soundPool;
	protected int soundId;
	protected AudioManager audioManager;
	protected int ringerMode;
	protected float volume;
	/**
	 * Cleared on resume and at the start of each load; showLoadedFeeds only prompts while it is
	 * false.
	 */
	protected boolean promptShown;
	/**
	 * Count of fetched feeds whose ids were not in the list before the last refreshFeeds. It picks
	 * the update toast text and decides whether the sound plays.
	 */
	protected int newFeedCount = 0;

	public long resumeTime;
	protected Button loadMoreButton;
	private LinearLayout footerView = null;
	LinearLayout loadingLayout;
	protected TextView joinDateTextView;

	protected ExpressionCallback expressionListener;

	/**
	 * The list handed to the adapter. Refreshes replace the whole object rather than editing it,
	 * so code that needs the latest list must read the field again, as FeedLoaderThread does when
	 * it runs. Iterators over it work on a snapshot.
	 */
	protected CopyOnWriteArrayList<Feed> feedList = new CopyOnWriteArrayList<>();
	/**
	 * Id of the last feed that is not of type 2, found by LoadMoreTask and sent as the page
	 * cursor; it is -1 until the first load more.
	 */
	protected long lastFeedId = -1;
	protected AddressBookDoc addressBook = null;
	protected boolean autoRefresh = true;
	/**
	 * Set by a task before it fetches and cleared when it finishes; a task that finds it already
	 * set gives up with MSG_ALREADY_LOADING.
	 */
	private boolean isLoading = false;
	int page = 1;
	/**
	 * Set when a load more returns nothing. onScrollStateChanged then stops asking for more until
	 * a refresh or a successful load more clears it.
	 */
	private boolean noMoreFeeds = false;
	private Activity activity;
	private ActionDialog actionDialog;
	private View rootView;
	private int userId;
	private ContactDbService contactProvider;
	private FeedRefreshReceiver feedRefreshReceiver;
	private long lastRefreshTime;
	private LinearLayout pushFeedLayout;
	private LinearLayout errorLayout;
	private ImageView errorImageView;
	private TextView errorTextView;
	private Button gotoTopButton;

	/**
	 * Keeps the activity; onCreate runs after attach and reads it at once.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		LogHelper.logDebug("MomentsFragment", "onAttach");
	}

	/**
	 * Looks up the user id that keys every per-user service used later, and registers both
	 * receivers, which onDestroy unregisters. When feedList is empty it raises the app-wide
	 * refresh flag, so the first onResume starts a RefreshFeedTask.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.logDebug("MomentsFragment", "onCreate");
		// feedBroadcastReceiver is a field initialised when the fragment is constructed, so it
		// already exists here.
		registerAppReceiver(feedBroadcastReceiver, buildFeedFilter());
		addressBook = AppApplication.getInstance(activity.getApplication())
				.getAddressBookDoc();
		userId = addressBook.getCurrentUid();
		cacheKey = formatCount(userId);
		audioManager = ((AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE));
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		LogHelper.logDebug("DisplayMetrics", "w*h:" + screenWidth + "*"
				+ screenHeight);
		isFirstRun = true;
		isLoading = false;
		appApplication = (AppApplication) activity.getApplicationContext();
		addressBook.addListener(this);
		noticeDao = NoticeDao.getInstance(userId, appApplication);
		contactProvider = ContactDbService.getInstance(userId, appApplication);
		recommendDbService = RecommendDbService.getInstance(userId,
				appApplication);
		if (ValidationUtils.isEmpty(feedList)) {
			AppApplication.FEED_LIST_REFRESH_FLAG = 1;
		}
		feedRefreshReceiver = new FeedRefreshReceiver();
		IntentFilter intfit = new IntentFilter();
		intfit.addAction("android.intent.action.refreshFeedList");
		intfit.addAction("android.intent.filter.delete.feed");
		registerAppReceiver(feedRefreshReceiver, intfit);
	}

	/**
	 * From Android 13 (TIRAMISU) on, a receiver registered from code must state whether other apps
	 * may send to it; these are registered as not exported. Older versions take no flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Inflates and wires the views only once and keeps them in rootView, so a later call reuses
	 * the same views and adapter. Each call then starts a RefreshFeedTask when any network is
	 * connected, with scroll loading off until the handler turns it back on. Without a network it
	 * shows the error layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogHelper.logDebug("MomentsFragment", "onCreateView");
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.moments_main, container,
					false);
			errorImageView = (ImageView) rootView
					.findViewById(R.id.error_image);
			Glide.with(this).load(R.drawable.network_error_gif).asGif()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(errorImageView);
			gotoTopButton = (Button) rootView
					.findViewById(R.id.goto_top_button);
			gotoTopButton.setVisibility(View.GONE);
			// Set up the click listener
			gotoTopButton.setOnClickListener(gotoTopListener);
			pullRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.ListViewBody);

			pushFeedLayout = (LinearLayout) rootView
					.findViewById(R.id.ll_push_feed_body);
			pushFeedLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openPublishWithCamera();
				}
			});
			errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
			errorTextView = (TextView) rootView
					.findViewById(R.id.tv_erro_info);
			// The image loader is not paused on touch scrolling but is paused on fling (the third
			// argument); the inner scroll listener adds nothing.
			PauseOnScrollListener listener = new PauseOnScrollListener(
					ImageLoader.getInstance(), false, true,
					new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

						}
					});

			pullRefreshListView.setOnScrollListener(listener);
			feedListView = pullRefreshListView.getRefreshableView();
			// The header is added before setAdapter, which older ListView versions require.
			addHeaderView();
			pullRefreshListView.setOnLastItemVisibleListener(this);
			pullRefreshListView.setOnScrollStateListener(this);
			pullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
						// When checkNetworkOrToast returns true, the pull just ends: the label is
						// stamped and the list jumps to the top without a fetch. When it returns
						// false, a RefreshFeedTask runs with refreshSource 1, which makes it
						// report how long the load took.
						@Override
						public void onRefresh() {
							LogHelper.logDebug("MomentsFragment", "onRefresh");
							lastRefreshTime = System.currentTimeMillis();
							if (NetworkUtils.checkNetworkOrToast(activity)) {
								progressLayout.setVisibility(View.GONE);
								pullRefreshListView
										.setLastUpdatedLabel((CharSequence) (DateUtils
												.formatDateWithoutYear(
														DateUtils.now(),
														activity)));
								feedListView.setSelection(0);
								pullRefreshListView.onRefreshComplete();
							} else {
								new RefreshFeedTask(0, 1)
										.execute(new Void[0]);
							}
						}
					});

			// The adapter starts empty; the handler gives it feedList through setFeeds after each
			// load.
			feedAdapter = new FragmentFeedAdapter(activity,
					new ArrayList<Feed>(), feedListView, screenWidth, this);
			feedAdapter.setShowFollowButton(false);
			feedListView.setAdapter(feedAdapter);
			expressionImageView = (ImageView) rootView
					.findViewById(R.id.showexpression_imageview);
			// Must follow the adapter's creation, since it attaches the listener to feedAdapter.
			initExpressionListener();
		}

		if (NetworkUtils.isAnyNetworkConnected(activity)) {
			pullRefreshListView.setScrollLoadEnabled(false);
			new RefreshFeedTask(0, 0).execute(new Void[0]);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	/**
	 * A FEED_LIST_REFRESH_FLAG of 1 is reset to 0 and then starts a full reload, so one raise
	 * gives one reload. Otherwise, if a comment or praise changed on another screen, the counts,
	 * praise state and last comment held by FeedInteraction are copied onto the feed with the same
	 * id. resumeHandler then redraws that item's expression row.
	 */
	@Override
	public void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
		promptShown = false;
		LogHelper.logDebug("MomentsFragment", "onResume isFirstRun is "
				+ isFirstRun);
		if (AppApplication.FEED_LIST_REFRESH_FLAG == 1) {
			AppApplication.FEED_LIST_REFRESH_FLAG = 0;

			LogHelper.logDebug("MomentsFragment", "onResume1" + ","
					+ isFirstRun);
			if (isFirstRun) {
				progressLayout.setVisibility(View.VISIBLE);
			}
			new RefreshFeedTask(0, 0).execute(new Void[0]);
		} else {
			LogHelper.logInfo("MomentsFragment", "MomentsFragment onResume2");
			if (CSConstants.isCommentChanged || CSConstants.isPraiseChanged) {
				CSConstants.isCommentChanged = false;
				CSConstants.isPraiseChanged = false;
				LogHelper.logInfo("MomentsFragment",
						"MomentsFragment onResume 2.1 feedsList.size()"
								+ feedList.size());
				boolean isUpdate = false;
				// Only the first feed with a matching id is updated, and the redraw is posted only
				// when one was found.
				for (int i = 0, len = feedList.size(); i < len; i++) {
					if (feedList.get(i).getId() == FeedInteraction
							.getInstance().getFeedId()) {
						feedList.get(i).setCommentNum(
								FeedInteraction.getInstance().getCommentNum());
						feedList.get(i).setPraiseNum(
								FeedInteraction.getInstance().getPraiseNum());
						feedList.get(i).setPraiseState(
								FeedInteraction.getInstance().getPraiseState());
						feedList.get(i).setLastComment(
										FeedInteraction.getInstance().getLastComment());
						LogHelper.logInfo("MomentsFragment", "MomentsFragment > " + i
								+ " -> setCommentNum:" + feedList.get(i).getCommentNum()
								+ "; setPraiseNum:" + feedList.get(i).getPraiseNum());
						isUpdate = true;
						break;
					}
				}
				if (isUpdate) {
					resumeHandler.sendEmptyMessage(0);
				}
			} else {
				LogHelper.logDebug("MomentsFragment",
						"MomentsFragment onResume 2.2");
			}

		}

		if (feedAdapter != null) {
			feedAdapter.notifyDataSetChanged();
		}
		
		if (!ValidationUtils.isEmpty(feedList)) {
			progressLayout.setVisibility(View.GONE);
		}
		
		LogHelper.logDebug("MomentsFragment",
				"MomentsFragment onResume end");
	}

	/**
	 * Runs on the thread that created the fragment. It finds the item view by the view id
	 * FeedInteraction stored and lets a new CommentAvatarBinder redraw it; if that view is no
	 * longer in the list, nothing happens.
	 */
	private Handler resumeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			FeedInteraction inte = FeedInteraction.getInstance();
			View parentView = pullRefreshListView.findViewById(inte
					.getViewId());
			if (parentView != null) {
				LogHelper.logDebug("MomentsFragment", "onResume 2.1 update 2");
				CommentAvatarBinder avatarBinder = new CommentAvatarBinder(
						addressBook, activity, false);
				avatarBinder.setListener(MomentsFragment.this);
				avatarBinder.onExpressionClick(parentView, inte);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogHelper.logDebug("MomentsFragment", "onActivityCreated");

	}

	@Override
	public void onStart() {
		super.onStart();
		LogHelper.logDebug("MomentsFragment", "onStart");
	}

	/**
	 * When true, onStop reports the time since the last onResume.
	 */
	public boolean shouldLogOnStop = false;

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
		LogHelper.logDebug("MomentsFragment", "onStop");
		if (shouldLogOnStop) {
			reportStayTime();
		}
	}

	/**
	 * Sends a log entry whose duration is now minus resumeTime; a resume at 10,000 ms and a stop
	 * at 25,000 ms give 15,000 ms.
	 */
	public void reportStayTime() {
		long current = System.currentTimeMillis();
		LogObj.LogDetail detail = new LogObj.LogDetail();
		detail.setActid(63);
		detail.setUid(userId);
		detail.setTtm(current - resumeTime);
		detail.setStartTime(resumeTime);
		detail.setEtm(current);
		detail.setNum(1);
		if (activity != null)
			LogReporter.report(activity, detail);
		LogHelper.logDebug("MomentsFragment", "onPause");
	}

	/**
	 * Detaches the cached rootView from its old container so that onCreateView can return the same
	 * view to a new one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}

		LogHelper.logDebug("MomentsFragment", "onDestroyView");
	}

	/**
	 * Undoes the registrations from onCreate. It also releases the sound pool and clears the
	 * field, which the delayed sound thread in showLoadedFeeds checks before playing.
	 */
	@Override
	public void onDestroy() {
		activity.unregisterReceiver(feedRefreshReceiver);
		activity.unregisterReceiver(feedBroadcastReceiver);
		addressBook.removeListener(this);
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
		LogHelper.logDebug("MomentsFragment", "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogHelper.logDebug("MomentsFragment", "onDestroyView");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogHelper.logDebug("MomentsFragment",
				"onSaveInstanceState selectedItemPosition ");
	}

	public String formatCount(int count) {
		return AppUtils.getFeedMFileName(count);
	}

	/**
	 * Attach the contact of each author to the feeds and count the pictures
	 */
	private void bindContacts(List<Feed> feeds) {
		// An empty list leaves CSConstants.picCount as it was; otherwise the count is reset and
		// gains one for each feed or source feed with a picture. Two feeds with pictures, one of
		// which reposts a feed with a picture, give 3. Authors come from the address book first
		// and then from the contact database, and source feed authors only from the address book.
		// Feeds with a user id of 0 or less, such as the welcome feed, get no contact.
		if (!ValidationUtils.isEmpty(feeds)) {
			CSConstants.picCount = 0;
			for (Feed feed : feeds) {
				if (feed.getUserId() > 0) {
					Contact contact = addressBook.getContactByUid((long) feed
							.getUserId());
					if (contact != null) {
						feed.setContact(contact);
					} else {
						DBContact dbContact = contactProvider.getDbContactById(Integer
								.valueOf(feed.getUserId()));
						if (dbContact != null
								&& dbContact.getContact() != null) {
							feed.setContact(dbContact.getContact());
						}
					}
				} else {
					feed.setContact(null);
				}
				if (feed.getPicture() != null) {
					CSConstants.picCount++;
				}
				if (feed.getSourceFeed() != null) {
					Feed sourceFeed = feed.getSourceFeed();
					if (sourceFeed.getUserId() > 0) {
						sourceFeed.setContact(addressBook
								.getContactByUid((long) sourceFeed.getUserId()));
					} else {
						sourceFeed.setContact(null);
					}
					if (sourceFeed.getPicture() != null) {
						CSConstants.picCount++;
					}
				}
			}
		}
	}

	/**
	 * Load more data & merge
	 * 
	 */
	public class LoadMoreTask extends AsyncTask<Void, Void, List<Feed>> {
		/**
		 * Chosen in loadMoreInBackground and switched on in onLoadMoreResult.
		 */
		private int resultCode = -1;
		/**
		 * Index of the last feed before the fetch. onLoadMoreResult sends lastIndex + 1 as the
		 * scroll target, so with 20 feeds the list is set to position 20.
		 */
		private int lastIndex = 0;

		/**
		 * Walks back from the end, past feeds of type 2, to find the cursor id; ids [30, 20, 10]
		 * with the last of type 2 give lastFeedId 20. If no feed qualifies, lastFeedId keeps its
		 * old value. Any exception from the fetch becomes MSG_NETWORK_TIMEOUT_TOAST with a null
		 * result.
		 */
		protected List<Feed> loadMoreInBackground(Void... params) {
			if (!isLoading) {
				isLoading = true;
			} else {
				resultCode = MSG_ALREADY_LOADING;
				return null;
			}
			for (int i = feedList.size() - 1; -1 < i; i--) {
				if (2 != feedList.get(i).getFeedType()) {
					lastFeedId = feedList.get(i).getId();
					break;
				}
			}
			lastIndex = (feedList.size() - 1);
			List<Feed> feedList = null;
			try {
				feedList = fetchFeedPage((int) lastFeedId, -1);
				resultCode = MSG_LOAD_MORE_OK;
			} catch (Exception ex) {
				resultCode = MSG_NETWORK_TIMEOUT_TOAST;
			}
			return feedList;
		}

		/**
		 * Runs on the main thread after the fetch. An empty page means there are no more feeds.
		 * Otherwise new feeds are merged by id onto the end, contacts are bound and a save starts
		 * before the handler redraws.
		 */
		protected void onLoadMoreResult(List<Feed> result) {
			isLoading = false;
			Message msg = new Message();
			switch (resultCode) {
			case MSG_ALREADY_LOADING:
				msg.what = MSG_ALREADY_LOADING;
				break;
			case MSG_LOAD_MORE_OK:
				if (ValidationUtils.isEmpty(result)) {
					msg.what = MSG_NO_MORE_FEED;
				} else {
					mergeNewFeeds(feedList, result);
					bindContacts(feedList);
					msg.what = MSG_LOAD_MORE_OK;
					new FeedLoaderThread().start();
				}
				break;
			case MSG_NETWORK_TIMEOUT_TOAST:
				msg.what = MSG_NETWORK_TIMEOUT_TOAST;
				break;
			default:
				break;
			}
			msg.obj = lastIndex + 1;
			handler.sendMessage(msg);
		}

		@Override
		protected List<Feed> doInBackground(Void... params) {
			return loadMoreInBackground(params);
		}

		@Override
		protected void onPostExecute(List<Feed> result) {
			onLoadMoreResult(result);
		}

	}

	/**
	 * Refresh the feed list, depends the parameter: feedMode
	 * 
	 */
	class RefreshFeedTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * feedMode picks MODE_ALL or the push-timestamp refresh; refreshSource 1 marks a
		 * pull-to-refresh, which also reports the load time.
		 */
		private int feedMode;
		private int refreshSource;

		/**
		 * Starts location updates when each task is built, before any load runs; fetchFeeds and
		 * addWelcomeFeed read the stored GPS location.
		 */
		public RefreshFeedTask(int feedMode, int refreshSource) {
			AppApplication.getInstance(
					activity).startLocation();
			this.feedMode = feedMode;
			this.refreshSource = refreshSource;
		}

		/**
		 * The first run loads from the cache or from one remote page, and does so only when the
		 * list is empty; later runs replace the list from the server. The finally clears isLoading
		 * after both success and failure.
		 */
		protected synchronized Integer loadFeeds(Void... params) {
			lastRefreshTime = System.currentTimeMillis();
			promptShown = false;
			if (!isLoading) {
				isLoading = true;
			} else {
				return MSG_ALREADY_LOADING;
			}
			try {

				if (isFirstRun) {
					isFirstRun = false;
					// load feed from cache first, if the feed list is empty
					if (ValidationUtils.isEmpty(feedList)) {
						loadInitialFeeds();
					}
				} else { // refresh feed
					refreshFeeds(feedMode);
				}

				// bind the contact information for later display
				bindContacts(feedList);
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.logDebug("GetDataTask", "Exception ");
				// On failure an empty list is replaced by a new empty list, so onLoadResult can
				// add the welcome feed to it.
				if (ValidationUtils.isEmpty(feedList)) {
					feedList = new CopyOnWriteArrayList<Feed>();
				}
				return 1; // loading failed

			} finally {
				isLoading = false;
			}

			// Reported only for a pull-to-refresh. The duration runs from the start of loadFeeds,
			// so a load that began 1.2 seconds earlier reports 1,200 ms.
			if (refreshSource == 1) {
				long current = System.currentTimeMillis();
				LogObj.LogDetail detail = new LogObj.LogDetail();
				detail.setActid(81);
				detail.setUid(userId);
				detail.setTtm(current - lastRefreshTime);
				detail.setStartTime(lastRefreshTime);
				detail.setEtm(current);
				detail.setNum(1);
				LogReporter.report(activity, detail);
			}
			return 0; // loading succeeded

		}

		/**
		 * Turns the result into a handler message. An empty list gets the welcome feed added
		 * first, after both success and failure. A failure while feeds are already shown only
		 * reports the timeout, and any other result leaves what at 0.
		 */
		protected void onLoadResult(Integer result) {
			super.onPostExecute(result);
			LogHelper.logDebug("GetDataTask", "result " + result);
			Message msg = new Message();
			switch (result) {
			case 0: {
				LogHelper.logDebug("GetDataTask", "GET_FEED_IS_SUCCESS ");
				if (ValidationUtils.isEmpty(feedList)) {
					LogHelper.logDebug("GetDataTask",
							"isEmptyCollection ");
					addWelcomeFeed(feedList);
					msg.what = MSG_LOAD_OK;
				} else {
					LogHelper.logDebug("GetDataTask",
							"no isEmptyCollection ");
					msg.what = MSG_LOAD_OK;
				}
				break;
			}
			case MSG_ALREADY_LOADING: {
				msg.what = MSG_ALREADY_LOADING;
				break;
			}
			case 1: {
				networkErrorShown = true;

				if (ValidationUtils.isEmpty(feedList)) {

					LogHelper.logDebug("GetDataTask", "GET_FEED_IS_FAILED ");
					addWelcomeFeed(feedList);
					msg.what = MSG_LOAD_FAILED;
				} else {
					msg.what = MSG_NETWORK_TIMEOUT;
				}
				break;
			}
			default:
				break;
			}
			handler.sendMessage(msg);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return loadFeeds(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoadResult(result);
		}
	}

	/**
	 * Saves the current feed list locally
	 */
	protected class FeedLoaderThread extends Thread {

		@Override
		public void run() {
			super.run();
			saveFeedsLocally(feedList, appApplication, userId);
		}

	}

	/**
	 * Runs on the thread that created the fragment and is the one place where task results reach
	 * the views. Every message first turns scroll loading back on, undoing the switch-off in
	 * onCreateView.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int scrollToPosition = 0;
			pullRefreshListView.setScrollLoadEnabled(true);
			switch (msg.what) {
			// Load more failed: the toast shows only while the fragment is visible to the user,
			// and the footer then shows the retry button.
			case MSG_NETWORK_TIMEOUT_TOAST:
				int toastHeight = (int) activity.getResources()
						.getDimension(R.dimen.bottom_toast_h);
				if (getUserVisibleHint()) {
					ToastUtils.showToastAt(activity,
							activity.getString(R.string.str_common_network_time_out), Gravity.BOTTOM, 0, toastHeight);
				}
				setFooterLoading(false);
				break;
			case MSG_START_THREAD:
				new FeedLoaderThread().start();
				break;
			case MSG_LOAD_WITHOUT_WELCOME:
				progressLayout.setVisibility(View.GONE);
				setupFooter();
				LogHelper.logDebug("GetDataTask", "WELCOME_FEED"
						+ " + feedsList.size() " + feedList.size());
				LogHelper.logDebug("GetDataTask", "adapter != null");
				feedAdapter.setFeeds(feedList);
				feedAdapter.notifyDataSetChanged();
				feedListView.setSelection(0);
				break;
			case MSG_LOAD_FAILED: // load feed failed
				progressLayout.setVisibility(View.GONE);
				pullRefreshListView.onRefreshComplete();
				if (getUserVisibleHint()) {
					NetworkUtils.checkNetworkOrToast(activity);
				}
				setupFooter();
				LogHelper.logDebug("GetDataTask", "WELCOME_FEED"
						+ " + feedsList.size() " + feedList.size());
				feedAdapter.setFeeds(feedList);
				feedAdapter.notifyDataSetChanged();
				feedListView.setSelection(0);
				break;
			// A successful refresh: showLoadedFeeds redraws and prompts, and noMoreFeeds is
			// cleared so that scrolling can fetch older pages again.
			case MSG_LOAD_OK:
				showLoadedFeeds();
				progressLayout.setVisibility(View.GONE);
				pullRefreshListView.onRefreshComplete();
				noMoreFeeds = false;
				break;
			// Sent after a delete, with the position to select in obj.
			case SCROLL_TO_MSG:
				feedAdapter.setFeeds(feedList);
				feedAdapter.notifyDataSetChanged();
				scrollToPosition = (Integer) msg.obj;
				feedListView.setSelection(scrollToPosition);
				break;
			// obj holds the old size (lastIndex + 1), so the list stays near the point the user
			// reached. At 350 or more feeds the footer is hidden; below that it shows the loading
			// row.
			case MSG_LOAD_MORE_OK:
				feedAdapter.setFeeds(feedList);
				feedAdapter.notifyDataSetChanged();
				pullRefreshListView.onRefreshComplete();
				scrollToPosition = (Integer) msg.obj;
				feedListView.setSelection(scrollToPosition);

				if (350 <= feedList.size()) {
					hideFooter();
				} else {
					setFooterLoading(true);
				}
				page++;
				noMoreFeeds = false;
				break;
			case MSG_NONE:

				break;

			// Refresh failed while feeds were already shown: the old list stays, and the toasts
			// and the time label are updated.
			case MSG_NETWORK_TIMEOUT:
				if (getUserVisibleHint()) {
					NetworkUtils.checkNetworkOrToast(activity);
				}

				networkErrorShown = true;
				String timeoutMessage = activity.getResources().getString(
						R.string.str_common_network_time_out);
				if (getUserVisibleHint())
					ToastUtils.showToastAt(activity, timeoutMessage, 55, 0,
							pullRefreshListView.getTop());
				progressLayout.setVisibility(View.GONE);
				pullRefreshListView
						.setLastUpdatedLabel((CharSequence) (DateUtils
								.formatDateWithoutYear(DateUtils.now(),
										activity)));
				feedListView.setSelection(0);
				pullRefreshListView.onRefreshComplete();
				break;
			// Load more returned nothing, so further automatic loads stop and the footer controls
			// are hidden. setupFooter must have run first, because it assigns loadMoreButton and
			// loadingLayout.
			case MSG_NO_MORE_FEED: {
				int toastHeight_1 = (int) activity.getResources()
						.getDimension(R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(activity,
						activity.getString(R.string.no_more_feed),
						Gravity.BOTTOM, 0, toastHeight_1);
				noMoreFeeds = true;
				loadMoreButton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				break;
			}
			default:
				break;

			}
		}
	};

	/**
	 * Startup loading of feed
	 * 
	 * @throws Exception
	 */
	private void loadInitialFeeds() throws Exception {
		// Prefers the local cache and asks the server only when the cache is empty.
		List<Feed> feedList = loadLocalFeeds(userId, appApplication);
		if (ValidationUtils.isEmpty(feedList)) {
			// A remote result that is empty leaves feedList as it was, and pending feeds are not
			// added.
			List<Feed> feeds = fetchFeeds(-1, -1);
			if (ValidationUtils.isEmpty(feeds)) {
				return;
			}
			FeedTimeComparator comparator = new FeedTimeComparator();
			ArrayList<Feed> arrayFeedsList = new ArrayList<Feed>(feeds);
			Collections.sort(arrayFeedsList, comparator);
			List<Feed> list = new ArrayList<Feed>(
					arrayFeedsList);

			if (!ValidationUtils
					.isEmpty(list)) {
				this.feedList = new CopyOnWriteArrayList<Feed>();
				// index counts kept feeds from -1, so it reaches 19 on the 20th feed that is not
				// deleted, and the loop stops with at most 20 feeds.
				int index = -1;
				for (int i = 0; i < list.size(); i++) {
					if(!list.get(i).isDeleted()){
						this.feedList.add(list.get(i));
						index++;
						if (19 == index) {
							break;
						}
					}
				}
				new FeedLoaderThread().start();
			} else {
				this.feedList = new CopyOnWriteArrayList<Feed>();
			}
		} else {
			// From the cache, the first 20 feeds are merged into a new list, which drops deleted
			// feeds and repeated ids; this path does not start a save.
			List<Feed> subList = null;
			if (feedList.size() > 20) {
				subList = feedList.subList(0, 20);
			} else {
				subList = feedList;
			}
			this.feedList = new CopyOnWriteArrayList<Feed>();
			mergeNewFeeds(this.feedList, subList);
		}

		// Pending feeds that indexOfFeed does not find in the loaded list go on top. Each is
		// inserted at index 0, so they end up in the reverse of pendingFeeds order.
		if (pendingFeeds != null && pendingFeeds.size() > 0) {
			for (int i = 0; i < pendingFeeds.size(); i++) {
				int idx = indexOfFeed(pendingFeeds.get(i), this.feedList);
				if (idx == -1) {
					this.feedList.add(0, pendingFeeds.get(i));
				}
			}
		}
	}

	/**
	 * Appends each feed of result that is not deleted and whose id is not yet in feedList, keeping
	 * feedList's order. The size is read again for each feed, so duplicates inside result are
	 * skipped too: merging [5, 7, 7] into [5] gives [5, 7].
	 */
	private void mergeNewFeeds(List<Feed> feedList, List<Feed> result) {
		for (Feed feed : result) {
			if (!feed.isDeleted()) {
				boolean isNewFeed = true;
				for (int i = 0, len = feedList.size(); i < len; i++) {
					if (feed.getId() == feedList.get(i)
							.getId()) {
						isNewFeed = false;
						break;
					}
				}
				if (isNewFeed) {
					feedList.add(feed);
					LogHelper.logInfo("GetMoreDataTask", "addNewFeed new");
				} else {
					LogHelper.logInfo("GetMoreDataTask", "addNewFeed not new");
				}
			} else {
				LogHelper.logInfo("GetMoreDataTask", "addNewFeed isDel");
			}
		}
	}

	/**
	 * Plays an animation for expression id 2 only. It uses the love drawable when the current
	 * contact's gender is 0, and the kiss drawable otherwise, including when there is no current
	 * contact. The image view is hidden again when the animation ends.
	 */
	private void initExpressionListener() {
		expressionListener = new ExpressionCallback() {
			@Override
			public void onExpressionSelected(int expressionId) {
				if (2 == expressionId) {
					if (addressBook.getCurrentContact() != null
							&& addressBook.getCurrentContact().getGender() == 0) {
						expressionImageView
								.setBackgroundResource(R.drawable.feed_love_anim);
					} else {
						expressionImageView
								.setBackgroundResource(R.drawable.feed_kiss_anim);
					}

					Animation showExpressionAnimation = AnimationUtils
							.loadAnimation(activity, R.anim.showexpression_action);
					expressionImageView.setVisibility(View.VISIBLE);
					expressionImageView.startAnimation(showExpressionAnimation);
					showExpressionAnimation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									expressionImageView
											.setVisibility(View.GONE);
								}
							});
				}

			}
		};
		feedAdapter.setExpressionListener(expressionListener);
	}

	private void showLoadedFeeds() {

		// Reached from the handler after a successful load.
		if (ValidationUtils.isEmpty(feedList)) {
			networkErrorShown = true;
			if (!emptyPromptShown) {
				String text = activity.getResources().getString(
						R.string.no_feed);
				ToastUtils.showToastAt(activity, text, 55, 0,
						pullRefreshListView.getTop());
			} else {
				emptyPromptShown = false;
			}
		} else {
			// A pool is created and the sound loaded only once. volume is the ring volume divided
			// by 7, so a ring volume of 5 gives about 0.71.
			if (AppUtils.isSoundEnabled(activity)) {
				// The pool is created and the sound loaded once; the id is kept for later plays.
				if (soundPool == null) {
					soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 10);
					soundId = soundPool.load(activity, R.raw.newblogtoast, 0);
				}
				volume = audioManager
						.getStreamVolume(AudioManager.STREAM_RING)
						/ (float) 7.0;

			}
			if (ValidationUtils.isEmpty(feedList)) {
				feedList = new CopyOnWriteArrayList<Feed>();
				
			}
			LogHelper.logDebug("MomentsFragment", "1size:" + feedList.size());
			setupFooter();
			feedAdapter.setFeeds(feedList);
			feedAdapter.notifyDataSetChanged();
			feedListView.setSelection(0);
			// The sound plays on a separate thread after 500 ms, and only when a pool exists, the
			// ringer is not silent and refreshFeeds counted new feeds. The toast with the new-feed
			// count, or no_feed_update, shows only when networkErrorShown is already true. The
			// flag is set afterwards, so the first such load stays quiet.
			if (!promptShown && AppUtils.isSoundEnabled(activity)) {
				ringerMode = audioManager.getRingerMode();
				String text = getNewFeedCount() > 0 ? String.format(activity
						.getResources().getString(R.string.feed_update_prompt),
						String.valueOf(getNewFeedCount())) : activity
						.getResources().getString(R.string.no_feed_update);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SoundPool pool = soundPool;
						if (pool != null
								&& ringerMode != (AudioManager.RINGER_MODE_SILENT)
								&& getNewFeedCount() > 0) {
							// Starts the sound at full volume, then sets that stream to the
							// ring-based volume.
							int play = pool.play(soundId, 1, 1, 0, 0, 1);
							pool.setVolume(play, volume, volume);
						}
					}
				}).start();
				if (networkErrorShown) {
					ToastUtils.showToastAt(activity, text, 55, 0,
							pullRefreshListView.getTop());
				}
				networkErrorShown = true;
			}
			progressLayout.setVisibility(View.GONE);
			pullRefreshListView
					.setLastUpdatedLabel((CharSequence) (DateUtils
							.formatDateWithoutYear(DateUtils.now(), activity)));
		}

	}

	/**
	 * Replaces feedList with the server's current page. MODE_ALL sends stime 0, and other modes
	 * send the push timestamp's feed time. If the server returns nothing, the old list is kept
	 * unchanged.
	 */
	private void refreshFeeds(int feedMode) throws Exception {
		int tempcount = 0;
		if (ValidationUtils.isEmpty(feedList)) { // Feed list is
													// empty
			feedList = new CopyOnWriteArrayList<Feed>();
		}
		ArrayList<Long> ids = new ArrayList<Long>();
		List<Feed> fetchFeedsInRange;
		if (feedMode == MODE_ALL) { // All refresh
			fetchFeedsInRange = fetchFeedsByIds(-1, 0, ids).getFeeds();
			LogHelper.logDebug("MomentsFragment", "updateFeedLater"
					+ " REFRESH_MODE_ALL");
		} else { // refresh all with stime
			FeedReactionMaps map = fetchFeedsByIds(-1, (int) AppApplication.getInstance(activity).getAddressBookDoc().getPushTimesTamp().getFeedCTime(), ids);
			fetchFeedsInRange = map.getFeeds();
			
		}

		// feedIdForComment becomes the id of the first feed that is not of type 2, and the same id
		// is stored in CSConstants.maxFeedId. Once it is non-zero, later feeds do not change it.
		int size = feedList.size();
		long feedIdForComment = 0;
		for (int i = 0; i < size; i++) {
			if (2 != feedList.get(i).getFeedType()) {

				if (2 != feedList.get(i).getFeedType()
						&& 0 == feedIdForComment) {
					feedIdForComment = feedList.get(i)
							.getId();
					CSConstants.maxFeedId = feedIdForComment;
				}
			}
		}

		if (!ValidationUtils
				.isEmpty(fetchFeedsInRange)) {
			// For the new added the feed to prompt the new feed counter
			int fetchListSize = fetchFeedsInRange.size();
			// tempcount counts fetched feeds with a higher id than that feed: a top id of 105 and
			// fetched ids 110, 105 and 100 give 1.
			for (int i = 0; i < fetchListSize; i++) {
				if (fetchFeedsInRange.get(i).getId() > feedIdForComment) {
					tempcount++;
				}

			}

			FeedTimeComparator comparator = new FeedTimeComparator();
			List<Feed> list = new ArrayList<Feed>(
					fetchFeedsInRange);
			Collections.sort(list, comparator);

			int newCount = 0;
			if (ValidationUtils.isEmpty(list)
					|| ValidationUtils.isEmpty(feedList)) {

			} else {
				// newCount counts fetched feeds whose id appears nowhere in the old list, and it
				// stays 0 when the old list was empty. Old ids [105, 100] and fetched ids [110,
				// 105] give 1.
				for (int x = 0; x < list.size(); x++) {
					for (int y = 0; y < feedList.size(); y++) {
						if (list.get(x).getId() == feedList.get(y).getId()) {
							break;
						} else if (y == (feedList.size() - 1)
								&& list.get(x).getId() != feedList.get(y)
										.getId()) {
							newCount = newCount + 1;
						}
					}
				}
			}
			// The old list is dropped, and only the first 20 of the sorted fetched feeds are kept.
			this.feedList = new CopyOnWriteArrayList<Feed>(list);
			setNewFeedCount(newCount);
			int count = 0;
			boolean isFullPageCount = true;
			if (feedList.size() < 20) {
				count = feedList.size();
				isFullPageCount = false;
			} else {
				count = 20;
			}

			if (!isFullPageCount) {
				List<Feed> saveTotal = feedList.subList(0, count);
				this.feedList = new CopyOnWriteArrayList<Feed>(saveTotal);
			} else {
				List<Feed> saveTotal = feedList.subList(0, count);
				this.feedList = new CopyOnWriteArrayList<Feed>(saveTotal);
			}

			// Pending feeds are added to the same list object after this save thread starts.
			new FeedLoaderThread().start();
			
			if(pendingFeeds != null && pendingFeeds.size()>0){
				for(int i=0; i< pendingFeeds.size(); i++){
					int idx = indexOfFeed(pendingFeeds.get(i), this.feedList);
					if(idx == -1){
						this.feedList.add(0, pendingFeeds.get(i));
					}
				}
			}
			// When new feeds arrived, the fixed feed notification is cancelled. This happens at
			// once if the last notice type is newFeed, or after NoticeLoadThread loads the latest
			// notice when no type is known. Any other notice type leaves the notification in
			// place.
			if (tempcount > 0) {
				if (!StringUtils.isEmpty(CSConstants.lastNoticeType)) {
					if ("newFeed"
							.equals(CSConstants.lastNoticeType)) {
						NotificationManager notificationManager = (NotificationManager) activity
								.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(10000012); // Cancel
																// the
																// feed
																// notification
																// bar

					}
				} else {
					new NoticeLoadThread(noticeHandler, userId, activity)
							.start();
				}
			}
		}
	}

	/**
	 * Receives in obj the notice loaded by NoticeLoadThread and cancels the feed notification only
	 * for a newFeed notice; a null notice does nothing.
	 */
	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DBNotice dbNotice = (DBNotice) msg.obj;
			if (dbNotice != null && dbNotice.getNotice() != null
					&& "newFeed".equals(dbNotice.getNotice().getType())) {
				NotificationManager mgr = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mgr.cancel(10000012);
			}
		}
	};

	/**
	 * Asks for followed feeds with comments, 20 per page, sending the GPS location string and the
	 * account uid. A NumberFormatException is logged and gives null, and any other exception
	 * reaches the caller's failure path.
	 */
	public List<Feed> fetchFeeds(int param1, int param2) throws Exception {
		String locationString = AppUtils.buildLocationString(LocationDbService.getInstance(activity).getGpsLocation());
		List<Feed> feeds = null;
		try {
			int token = AppUtils.loadAccount(appApplication
					.getApplicationContext()).getUid();

			feeds = FeedWebService.getFollowedFeedAndCommentList(token, "", param1, param2,
					20, 0, 0, locationString,
					appApplication.getApplicationContext());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			LogHelper.logDebug("MomentsFragment", "n:" + e.getMessage());
		} catch (Exception e) {
			throw e;
		}
		return feeds;
	}

	/**
	 * Same contract as fetchFeeds for the older-page request used by LoadMoreTask, but no location
	 * is sent.
	 */
	public List<Feed> fetchFeedPage(int param1, int param2) throws Exception {
		List<Feed> feeds = null;
		try {
			int token = AppUtils.loadAccount(appApplication
					.getApplicationContext()).getUid();
			feeds = FeedWebService.getMoreFeedAndCommentList(token, "", param1, param2,
					20, 0, 0,
					appApplication.getApplicationContext());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			LogHelper.logDebug("MomentsFragment", "n:" + e.getMessage());
		} catch (Exception e) {
			throw e;
		}
		return feeds;
	}

	/**
	 * Fetches feeds with their users for refreshFeeds. Unlike the other fetches it catches
	 * nothing, so every exception reaches loadFeeds.
	 */
	public FeedReactionMaps fetchFeedsByIds(
			int pageSize, int stime, List<Long> ids) throws Exception {
		int token = AppUtils.loadAccount(appApplication
				.getApplicationContext()).getUid();
		return FeedWebService.getFeedListWithUsers(token, "",
				pageSize, stime, 20, 0, 0, ids,
				activity);

	}

	/**
	 * Sets up the play header through refreshPlayState first. It then shows the row that opens
	 * SelfFeedActivity and adds headLayout as a list header.
	 */
	protected void addHeaderView() {
		refreshPlayState();
		// the user's own posts open from the header
		View myPosts = headLayout.findViewById(R.id.spacefeed_lay);
		myPosts.setVisibility(View.VISIBLE);
		myPosts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, SelfFeedActivity.class));
			}
		});
		feedListView.addHeaderView(headLayout);
	}

	/**
	 * Jumps the list to the top and hides the button again.
	 */
	private View.OnClickListener gotoTopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goto_top_button:
				if (pullRefreshListView != null) {
					feedListView.setSelection(0);
					gotoTopButton.setVisibility(View.GONE);

				}
				break;
			}
		}
	};

	/**
	 * Binds contacts and redraws on the thread that created the fragment; onDataChanged and
	 * onUidUpdate only post an empty message here. Binding first lets the list show authors the
	 * address book has just learned.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (feedAdapter != null) {
				if (feedList != null) {
					bindContacts(feedList);
				}
				feedAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing once the fragment is no longer added. The footer is inflated once and added
	 * only when the list has no footer, so repeated calls do not stack footers. It also assigns
	 * loadMoreButton, loadingLayout and joinDateTextView, which hideFooter, setFooterLoading and
	 * the no-more-feeds case use.
	 */
	protected void setupFooter() {
		if (isAdded()) {
			if (footerView == null) {
				footerView = (LinearLayout) LayoutInflater.from(activity)
						.inflate(R.layout.feed_view_more, null);
			}
			if (feedListView.getFooterViewsCount() == 0) {
				feedListView.addFooterView(footerView);
			}

			loadMoreButton = (Button) footerView.findViewById(R.id.show_more);
			loadMoreButton.setText(activity.getString(R.string.tryAgain));
			loadingLayout = (LinearLayout) footerView
					.findViewById(R.id.loading_layout);
			joinDateTextView = (TextView) footerView
					.findViewById(R.id.join_mirilia_date_textView);
			if (addressBook.getCurrentContact() != null) {
				long registerMillsecond = addressBook.getCurrentContact()
						.getRegisterTime();
				// registerTime is in seconds, so it is multiplied by 1000 for Date.
				Date date = new Date(registerMillsecond * 1000);
				String year = new SimpleDateFormat("yyyy").format(date);
				String joinTime = getResources().getString(
						R.string.join_mirilia_date_text,
						year);
				joinDateTextView.setText(joinTime);
			}
			// With 20 or more feeds the loading row shows for the next page; with fewer, all
			// footer controls are hidden.
			if (20 <= feedList.size()) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				joinDateTextView.setVisibility(View.GONE);
			} else if (20 > feedList
					.size()) {
				loadMoreButton.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				joinDateTextView.setVisibility(View.GONE);
			}
			loadMoreButton
					.setOnTouchListener(new FooterTouchListener(footerView));
		}
	}

	/**
	 * When checkNetworkOrToast returns false, this shows the loading row and starts a
	 * LoadMoreTask. Otherwise it shows the retry button and makes the loading row invisible while
	 * keeping its space.
	 */
	public void showLoadButtonState(Button netChangeButton,
			LinearLayout progressLayout) {
		if (!NetworkUtils.checkNetworkOrToast(activity)) {
			progressLayout.setVisibility(View.VISIBLE);
			netChangeButton.setVisibility(View.GONE);
			new LoadMoreTask().execute(new Void[0]);
		} else {
			netChangeButton
					.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
			netChangeButton.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Drives the retry button by raw touch events: a press changes its background, a release
	 * starts the load and a cancel restores it. It returns true for every event, so the button's
	 * own click handling never sees them.
	 */
	private class FooterTouchListener implements View.OnTouchListener {
		private LinearLayout footer;

		public FooterTouchListener(LinearLayout footer) {
			this.footer = footer;

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogHelper.logDebug("FooterOnTouchListener",
					"FooterOnTouchListener");
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				loadMoreButton
						.setBackgroundResource(R.drawable.sp_focus_list);

				break;
			case MotionEvent.ACTION_UP:

				loadMoreButton.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				showLoadButtonState(loadMoreButton, loadingLayout);
				break;
			case MotionEvent.ACTION_CANCEL:

				loadMoreButton
						.setBackgroundResource(R.drawable.sl_list_selector_bg_even);

				loadMoreButton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			return true;
		}
	}

	public void setNewFeedCount(int newFeedCount) {
		this.newFeedCount = newFeedCount;

	}

	public int getNewFeedCount() {
		return newFeedCount;
	}
	
	/**
	 * Hides all footer controls; setupFooter must have run first.
	 */
	void hideFooter() {
		LogHelper.logDebug("setJoinDateVisual", "setJoinDateVisual");
		loadMoreButton.setVisibility(View.GONE);
		joinDateTextView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * true shows the loading row and false shows the retry button; the join-date line is hidden in
	 * both cases. setupFooter must have run first.
	 */
	void setFooterLoading(boolean isLoading) {
		loadMoreButton.setText(activity.getString(R.string.tryAgain));
		loadMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
		joinDateTextView.setVisibility(View.GONE);
		if (isLoading) {
			loadMoreButton.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			loadMoreButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Read feed from the locale storage
	 */
	public static List<Feed> loadLocalFeeds(int userId,
			AppApplication appApplication) {
		// Any exception is logged and null is returned. getFeeds gets the same arguments, 0 and
		// true, that saveFeedsLocally passes when it clears storage before a save.
		List<Feed> feedList = null;
		long id = userId;
		try {
			FeedDbService service = FeedDbService.getInstance(id,
					appApplication.getApplicationContext());
			feedList = service.getFeeds(0, true);
		} catch (Exception ex) {
			LogHelper.logDebug("MomentsFragment", "m:" + ex.getMessage());
		}
		return feedList;
	}

	/**
	 * Builds a local placeholder feed with id -1 and user id -1. bindContacts leaves it without a
	 * contact, and FeedRefreshReceiver reloads when it is the only item. The location is set as
	 * latitude###longitude###address only when a GPS point with a non-empty address exists. Its
	 * last comment has empty comment and praise lists, and the feed list is saved afterwards.
	 */
	public void addWelcomeFeed(List<Feed> feedList) {
		if (feedList == null) {
			feedList = new ArrayList<Feed>();
		}
		Feed feed = new Feed();
		feed.setId(-1L);
		feed.setUserId(-1);
		feed.setTitle("");
		feed.setContent(activity.getResources().getString(
				R.string.welcome_text));
		List<String> it = new ArrayList<String>();
		it.add("a7282280508_0704c54f_o.jpg");
		feed.setImageList(it);
		feed.setImageNames("a7282280508_0704c54f_o.jpg,");

		LocationPoint point = LocationDbService.getInstance(activity).getGpsLocation();
		if (point != null && !StringUtils.isEmpty(point.getAddress())) {
			String latlonStr = point.getLatitude() + "###"
					+ point.getLongitude() + "###" + point.getAddress();
			feed.setLocation(latlonStr);
		}

		feed.setCreateTime(System.currentTimeMillis());
		FeedComment lastComment = new FeedComment();
		lastComment.setFeedId(-1L);
		ArrayList<Praise> praiseList = new ArrayList<Praise>();
		lastComment.setCommentList(new ArrayList<>());
		lastComment.setPraiseList(praiseList);
		feed.setLastComment(lastComment);
		feedList.add(feed);
		new FeedLoaderThread().start();
	}

	/**
	 * Save feed list locally
	 * 
	 */
	public void saveFeedsLocally(List<Feed> feeds,
			AppApplication appApplication, int userId) {
		// Copies the list first, then deletes the stored feeds of from-type 0 and writes each
		// copied feed in order; an empty list leaves storage untouched. It runs on
		// FeedLoaderThread, off the main thread.
		if (!ValidationUtils.isEmpty(feeds)) {
			List<Feed> totalList = new ArrayList<Feed>();
			for (int i = 0, size = feeds.size(); i < size; i++) {
				totalList.add(feeds.get(i));
			}
			FeedDbService feedDbProvider = FeedDbService.getInstance(userId,
					appApplication.getApplicationContext());
			if (1 >= totalList.size()) {
				feedDbProvider.deleteFeedsByFromType(0, true);
				for (int j = 0, totalSize = totalList.size(); j < totalSize; j++) {
					feedDbProvider.saveFeed(totalList.get(j));
				}
			} else {
				feedDbProvider.deleteFeedsByFromType(0, true);
				for (int j = 0, totalSize = totalList.size(); j < totalSize; j++) {
					feedDbProvider.saveFeed(totalList.get(j));
				}
			}

		}

	}

	/**
	 * Hides the open comment layout, if any
	 */
	@Override
	public boolean canDismiss() {
		if (feedAdapter != null) {
			// The open comment layout is tagged with the adapter's timestamp, and findViewWithTag
			// compares tags with equals, so the boxed long must match. The method returns true
			// only when a visible layout was hidden.
			long timestamp = feedAdapter.getTimestamp();
			LinearLayout commentLayout = (LinearLayout) pullRefreshListView
					.findViewWithTag(timestamp);
			if (commentLayout != null
					&& commentLayout.getVisibility() == View.VISIBLE) {
				commentLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return false;
	}

	/**
	 * State 0 is idle. When the list stops with its last row visible, holds at least 20 rows
	 * counting headers and footers, and noMoreFeeds is false, it calls showLoadButtonState to
	 * fetch more. For example, 22 rows with the last visible position at 21 start a load.
	 */
	@Override
	public void onScrollStateChanged(int scrollState, boolean mIsFirstItemVisible) {
		if (scrollState == 0) { // listView stop roll
			int lastIndex = feedListView.getLastVisiblePosition();
			if (10 < lastIndex) {
				gotoTopButton.setVisibility(View.GONE);
			} else {
				gotoTopButton.setVisibility(View.GONE);
			}
			int count = feedListView.getCount();
			if (20 <= count && lastIndex >= count - 1 && !noMoreFeeds) {
				showLoadButtonState(loadMoreButton, loadingLayout);
			}

		}
	}

	/**
	 * Reaching the end only closes an open comment layout; loading more waits until scrolling
	 * stops.
	 */
	@Override
	public void onLastItemVisible() {
		canDismiss();
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * Address book changes arrive through AddressBookDoc.DocListener and are passed on to
	 * refreshHandler.
	 */
	@Override
	public void onDataChanged() {
		refreshHandler.sendEmptyMessage(0);
	}

	public void scrollToTop() {
		if (feedList != null && feedList.size() > 0) {
			feedListView.setSelection(0);
		}
	}

	@Override
	public void onUidUpdate(int uid) {
		refreshHandler.sendEmptyMessage(0);
	}

	@Override
	public void refreshPlayState() {
		initPlayHead();
	}

	/**
	 * The refresh action reloads only when the list is empty, showing the progress view, or when
	 * it holds just the welcome feed with id -1. A list of real feeds is left alone.
	 */
	private class FeedRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"android.intent.action.refreshFeedList")) {
				if (ValidationUtils.isEmpty(feedList)) {
					progressLayout.setVisibility(View.VISIBLE);
					new RefreshFeedTask(0, 0).execute(new Void[0]);
				} else {
					if (1 == feedList.size()) {
						if (-1 == feedList.get(0).getId()) {
							new RefreshFeedTask(0, 0)
									.execute(new Void[0]);
						}
					}
				}

			} else if (intent.getAction().equalsIgnoreCase(
					"android.intent.filter.delete.feed")) {
				// The iterator walks a snapshot, and position counts items up to and including the
				// match, so it is one more than the match's index: deleting the third feed gives
				// 3. With no match, position ends at the list size and deleteFeed stays null. The
				// handler then redraws and selects that position.
				long deleteId = intent.getLongExtra("deleteFeedId", -1);
				if (-1 != deleteId) {
					int position = 0;
					Feed deleteFeed = null;
					Iterator<Feed> iterator = feedList.iterator();
					while (iterator.hasNext()) {
						Feed feed = iterator.next();
						position++;
						if (feed.getId() == deleteId) {
							deleteFeed = feed;
							break;
						}
					}
					feedList.remove(deleteFeed);
					Message msg = new Message();
					msg.what = SCROLL_TO_MSG;
					msg.obj = position;
					handler.sendMessage(msg);
					
				}

			}

		}
	}

	/**
	 * Keeps a posted feed until ACTION_ADD_NEW_FEED_SUCCESSFUL removes it, and a feed that
	 * indexOfFeed already finds is not added twice. New entries go to the front with a new, empty
	 * last comment.
	 */
	public void addPendingFeed(Feed feed){
		if(indexOfFeed(feed, pendingFeeds) == -1){
			feed.setLastComment(new FeedComment());
			pendingFeeds.add(0, feed);
		}
	}
	
	/**
	 * Registered in onCreate for buildFeedFilter's four actions. It runs on the main thread, so it
	 * edits feedList and the adapter directly.
	 */
	BroadcastReceiver feedBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.isEmpty(action)) {
				switch (action) {
				// Add new feed
				case ACTION_ADD_NEW_FEED: {
					// A new feed goes on top once and is saved. It is also kept as pending, so it
					// survives later reloads until its success broadcast.
					Feed newfeed = (Feed) intent
							.getSerializableExtra("feed");
					if (newfeed == null) {
						break;
					}
					newfeed.setLastComment(new FeedComment());
					int idx = indexOfFeed(newfeed, feedList);
					if(idx == -1){					
						feedList.add(0, newfeed);
						feedAdapter.notifyDataSetChanged();
						new FeedLoaderThread().start();
					}
					addPendingFeed(newfeed);
					break;
				}
				// Update all the unsent feed status
				case ACTION_ADD_UNSEND_FEEDS: {
					// Unsent feeds go on top as a group, each with an empty last comment, without
					// the indexOfFeed check used for single new feeds; they are not saved here.
					ArrayList<Feed> feeds = (ArrayList<Feed>) intent
							.getSerializableExtra("feeds");
					if (feeds != null) {
						for (int i = 0; i < feeds.size(); i++) {
							feeds.get(i).setLastComment(new FeedComment());
						}
						feedList.addAll(0, feeds);
						feedAdapter.notifyDataSetChanged();
					}

					break;
				}

				case ACTION_ADD_NEW_FEED_SUCCESSFUL: {
					// Every file in the temp directory is deleted first, whatever the feed.
					File temp = CropPhotoActivity.getMiriliaTempDir();
					if (null != temp && temp.isDirectory()) {
						LogHelper.logInfo("ADD_NEW_FEED_SUCCESSFUL",
								"temp.isDirectory");	
						File[] files = temp.listFiles();
						if(null != files && files.length >0){
							for (int i = 0; i < files.length; i++) {
								LogHelper.logInfo("ADD_NEW_FEED_SUCCESSFUL",
										"files[i].delete");
								files[i].delete();
							}
						}
					}
					// Pending feed success, remove
					Feed sendFeed = (Feed) intent
							.getSerializableExtra("feed");
					if (sendFeed == null) {
						break;
					}
					// The feed leaves pendingFeeds, so later reloads no longer put it on top.
					int idx = indexOfFeed(sendFeed, pendingFeeds);
					if(idx > -1){
						pendingFeeds.remove(idx);
					}
					
					if(feedList != null && feedList.size() > 0){
						for(int k=0; k< feedList.size(); k++){
							Feed listfeed = feedList.get(k);
							// A text-only feed matches an entry with the same user and content
							// that has no server id yet (an id below 1). That entry takes the
							// server id, the adapter redraws, and the receiver returns before the
							// save below.
							if(sendFeed.getImageList() == null ||
									sendFeed.getImageList().size() <= 0){
								if(sendFeed.getUserId() == listfeed.getUserId()
										&& sendFeed.getContent().equals(listfeed.getContent())){
									if(listfeed.getId() < 1){
										listfeed.setId(sendFeed.getId());
										feedAdapter.notifyDataSetChanged();
										// a matched feed ends the handling without saving
										return;
									}
								}
							}else if(listfeed.getImageList() != null
									&& listfeed.getImageList().size() > 0){
								// A feed with images matches an entry with the same first image
								// name, and that entry takes the server id. The big image is then
								// loaded, and when the load completes or fails, the temp file of
								// the same name is deleted.
								if(sendFeed.getImageList().get(0).equals(listfeed.getImageList().get(0))){
									listfeed.setId(sendFeed.getId());
									if (!ValidationUtils.isEmpty(sendFeed
											.getImageList())) {
										String url = ImageDisplayUtils
												.getBigUrl(sendFeed.getImageList().get(
														0));
										ImageLoader.getInstance().loadImage(
												url,
												ImageDisplayUtils.squareLoadingOptions,
												new ImageLoadingListener() {

													@Override
													public void onLoadingStarted(
															String imageUri,
															View view) {

													}

													@Override
													public void onLoadingFailed(
															String imageUri,
															View view,
															FailReason failReason) {
														File file = new File(
																AppApplication
																		.getInstance(
																				activity)
																		.getTempDirectory()
																		.getAbsoluteFile(),
																sendFeed.getImageList().get(0));
														if (file.exists()) {
															file.delete();
														}
													}

													@Override
													public void onLoadingComplete(
															String imageUri,
															View view,
															Bitmap loadedImage) {
														File file = new File(
																AppApplication
																		.getInstance(
																				activity)
																		.getTempDirectory()
																		.getAbsoluteFile(),
																sendFeed.getImageList().get(0));
														if (file.exists()) {
															file.delete();
														}
													}

													@Override
													public void onLoadingCancelled(
															String imageUri,
															View view) {

													}
												});
									}
									
									// a matched feed ends the handling without saving
									return;
								}								
							}
						}
					}
					
					// Reached only when no list entry matched; the list is then saved.
					new FeedLoaderThread().start();
					
					break;
				}
				// A new-feed notification starts a reload and jumps to the top at once, before the
				// reload finishes.
				case "com.mirilia.notification.hasnewfeed":
					new RefreshFeedTask(0, 0).execute(new Void[0]);
					scrollToTop();
					break;
				}
			}
		}
	};

	/**
	 * Finds where a locally posted feed sits in a list, or returns -1. Text-only feeds match on
	 * user and content, and only against entries whose id is below 1. Feeds with images match any
	 * entry with the same first image name. Example: a text feed from user 7 saying hi matches an
	 * entry from user 7 saying hi with id 0, but not one with id 42.
	 */
	private int indexOfFeed(Feed feed, CopyOnWriteArrayList<Feed> feedList) {
		if ((feedList != null && feedList.size() > 0)) {
			for (int i = 0, len = feedList.size(); i < len; i++) {
				Feed f = feedList.get(i);
				if (feed.getImageList() == null || feed.getImageList().size() <= 0) {
					if (feed.getUserId() == f.getUserId()
							&& feed.getContent().equals(f.getContent())) {
						if (f.getId() < 1) {
							return i;
						}
					}
				} else if (f.getImageList() != null
						&& f.getImageList().size() > 0) {
					if (feed.getImageList().get(0).equals(f.getImageList().get(0))) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * The four actions that feedBroadcastReceiver switches on.
	 */
	private IntentFilter buildFeedFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ADD_NEW_FEED);
		filter.addAction(ACTION_ADD_UNSEND_FEEDS);
		filter.addAction(ACTION_ADD_NEW_FEED_SUCCESSFUL);
		filter.addAction("com.mirilia.notification.hasnewfeed");
		return filter;
	}
	
	/**
	 * Feeds posted from this device that have had no success broadcast yet, newest first.
	 * loadInitialFeeds and refreshFeeds put them back on top of each reloaded list.
	 */
	protected CopyOnWriteArrayList<Feed> pendingFeeds = new CopyOnWriteArrayList<Feed>();

	/**
	 * Closes the action dialog, then opens PublishFeedActivity only when external storage is
	 * mounted: menu 1 from the gallery button or menu 2 from the camera button, both in mode 2.
	 * Without storage it shows the no_sdcard toast.
	 */
	class PickImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (actionDialog != null && actionDialog.isShowing()) {
				actionDialog.dismiss();
			}

			switch (v.getId()) {

			case R.id.from_gallery_button:
				if (com.mirilia.utils.device.StorageUtils.isExternalStorageMounted()) {

					Intent intent = new Intent(activity,
							PublishFeedActivity.class);
					intent.putExtra("feed_memu_selected", 1);
					intent.putExtra("mode", 2);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					ToastUtils.showToast(activity, getResources().getString(R.string.no_sdcard));
				}
				break;

			case R.id.take_photo_button:
				if (com.mirilia.utils.device.StorageUtils.isExternalStorageMounted()) {

					Intent cameraIntent = new Intent(activity,
							PublishFeedActivity.class);
					cameraIntent.putExtra("feed_memu_selected", 2);
					cameraIntent.putExtra("mode", 2);
					startActivity(cameraIntent);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					ToastUtils.showToast(activity,
							getResources().getString(R.string.no_sdcard));
				}

				break;
			}
		}
	}

	/**
	 * Only a permanent denial shows the dialog that leads to the app settings, using
	 * REQUEST_SETTINGS. An ordinary denial does nothing, so the user can be asked again next time.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new pub.devrel.easypermissions.AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
					.setTitle(getString(R.string.title_settings_dialog))
					.setPositiveButton(getString(R.string.setting))
					.setNegativeButton(getString(R.string.str_common_cancel),
							null /* click listener */)
					.setRequestCode(REQUEST_SETTINGS).build().show();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// The publish screen is opened by openPublishWithCamera once granted.
	}

	/**
	 * Passes the result on to EasyPermissions, which calls the granted and denied callbacks above
	 * and runs methods annotated for the granted request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@android.support.annotation.NonNull String[] permissions,
			@android.support.annotation.NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);
	}

	/**
	 * Opens the publish screen (menu 1, tag 11) when CAMERA is already granted. Otherwise it asks
	 * with REQUEST_CAMERA, and runs again once that is granted.
	 */
	@pub.devrel.easypermissions.AfterPermissionGranted(REQUEST_CAMERA)
	public void openPublishWithCamera() {
		String[] perms = { Manifest.permission.CAMERA };
		if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity.getApplicationContext(),
				perms)) {
			Intent cameraIntent = new Intent(activity,
					PublishFeedActivity.class);
			cameraIntent.putExtra("feed_memu_selected", 1);
			cameraIntent.putExtra("mode", 2);
			cameraIntent.putExtra("tag", 11);
			startActivity(cameraIntent);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			pub.devrel.easypermissions.EasyPermissions.requestPermissions(this,
					getString(R.string.rationale_camera), REQUEST_CAMERA,
					perms);
		}
	}
}
