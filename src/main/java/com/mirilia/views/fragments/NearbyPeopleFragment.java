/*
 * Screen that lists people near the device's GPS position in a pull-to-refresh list with paging, a
 * rotating banner header of users from a push nearby request, a gender filter popup and a second
 * tab that hosts HotMomentsFragment. Background AsyncTasks and HTTP callbacks fetch pages through
 * ContactWebService and fill in school and job text in decorateContacts. They then post MSG_* ids
 * to uiHandler, which updates the list, the footer, the toasts and the request logs on the main
 * thread. nearbyContacts and nearbyDisplayList are kept in step and shared by the tasks; the
 * loadingInProgress flag makes a second page request return at once while one is running. The
 * first page is saved through NearbyInfoDao and read back when there is no network, and ad lists
 * from two sources are handed to the list adapter once contacts are shown.
 */
package com.mirilia.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.application.MiriliaApplication;
import com.mirilia.model.ad.ADBase;
import com.mirilia.model.contacts.School;
import com.mirilia.model.contacts.UserProfile;
import com.mirilia.model.contacts.UserProfile.Relationship;
import com.mirilia.model.contacts.UserProfile.Tag;
import com.mirilia.model.contacts.UserProfile.TagDetail;
import com.mirilia.model.feed.FeedPageData;
import com.mirilia.model.jsonentity.ContactBatchPage;
import com.mirilia.model.jsonentity.FeedResponse;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.NearbyInfoDao;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.LocationUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.app.AppStateUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj.LogDetail;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.contacts.ContactSelectCallback;
import com.mirilia.views.activity.feed.PublishFeedActivity;
import com.mirilia.views.adapters.feed.NearByListAdapter;
import com.mirilia.views.common.dialog.ActionDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.pager.RecommendViewPager;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.smart.httplibrary.net.OkHttpUtil;
import com.smart.httplibrary.net.RawCallback;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the application's location observer in onCreate and unregisters
 * in onDestroyView. The list touch and scroll-state callbacks are wired to the pull-to-refresh
 * list in onCreateView.
 */
public class NearbyPeopleFragment extends BasePlayFragment implements MiriliaApplication.LocationObserver,
		ContactSelectCallback, PullToRefreshBase.OnListTouchListener, PullToRefreshBase.OnScrollStateListener {

	public static final String GET_AROUND_USERS_BETA = "GETAROUNDUSERS_BETA";

	/**
	 * Set by whichever of NearbyDataTask or LoadMoreTask reaches its background step first, and
	 * cleared in that task's result step. A task that finds it already set returns null with
	 * status 2, which becomes MSG_HIDE_LOADING, and leaves the flag for the running task to clear.
	 */
	private boolean loadingInProgress = false;

	/**
	 * Profiles currently listed. processPageResult replaces this with the server's list on a first
	 * page, mergeNewContacts appends to it on later pages, and LocalCacheTask rebuilds it from
	 * stored rows.
	 */
	protected List<UserProfile> nearbyContacts = new ArrayList();
	/**
	 * from contact book
	 */

	protected  AddressBookDoc addressBookDoc = null;
	/**
	 * Server paging cursor. It is updated from every response that carries a non-empty cursor and
	 * sent back by LoadMoreTask to ask for the following page; first-page requests ignore it.
	 */
	private String pageCursor = "";
	protected int pageIndex = 0;
	/**
	 * Users asked for per page. addFooterView also uses it as the threshold for showing the
	 * loading row, and fetchServerAds uses it as the ad request size.
	 */
	private static final int PAGE_SIZE = 20;

	// the result codes below double as uiHandler message ids
	private static final int MSG_HIDE_LOADING = 2;
	private static final int MSG_BANNER_READY = 60;
	private static final int MSG_CONTACTS_READY = 97;
	private static final int MSG_SCROLL_TOP = 96;
	private static final int MSG_LOCAL_LOADED = 95;

	private static final int MSG_NEW_PAGE = 99;
	private static final int MSG_DATA_ERROR = 100;
	private static final int MSG_NO_MORE_DATA = 101;
	private static final int MSG_LOAD_TIMEOUT = 102;
	private static final int MSG_NETWORK_TIMEOUT_PULL = 103;

	private static final int MSG_NO_MORE_REFRESH = 104;

	/**
	 * -1 means no filter; the popup sets GENDER_FEMALE (1) or GENDER_MALE (0). SaveNearbyThread
	 * stores it under the "gender" preference, and onCreateView, onActivityCreated and
	 * updateLoadMoreState read it back from there.
	 */
	private int genderFilter = -1;
	private int selfGender = -1;
	public static final int GENDER_FEMALE = 1;
	public static final int GENDER_OTHER = 2;
	protected static final int GENDER_MALE = 0;
	protected static final int FILTER_FEMALE = 1;

	private LinearLayout footerView = null;

	/**
	 * Adapter rows built from nearbyContacts in the same order. This is the list handed to the
	 * adapter and saved to NearbyInfoDao.
	 */
	private List<FeedPageData> nearbyDisplayList = new ArrayList<FeedPageData>();

	/**
	 * Copy of the first page's rows made in NearbyDataTask. MSG_SCROLL_TOP puts it back in the
	 * adapter, so rows appended by later pages drop out of view.
	 */
	private List<FeedPageData> cachedDisplayList = new ArrayList<FeedPageData>();

	/**
	 * Filled by the fetchBannerUsers HTTP callback and rendered by buildBannerViews; its size also
	 * sets how many indicator dots exist.
	 */
	public List<FeedPageData> headBannerList = new ArrayList<FeedPageData>();

	/**
	 * Once true, onScrollStateChanged no longer starts load-more; MSG_CONTACTS_READY and
	 * MSG_NEW_PAGE set it back to false.
	 */
	private boolean noMoreData = false;

	/**
	 * Used only for the page field of log records: it starts at 1 and grows by one with each
	 * merged page, so the next request is logged as pageNumber + 1.
	 */
	int pageNumber = 1;

	/**
	 * Main-thread dispatcher for every fetch outcome. Some of its ids come from return values of
	 * processPageResult rather than from explicit sends, so changing a MSG_* value changes which
	 * case those results reach.
	 */
	protected Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			String label = activity.getResources().getString(R.string.pull_to_refresh_Recent_updates) + ":"
					+ DateUtils.formatDateWithoutYear(DateUtils.now(), activity);

			// Every message, even MSG_HIDE_LOADING, first hides the full-screen indicator, shows
			// the error layout if nearbyContacts is empty and makes the list visible.
			loadingView.hide();
			updateErrorVisibility();
			pullListView.setVisibility(View.VISIBLE);
			LogHelper.logDebug("NearbyFragment", "msg.what " + msg.what);
			pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(),
					activity));
			// One request log record is prepared per message, timed from requestStartTime as set
			// by the latest task; each case fills in status and page and reports it, except
			// MSG_HIDE_LOADING, MSG_BANNER_READY, MSG_LOCAL_LOADED and MSG_SCROLL_TOP.
			final LogDetail detail = new LogDetail();
			detail.setUid(currentUserId);
			detail.setActid(46);
			long currentTime = System.currentTimeMillis();
			detail.setStartTime(requestStartTime);
			detail.setEtm(currentTime);
			detail.setTtm(currentTime - requestStartTime);
			switch (msg.what) {

			case MSG_HIDE_LOADING:

				progressLayout.setVisibility(View.GONE);

				break;

			case MSG_BANNER_READY: {
				// The pager and its dots are rebuilt from the current headBannerList each time a
				// banner response arrives.
				headPager.removeAllViews();
				BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(buildBannerViews(headBannerList));
				headPager.setAdapter(bannerAdapter);
				// Pending rotations are removed first so that only one 5-second rotation chain
				// runs. A new chain starts only when there are at least two banners.
				bannerHandler.removeMessages(MSG_ROTATE_BANNER);

				Message bannerMsg = bannerHandler.obtainMessage();
				bannerMsg.what = MSG_ROTATE_BANNER;
				if (headBannerList.size() > 1) {
					bannerHandler.sendMessageDelayed(bannerMsg, 5000);
				}

				// With banners, the header is shown at page 0; with none, it is pulled up by its
				// own measured height so it takes no visible space.
				if (headBannerList.size() > 0) {
					headPager.setCurrentItem(0);
					headerView.setPadding(0, 0, 0, 0);
				} else {
					headerView.setPadding(0, -headerHeight, 0, 0);
				}

				break;
			}

			case MSG_LOCAL_LOADED: {

				LogHelper.logDebug("NearbyFragment", "GET_LOCAL");
				progressLayout.setVisibility(View.GONE);
				// The offline toast is shown only while the fragment is visible to the user;
				// cached rows are shown whenever LocalCacheTask found any.
				if (getUserVisibleHint()) {
					ToastUtils.showToastAt(activity,
							activity.getString(R.string.unable_connect_network), Gravity.CENTER, 0, 90);
				}
				if (!ValidationUtils.isEmpty(nearbyDisplayList)) {
					showNearbyList(nearbyDisplayList);
				}
				break;
			}
			case MSG_SCROLL_TOP: {
				// Restores the first-page snapshot. The jump to row 0 happens only when there are
				// contacts to jump to.
				adapter.setFeedList(cachedDisplayList);
				adapter.notifyDataSetChanged();
				if (nearbyContacts != null && nearbyContacts.size() > 0) {
					listView.setSelection(0);
				}
				gotoTopButton.setVisibility(View.GONE);
				setLoadMoreVisible(true);
				break;
			}

			case MSG_CONTACTS_READY: {

				progressLayout.setVisibility(View.GONE);
				noMoreData = false;
				showNearbyList(nearbyDisplayList);
				// The thread receives this same list object and saves whatever it holds when it
				// runs, together with the current genderFilter.
				new SaveNearbyThread(nearbyDisplayList).start();
				detail.setStatus(1);
				detail.setPage(1);
				LogReporter.report(activity, detail);
				// refreshRequested is set before fetchBannerUsers so that its callback clears
				// headBannerList even when the new banner response has no users.
				refreshRequested = true;

				fetchBannerUsers(false);

				LogDetail logDetail = new LogDetail();
				logDetail.setUid(currentUserId);
				logDetail.setStartTime(System.currentTimeMillis());
				logDetail.setEtm(System.currentTimeMillis());
				logDetail.setTtm(0);
				logDetail.setActid(82);
				LogReporter.report(activity, logDetail);

				// adFromSkyscanner, set by adHandler, decides which of the two stored ad lists is
				// shown; an empty chosen list leaves the adapter's ads as they are.
				if(!adFromSkyscanner){
					if(!ValidationUtils.isEmpty(serverAds)){
						showAds(serverAds);
					}
				}else{
					if(!ValidationUtils.isEmpty(skyscannerAds)){
						showAds(skyscannerAds);
					}
				}

				break;
			}

			case MSG_NEW_PAGE:

				noMoreData = false;

				@SuppressWarnings("unchecked")
				List<UserProfile> list = (List<UserProfile>) msg.obj;
				// New users not already listed are appended to both nearbyContacts and
				// nearbyDisplayList; distances are then recomputed for the whole list, not only
				// for the new page.
				mergeNewContacts(nearbyContacts, list);
				computeDistances(nearbyContacts);
				adapter.setFeedList(nearbyDisplayList);
				adapter.notifyDataSetChanged();
				pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(),
						activity));
				// Shows the loading row again so the footer is ready for the next page.
				setLoadMoreVisible(true);
				pageNumber = pageNumber + 1;
				detail.setStatus(1);
				detail.setPage(pageNumber);
				LogReporter.report(activity, detail);

				break;

			case MSG_DATA_ERROR: {
				progressLayout.setVisibility(View.GONE);

				// The toast is placed at the bottom, offset by the bottom_toast_h dimension, and
				// only while the fragment is visible.
				final int h = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
				if (getUserVisibleHint()) {
					ToastUtils.showToastAt(activity,
							activity.getString(R.string.data_error), Gravity.BOTTOM, 0, h);
				}
				detail.setStatus(0);
				detail.setPage(1);
				LogReporter.report(activity, detail);
				break;
			}

			case MSG_NO_MORE_DATA: {
				progressLayout.setVisibility(View.GONE);
				final int h = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(activity,
						activity.getString(R.string.view_more_nothing), Gravity.BOTTOM, 0, h);
				// Marks the end of paging and hides both footer controls; the toast here is shown
				// even when the fragment is not visible.
				noMoreData = true;
				loadingLayout.setVisibility(View.GONE);
				showMoreButton.setVisibility(View.GONE);
				detail.setStatus(0);
				detail.setPage(pageNumber + 1);
				LogReporter.report(activity, detail);
				break;
			}

			case MSG_LOAD_TIMEOUT: {

				progressLayout.setVisibility(View.GONE);

				final int h3 = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
				if (getUserVisibleHint()) {
					ToastUtils.showToastAt(activity,
							activity.getString(R.string.str_common_network_time_out), Gravity.BOTTOM,
							0, h3);
				}
				// A timed-out page leaves the retry button showing, or an invisible one when
				// nothing is listed, so the user can ask again.
				setLoadMoreVisible(false);
				detail.setStatus(2);
				detail.setPage(pageNumber + 1);
				LogReporter.report(activity, detail);

				break;
			}
			case MSG_NETWORK_TIMEOUT_PULL: {

				progressLayout.setVisibility(View.GONE);
				final int h1 = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
				if (getUserVisibleHint()) {
					ToastUtils.showToastAt(activity,
							activity.getString(R.string.str_common_network_time_out), Gravity.BOTTOM,
							0, h1);
				}
				// A first-page timeout still updates the pull header's last-updated label with the
				// current date.
				pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(),
						activity));
				detail.setStatus(2);
				detail.setPage(1);
				LogReporter.report(activity, detail);
				break;
			}
			case MSG_NO_MORE_REFRESH: {
				progressLayout.setVisibility(View.GONE);
				final int h2 = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(activity,
						activity.getString(R.string.view_more_nothing), Gravity.BOTTOM, 0, h2);
				// Reached when the server returns an empty page with a non-empty cursor; paging
				// stops just as for MSG_NO_MORE_DATA, but the log status differs.
				noMoreData = true;
				loadingLayout.setVisibility(View.GONE);
				showMoreButton.setVisibility(View.GONE);
				detail.setStatus(1);
				detail.setPage(pageNumber + 1);
				LogReporter.report(activity, detail);
				break;
			}
			}
		}
	};

	/**
	 * Counts rotations; the page shown is bannerIndex modulo the banner count, and onPageSelected
	 * resets it when the user swipes.
	 */
	private int bannerIndex;

	private int previousBannerIndex = 0;

	public static final int MSG_ROTATE_BANNER = 61;

	/**
	 * Each MSG_ROTATE_BANNER advances the pager by one and schedules the next step 5000 ms later
	 * while the banner list is non-empty. Example with 3 banners and bannerIndex 0: the pages
	 * shown are 1, 2, 0, 1 and so on.
	 */
	public Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ROTATE_BANNER: {
				bannerIndex++;
				if (headBannerList.size() > 0
						&& bannerIndex % headBannerList.size() < headBannerList.size()) {
					Message msg2 = bannerHandler.obtainMessage();
					msg2.what = MSG_ROTATE_BANNER;
					bannerHandler.sendMessageDelayed(msg2, 5000);
					headPager.setCurrentItem(bannerIndex % headBannerList.size());
				}
			}
				break;
			default:
				break;
			}
		}
	};
	private View headerView;
	private int headerHeight;
	/**
	 * Pager of banner views whose height is set in createHeaderView to match one list row.
	 */
	private RecommendViewPager headPager;
	private LinearLayout pointLayout;
	/**
	 * One dot per banner. The selected page's dot is disabled and the others are enabled, so the
	 * drawable's state shows the position.
	 */
	private ImageView[] pointImages;

	private View rootView;
	private TextView nearbyTitle;
	private TextView feedsTitle;
	private View nearbyLine;
	private View feedsLine;
	private ImageView arrowDownImage;
	private ImageView feedsCameraImage;
	private TextView tipsTextView;
	/**
	 * 0 shows the nearby list tab and 1 shows the HotMomentsFragment tab; see switchTab.
	 */
	private int currentTab = 0;
	private ActionDialog cameraPopup;
	private HotMomentsFragment feedsFragment;

	private NearByListAdapter adapter;
	private PullToRefreshListView pullListView;
	private ListView listView;

	private LinearLayout errorLayout;
	private ImageView errorImage;

	private SharedPreferences prefs;
	private FragmentActivity activity;
	private ImageView christmasImage;
	private LoadingIndicator loadingView;
	private Button showMoreButton;

	private LinearLayout loadingLayout;

	protected boolean dataLoading;
	protected boolean loadFinished;
	/**
	 * Set at the end of onCreateView; setUserVisibleHint does no lazy load before it is true.
	 */
	private boolean viewCreated;

	public long lastResumeTime;

	/**
	 * Replaced by the real display width in onCreateView; half of it is the width showSexPopup
	 * gives the popup.
	 */
	int screenWidth = 600;
	private PopupWindow sexPopup;

	/**
	 * Starts at -1 and is replaced by the "Code" of each banner response, which goes into the next
	 * banner request.
	 */
	private int pushNearbyCode = -1;

	private Button gotoTopButton;

	public int getGenderFilter() {

		return genderFilter;
	}

	public void setGenderFilter(int genderFilter) {

		this.genderFilter = genderFilter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Relies on activity having been set in onAttach, which Android calls before onCreate.
		super.onCreate(savedInstanceState);

		LogHelper.logDebug("NearbyFragment", "onCreate");

		// The address book document supplies tips for tipsRunnable and the current user's id and
		// gender; onCreateView reads it again.
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		appInstance = (AppApplication) activity.getApplicationContext();
		AppApplication.getInstance(activity.getApplicationContext()).registerObserver(this);
		AppApplication.getInstance(activity).startLocation();

		// Cleared at the end of NearbyDataTask's result step.
		dataLoading = true;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as a FragmentActivity because switchTab needs its support fragment manager.
		this.activity = (FragmentActivity) activity;
		LogHelper.logDebug("NearbyFragment", "onAttach");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogHelper.logDebug("NearbyFragment", "onCreateView");
		// Inflated without a parent; onDestroyView later removes this view from whatever parent it
		// was attached to.
		rootView = inflater.inflate(R.layout.nearby_people_layout, null);

		loadingView = new LoadingIndicator(activity, rootView);
		loadingView.show();

		errorImage = (ImageView) rootView.findViewById(R.id.error_image);
		// Loads the network error animation from a drawable resource with Glide, caching the
		// source data on disk.
		Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);
		nearbyTitle = (TextView) rootView.findViewById(R.id.tv_nearby_title);
		nearbyLine = rootView.findViewById(R.id.v_nearby_line);
		feedsTitle = (TextView) rootView.findViewById(R.id.tv_feeds_title);
		feedsLine = rootView.findViewById(R.id.v_feeds_line);
		arrowDownImage = (ImageView) rootView.findViewById(R.id.arrow_down_img);
		feedsCameraImage = (ImageView) rootView.findViewById(R.id.feeds_camera);
		arrowDownImage.setOnClickListener(new ArrowClickListener());
		nearbyTitle.setOnClickListener(tabClickListener);
		feedsTitle.setOnClickListener(tabClickListener);
		feedsCameraImage.setOnClickListener(tabClickListener);

		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.nearby_people_listview);
		listView = pullListView.getRefreshableView();

		// With these arguments, Universal Image Loader pauses image loading only while the list
		// flings, not during a normal scroll.
		PauseOnScrollListener onScrollListener = new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true);
		pullListView.setOnScrollListener(onScrollListener);

		// The footer is inflated once per fragment instance and kept, so views recreated later
		// reuse the same footer and its button and loading row.
		if (footerView == null) {
			footerView = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.nearby_view_more, null);
		}

		christmasImage = (ImageView) rootView.findViewById(R.id.img_christmas);

		showMoreButton = (Button) footerView.findViewById(R.id.show_more);

		loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_layout);

		gotoTopButton = (Button) rootView.findViewById(R.id.goto_top_button);
		// The button starts invisible; onScrollStateChanged and MSG_SCROLL_TOP only ever hide it.
		gotoTopButton.setVisibility(View.INVISIBLE);
		gotoTopButton.setOnClickListener(tabClickListener);

		errorLayout = (LinearLayout) rootView.findViewById(R.id.error);

		// The tips and play header is added before the banner header, so it sits above the banners
		// in the list.
		addTipsHeader();
		listView.addHeaderView(createHeaderView());
		pullListView.setOnListTouchListener(this);
		pullListView.setOnScrollStateListener(this);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogHelper.logDebug("NearbyFragment", "onRefresh");

				boolean isNetWorkEnabled = NetworkUtils.checkNetworkOrToast(activity);
				if (isNetWorkEnabled) {
					progressLayout.setVisibility(View.GONE);
					pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(),
							activity));
					listView.setSelection(0);
				} else {
					AppApplication.getInstance(activity).startLocation();
					prefs = activity.getSharedPreferences("mirilia", Activity.MODE_PRIVATE);
					genderFilter = prefs.getInt("gender", -1);
					int selfGender = prefs.getInt("selfGender", -1);
					loadNearbyData(genderFilter, selfGender);
				}

			}
		});
		// The adapter is created here but only attached to the list in showNearbyList, once there
		// are contacts to show.
		adapter = new NearByListAdapter(activity);

		AppApplication.getInstance(activity).startLocation();

		// Starts the tip rotation at once; it then repeats every 5 seconds until onDestroy removes
		// it.
		tipsHandler.postDelayed(tipsRunnable, 0);
		prefs = activity.getSharedPreferences("mirilia", Activity.MODE_PRIVATE);
		// The stored "selfGender" is overridden by the current contact's gender when the address
		// book has one, and the result is written back. Example: stored -1 and a current contact
		// with gender 1 stores 1.
		int ownGender = prefs.getInt("selfGender", -1);
		genderFilter = prefs.getInt("gender", -1);
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();

		if (null != addressBookDoc) {
			if (null != addressBookDoc.getCurrentContact()) {
				ownGender = addressBookDoc.getCurrentContact().getGender();
			}
			currentUserId = addressBookDoc.getCurrentUid();
		}

		SharedPreferences prefs = activity.getSharedPreferences("mirilia", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit2 = prefs.edit();
		edit2.putInt("selfGender", ownGender);
		edit2.commit();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width in pixels of the default display, used to size the gender popup.
		screenWidth = metrics.widthPixels;

		// Always opens on the nearby tab; the feeds fragment is only created on the first switch
		// to tab 1.
		switchTab(0);
		viewCreated = true;
		return rootView;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A list with fewer than two rows counts as not loaded yet. Each time the page becomes
		// visible with an empty list, a load is tried: from the network when one is connected,
		// otherwise from the local cache, and then only if no rows are held at all.
		if (getUserVisibleHint() && viewCreated && adapter != null && adapter.getCount() < 2) {

			LogHelper.logInfo("LazyLoad", "Nearby setUserVisibleHint GetDataTask");

			if (NetworkUtils.isAnyNetworkConnected(activity)) {
				loadNearbyData(genderFilter, selfGender);
			} else {
				ToastUtils.showToast(activity, R.string.str_common_network_fail);
				if (ValidationUtils.isEmpty(nearbyDisplayList)) {
					// Shows the pull header's refreshing state while LocalCacheTask reads the
					// database.
					pullListView.setRefreshing();
					new LocalCacheTask().execute();
				}
			}
		}

	}

	/**
	 * Only changes colours and visibility; the nearby list keeps its data while hidden.
	 */
	public void switchTab(int index) {
		currentTab = index;
		if (currentTab == 0) {
			nearbyTitle.setTextColor(activity.getResources().getColor(kankan.wheel.R.color.white));
			nearbyLine.setBackgroundColor(activity.getResources().getColor(kankan.wheel.R.color.white));
			arrowDownImage.setVisibility(View.VISIBLE);
			feedsTitle.setTextColor(activity.getResources().getColor(R.color.transparency_white));
			feedsLine.setBackgroundColor(activity.getResources().getColor(R.color.translucent));
			feedsCameraImage.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
			if (feedsFragment != null) {
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.hide(feedsFragment);
				ft.commit();
			}
		} else {
			nearbyTitle.setTextColor(activity.getResources().getColor(R.color.transparency_white));
			nearbyLine.setBackgroundColor(activity.getResources().getColor(R.color.translucent));
			arrowDownImage.setVisibility(View.GONE);
			feedsTitle.setTextColor(activity.getResources().getColor(kankan.wheel.R.color.white));
			feedsLine.setBackgroundColor(activity.getResources().getColor(kankan.wheel.R.color.white));
			feedsCameraImage.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			// HotMomentsFragment is added to ll_feeds_body once and only shown or hidden
			// afterwards, so its state survives tab switches.
			if (feedsFragment == null) {
				feedsFragment = new HotMomentsFragment();
				ft.add(R.id.ll_feeds_body, feedsFragment);
			} else {
				ft.show(feedsFragment);
			}
			ft.commit();
		}
	};

	/**
	 * Puts the list into refreshing state without restarting it if it is already refreshing, hides
	 * the error layout and starts a first-page NearbyDataTask.
	 */
	private void loadNearbyData(int genderFilter, int selfGender) {
		if (pullListView != null) {
			if (!pullListView.isRefreshing()) {
				pullListView.setRefreshing();
			}
		}
		errorLayout.setVisibility(View.GONE);
		new NearbyDataTask(genderFilter, selfGender).execute();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogHelper.logDebug("NearbyFragment", "onActivityCreated");

		// Reloads the stored gender filter in case it changed since the fragment was created.
		prefs = activity.getSharedPreferences("mirilia", Activity.MODE_PRIVATE);
		genderFilter = prefs.getInt("gender", -1);

	}


	@Override
	public void onStart() {
		LogHelper.logDebug("NearbyFragment", "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogHelper.logDebug("NearbyFragment", "onResume");

		// Start time of the visit that reportNearbyStay reports when the fragment stops.
		lastResumeTime = System.currentTimeMillis();

		if (nearbyDisplayList != null) {
			LogHelper.logDebug("NearbyFragment", "onResume - nearbyDisplayObjList != null");
			// Only rows without feeds are checked for blocked users. The break removes at most one
			// row per resume, and also keeps the loop index from going wrong after the removal.
			for (int i = 0; i < nearbyDisplayList.size(); i++) {
				if (nearbyDisplayList.get(i).getFeeds() == null
						|| nearbyDisplayList.get(i).getFeeds().size() == 0) {

					if (MiriliaApplication.hasBlocked(nearbyDisplayList.get(i).getProfile()
							.getUserId())) {
						nearbyDisplayList.remove(i);
						adapter.notifyDataSetChanged();
						LogHelper.logDebug("NearbyFragment", "onResume - del");
						break;
					}
				}
			}
		}

		LogDetail detail = new LogDetail();
		detail.setUid(currentUserId);
		detail.setActid(4);
		detail.setStatus(1);
		LogReporter.report(activity, detail);

		// The returned location is not used here; requests fetch the GPS location again
		// themselves.
		LocationDbService.getInstance(activity).getGpsLocation();
		long now = System.currentTimeMillis();
		// reload when the last fetch is at least 12 hours old
		if ((now - lastFetchTime) >= 43200000) {

			LogHelper.logInfo("LazyLoad", "Nearby onResume GetDataTask");
			loadNearbyData(genderFilter, selfGender);
		}

	}

	/**
	 * Posts MSG_SCROLL_TOP, which restores the first-page rows and jumps to the top.
	 */
	public void sendRefreshMessage() {
		Message msg = uiHandler.obtainMessage();
		msg.what = MSG_SCROLL_TOP;
		uiHandler.sendMessage(msg);
	}

	public void scrollToTop() {
		// Jumps only while there are contacts and the fragment is visible to the user.
		if (nearbyContacts != null && nearbyContacts.size() > 0 && getUserVisibleHint()) {
			listView.setSelection(0);
		}
	}

	private void updateErrorVisibility() {
		// The error layout depends only on whether nearbyContacts is empty, not on the kind of
		// failure.
		if (ValidationUtils.isEmpty(nearbyContacts)) {
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			errorLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning true consumes every menu item selection without acting on it.
		return true;
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

	/**
	 * Builds the banner header: a pager, a dot row and a side image, sized from measured layouts.
	 */
	private View createHeaderView() {

		headerView = LayoutInflater.from(activity).inflate(R.layout.headview, null);
		headPager = (RecommendViewPager) headerView.findViewById(R.id.head_pager);
		pointLayout = (LinearLayout) headerView.findViewById(R.id.point_layout);
		// UNSPECIFIED specs let each view report its natural size without a parent.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		View item = LayoutInflater.from(activity).inflate(R.layout.nearby_list_item, null);
		item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		item.measure(w, h);
		ViewGroup.LayoutParams params = headPager.getLayoutParams();
		// The pager is made as tall as one measured nearby_list_item, so each banner page looks
		// like a list row.
		params.height = item.getMeasuredHeight();
		headPager.setLayoutParams(params);
		headPager.setHostFragment(this);
		BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(buildBannerViews(headBannerList));
		headPager.setAdapter(bannerAdapter);
		headPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Swipes keep bannerIndex in step, so the next automatic rotation continues from
				// the page the user chose.
				bannerIndex = arg0;
				pointImages[arg0].setEnabled(false);
				pointImages[previousBannerIndex].setEnabled(true);
				previousBannerIndex = arg0;

				// Shows per push id are counted only when the page is a real banner, the app's
				// activity is on top and this fragment is visible. The count defaults to 0 on
				// first sight and goes up by one per selection.
				if (arg0 < headBannerList.size() && AppStateUtils.isTopActivityOfApp(activity) && getUserVisibleHint()) {
					LogReporter.bannerShowCounts.put(headBannerList.get(arg0).getProfile()
								.getPushId(), LogReporter.bannerShowCounts.get(headBannerList.get(arg0).getProfile()
								.getPushId(), 0) + 1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(lp1);
		headerView.measure(w, h);
		// The measured height is kept so the header can later be hidden with a negative top
		// padding of the same size.
		headerHeight = headerView.getMeasuredHeight();
		ImageView rightImage = (ImageView) headerView.findViewById(R.id.right_bg);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
		// The right background image is set to three quarters of the header's height.
		lp2.height = headerHeight * 3 / 4;
		if (headBannerList.size() == 0) {
			headerView.setPadding(0, -headerHeight, 0, 0);
		}
		return headerView;
	}

	/**
	 * Renders each banner entry with a throwaway NearByListAdapter so banners use the list's own
	 * row views. It then rebuilds one dot per entry in headBannerList and resets both page indexes
	 * to 0.
	 */
	private ArrayList<View> buildBannerViews(List<FeedPageData> feedList) {

		ArrayList<View> viewList = new ArrayList();
		NearByListAdapter tempAdapter = new NearByListAdapter(activity);
		tempAdapter.setFeedList(feedList);
		for (int i = 0; i < feedList.size(); i++) {
			View v = tempAdapter.getView(i, null, null);
			viewList.add(v);
		}

		pointLayout.removeAllViews();
		pointImages = new ImageView[headBannerList.size()];
		for (int i = 0; i < headBannerList.size(); i++) {
			pointImages[i] = new ImageView(activity);
			pointImages[i].setImageResource(R.drawable.sl_head_dot);
			pointImages[i].setClickable(true);
			pointImages[i].setEnabled(true);
			ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams((int) activity.getResources()
					.getDimension(R.dimen.point_width),
					(int) activity.getResources().getDimension(R.dimen.point_width));
			mlp.leftMargin = (int) activity.getResources().getDimension(R.dimen.point_padding);
			mlp.rightMargin = (int) activity.getResources().getDimension(R.dimen.point_padding);
			pointImages[i].setLayoutParams(new LinearLayout.LayoutParams(mlp));
			pointLayout.addView(pointImages[i]);
		}
		previousBannerIndex = 0;
		bannerIndex = 0;
		// Marks the first dot as selected when there is at least one banner; with none, the array
		// is empty and nothing is marked.
		if (pointImages.length > previousBannerIndex) {
			pointImages[previousBannerIndex].setEnabled(false);
		}
		return viewList;
	}

	/**
	 * Reads stored rows for this user id through NearbyInfoDao. Any exception is logged and the
	 * empty list created here is returned instead.
	 */
	public List<FeedPageData> loadNearbyFromDb(int userId, Context context) {
		List<FeedPageData> list = new ArrayList<FeedPageData>();
		long id = userId;
		try {
			list = NearbyInfoDao.getInstance(id, context).loadAll();

		} catch (Exception e) {
			LogHelper.logDebug("readObjFromFile", "" + e.getMessage());
		}

		return list;
	}

	/**
	 * Fetches server ads off the main thread. A non-empty result is stored in serverAds and
	 * MSG_AD_LIST_LOADED is sent; an empty result sends MSG_SERVER_AD_EMPTY so adHandler can fall
	 * back to the other list.
	 */
	class ServerAdsTask extends AsyncTask<Void, Void, List<ADBase>> {

		protected List<ADBase> loadAdsInBackground(Void... params) {
			return fetchServerAds();
		}

		protected void onAdsFetched(List<ADBase> result) {
			super.onPostExecute(result);
			if (!ValidationUtils.isEmpty(result)) {
				serverAds = result;
				adHandler.sendEmptyMessage(MSG_AD_LIST_LOADED);
			} else {
				adHandler.sendEmptyMessage(MSG_SERVER_AD_EMPTY);
			}
		}

		@Override
		protected List<ADBase> doInBackground(Void... params) {
			return loadAdsInBackground(params);
		}

		@Override
		protected void onPostExecute(List<ADBase> result) {
			onAdsFetched(result);
		}
	}

	/**
	 * Offline path: reads the stored rows for the current user and rebuilds nearbyContacts from
	 * their profiles, then posts MSG_LOCAL_LOADED.
	 */
	class LocalCacheTask extends AsyncTask<Void, Void, List<FeedPageData>> {

		public LocalCacheTask() {
			super();
		}

		protected synchronized List<FeedPageData> loadLocalInBackground(Void... params) {

			// This runs on the background thread and replaces the shared nearbyDisplayList object
			// that the adapter and uiHandler use.
			nearbyDisplayList = loadNearbyFromDb(currentUserId, activity);

			if (!ValidationUtils.isEmpty(nearbyDisplayList)) {

				if (ValidationUtils.isEmpty(nearbyContacts)) {
					nearbyContacts = new ArrayList<UserProfile>();
				}
				// nearbyContacts is rebuilt in the same order as the stored rows, so the two lists
				// stay index-aligned.
				nearbyContacts.clear();
				int c = nearbyDisplayList.size();
				for (int i = 0; i < c; i++) {
					nearbyContacts.add(nearbyDisplayList.get(i).getProfile());
				}

			}

			return nearbyDisplayList;
		}

		protected void onLocalLoaded(List<FeedPageData> result) {

			super.onPostExecute(result);

			// The message is sent whether or not anything was found; uiHandler shows rows only
			// when the list is non-empty.
			Message msg = new Message();
			msg.what = MSG_LOCAL_LOADED;
			uiHandler.sendMessage(msg);
		}

		@Override
		protected List<FeedPageData> doInBackground(Void... params) {

			return loadLocalInBackground(params);
		}

		@Override
		protected void onPostExecute(List<FeedPageData> result) {
			onLocalLoaded(result);
		}

	};

	/**
	 * Used by onResume's 12-hour check; NearbyDataTask's constructor resets it.
	 */
	private long lastFetchTime = System.currentTimeMillis();
	private LocationPoint lastLocation = null;
	protected AppApplication appInstance;
	private int currentUserId = 0;
	/**
	 * Set by each task just before its network call, so log durations measure the latest request.
	 */
	long requestStartTime = System.currentTimeMillis();
	int lastCount = -1;
	/**
	 * Tells the banner callback to clear old banners even when the new response is empty.
	 */
	public boolean refreshRequested;

	/**
	 * Requests banner users for the current GPS position, or with empty coordinates when none is
	 * stored. The response is parsed into headBannerList and MSG_BANNER_READY is posted to
	 * uiHandler so the pager is rebuilt on the main thread.
	 */
	public void fetchBannerUsers(boolean isRefresh) {
		LogHelper.logDebug("Response", "NearbyFragment getAsycNearbyPeopleListByOkHttp");
		LocationPoint tempLocation = LocationDbService.getInstance(activity).getGpsLocation();
		String requestBody;
		if (tempLocation != null) {
			LogHelper.logDebug("getFollowedFeedList", "null != tempLocation");
			requestBody = JsonCommandBuilder.buildPushNearbyRequest(tempLocation.getLongitude(),
					tempLocation.getLatitude(), pushNearbyCode, isRefresh);
		} else {
			requestBody = JsonCommandBuilder.buildPushNearbyRequest("", "", pushNearbyCode, isRefresh);
		}
		try {
			HttpClient2.postAsync(DomainCache.getActiveDomain().getPushServerUrl().toString(), requestBody,
					new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							onNetworkDone();
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							onNetworkDone();
							try {
								// The payload is read at Command, then PUSH_NEARBY. A missing key
								// throws JSONException, which is only printed, so no message is
								// sent and the current banners stay.
								JSONObject object = new JSONObject(response.body().string());
								JsonCommandBuilder.syncServerTime(object);
								JSONObject jsonObject = object.getJSONObject("Command").getJSONObject(
										"PUSH_NEARBY");
								pushNearbyCode = jsonObject.getInt("Code");
								ContactBatchPage page = ContactWebService.parseContacts(jsonObject);
								// Without refreshRequested, old banners are cleared only when the
								// new page has users, so an empty response keeps the current
								// banners.
								if (refreshRequested) {
									headBannerList.clear();
								} else if (!refreshRequested && page != null && page.getUsers().size() > 0) {
									headBannerList.clear();
								}
								if (page != null) {
									for (int i = 0; i < page.getUsers().size(); i++) {
										FeedPageData feedObj = new FeedPageData();
										feedObj.setType(page.getUsers().get(i).getType());
										feedObj.setProfile(page.getUsers().get(i));
										headBannerList.add(feedObj);
									}
								}
								Message msg = uiHandler.obtainMessage();
								msg.what = MSG_BANNER_READY;
								uiHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the first nearby page synchronously, using the GPS location when there is one. It
	 * passes the whole response to onResult, fills in job and school text on its contacts, and
	 * returns it.
	 */
	public FeedResponse requestNearbyPage(String cursor, boolean isRefresh, int gender) {
		String pc = "";
		// Only a refresh request sends the cursor. Example: cursor "abc" with isRefresh false
		// sends ""; with isRefresh true it sends "abc". NearbyDataTask always passes false.
		if (StringUtils.isEmpty(cursor) || !isRefresh) {
			pc = "";
		}
		if (isRefresh) {
			pc = cursor;
		}
		ContactBatchPage lastPage = null;
		FeedResponse response = null;

		lastLocation = LocationDbService.getInstance(activity).getGpsLocation();

		if (null == lastLocation) {
			response = ContactWebService.getAroundUsers(pc, PAGE_SIZE, "", "", "", gender, 0, 0,
					"");
		} else {
			LogHelper.logDebug("getFollowedFeedList", "null != tempLocation");
			if (StringUtils.isEmpty(lastLocation.getAddress())) {
			}
			response = ContactWebService.getAroundUsers(pc, PAGE_SIZE, lastLocation.getLongitude(),
					lastLocation.getLatitude(), lastLocation.getAddress(), gender, 0, 0,
					lastLocation.getCountry());
		}

		lastPage = response.getContactPage();

		Object[] contents = new Object[1];
		contents[0] = response;
		// onResult may clear the recommend, hot and nearby item lists of this response; see
		// onResult and cleanupHandler.
		onResult(contents);
		decorateContacts(lastPage);
		return response;

	}

	/**
	 * Fills in derived display text for each profile. Job text comes from the occupation index,
	 * and school names come from a single SchoolDBService lookup for all school ids collected from
	 * types 0, 1 and 4.
	 */
	private void decorateContacts(ContactBatchPage result) {
		if (null != result) {
			List<UserProfile> list = result.getUsers();
			if (!ValidationUtils.isEmpty(list)) {
				String[] array_occupation = activity.getResources().getStringArray(
						R.array.occupation_list);
				String formatJob = activity.getResources().getString(R.string.format_job);
				List<Integer> sourceList = new ArrayList<Integer>();
				List<Integer> tagDetailList = new ArrayList<Integer>();
				List<Integer> tagList = new ArrayList<Integer>();
				List<Integer> relationList = new ArrayList<Integer>();
				int listSize = list.size();
				for (int j = 0; j < listSize; j++) {
					UserProfile item = list.get(j);
					// Type 0 carries a Tag, type 1 a TagDetail and type 4 a Relationship; other
					// types are left unchanged. Each index list remembers which positions in list
					// hold which kind.
					switch (item.getType()) {
					case 0:
						Tag tag = item.getTag();
						if (tag != null) {
							if (tag.getSchoolId() > 0) {
								sourceList.add(tag.getSchoolId());
								tagList.add(j);
							}

							// The occupation string is an index into occupation_list. Index 0 is
							// used as is; other valid indexes go through format_job; text that
							// does not parse or is out of range gives "". Example: "3" with 10
							// entries gives String.format(formatJob, array[3]).
							int index = DecimalUtils.parseIntOrDefault(tag.getOccupation(), -1);
							if (-1 != index && index < array_occupation.length) {
								if (index == 0) {
									tag.setJobText(array_occupation[index]);
								} else {
									tag.setJobText(String.format(formatJob, array_occupation[index]));
								}
							} else {
								tag.setJobText("");
							}

						}
						break;

					case 1:
						TagDetail tagDetail = item.getTagDetail();
						if (tagDetail != null) {
							if (tagDetail.getSchoolId() > 0) {
								sourceList.add(tagDetail.getSchoolId());
								tagDetailList.add(j);
							}
							int index = DecimalUtils.parseIntOrDefault(tagDetail.getOccupation(), -1);
							if (-1 != index && index < array_occupation.length) {
								if (index == 0) {
									tagDetail.setJobText(array_occupation[index]);
								} else { 
									tagDetail.setJobText(String.format(formatJob, array_occupation[index]));
								}
							} else {
								tagDetail.setJobText("");
							}
						}
						break;

					case 4:
						Relationship relationship = item.getRelationship();
						if (relationship != null) {
							if (relationship.getSchoolId() > 0) {
								sourceList.add(relationship.getSchoolId());
								relationList.add(j);
							}

							int index = DecimalUtils.parseIntOrDefault(relationship.getOccupation(), -1);
							if (-1 != index && index < array_occupation.length) {
								if (index == 0) {
									relationship.setJobText(array_occupation[index]);
								} else {
									relationship
											.setJobText(String.format(formatJob, array_occupation[index]));
								}
							} else {
								relationship.setJobText("");
							}

						}
						break;

					default:
						break;
					}
				}

				// One database query covers every collected school id; ids can repeat when several
				// users share a school.
				List<School> tagList2 = SchoolDBService.getInstance(activity.getApplication())
						.getSchoolsByIds(sourceList);
				// Each school found is matched by id against every collected TagDetail, so the
				// cost is schools times profiles. The next two blocks do the same for Tag and
				// Relationship.
				if (!ValidationUtils.isEmpty(tagList2) && !ValidationUtils.isEmpty(tagDetailList)) {
					int tag2Size = tagList2.size();
					for (int i = 0; i < tag2Size; i++) {
						int tagDetailSize = tagDetailList.size();
						for (int j = 0; j < tagDetailSize; j++) {
							TagDetail tagDetail = list.get(tagDetailList.get(j)).getTagDetail();

							if (tagDetail != null && tagList2.get(i).getId() == tagDetail.getSchoolId()) {
								tagDetail.setSchoolName(tagList2.get(i).getName());
								tagDetail.setSchoolShortName(tagList2.get(i).getType());
							}
						}
					}
				}

				if (!ValidationUtils.isEmpty(tagList2) && !ValidationUtils.isEmpty(tagList)) {
					int tag2Size = tagList2.size();
					for (int i = 0; i < tag2Size; i++) {
						int tagSize = tagList.size();
						for (int j = 0; j < tagSize; j++) {
							Tag tag = list.get(tagList.get(j)).getTag();

							if (tag != null && tagList2.get(i).getId() == tag.getSchoolId()) {
								tag.setSchoolName(tagList2.get(i).getName());
								tag.setSchoolShortName(tagList2.get(i).getType());
							}
						}
					}
				}

				if (!ValidationUtils.isEmpty(tagList2) && !ValidationUtils.isEmpty(relationList)) {
					int tag2Size = tagList2.size();
					for (int i = 0; i < tag2Size; i++) {
						int relationSize = relationList.size();
						for (int j = 0; j < relationSize; j++) {
							Relationship relationship = list.get(relationList.get(j)).getRelationship();

							if (relationship != null
									&& tagList2.get(i).getId() == relationship.getSchoolId()) {
								relationship.setSchoolName(tagList2.get(i).getName());
								relationship.setSchoolShortName(tagList2.get(i).getType());
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Adds every item of newItems whose user id is not yet in old, together
	 * with its display entry.
	 */
	private void mergeNewContacts(List<UserProfile> old, List<UserProfile> newItems) {
		boolean isNewOne = true;
		// Cost is new items times old items. A repeated id within newItems is also skipped,
		// because the first copy is already in old when the second is checked.
		for (UserProfile newItem : newItems) {
			isNewOne = true;
			for (UserProfile item : old) {
				if (newItem.getUserId() == item.getUserId()) {
					isNewOne = false;
				}
			}
			if (isNewOne) {
				old.add(newItem);
				FeedPageData feedObj = new FeedPageData();
				feedObj.setType(newItem.getType());
				feedObj.setProfile(newItem);
				// Appending here keeps nearbyDisplayList in the same order as old, which the
				// adapter depends on.
				nearbyDisplayList.add(feedObj);
			}
		}
	}

	/**
	 * With no contacts, shows the no-data toast and leaves the list as it is. Otherwise it adds
	 * the footer, binds the rows and updates the last-updated label.
	 */
	private void showNearbyList(List<FeedPageData> displayList) {

		if (ValidationUtils.isEmpty(nearbyContacts)) {
			final int h = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(activity,
					activity.getResources().getString(R.string.no_data), Gravity.BOTTOM, 0, h);
		} else {
			addFooterView();
			// Without a filter, the adapter is attached only once. With a filter, it is detached
			// and attached again so the list resets when the filtered data is shown.
			if (-1 == genderFilter) {
				adapter.setFeedList(displayList);
				if (listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				}
			} else {
				listView.setAdapter(null);
				adapter.setFeedList(displayList);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(),
					activity));
		}
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {

		return pageIndex;
	}

	/**
	 * Synchronous page fetch used by LoadMoreTask. It applies the same cursor rule as
	 * requestNearbyPage, but calls getAroundUser, which returns a ContactBatchPage directly, and
	 * then decorates it.
	 */
	public ContactBatchPage fetchPageSync(String cursor, boolean isRefresh, int gender) {
		ContactBatchPage lastPage = null;
		String pc = "";
		if (StringUtils.isEmpty(cursor) || !isRefresh) {
			pc = "";
		}
		if (isRefresh) {
			pc = cursor;
		}

		LocationPoint tempLocation = LocationDbService.getInstance(activity).getGpsLocation();
		if (null == tempLocation) {
			LogHelper.logDebug("getFollowedFeedList", "null == tempLocation");
			lastPage = ContactWebService.getAroundUser(pc, PAGE_SIZE, "", "", "", gender, "");
		} else {
			LogHelper.logDebug("getFollowedFeedList", "null != tempLocation");
			if (StringUtils.isEmpty(tempLocation.getAddress())) {
			}
			lastPage = ContactWebService.getAroundUser(pc, PAGE_SIZE, tempLocation.getLongitude(),
					tempLocation.getLatitude(), tempLocation.getAddress(), gender, tempLocation.getCountry());
		}

		decorateContacts(lastPage);

		return lastPage;
	}

	/**
	 * Sets each profile's distance from the stored GPS position, longitude first, as GeoUtils
	 * expects. With no stored position, distances are left unchanged. The position's coordinate
	 * strings must parse as doubles, or Double.valueOf throws NumberFormatException.
	 */
	private void computeDistances(List<UserProfile> profileList) {
		if (!ValidationUtils.isEmpty(profileList)) {
			for (UserProfile item : profileList) {
				LocationPoint tempLocation = LocationDbService.getInstance(
						AppApplication.getInstance(activity)).getGpsLocation();
				if (tempLocation != null) {
					double distance = GeoUtils.greatCircleDistance(
							Double.valueOf(tempLocation.getLongitude()).doubleValue(),
							Double.valueOf(tempLocation.getLatitude()).doubleValue(), item.getLongitude(),
							item.getLatitude());

					item.setDistance(distance);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(int position, boolean hasMoreItems) {
		// State 0 is the idle state reported by the pull-to-refresh list; any other state shows
		// christmasImage while scrolling.
		if (position == 0) {
			int lastPosition = listView.getLastVisiblePosition();
			if (30 < lastPosition) {
				gotoTopButton.setVisibility(View.GONE);
			} else {
				gotoTopButton.setVisibility(View.GONE);
			}
			int count = listView.getCount();

			// listView.getCount() includes header and footer rows. Example: 22 rows with the last
			// one visible and noMoreData false runs updateLoadMoreState; fewer than 20 rows never
			// does.
			if (count >= 20 && lastPosition >= count - 1 && !noMoreData) {
				updateLoadMoreState(showMoreButton, loadingLayout);
			}

			christmasImage.setVisibility(View.INVISIBLE);
		} else {
			if (christmasImage.getVisibility() != View.VISIBLE) {
				christmasImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onListTouch() {
	}

	private void addTipsHeader() {

		// When headLayout is still null, refreshPlayState runs before headLayout is added as the
		// first list header.
		if (headLayout == null) {
			refreshPlayState();
			listView.addHeaderView(headLayout);
		}
	}

	private void addFooterView() {
		if (isAdded()) {
			// The footer is added once; later calls only reset its controls.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
				LogHelper.logDebug("NearbyFragment", "addFooter555555555555");
			}
			LogHelper.logDebug("NearbyFragment", "addFooter");

			// A full first page (at least PAGE_SIZE contacts) suggests more may follow, so the
			// loading row is shown; a shorter list hides it.
			if (!ValidationUtils.isEmpty(nearbyContacts) && nearbyContacts.size() >= PAGE_SIZE) {
				loadingLayout.setVisibility(View.VISIBLE);
			} else {
				loadingLayout.setVisibility(View.GONE);
			}
			showMoreButton.setVisibility(View.GONE);
			showMoreButton.setText(activity.getString(R.string.tryAgain));
			FooterTouchListener footerOnTouchListener = new FooterTouchListener(footerView);

			// The touch listener replaces a click listener; see FooterTouchListener.
			showMoreButton.setOnTouchListener(footerOnTouchListener);
		}
	}

	public void updateLoadMoreState(Button loadMoreView, LinearLayout loadingView) {

		if (NetworkUtils.checkNetworkOrToast(activity)) {
			loadMoreView.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
			if (ValidationUtils.isEmpty(nearbyContacts)) {
				loadMoreView.setVisibility(View.INVISIBLE);
			} else {
				loadMoreView.setVisibility(View.VISIBLE);
			}
			loadingView.setVisibility(View.INVISIBLE);
			return;
		} else {
			loadingView.setVisibility(View.VISIBLE);
			loadMoreView.setVisibility(View.GONE);
			// The gender filter is read back from preferences so LoadMoreTask uses the last
			// persisted value.
			genderFilter = prefs.getInt("gender", -1);
			new LoadMoreTask(genderFilter).execute();
		}
	}
	
	/**
	 * true shows the loading row and hides the button. false shows the retry button (invisible
	 * when nothing is listed) and hides the loading row.
	 */
	void setLoadMoreVisible(boolean visible) {
		showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
		showMoreButton.setText(activity.getString(R.string.tryAgain));
		if (visible) {
			loadingLayout.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.INVISIBLE);
		} else {
			if (ValidationUtils.isEmpty(nearbyContacts)) {
				showMoreButton.setVisibility(View.INVISIBLE);
			} else {
				showMoreButton.setVisibility(View.VISIBLE);
			}
			loadingLayout.setVisibility(View.INVISIBLE);
		}
	}

	void hideLoadMore() {
		LogHelper.logDebug("setJoinDateVisual", "setJoinDateVisual");
		showMoreButton.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fetches the page after pageCursor and turns the outcome into one uiHandler message:
	 * MSG_HIDE_LOADING when another load is running, MSG_NO_MORE_REFRESH or MSG_LOAD_TIMEOUT for
	 * an empty page, MSG_NO_MORE_DATA when only the current user came back, and otherwise
	 * MSG_NEW_PAGE with the users.
	 */
	public class LoadMoreTask extends AsyncTask<Void, Void, ContactBatchPage> {
		private int pageStartCount = 0;
		private int errorCode = -1;
		private int gender;

		public LoadMoreTask(int gender) {
			super();
			this.gender = gender;
		}

		protected ContactBatchPage loadMoreInBackground(Void... params) {

			if (loadingInProgress) {
				errorCode = 2;
				return null;
			}

			loadingInProgress = true;

			// Index of the last row before this page; it is sent as msg.obj, except on
			// MSG_NEW_PAGE where the user list replaces it.
			pageStartCount = nearbyContacts.size() - 1;

			requestStartTime = System.currentTimeMillis();

			// true makes fetchPageSync send the stored cursor, so the server returns the next
			// page.
			ContactBatchPage freshPage = fetchPageSync(pageCursor, true, gender);
			return freshPage;
		}

		protected void onLoadMoreResult(ContactBatchPage result) {

			Message msg = new Message();
			msg.obj = pageStartCount;

			// Status 2 means another task holds loadingInProgress, so the flag is left for that
			// task to clear.
			if (2 == errorCode) {
				msg.what = MSG_HIDE_LOADING;
				msg.obj = pageStartCount;
				uiHandler.sendMessage(msg);
			} else {

				List<UserProfile> list = result.getUsers();
				if (ValidationUtils.isEmpty(list)) {
					// An empty page with a cursor means paging is finished, and the cursor is
					// still kept. An empty page without a cursor is treated as a timeout.
					if (!StringUtils.isEmpty(result.getCursor())) {
						pageCursor = result.getCursor();
						msg.what = MSG_NO_MORE_REFRESH;
						uiHandler.sendMessage(msg);
					} else {
						msg.what = MSG_LOAD_TIMEOUT;
						uiHandler.sendMessage(msg);
					}
				} else {
					if (!StringUtils.isEmpty(result.getCursor())) {
						pageCursor = result.getCursor();
					}
					List<UserProfile> userList = new ArrayList<UserProfile>();
					final int size = list.size();
					for (int i = 0; i < size; i++) {
						// The current user is never added as a nearby row on later pages;
						// processPageResult moves them to the top of the first page instead.
						if (list.get(i).getUserId() != currentUserId) {
							userList.add(list.get(i));
						}
					}

					if (ValidationUtils.isEmpty(userList)) {
						msg.what = MSG_NO_MORE_DATA;
						uiHandler.sendMessage(msg);
					} else {
						msg.obj = userList;
						msg.what = MSG_NEW_PAGE;
						uiHandler.sendMessage(msg);
					}

				}

				// Releasing the flag here lets the next first-page or load-more task run.
				loadingInProgress = false;
			}

		}

		@Override
		protected ContactBatchPage doInBackground(Void... params) {

			return loadMoreInBackground(params);
		}

		@Override
		protected void onPostExecute(ContactBatchPage result) {
			onLoadMoreResult(result);
		}
	};

	/**
	 * Loads the first page. Its result step rebuilds nearbyDisplayList and the cachedDisplayList
	 * snapshot from nearbyContacts and posts the status that processPageResult returns.
	 */
	class NearbyDataTask extends AsyncTask<Void, Void, FeedResponse> {

		private int loadStatus = -1;
		private int gender;

		public NearbyDataTask(int gender, int selfGender) {
			super();
			this.gender = gender;
			// Creating the task restarts onResume's 12-hour timer, even if the task later finds
			// another load running.
			lastFetchTime = System.currentTimeMillis();
		}

		protected synchronized FeedResponse loadNearbyInBackground(Void... params) {
			if (loadingInProgress) {
				loadStatus = 2;
				return null;
			}
			loadingInProgress = true;

			requestStartTime = System.currentTimeMillis();
			// false sends an empty cursor, so this always asks for the first page.
			FeedResponse subPage = requestNearbyPage(pageCursor, false, gender);

			return subPage;
		}

		protected void onNearbyLoaded(FeedResponse result) {

			super.onPostExecute(result);
			LogHelper.logDebug("GetDataTask", "updateState " + loadStatus);

			Message msg = new Message();
			if (2 == loadStatus) {
				msg.what = MSG_HIDE_LOADING;
				uiHandler.sendMessage(msg);
			} else {

				ContactBatchPage contactBatchPage = result.getContactPage();
				// Returns one of MSG_CONTACTS_READY, MSG_NETWORK_TIMEOUT_PULL or MSG_DATA_ERROR,
				// which becomes the message id directly.
				loadStatus = processPageResult(contactBatchPage);
				if (MSG_CONTACTS_READY == loadStatus) {
					// Only a successful first page replaces the rows; on other outcomes the
					// earlier rows stay.
					nearbyDisplayList.clear();
					for (int i = 0; i < nearbyContacts.size(); i++) {
						FeedPageData feedObj = new FeedPageData();
						feedObj.setType(nearbyContacts.get(i).getType());
						feedObj.setProfile(nearbyContacts.get(i));
						nearbyDisplayList.add(feedObj);
					}
					// The snapshot holds the same row objects in a separate list, so later appends
					// to nearbyDisplayList do not change it.
					cachedDisplayList.clear();
					for (int i = 0; i < nearbyDisplayList.size(); i++) {
						cachedDisplayList.add(nearbyDisplayList.get(i));
					}
				}
				msg.what = loadStatus;

				// The flag is released before the message is sent, so uiHandler's handling can
				// start another load.
				loadingInProgress = false;
				uiHandler.sendMessage(msg);
			}

			dataLoading = false;
		}

		@Override
		protected FeedResponse doInBackground(Void... params) {
			return loadNearbyInBackground(params);
		}

		@Override
		protected void onPostExecute(FeedResponse result) {
			onNearbyLoaded(result);
		}
	};

	/**
	 * Turns a first-page response into a uiHandler id. Users present gives MSG_CONTACTS_READY; an
	 * empty page with a cursor or a null result gives MSG_DATA_ERROR (100); an empty page without
	 * a cursor gives MSG_LOAD_TIMEOUT + 1, which is 103, MSG_NETWORK_TIMEOUT_PULL.
	 */
	private int processPageResult(ContactBatchPage result) {

		int idx1 = -1;
		UserProfile item = null;
		if (null != result) {
			List<UserProfile> list = result.getUsers();

			if (!ValidationUtils.isEmpty(list)) {
				pageCursor = result.getCursor();

				final int count = list.size();
				for (int j = 0; j < count; j++) {
					// Only the first profile matching the current user id is moved.
					if (list.get(j).getUserId() == currentUserId) {
						item = list.get(j);
						idx1 = j;
						break;
					}
				}
				// the current user is moved to the top of the list
				if (-1 != idx1 && null != item) {
					// Example: [A, me, B] becomes [me, A, B].
					list.remove(idx1);
					list.add(0, item);
				}
				// nearbyContacts now refers to the server's own list object; later merges append
				// to it.
				nearbyContacts = list;
				computeDistances(nearbyContacts);
				return MSG_CONTACTS_READY;
			} else if (!StringUtils.isEmpty(result.getCursor())) {
				// The cursor is kept even though this outcome is reported as MSG_DATA_ERROR.
				pageCursor = result.getCursor();
			} else {
				return MSG_LOAD_TIMEOUT + 1;
			}

		}
		return 100;
	}


	public void refreshNearby(int genderFilter, int selfGender) {

		// Restores the first-page snapshot before the reload, so the list shows top rows while the
		// new page loads.
		sendRefreshMessage();
		if (activity != null && NetworkUtils.isNetworkConnected(activity)) {
			loadNearbyData( genderFilter, selfGender);
		} else {
			final int h = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils
					.showToastAt(activity, activity.getString(R.string.str_common_network_fail),
							Gravity.BOTTOM, 0, h);
		}
	}

	@Override
	public void refreshPlayState() {
		initPlayHead();
		// tipsLayout is expected to exist after initPlayHead; tipsRunnable writes into this text
		// view.
		tipsTextView = (TextView) tipsLayout.findViewById(R.id.tips_textview);
	}

	/**
	 * Drives the footer retry button by hand. Press changes the background, release swaps the
	 * button for the loading row and calls updateLoadMoreState, and cancel restores the idle look.
	 */
	class FooterTouchListener implements View.OnTouchListener {

		private LinearLayout footerLayout;

		public FooterTouchListener(LinearLayout footerLayout) {
			this.footerLayout = footerLayout;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogHelper.logDebug("FooterOnTouchListener", "FooterOnTouchListener");

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showMoreButton.setBackgroundResource(R.drawable.sp_focus_list);
				break;

			case MotionEvent.ACTION_UP:
				showMoreButton.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);



				updateLoadMoreState(showMoreButton, loadingLayout);

				break;
			case MotionEvent.ACTION_CANCEL:
				showMoreButton.setBackgroundResource(R.drawable.sl_list_selector_bg_even);
				showMoreButton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				break;
			default:
			}
			// Every touch is consumed, so the button never receives a normal click.
			return true;
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		LogHelper.logDebug("NearbyFragment", "onStop");

		// The stay is reported only when trackingEnabled has been set to true.
		if (trackingEnabled) {
			reportNearbyStay();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogHelper.logDebug("NearbyFragment", "onPause");
	}

	/**
	 * Reports the time from the last onResume to now, and only while attached to an activity.
	 */
	public void reportNearbyStay() {
		long now = System.currentTimeMillis();
		final LogDetail logDetail = new LogDetail();
		logDetail.setActid(43);
		logDetail.setUid(currentUserId);
		logDetail.setStartTime(lastResumeTime);
		logDetail.setEtm(now);
		logDetail.setTtm(now - lastResumeTime);
		logDetail.setStatus(1);
		if (null != activity) {
			LogReporter.report(activity, logDetail);
		}
	}

	@Override
	public void onDestroy() {
		LogHelper.logDebug("NearbyFragment", "onDestroy");
		// Stops the tip rotation, which otherwise keeps posting itself every 5 seconds.
		tipsHandler.removeCallbacks(tipsRunnable);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		LogHelper.logDebug("NearbyFragment", "onDestroyView");
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Matches the registerObserver call in onCreate, so the application stops calling
		// onLocation on this fragment.
		AppApplication.getInstance(activity.getApplicationContext()).unregisterObserver(this);
		super.onDestroyView();
	}

	public boolean trackingEnabled = false;

	/**
	 * Expects msg.obj to be the Object[] that onResult received, with a FeedResponse first. It
	 * empties that response's recommend, hot and nearby item lists where they exist.
	 */
	private Handler cleanupHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			Object[] data = (Object[]) msg.obj;

			if (null == data || data.length == 0) {
				return;
			}

			FeedResponse result = (FeedResponse) data[0];
			if (result.getRecommendPage() != null && result.getRecommendPage().getItems() != null) {
				result.getRecommendPage().getItems().clear();
			}

			if (result.getHotPage() != null && result.getHotPage().getItems() != null) {
				result.getHotPage().getItems().clear();
			}

			if (result.getNearbyPage() != null && result.getNearbyPage().getItems() != null) {
				result.getNearbyPage().getItems().clear();
			}
		}
	};

	@Override
	public void onResult(Object... results) {
		// Only when LocationUtils.isChinaLocationChecked returns false and at least one result was
		// passed is the response passed on for clearing; the message id is reused only as a tag.
		if (!LocationUtils.isChinaLocationChecked(AppApplication.getInstance(activity))
				&& null != results && results.length != 0) {
			Message msg_clean = cleanupHandler.obtainMessage();
			msg_clean.obj = results;
			msg_clean.what = MSG_DATA_ERROR;
			cleanupHandler.sendMessage(msg_clean);
		}
		return;
	}

	@Override
	public void onLocation(LocationPoint location) {
		// Passes no results, so onResult's length check makes this call do nothing.
		onResult();
	}

	public int getStatusBarHeight() {

		int statusBarHeight = 0;

		// Looks up the platform's status_bar_height dimension by name; 0 is returned if the
		// resource is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0) {

			statusBarHeight = getResources().getDimensionPixelSize(resourceId);

		}

		return statusBarHeight;

	}

	/**
	 * Opens the gender popup full-screen and fades the activity window. The timer thread posts
	 * alpha values every 20 ms to alphaHandler, which applies them on the main thread.
	 */
	public void onFilterClicked(View v) {

		toggleSexPopup(getGenderFilter());

		if (sexPopup != null) {
			if (!sexPopup.isShowing()) {

				// -1 is ViewGroup.LayoutParams.MATCH_PARENT.
				sexPopup.setWidth(-1);
				sexPopup.setHeight(ScreenUtils.getScreenHeight(activity));

				sexPopup.showAtLocation(arrowDownImage, Gravity.CENTER, 0, getStatusBarHeight());

				final Timer timer = new Timer(true);

				// fades the window out while the popup is shown
				TimerTask tt = new TimerTask() {

					float alpha = 1.0f;

					@Override
					public void run() {
						// alpha goes 1.0, 0.87, 0.74, 0.61, 0.48, 0.35; the next value, 0.22, is
						// below 0.3, so the timer stops and the window stays at about 0.35.
						if (alpha < 0.3f) {
							timer.cancel();
						} else {
							Message m = new Message();
							m.obj = alpha;
							alphaHandler.sendMessage(m);
							alpha -= 0.13f;
						}
					}
				};
				timer.schedule(tt, 1, 20);
			}
		}

	}

	/**
	 * Handler on the thread that created the fragment; tipsRunnable reposts itself here every 5000
	 * ms.
	 */
	private Handler tipsHandler = new Handler();
	private Runnable tipsRunnable = new Runnable() {

		@Override
		public void run() {
			synchronized (this) {

				// With no address book data or no tips left, the tips bar is hidden. The runnable
				// still reposts itself, so tips that arrive later are picked up.
				if (addressBookDoc == null || addressBookDoc.getJsonData() == null
						|| addressBookDoc.getJsonData().getTips().size() == 0) {

					tipsLayout.setVisibility(View.GONE);
				} else {
					// remove(0) uses up the tip, so each tip is shown once, in list order.
					String tips = addressBookDoc.getJsonData().getTips().remove(0);
					LogHelper.logError("free", "tips  " + tips);
					tipsTextView.setText(String.format(
							activity.getResources().getString(R.string.tips), tips));
					tipsTextView.startAnimation(AnimationUtils.loadAnimation(activity,
							R.anim.push_bottom_out));
					tipsLayout.setVisibility(View.VISIBLE);
				}
			}
			tipsHandler.postDelayed(this, 5000);
		}
	};

	/**
	 * Builds a fresh popup with the three filter choices each time the previous one was dropped;
	 * it is focusable and half the screen wide until the callers set its size.
	 */
	protected void showSexPopup(final int gender) {
		if (activity == null) {
			return;
		}
		LayoutInflater inflater = activity.getLayoutInflater();
		View popupWindowView = inflater.inflate(R.layout.pop_nearby_sexs, null, false);

		TextView female = (TextView) popupWindowView.findViewById(R.id.nearby_female_tv);
		TextView male = (TextView) popupWindowView.findViewById(R.id.nearby_male_tv);
		TextView cancel = (TextView) popupWindowView.findViewById(R.id.nearby_show_all_tv);

		female.setBackgroundResource(R.drawable.sl_bg_sex_female);
		male.setBackgroundResource(R.drawable.sl_sex_male_bg);
		cancel.setBackgroundResource(R.drawable.sl_bg_sex_all);

		female.setOnClickListener(sexFilterListener);
		male.setOnClickListener(sexFilterListener);
		cancel.setOnClickListener(sexFilterListener);
		sexPopup = new PopupWindow(popupWindowView, screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		sexPopup.setAnimationStyle(R.style.mypopwindow_anim_style);


		sexPopup.setOnDismissListener(new SexPopupDismissListener());
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching anywhere on the popup content closes it and drops the reference, so the
				// next toggle builds a new one. Returning false lets the touched choice still get
				// its click.
				if (sexPopup != null) {
					if (sexPopup.isShowing()) {
						sexPopup.dismiss();

						sexPopup = null;
					}
				}
				arrowDownImage.setImageResource(R.drawable.ic_arrow_down);
				return false;
			}
		});
	}

	/**
	 * With an existing popup this only dismisses it; otherwise a new one is built but not shown,
	 * and the caller shows it.
	 */
	private void toggleSexPopup(int gender) {
		if (sexPopup != null) {
			sexPopup.dismiss();
		} else {
			showSexPopup(gender);
		}
	}

	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);

	}

	/**
	 * Fades the window back in after the popup closes. alpha goes 0.3, 0.45, 0.6, 0.75, 0.9; the
	 * next value is above 1.0, so the timer stops and 1.0 is posted to finish exactly at full
	 * opacity.
	 */
	class SexPopupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			final Timer timer = new Timer(true);
			// fades the window back in
			TimerTask tt = new TimerTask() {

				float alpha = 0.3f;

				@Override
				public void run() {
					if (alpha > 1.0f) {
						timer.cancel();
						Message message = new Message();
						message.obj = 1.0f;
						alphaHandler.sendMessage(message);
					} else {
						Message m = new Message();
						m.obj = alpha;
						alphaHandler.sendMessage(m);
						alpha += 0.15f;
					}
				}
			};
			timer.schedule(tt, 1, 20);
		}

	}

	Handler alphaHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Float posted by the fade timers is applied to the window on the thread that
			// created this handler.
			float currentalpha = (Float) msg.obj;
			setWindowAlpha(currentalpha);

		};

	};

	android.view.View.OnClickListener sexFilterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Female gives 1, male gives 0 and show-all gives -1; the list then reloads with that
			// filter.
			switch (v.getId()) {
			case R.id.nearby_female_tv:
				genderFilter = NearbyPeopleFragment.GENDER_FEMALE;
				break;
			case R.id.nearby_male_tv:
				genderFilter = NearbyPeopleFragment.GENDER_MALE;
				break;
			case R.id.nearby_show_all_tv:
				genderFilter = -1;
				break;
			}

			setGenderFilter(genderFilter);

			// refreshNearby first shows the first-page snapshot, then reloads when the network is
			// connected, or shows a toast.
			refreshNearby(genderFilter, selfGender);

			if (sexPopup != null) {
				if (sexPopup.isShowing()) {
					sexPopup.dismiss();
					sexPopup = null;
				}
			}

			arrowDownImage.setImageResource(R.drawable.ic_arrow_down);
		}
	};

	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_nearby_title:

				// Clicking the tab that is already selected does nothing.
				if (currentTab != 0) {
					switchTab(0);
				}
				break;
			case R.id.tv_feeds_title:

				if (currentTab == 0) {
					switchTab(1);
				}
				break;
			case R.id.feeds_camera:
				if (cameraPopup == null) {
					// The camera menu dialog is created once and reused.
					cameraPopup = new ActionDialog(activity, new CameraMenuClickListener());
				}
				cameraPopup.show();

				break;
			// The scroll-to-top button reuses the MSG_SCROLL_TOP path, which also restores the
			// first-page rows.
			case R.id.goto_top_button:
				sendRefreshMessage();
				break;

			}

		}


	};

	/**
	 * Both choices open PublishFeedActivity with mode 2 and feed_memu_selected set to 1 for the
	 * gallery or 2 for the camera; both need mounted external storage, otherwise a toast is shown.
	 */
	class CameraMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (cameraPopup != null) {
				if (cameraPopup.isShowing()) {
					cameraPopup.dismiss();
				}
			}
			Intent intent;
			switch (v.getId()) {
			case R.id.from_gallery_button:

				if (com.mirilia.utils.device.StorageUtils.isExternalStorageMounted()) {

					intent = new Intent(activity, PublishFeedActivity.class);
					intent.putExtra("feed_memu_selected", 1);
					intent.putExtra("mode", 2);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);

				} else {
					ToastUtils.showToast(activity,
							getResources().getString(R.string.no_sdcard));
				}

				break;
			case R.id.take_photo_button:
				if (com.mirilia.utils.device.StorageUtils.isExternalStorageMounted()) {

					intent = new Intent(activity, PublishFeedActivity.class);
					intent.putExtra("feed_memu_selected", 2);
					intent.putExtra("mode", 2);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);

				} else {
					ToastUtils.showToast(activity,
							getResources().getString(R.string.no_sdcard));
				}

				break;


			}

		}
	}

	private class ArrowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			toggleSexPopup(getGenderFilter());
			// Sized to fill the screen width and height before being shown under the arrow.
			sexPopup.setWidth(-1);
			sexPopup.setHeight(ScreenUtils.getScreenHeight(activity));

			sexPopup.showAsDropDown(arrowDownImage);

		}
	}

	/**
	 * Writes the current genderFilter to preferences and then saves the given rows for the current
	 * user, off the main thread.
	 */
	private class SaveNearbyThread extends Thread {

		private List<FeedPageData> nearbyDisplayList;

		public SaveNearbyThread(List<FeedPageData> nearbyDisplayList) {
			this.nearbyDisplayList = nearbyDisplayList;
		}

		@Override
		public void run() {
			super.run();
			SharedPreferences prefs = activity.getSharedPreferences("mirilia",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit2 = prefs.edit();
			edit2.putInt("gender", genderFilter);
			edit2.commit();
			NearbyInfoDao.getInstance(currentUserId, activity)
					.saveAll(nearbyDisplayList);

		}
	}

	/**
	 * Pages over views built ahead of time. Each view is added to the pager when instantiated and
	 * used as its own key, which isViewFromObject checks by identity.
	 */
	public class BannerPagerAdapter extends PagerAdapter {

		List<View> views;

		public List<View> getViews() {
			return views;
		}

		public void setViews(List<View> views) {
			this.views = views;
		}

		public BannerPagerAdapter(List<View> views) {
			this.views = views;

		}

		@Override
		public int getCount() {

			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		/**
		 * Removes the view for this position from the pager; the view stays in the list and can be
		 * added again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

	}
	
	
	/**
	 * Which ad source was shown last; MSG_CONTACTS_READY uses it to pick serverAds or
	 * skyscannerAds.
	 */
	private boolean adFromSkyscanner =false;
	private List<ADBase> skyscannerAds = new ArrayList<ADBase>();
	private List<ADBase> serverAds = new ArrayList<ADBase>();
	/**
	 * Shares the value 100 with MSG_DATA_ERROR, but the two go to different handlers (adHandler
	 * and uiHandler) and do not meet.
	 */
	private static final int MSG_AD_LIST_LOADED = 100;
	private static final int MSG_SERVER_AD_EMPTY = 400;
	private static final int MSG_SKY_AD_READY = 110;
	private static final int MSG_SKY_AD_EMPTY = 440;
	private void onNetworkDone(){
	}
	
	/**
	 * Lists of more than five ads are cut to a random run of five; shorter lists are passed on
	 * whole.
	 */
	private void showAds(List<ADBase> ads){
		if(adapter !=null){
			if(ads.size()>5){
				adapter.setAds(pickRandomAds(ads));
			}else{
				adapter.setAds(ads);
			}
		}
	}
	
	
	/**
	 * Requests hotel price ads for the stored position and hands the parsed list to adHandler. A
	 * failure or parse error sends MSG_SKY_AD_EMPTY; an unsuccessful HTTP status sends no message.
	 */
	private void fetchSkyscannerAds() {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		LocationPoint tempLocation = LocationDbService.getInstance(activity).getGpsLocation();
		String lat = "";
		String longit = "";
		// Coordinates are used only when a position exists and its latitude text is longer than
		// three characters; otherwise both stay empty.
		if (null != tempLocation && tempLocation.getLatitude().length()>3) {
			lat = tempLocation.getLatitude();
			longit = tempLocation.getLongitude();
		}
		
		// The path carries the coordinates and two dates formatted yyyy-MM-dd, two and four days
		// from now.
		final String url = "http://partners.api.skyscanner.net/apiservices/hotels/liveprices/v2/UK/EUR/en-GB"
				+ "/" + lat + "," + longit + "-latlong" + "/" + format.format(DateUtils.addDays(new Date(), 2)) + "/"
				+ format.format(DateUtils.addDays(new Date(), 4)) + "/" + 2 + "/" + 1 + "?" + "apiKey"
				+ "=YOUR_SKYSCANNER_API_KEY";
		OkHttpUtil.getWithContentType(url,"application/json", new RawCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				LogHelper.logInfo("skyscanner", "onResponse");
				// Only the URL up to '?' is logged, so the query string is left out of the log.
				LogHelper.logInfo("skyscanner", "url"+url.substring(0, url.indexOf('?')));
				if (response.isSuccessful()) {
					try {
						List<ADBase> list =JsonCommandBuilder.parseAdHotels(response.body().string()); 
						if(!ValidationUtils.isEmpty(list)){
							skyscannerAds = list;
							adHandler.sendEmptyMessage(MSG_SKY_AD_READY);
						}else{
							adHandler.sendEmptyMessage(MSG_SKY_AD_EMPTY);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						LogHelper.logInfo("skyscanner", "onResponse JSONException");
						adHandler.sendEmptyMessage(MSG_SKY_AD_EMPTY);
					}

				}

			}

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				LogHelper.logInfo("skyscanner", "onFailure");
				adHandler.sendEmptyMessage(MSG_SKY_AD_EMPTY);
			}
		});

	}
	
	/**
	 * Synchronous ad request with an empty cursor and PAGE_SIZE results; without a stored
	 * position, the coordinates and address are sent as empty strings. It runs inside
	 * ServerAdsTask.
	 */
	private List<ADBase> fetchServerAds(){
		lastLocation = LocationDbService.getInstance(activity).getGpsLocation();
		
		List<ADBase> adList = new ArrayList<ADBase>();
		if (null == lastLocation) {
			adList = ContactWebService.getNearbyADs( "", PAGE_SIZE, "", "", "");
		} else {
			if (StringUtils.isEmpty(lastLocation.getAddress())) {
			}
			adList = ContactWebService.getNearbyADs( "", PAGE_SIZE, lastLocation.getLongitude(),
					lastLocation.getLatitude(), lastLocation.getAddress());
		}
		
		return adList;
	}
	
	// picks five consecutive ads from a random start position
	private List<ADBase> pickRandomAds(List<ADBase> originList){
		List<ADBase> list =null;
		Random rand = new Random();
		// The caller guarantees more than five ads, so the bound is at least 2. Example: 8 ads
		// gives pos 0 to 3, and pos 3 takes items 3 to 7. subList returns a view backed by the
		// original list.
		int pos = rand.nextInt(originList.size()-4);
		list = originList.subList(pos, pos+5);
		return list;
	}
	

	/**
	 * Applies whichever ad list arrived and falls back to the other source when one comes back
	 * empty. With both empty, only the source flag changes.
	 */
	Handler adHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AD_LIST_LOADED: {

				adFromSkyscanner = false;
				showAds(serverAds);
				break;
			}
			case MSG_SKY_AD_READY: {
				adFromSkyscanner = true;
				showAds(skyscannerAds);
				break;
			}
			case MSG_SERVER_AD_EMPTY:
			{
				if(!ValidationUtils.isEmpty(serverAds)){
					adFromSkyscanner = false;
					showAds(serverAds);
				}else if(!ValidationUtils.isEmpty(skyscannerAds)){
					adFromSkyscanner = true;
					showAds(skyscannerAds);
				}else{
					adFromSkyscanner = false;
				}
				break;
			}
			case MSG_SKY_AD_EMPTY:
			{
				if(!ValidationUtils.isEmpty(skyscannerAds)){
					adFromSkyscanner = true;
					showAds(skyscannerAds);
				}else if(!ValidationUtils.isEmpty(serverAds)){
					adFromSkyscanner = false;
					showAds(serverAds);
				}else{
					adFromSkyscanner = true;
				}
				break;
			}
			default:
				break;
			}

		}

	};

}
