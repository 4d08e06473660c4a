/*
 * Builds and runs the home screen: a pull-to-refresh list whose rows are business entries and
 * whose header and footer hold modules such as banners, an entrance grid, flash sales, a category
 * strip, product rows and hotel and city tiles. onCreateView inflates every module once, then
 * either asks HomePresenter for fresh data or loads the cached response. The network path goes
 * through onSuccesful and the cache path through loadCachedHome; both store a MainBusiness in
 * homeData, populateHome fills each module's adapter, and arrangeSections re-adds the modules in
 * the order of the server's model type list. The location comes from the cached choice or from
 * GPS, and onResume reloads the page when the city has changed. Flash sale countdowns run through
 * a CountDownTimer that feeds flashTimerHandler, exposure trackers start and stop as product rows
 * scroll in and out, and a chain of Handlers leads the user through paylater setup.
 */
package com.mirilia.views.fragments.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karics.library.zxing.android.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.account.CardManager;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.DataCacheConstant;
import com.mirilia.constant.LocationConstant;
import com.mirilia.constant.SharedConstant;
import com.mirilia.database.MallDbUtil;
import com.mirilia.holder.ContactRefreshEvent;
import com.mirilia.holder.IdNameRecord;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.location.UserLocationBean;
import com.mirilia.model.mall.CategoriesBean;
import com.mirilia.model.mall.FlashSalesBean;
import com.mirilia.model.mall.GetShopCartReqBean;
import com.mirilia.model.mall.GetShopCartResBean;
import com.mirilia.model.mall.LikeBean;
import com.mirilia.model.mall.NewFlashSalesInfoBean;
import com.mirilia.model.mall.PoundShopBean;
import com.mirilia.model.mall.PoundShopInfoBean;
import com.mirilia.model.mall.ProductGoodsBean;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Rate;
import com.mirilia.model.paylater.PromoCodeBean;
import com.mirilia.model.paylater.QuestionBean;
import com.mirilia.model.paylater.UserVeryfyInfoBean;
import com.mirilia.model.shop.GoodsBean;
import com.mirilia.model.shop.InvitationEvent;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.service.LogService;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.GlideImageLoader;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.view.ExpandableGridView;
import com.mirilia.utils.view.MultiLineRadioGroup;
import com.mirilia.utils.view.MyGridLayoutManager;
import com.mirilia.utils.view.TopRowSpaceDecoration;
import com.mirilia.views.activity.LinkBankAccountActivity;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.city.SetCityActivity;
import com.mirilia.views.activity.login.AddEmailActivity;
import com.mirilia.views.activity.mall.BannerSearchActivity;
import com.mirilia.views.activity.mall.CategoriesAllActivity;
import com.mirilia.views.activity.mall.CategoriesSecondActivity;
import com.mirilia.views.activity.mall.FlashSpecialActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.activity.mall.ProductExposureTracker;
import com.mirilia.views.activity.mall.ProductSearchActivity;
import com.mirilia.views.activity.mall.SpecialActivity;
import com.mirilia.views.activity.ota.HotelDetailActivity;
import com.mirilia.views.activity.ota.HotelMainActivity;
import com.mirilia.views.activity.ota.HotelOtaUtils;
import com.mirilia.views.activity.ota.HotelSearchActivity;
import com.mirilia.views.activity.ota.PriceStarActivity;
import com.mirilia.views.activity.pay.QRPayActivity;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardsActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.activity.paylater.PaylaterServiceAddActivity;
import com.mirilia.views.activity.recharge.IPointRechargeActivity;
import com.mirilia.views.activity.share.ShareReferFriendActivity;
import com.mirilia.views.activity.shop.BusiCircleListActivity;
import com.mirilia.views.activity.shop.DailySpecialsActivity;
import com.mirilia.views.activity.shop.ExploreCategoryActivity;
import com.mirilia.views.activity.shop.FoodExploreCategoryActivity;
import com.mirilia.views.activity.shop.LimitBuyActivity;
import com.mirilia.views.activity.shop.RankingListActivity;
import com.mirilia.views.activity.shop.ShopSearchActivity;
import com.mirilia.views.activity.shop.SpecialListActivity;
import com.mirilia.views.activity.shop.YelpDetailActivity;
import com.mirilia.views.adapters.list.BusinessCircleAdapter;
import com.mirilia.views.adapters.list.BusinessListAdapter;
import com.mirilia.views.adapters.list.EditorPickAdapter;
import com.mirilia.views.adapters.list.EntranceAdapter;
import com.mirilia.views.adapters.list.RankingAdapter;
import com.mirilia.views.adapters.mall.CategoriesAdapter;
import com.mirilia.views.adapters.mall.FlashSalesAdapter;
import com.mirilia.views.adapters.mall.FlashSalesAdapter2;
import com.mirilia.views.adapters.mall.GridSpacingItemDecoration;
import com.mirilia.views.adapters.mall.MallHomeLikeAdapter;
import com.mirilia.views.adapters.mall.MiddleBannerAdapter;
import com.mirilia.views.adapters.mall.PoundShopAdapter;
import com.mirilia.views.adapters.mall.PoundShopAdapter2;
import com.mirilia.views.adapters.mall.ProductRatingAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog4;
import com.mirilia.views.common.list.HorizontalListView;
import com.mirilia.views.common.share.ShareHelper;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.ImageCycleView;
import com.mirilia.views.fragments.BaseFragment;
import com.mirilia.views.web.PayLaterWebViewActivity;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.views.web.common.UniversalWebActivity;
import com.mirilia.views.web.mall.ProductListWebActivity;
import com.mirilia.views.web.mall.SubmitQuestionnaireTask;
import com.mirilia.webservice.home.HomePresenter;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task2.FetchConfigTask;
import com.mirilia.webservice.task2.LoginTask;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.stay.pull.lib.floor.SecondFloorBase;
import com.stay.pull.lib.floor.SecondFloorListView;
import com.youth.banner.Banner;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollStateListener;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home Page
 */
public class HomeFragment extends BaseFragment implements RequestCallback,
        CustomerMovementManager.ActionCallback, LoginCallback, MiddleBannerAdapter.OnMiddleBannerClickListener,
        FlashSalesAdapter.OnFlashSalesClickListener, PoundShopAdapter.OnPoundShopClickListener,
        PoundShopAdapter2.PoundShopListener, FlashSalesAdapter2.OnFlashSalesItemClickListener,
        MallHomeLikeAdapter.OnItemClickListener {

	private static final String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Inflated once and kept. onCreateView reuses it when the fragment's view is recreated, so
	 * views, adapters and listeners are built only on the first call.
	 */
	private View rootView;
	/**
	 * Set in onAttach by casting the attached Context. Nearly every method uses it to inflate
	 * views, start activities and read preferences.
	 */
	private Activity activity;
	private Context appContext;

	/**
	 * headerBody and footerBody are the containers inside the list's header and footer views.
	 * arrangeSections places the module views in them, emptying and refilling both on every call.
	 */
	private LinearLayout headerBody;
	private LinearLayout footerBody;
	private View headerView;
	private View footerView;
	private RelativeLayout shopCartLayout;
	private ImageButton shareButton;
	private LinearLayout errorLayout;
	private TextView tryAgainText;

	protected SecondFloorListView pullListView;
	protected ListView listView;

	/**
	 * Taken from the application in onAttach. When it is non-null, reloads also refresh the user's
	 * movement data and the shopping cart.
	 */
	protected AddressBookDoc addressBookDoc = null;
	/**
	 * Last home response, from the network or the cache. populateHome, arrangeSections and the
	 * click handlers read its lists by the clicked position.
	 */
	private MainBusiness homeData;
	private BusinessListAdapter businessListAdapter;
	private RefreshLayout refreshLayout;
	private LinearLayout searchLayout;
	private TextView searchHint;
	private LinearLayout cityLayout;
	private TextView cityText;
	private View fakeStatusBar;
	private ImageView cityArrow;
	private ImageView eventImage;
	private ScaleAnimation eventAnimation;
	/**
	 * Base URL of the category product list, taken from the product info bean in populateHome.
	 * openCategoryProducts appends the group and source to it.
	 */
	private String categoriesUrl;
	private UserLocationBean currentLocation;
	/**
	 * True while the new flash recycler is off screen. The scroll listener uses it so that
	 * tracking restarts only once, when the recycler comes back into view.
	 */
	private boolean newFlashHidden = false;
	private boolean dataLoaded = false;
	/**
	 * Last overscroll offset, shared by the new flash row and every slide menu row and clamped to
	 * -100 when negative. It scales the row's adapter and decides whether a swipe opens a page.
	 */
	private float swipeOffset = 0.0F;

	private DataCache dataCache;

	private View bannerSection;
	private ImageCycleView adCycleView;
	private Banner banner;

	private View otoTypesSection;
	private ExpandableGridView otoTypesGrid;
	private ArrayList<MainBusiness.BusinessEntrance> businessEntrances;
	private EntranceAdapter entranceAdapter;

	private LinearLayout flashSalesSection;
	private RecyclerView flashSalesRecycler;
	private TextView flashSaleTimeTitle;
	private TextView flashSaleTips;
	private TextView flashSaleHour;
	private TextView flashSaleMinute;
	private TextView flashSaleSecond;
	private TextView flashSaleEndAfter;
	private List<FlashSalesBean> flashSales;
	private FlashSalesAdapter2 flashSalesAdapter2;
	private long flashElapsed = 0L;

	private LinearLayout newFlashSection;
	private RecyclerView newFlashRecycler;
	private FlashSalesAdapter newFlashAdapter;
	private TextView newFlashHour;
	private TextView newFlashMinute;
	private TextView newFlashSecond;
	private RelativeLayout newFlashBannerLayout;
	private ImageView newFlashBannerImage;
	private NewFlashSalesInfoBean newFlashInfo;
	/**
	 * Created only on API 23 and above, like the other exposure trackers, because the scroll
	 * listener that drives them exists only there.
	 */
	ProductExposureTracker newFlashTracker;
	private CountDownTimer flashCountDown;

	private View likeSection;
	private RecyclerView likeRecycler;
	private MallHomeLikeAdapter likeAdapter;
	private List<LikeBean> likes;
	private ProductExposureTracker likeExposureTracker;

	private View poundShopSection;
	private PoundShopAdapter poundShopAdapter;
	private List<PoundShopBean> poundShopItems;

	private ImageView scanButton;
	private BaseResponseBean<GetShopCartResBean> shopCartResponse;

	private View rechargeSection;
	private ImageView rechargeImage;

	private View rankingSection;
	private HorizontalListView rankingList;
	private RankingAdapter rankingAdapter;
	private ArrayList<MainBusiness.Ranking> rankings;

	private View citiesSection;
	private LinearLayout citiesContainer;

	private View hotelsSection;
	private LinearLayout hotelsContainer;

	private View popularOffersSection;

	private View editorSection;
	private HorizontalListView editorList;
	private EditorPickAdapter editorAdapter;
	private ArrayList<MainBusiness.BusinessRecommend> businessRecommends;

	private View categoriesSection;
	private RecyclerView categoriesRecycler;
	private ImageView categoriesMoreIcon;
	private CategoriesAdapter categoriesAdapter;
	private List<CategoriesBean> categories;
	private PopupWindow categoriesPopup;

	private RelativeLayout paylaterSection;
	private ImageView paylaterImage;

	private LoadingDialog4 loadingDialog;

	private HorizontalListView hotelShopList;
	private EditorPickAdapter hotelShopAdapter;
	private View hotelShopSection;

	private HorizontalListView caipuList;
	private BusinessCircleAdapter caipuAdapter;
	private View caipuSection;

	private HorizontalListView circleList;
	private BusinessCircleAdapter circleAdapter;
	private View circleSection;

	/**
	 * Parallel lists: entry i of each belongs to the i-th slide menu row added by
	 * addSlideMenuSection, and arrangeSections and the exposure code index them together. An entry
	 * in slideMenuVisible is true when that row was last seen off screen, so tracking restarts
	 * once it returns.
	 */
	private List<View> slideMenuSections;
	private List<List<MainBusiness.slideMenu>> slideMenuLists;
	private List<PoundShopAdapter2> slideMenuAdapters;
	private List<ProductExposureTracker> slideMenuTrackers;
	private List<RecyclerView> slideMenuRecyclers;
	private List<Boolean> slideMenuVisible;

	/**
	 * Parallel lists for the middle banner rows, indexed the same way as the slide menu lists.
	 */
	private List<View> middleBannerSections;
	private List<List<MainBusiness.MiddleBanner>> middleBannerLists;
	private List<MiddleBannerAdapter> middleBannerAdapters;

	/**
	 * Parallel lists for the offers rows built by addPoundShopInfoSection, again sharing one index
	 * per row.
	 */
	private List<View> poundShopInfoSections;
	private List<List<PoundShopBean>> poundShopInfoLists;
	private List<PoundShopAdapter> poundShopInfoAdapters;

	private View offersActSection;
	private List<PoundShopBean> offersActItems;
	private PoundShopAdapter offersActAdapter;

	/**
	 * The questionnaire dialog. populateHome opens a new one only when none exists or the current
	 * one is not showing, so a reload does not stack dialogs.
	 */
	Dialog orderDialog;
	ProductRatingAdapter ratingAdapter;
	/**
	 * Set when the submit button sends answers. The dismiss listener sends an empty submission
	 * only while this is still false.
	 */
	boolean questionnaireSubmitted = false;

	View codePopupView;
	PopupWindow codePopup;

	/**
	 * Set by arrangeSections once it reaches the business list module. Modules listed after that
	 * point go to the footer instead of the header.
	 */
	boolean newFlashRow = false;
	/**
	 * Chooses which search screen the search bar opens and which hint it shows: 1 for hotels, 2
	 * for shops, 3 for products, and 0 when there is no data.
	 */
	private int searchType = 0;

	private final int delayShort = 300;
	/**
	 * Delay in milliseconds between receiving the paylater account info and running the paylater
	 * flow.
	 */
	private final int delayLong = 1000;

	/**
	 * Shared image display options: a rectangle placeholder for loading, empty and failed loads,
	 * exact scaling, memory and disk caching, and RGB_565 bitmaps, which take two bytes per pixel
	 * instead of four.
	 */
	public final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_public_def_load_rectangle)
			.showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)
			.showImageOnFail(R.drawable.img_public_def_load_rectangle)
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * Filled field by field from the AccountInfo JSON in paylaterInfoHandler. paylaterFlowHandler
	 * reads it to choose the next paylater screen.
	 */
	public UserVeryfyInfoBean userVerifyInfo = new UserVeryfyInfoBean();

	/**
	 * Holds the last value passed to setUserVisibleHint.
	 */
	public boolean visibleToUser = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree, adapters and listeners are built only on the first call. EventBus
		// registration sits in the same block, so the fragment registers once and onDestroy
		// unregisters it.
		if (rootView == null) {
			EventBus.getDefault().register(this);
			rootView = inflater.inflate(R.layout.fragment_home, container, false);
			dataCache = DataCache.get(activity);

			Display display = activity.getWindowManager().getDefaultDisplay();
			display.getWidth();
			display.getHeight();

			fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
			findViews();
			initSections();
			// homeData is still null at this point, so this call only empties the header and
			// footer bodies. The real layout is arranged after data arrives.
			arrangeSections();
			// The header and footer are added before setAdapter, which older ListView versions
			// require.
			addHeaderFooter();

			businessListAdapter = new BusinessListAdapter(activity, new ArrayList<>());
			listView.setAdapter(businessListAdapter);
			bindListeners();
			initCodePopup();
		}
		// Everything from here on runs on every view creation, not only the first.
		applyUserLocation();
		// When checkNetworkOrToast returns false, the page is requested from HomePresenter, which
		// was given this fragment as its RequestCallback. When it returns true, the last cached
		// response is shown instead.
		if (!NetworkUtils.checkNetworkOrToast(activity)) {
			LogReporter.reportAction(100, activity);
			if (addressBookDoc != null) {
				CustomerMovementManager.getInstance().refreshUserMovent(addressBookDoc.getCurrentUid() + "");
			}
			new HomePresenter(this, activity).loadHomeData();
		}
		else
		{
			loadCachedHome();
		}
		initAnimation();
		checkLocationSwitch();

		// Starts LogService every time the view is created.
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(activity, LogService.class);
		activity.startService(i);
		return rootView;
	}

	/**
	 * Pulse for the event icon: it scales between 100% and 90% around its center for 400 ms per
	 * pass and reverses forever, so one shrink-and-grow cycle takes 800 ms.
	 */
	private void initAnimation()
	{
		eventAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		eventAnimation.setDuration(400);
		eventAnimation.setRepeatCount(Animation.INFINITE);
		eventAnimation.setRepeatMode(Animation.REVERSE);
	}

	private void applyUserLocation()
	{
		// A cached user choice wins over GPS. GPS fills in only when nothing is cached, and it is
		// then cached itself so the next start uses it. A GPS point holds the city in name and the
		// country in city, as LocationWebservice.parseGoogleLocation fills it.
		LocationConstant.sUserLocation = loadCachedLocation();
		if(LocationConstant.sGpsLocation != null && LocationConstant.sUserLocation == null)
		{
			UserLocationBean loc = new UserLocationBean();
			loc.setCity(LocationConstant.sGpsLocation.getName());
			loc.setProvince(LocationConstant.sGpsLocation.getCity());
			loc.setDistrict(LocationConstant.sGpsLocation.getDistrict());
			loc.setAddress(LocationConstant.sGpsLocation.getName());
			LocationConstant.sUserLocation = loc;
			cacheLocation(loc);
		}
		// With neither a cached nor a GPS location, the user is sent to pick a city.
		if(LocationConstant.sUserLocation == null)
		{
			Intent intent = new Intent(activity, SetCityActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_up_in,R.anim.push_not_move);
		}

		// The stored flag defaults to "true", so the email screen opens only when the preference
		// holds exactly "false".
		if(SharedPrefs.getStringOrDefault(activity , "isHaveEmail" , "true").equals("false"))
		{
			startActivity(new Intent(activity , AddEmailActivity.class));
		}

		// The chosen city is saved to preferences under the last-location key and shown in the
		// toolbar.
		if(LocationConstant.sUserLocation != null)
		{
			currentLocation = LocationConstant.sUserLocation;
			SharedPrefs.putString(appContext,
					SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY,
					currentLocation.getCity());
			cityText.setText(currentLocation.getCity());
		}
	}

	private void addHeaderFooter() {
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
	}

	/**
	 * Each init method inflates one module and wires its adapter; none of them attaches anything
	 * to the screen. ensureSectionLists and ensureMiddleBannerLists must run before
	 * addMiddleBannerSection and before populateHome adds rows, because those append to the lists
	 * they create.
	 */
	private void initSections() {
		initCategoriesSection();
		initPaylaterSection();
		initFlashSalesSection();
		initNewFlashSection();
		initPoundShopSection();
		ensureSectionLists();
		ensureMiddleBannerLists();
		addMiddleBannerSection();
		initOffersActSection();
		initLikeSection();
		initBannerSection();
		initOtoSection();
		initEditorSection();
		initRankingSection();
		initRechargeSection();
		initCircleSection();
		initCaipuSection();
		initHotelShopSection();
		initCitiesSection();
		initHotelsSection();
		initPopularOffersSection();
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Business rows need a logged-in address book. Without one, the login flow starts
				// and the row is not opened.
				if (!LoginManager2.getInstance().hasAddressBook(activity)) {
					LoginManager2.getInstance().startLogin(activity, HomeFragment.this);
				}
				 else  {
					// Positions count the header views first, so taps on headers are ignored and
					// the business index is the position minus the header count. A tap on the
					// footer gives an index past the end of the list and is ignored too. For
					// example, with one header, position 3 is business 2.
					if (position < listView.getHeaderViewsCount()) {
						return;
					}
					if (!ListUtils.isEmpty(homeData.getBusinessList())) {
						int index = position - listView.getHeaderViewsCount();
						if(index >= homeData.getBusinessList().size())
						{
							return;
						}
						Intent intent = new Intent(activity, YelpDetailActivity.class);
						intent.putExtra("yelp", (Serializable)homeData.getBusinessList().get(index));
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);
						// Logs action 106 with module position "6", the row index and the
						// hk_business module id from the response's id map. The id is empty when
						// the map lacks that key.
						long timeStamp = System.currentTimeMillis();
						LogObj.LogDetail detail = new LogObj.LogDetail();
						detail.setActid(106);
						detail.setUid(CSConstants.contact.getUid());
						Map<String, String> infoMap =homeData.getModelID_Pos()	;
						String hk_business_id = "";
						if(infoMap != null && infoMap.containsKey("hk_business_id")){
							hk_business_id = infoMap.get("hk_business_id");
						}
						detail.setRes(buildLogJson( hk_business_id,"6", homeData.getBusinessList().get(index).getBusinessId(), "" + index));
						detail.setTtm(0);
						detail.setStartTime(timeStamp);
						detail.setEtm(timeStamp);
						LogReporter.saveLogDetail(activity.getApplicationContext(), detail);
					}
				}
			}
		});


		// A normal pull refreshes the page. Pulling to the second floor ends the refresh after 600
		// ms and opens the points lottery page when a URL is stored under IpointUrl.
		pullListView.setOnSecondFloorListener(new SecondFloorBase.OnSecondFloorListener() {
			@Override
			public void onRefresh() {
				refreshHome();
			}

			@Override
			public void onSecondFloor() {
				// The Handler is created here on the main thread, so the delayed message also runs
				// on the main thread and may touch the views.
				new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						pullListView.onRefreshComplete(true);
						pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), activity));
						refreshLayout.finishRefresh(true);
						String url = SharedPrefs.getString2(appContext,"IpointUrl");
						if (!TextUtils.isEmpty(url)) {
							UniversalWebActivity.startActivity(getActivity(), getString(R.string.str_mall_ipoint_lottery_draw), url, 3);
						}
					}
				}.sendEmptyMessageDelayed(0,600);
			}
		});
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {

			@Override
			public void onRefresh(@NonNull RefreshLayout refreshlayout) {
			}
		});

        scanButton.setOnClickListener(toolbarClickListener);
        searchLayout.setOnClickListener(toolbarClickListener);
        // Retry reloads only when checkNetworkOrToast returns false. It then hides the error
        // layout, starts both refresh animations and requests fresh data; otherwise a network
        // failure toast is shown.
        tryAgainText.setOnClickListener(new View.OnClickListener() {

        			@Override
        			public void onClick(View v) {
        				if (!NetworkUtils.checkNetworkOrToast(activity)) {
        					LogReporter.reportAction(100, activity);
        					if (addressBookDoc != null) {
        						CustomerMovementManager.getInstance().refreshUserMovent(addressBookDoc.getCurrentUid()+"");
        					}
        					errorLayout.setVisibility(View.GONE);
        					refreshLayout.autoRefresh();
        					pullListView.setRefreshing();
        					refreshHome();
        				} else {
        					ToastUtils.showToast(activity, R.string.str_common_network_fail);
        				}
        			}
        		});
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareReferFriendActivity.launch(getActivity());
            }
        });

	}

	/**
	 * When checkNetworkOrToast returns true, this only scrolls to the top. Otherwise it logs
	 * action 100, refreshes movement data and the shopping cart for a known user, and asks
	 * HomePresenter for a new page, whose result arrives in onSuccesful or in an error callback.
	 */
	private void refreshHome() {
		if (NetworkUtils.checkNetworkOrToast(activity)) {
			listView.setSelection(0);

		} else {
			LogReporter.reportAction(100, getActivity());
        	if (addressBookDoc != null) {
        		CustomerMovementManager.getInstance().refreshUserMovent(addressBookDoc.getCurrentUid()+"");
        	}
			SharedPrefs.getStringFromFile(activity,"ProductSource", "" , "App_Mall");
			if (addressBookDoc != null) {
				fetchShopCart(null);
			}
			new HomePresenter(this, activity).loadHomeData();
		}
	}

	/**
	 * Loads the server cart and mirrors it into the local database. The request carries one
	 * command, so the command count is 1, and the source is set only when it is non-empty.
	 */
	private void fetchShopCart(String source) {
		BaseRequestBean<GetShopCartReqBean> base = new BaseRequestBean<GetShopCartReqBean>();
		base.setCommandOrder(new String[]{"GETSHOPPINGCARTNEW"});
		base.setCommandNum(base.getCommandOrder().length);
		base.setCommand(new GetShopCartReqBean());
		GetShopCartReqBean.GetShopCard shoppingCart =
				base.getCommand().new GetShopCard();
		if (!TextUtils.isEmpty(source)) {
			shoppingCart.setSource(source);
		}
		shoppingCart.setUid(""+ AppApplication.getInstance(activity).getAddressBookDoc().getCurrentUid());
		base.getCommand().setGETSHOPPINGCARTNEW(shoppingCart);
		final String json = new Gson().toJson(base);
		// The post starts from a background thread. The callback replaces the local cart only when
		// the server reports result 1, clearing it first so that items removed on the server also
		// disappear locally. A server time above zero updates TimestampHolder, which the flash
		// countdowns use as the current time. Any exception in the callback is caught and ignored.
		ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
				HttpClient2.post(activity, DomainCache.getActiveDomain().getMallUrl().toString(),
						json, new HttpCallback() {

							@Override
							public void onSuccess(String json) {
								try {
									Type type = new TypeToken<BaseResponseBean<GetShopCartResBean>>() {
									}.getType();
									shopCartResponse = new Gson().fromJson(json, type);
									if (shopCartResponse.getUnixTime() > 0) {
										TimestampHolder.setTimestamp(shopCartResponse.getUnixTime());
									}
									if (shopCartResponse.getCommand().getGETSHOPPINGCARTNEW().getResult() == 1) {
										MallDbUtil.getInstance(activity).clearCart();
										if (shopCartResponse.getCommand().getGETSHOPPINGCARTNEW().getgList() != null) {
											for (ShopCartBean bean : shopCartResponse.getCommand().getGETSHOPPINGCARTNEW().getgList()) {
												MallDbUtil.getInstance(activity).insertCartItemByServer(bean);
											}
										}
									}
								} catch (Exception e) {

								}
							}

							@Override
							public void onStart2() {
							}

							@Override
							public void onFailure2(okhttp3.Request request, IOException e) {

							}
						});

            }
        });
	}

	/**
	 * Finds the toolbar, list and error views and inflates the header and footer. It must run
	 * before the init methods, which inflate some modules against headerBody.
	 */
	private void findViews() {
		loadingDialog  = new LoadingDialog4(activity);
		refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout_fragment_home);
		// Drag overscroll and automatic load-more are turned off on the outer refresh layout.
		refreshLayout.setEnableOverScrollDrag(false);
		refreshLayout.setEnableAutoLoadMore(false);
		pullListView = (SecondFloorListView) rootView.findViewById(R.id.lv_fragment_home1);
		listView = pullListView.getRefreshableView();
		shopCartLayout = (RelativeLayout) rootView.findViewById(R.id.ic_home_fragment_shop_cart);
		resetViewState();
        shareButton = (ImageButton) rootView.findViewById(R.id.iv_btn_home_fragment_share);
        headerView = activity.getLayoutInflater().inflate(R.layout.home_headview, null);
        headerBody = (LinearLayout) headerView.findViewById(R.id.ll_head_body);
		// setOnScrollChangeListener exists only from API 23 on, which matches the API 23 check
		// that creates the exposure trackers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					// On each scroll, the like grid's tracker is started. Each slide menu row and
					// the new flash row stop tracking while off screen and restart once when they
					// come back; the flags keep a visible row from being restarted on every scroll
					// event.
					Rect rect = new Rect();
					likeExposureTracker.startTracking(likeRecycler);
					for (int i=0; i<slideMenuRecyclers.size(); i++) {
						if(!slideMenuRecyclers.get(i).getGlobalVisibleRect(rect)){
							slideMenuVisible.set(i,true);
							slideMenuTrackers.get(i).stopTracking(slideMenuRecyclers.get(i));
						}
						else {
							if(slideMenuVisible.get(i)){
								slideMenuVisible.set(i,false);
								slideMenuTrackers.get(i).startTracking(slideMenuRecyclers.get(i));
							}
						}
					}
					if(!newFlashRecycler.getGlobalVisibleRect(rect)){
						newFlashHidden = true;
						newFlashTracker.stopTracking(newFlashRecycler);
					}
					else {
						if(newFlashHidden){
							newFlashHidden = false;
							newFlashTracker.startTracking(newFlashRecycler);
						}
					}
				}
			});
		}
        footerView = activity.getLayoutInflater().inflate(R.layout.home_footview, null);
        footerBody = (LinearLayout) footerView.findViewById(R.id.ll_foot_body);
		eventImage = (ImageView) rootView.findViewById(R.id.img_event);
		eventImage.setOnClickListener(toolbarClickListener);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.ll_error);
        errorLayout.setClickable(true);
        errorLayout.setVisibility(View.GONE);
        tryAgainText = (TextView) rootView.findViewById(R.id.tv_try_again);

		cityLayout = (LinearLayout) rootView.findViewById(R.id.ll_city);
		cityText = (TextView) rootView.findViewById(R.id.tv_city);
		cityArrow = (ImageView) rootView.findViewById(R.id.img_city_arrow);
		cityLayout.setOnClickListener(toolbarClickListener);

		searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_to_search);

		searchHint = (TextView) rootView.findViewById(R.id.tv_to_search);
		scanButton = (ImageView) rootView.findViewById(R.id.home_fragment_scan_btn);


    }

    private void resetViewState() {

    }

	/**
	 * Offers to switch to the GPS city when it differs from the chosen one, and returns early
	 * unless both locations and their names are known. The comparison ignores case and only needs
	 * the GPS name to contain the chosen city, so a GPS name of "North Springfield" and a chosen
	 * city of "springfield" count as the same place.
	 */
	private void checkLocationSwitch() {
		if (LocationConstant.sGpsLocation == null) {
			return;
		}
		if (LocationConstant.sUserLocation == null) {
			return;
		}
		if (LocationConstant.sGpsLocation.getCity() == null) {
			return;
		}
		if (LocationConstant.sGpsLocation.getName() == null) {
			return;
		}
		if (LocationConstant.sUserLocation.getCity() == null) {
			return;
		}
		if (!LocationConstant.sGpsLocation.getName().toLowerCase().contains(LocationConstant.sUserLocation.getCity().toLowerCase())) {
			// Choosing to switch copies the GPS fields into a new location the same way
			// applyUserLocation does, then caches and saves it, updates the toolbar and reloads
			// the page.
			final ConfirmDialog2 switchDialog = new ConfirmDialog2(activity, "", activity.getString(R.string.switch_another_area, LocationConstant.sGpsLocation.getName()),false, false);
			switchDialog.setOkButton(activity.getString(R.string.to_switch), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchDialog.dismiss();
					UserLocationBean loc = new UserLocationBean();
					loc.setCity(LocationConstant.sGpsLocation.getName());
					loc.setProvince(LocationConstant.sGpsLocation.getCity());
					loc.setDistrict(LocationConstant.sGpsLocation.getDistrict());
					loc.setAddress(LocationConstant.sGpsLocation.getName());
					LocationConstant.sUserLocation = loc;
					cacheLocation(loc);

					// update the location in the text views
					currentLocation = loc;
					SharedPrefs.putString(activity,
							SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY,
							currentLocation.getCity());
					SharedPrefs.putString(activity,
							SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY,
							loc.getProvince());
					cityText.setText(currentLocation.getCity());
					errorLayout.setVisibility(View.GONE);
					refreshLayout.autoRefresh();
					pullListView.setRefreshing();
					refreshHome();
				}
			});

			switchDialog.setCancelButton(activity.getString(R.string.no_switch), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchDialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onResume() {
		// The movement callback is set on resume and cleared on pause, so onActionDone refreshes
		// the list only while the fragment is in front.
		CustomerMovementManager.getInstance().setActionCallback(this);
		super.onResume();
		resetViewState();

		if(LocationConstant.sUserLocation != null)
		{
			// The paylaterRepay flag is cleared in both branches, so the paylater service page
			// opens at most once each time the flag is set, and only when the stored country is
			// the United States and paylater is enabled.
			if(LocationConstant.sUserLocation.getProvince().equals("United States")
					&& CardManager.isPayLater() && SharedPrefs.getBoolean2(activity ,"paylaterRepay"))
			{
				SharedPrefs.putBoolean(activity ,"paylaterRepay" , false);
				Intent intent = new Intent(activity , PaylaterServiceAddActivity.class);
				startActivity(intent);
			}
			else
			{
				SharedPrefs.putBoolean(activity ,"paylaterRepay" , false);
			}

			// Reloads when the location was changed elsewhere, for example in SetCityActivity.
			// That is the case when nothing was shown before, when the city differs ignoring case,
			// or when the shown location has a district that differs. A change from "Austin" to
			// "austin" with equal districts does not reload.
			if((currentLocation == null && LocationConstant.sUserLocation != null)||
					(currentLocation != null && LocationConstant.sUserLocation != null && currentLocation.getCity() != null &&
							(!currentLocation.getCity().equalsIgnoreCase(LocationConstant.sUserLocation.getCity()) ||
									(currentLocation.getDistrict() != null && !currentLocation.getDistrict().equalsIgnoreCase(LocationConstant.sUserLocation.getDistrict())))))
			{
				currentLocation = LocationConstant.sUserLocation;
				SharedPrefs.putString(activity,
						SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY,
						currentLocation.getCity());
				cityText.setText(currentLocation.getCity());
				// As elsewhere, the page is fetched only when checkNetworkOrToast returns false;
				// otherwise the error layout is shown.
				if (!NetworkUtils.checkNetworkOrToast(activity)) {
					LogReporter.reportAction(100, activity);
					new HomePresenter(this, activity).loadHomeData();
					AddressBookDoc addressBookDoc =	AppApplication.getInstance(activity.getApplication()).getAddressBookDoc();
					if (addressBookDoc != null) {
						CustomerMovementManager.getInstance().refreshUserMovent(addressBookDoc.getCurrentUid()+"");
					}
					errorLayout.setVisibility(View.GONE);
					refreshLayout.autoRefresh(50);
					pullListView.setRefreshing();
				}
				else
				{
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		// The event icon's visibility is set from SharedPrefs.isEventActive on every resume.
		if (SharedPrefs.isEventActive(activity, addressBookDoc)) {
			showEventIcon(true);
		} else {
			showEventIcon(false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void reflashShopCart(IdNameRecord bean){
	   String json = SharedPrefs.getString2(activity, "promo_code");
	   PromoCodeBean bean1 = new Gson().fromJson(json,
			   new TypeToken<PromoCodeBean>() {
			   }.getType());

	   searchHint.setHint(bean1.getSearch_data());

    }

	@Override
	public void onPause() {
		super.onPause();
		// Stops the pulse so that it does not run while the fragment is hidden, and releases the
		// movement callback set in onResume.
		if (eventImage != null) {
			eventImage.clearAnimation();
		}
		CustomerMovementManager.getInstance().clearActionCallback(this);
	}

	/**
	 * show or disable event icon
	 *
	 * @param visible
	 */
	public void showEventIcon(boolean visible) {
		// Hiding clears the animation before the view goes away; showing attaches the shared pulse
		// and restarts it. Nothing happens before findViews has set eventImage.
		if (eventImage != null) {
			if (!visible) {
				eventImage.clearAnimation();
				eventImage.setVisibility(View.GONE);
				eventImage.setClickable(true);
			} else {
				eventImage.setVisibility(View.VISIBLE);
				eventImage.setClickable(true);
				eventImage.setAnimation(eventAnimation);
				eventAnimation.start();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context is cast to Activity, so this fragment can only attach to an Activity.
		this.activity = (Activity) context;
		appContext = context;
		addressBookDoc = AppApplication.getInstance(activity.getApplication()).getAddressBookDoc();
	}

	/**
	 * 滚动listView到顶部
	 */
	public void scrollToTop() {
		// Scrolls only when there are business rows and the fragment is the page the user sees.
		if(homeData != null && !ListUtils.isEmpty(homeData.getBusinessList())){
			if(getUserVisibleHint())
				listView.setSelection(0);
		}

	}

	/**
	 * One click listener shared by the toolbar views, which it tells apart by view id.
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.home_fragment_scan_btn:
					showCodePopup(scanButton);
					break;
				case R.id.img_event:
					// Tapping the event icon asks for the coupon dialog by broadcast and hides the
					// icon until the next resume checks the event again.
					boolean isConnected = NetworkUtils.isNetworkConnected(activity);
					if (isConnected) {
						Intent intent = new Intent("com.mirilia.action.SHOW_COUPON_EVENT_DIALOG");
						activity.sendBroadcast(intent);
						eventImage.setVisibility(View.GONE);
						eventImage.clearAnimation();
					} else {
						ToastUtils.showToast(activity, activity.getString(R.string.str_common_network_fail));
					}
					break;
				case R.id.ll_city:
					Intent intent = new Intent(activity, SetCityActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_up_in,R.anim.push_not_move);
					break;
				case R.id.ll_to_search:
					// searchType is assigned 3 just before the checks, so this case opens the
					// product search.
					searchType  = 3;
					if(searchType==1){
                        intent = new Intent(activity,HotelMainActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_up_in,R.anim.push_not_move);
                    }else if(searchType==2){
                        intent = new Intent(activity,ShopSearchActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_up_in,R.anim.push_not_move);
                    }else if(searchType==3){
						intent = new Intent(activity, ProductSearchActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.push_up_in,R.anim.push_not_move);
					}
					break;
				default:
					break;
			}

		}
	};

	private ImageCycleView.ImageCycleListener adCycleListener = new ImageCycleView.ImageCycleListener() {

		@Override
		public void onItemClick(int position, View imageView) {

		}

		@Override
		public void loadImage(String imageURL, ImageView imageView) {
		}
	};

	// counts down the flash sale timers shown in the new flash sales section
	private Handler flashTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					long now = TimestampHolder.getTimestamp();
					Long.parseLong(SharedPrefs.getStringFromFile(appContext, "FlashSalesStm", "", "App_Mall"));
					Integer.parseInt(SharedPrefs.getStringFromFile(appContext, "FlashSalesEndHour", "", "App_Mall"));
					long etm = Long.parseLong(SharedPrefs.getStringFromFile(appContext, "FlashSalesEtm", "", "App_Mall"));
					flashElapsed = flashElapsed + 1L;
					long remaining = etm - flashElapsed;
					if (remaining - now > 0L) {
						LogHelper.logInfo(TAG, remaining + "::" + now);
						String[] parts = StringUtils.formatHmsBetween(remaining, now);
						newFlashHour.setText("" + parts[0]);
						newFlashMinute.setText("" + parts[1]);
						newFlashSecond.setText("" + parts[2]);
						newFlashHour.invalidate();
						newFlashMinute.invalidate();
						newFlashSecond.invalidate();
						sendEmptyMessageDelayed(0, 1000L);
						break;
					}
					flashElapsed = 0L;
					newFlashHour.setText("00");
					newFlashMinute.setText("00");
					newFlashSecond.setText("00");
					newFlashHour.invalidate();
					newFlashMinute.invalidate();
					newFlashSecond.invalidate();
					sendEmptyMessage(2);
					break;
				}
				// Case 2 drops every pending timer message and reloads the home page.
				case 2:
					removeCallbacksAndMessages(null);
					refreshHome();
					break;
				// Case 3 comes from a CountDownTimer tick. The remaining milliseconds become whole
				// seconds, and formatHms splits them into the hour, minute and second text; for
				// example, 3,725,000 ms gives 3725 seconds.
				case 3: {
					String[] parts = StringUtils.formatHms(msg.getData().getLong("millisUntilFinished") / 1000L);
					newFlashHour.setText("" + parts[0]);
					newFlashMinute.setText("" + parts[1]);
					newFlashSecond.setText("" + parts[2]);
					newFlashHour.invalidate();
					newFlashMinute.invalidate();
					newFlashSecond.invalidate();
					break;
				}
				// Case 4 comes from the timer finishing. The digits are zeroed and case 2 then
				// reloads the page.
				case 4: {
					newFlashHour.setText("00");
					newFlashMinute.setText("00");
					newFlashSecond.setText("00");
					newFlashHour.invalidate();
					newFlashMinute.invalidate();
					newFlashSecond.invalidate();
					sendEmptyMessage(2);
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	public void onStart(int code) {

	}

	@Override
	public void onNetErro(int code) {
		// On a network failure, both refresh indicators stop, the cache is shown only if nothing
		// is on screen yet, and a timeout toast appears.
		pullListView.onRefreshComplete(true);
		pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), activity));
		refreshLayout.finishRefresh(false);
		if(homeData == null || ListUtils.isEmpty(homeData.getBusinessList())) {
			loadCachedHome();
		}

		String msg = activity.getResources().getString(R.string.str_common_network_time_out);

		ToastUtils.showToastAt(activity, msg, 55, 0, 50);
	}

	@Override
	public void onDataParseErro(int code) {
		// A parse failure is handled exactly like a network failure.
		pullListView.onRefreshComplete(true);
		pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), activity));
		refreshLayout.finishRefresh(false);
		if(homeData == null || ListUtils.isEmpty(homeData.getBusinessList())) {
			loadCachedHome();
		}
		String msg = activity.getResources().getString(R.string.str_common_network_time_out);

		ToastUtils.showToastAt(activity, msg, 55, 0, 50);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccesful(int code, ResponseData<?> data) {
		// Success callback from HomePresenter. The floating share window follows the
		// FloatShareSwitch preference, where 0 means hidden.
		if (SharedPrefs.getInt2(activity, "FloatShareSwitch") == 0){
			ShareHelper.getInstance().hideFloatWindow();
		}else {
			ShareHelper.getInstance().showFloatWindow();
		}

		pullListView.onRefreshComplete(true);
		pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), activity));
		refreshLayout.finishRefresh(true);
		// The payload is cast to MainBusiness. A null payload keeps the previous modules on screen
		// and only resets searchType.
		homeData = (MainBusiness) data.getData();
		if (homeData != null) {
			searchType = homeData.getSearch_type();
			// The server's search type is replaced by 3 here, so the product search hint is the
			// one shown.
			searchType  = 3;
			if (searchType == 1) {
				searchHint.setHint(activity.getString(R.string.tags_hotel));
			} else if (searchType == 2) {
				searchHint.setHint(activity.getString(R.string.district_restaurant_Cuisine));
			}else if (searchType == 3) {
				searchHint.setHint(activity.getString(R.string.str_mall_search));
			}
		} else {
			searchType = 0;
			return;
		}
		// populateHome fills and rearranges the modules; the business rows are set afterwards.
		populateHome();
		businessListAdapter.setBusinesses(homeData.getBusinessList());
	}

	@Override
	public void onActionDone() {
		businessListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick4(View view, int position) {
        // Like grid click. The item's subtype is looked up in the model type list to get a 1-based
        // module number for the click log, and the first entry is used when none matches. If the
        // subtype matches the third entry, "3" is logged, and the position is also made 1-based.
        int ID = 0;
        LikeBean bean = likeAdapter.getLikes().get(position);
        for (int i = 0; i < homeData.getModelTypeList().size(); i++) {

            if (homeData.getModelTypeList().get(i).getSubtype().equals(bean.getSubtype())) {
                ID = i;
                break;
            }
        }
        AnalyticsLogger.logMarketingClick(activity, "1", (ID+1) + "", position + 1 + "", bean.getGoods_id(), bean.getTitle());

		ProductDetailActivity.start5(activity, likes.get(position).getGoods_id(), likes.get(position).getSource());
	}

	@Override
	public void onBannerClick(MainBusiness.MiddleBanner bean) {
		// Middle banner click: action type special opens SpecialActivity with the title and
		// action; any other type opens the banner search with the action.
		AnalyticsLogger.logBannerAnalytics(activity, bean.getTitle(), bean.getActionType(), bean.getId(), bean.getValues());
		if(bean.getActionType().equals("special")){
			Intent intent = new Intent(activity, SpecialActivity.class);
			intent.putExtra("title", bean.getTitle());
			intent.putExtra("action", bean.getAction());
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, BannerSearchActivity.class);
			intent.putExtra("action", bean.getAction());
			activity.startActivity(intent);
		}

	}

	@Override
	public void onGoodsClick(GoodsBean goods, int position) {
		// Uses the same module lookup as onItemClick4, but logs the position without adding 1.
		int ID = 0;
		for (int i = 0; i < homeData.getModelTypeList().size(); i++) {

			if (homeData.getModelTypeList().get(i).getSubtype().equals(goods.getSubtype())) {
				ID = i;
				break;
			}
		}
		AnalyticsLogger.logMarketingClick(activity, "1",(ID+1) + "",""+position, goods.getGoods_id(), goods.getTitle());
        ProductDetailActivity.start5(activity, goods.getGoods_id(), goods.getSource());
	}

	@Override
	public void onMoreClick(MainBusiness.slideMenu bean) {
		// The slide menu's more button routes the same way as a middle banner.
		AnalyticsLogger.logEnterPage(activity, "tap", bean.getActionType(),bean.getTitle());
		if(bean.getActionType().equals("special")){
			Intent intent = new Intent(activity, SpecialActivity.class);
			intent.putExtra("title", bean.getTitle());
			intent.putExtra("action", bean.getAction());
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, BannerSearchActivity.class);
			intent.putExtra("action", bean.getAction());
			activity.startActivity(intent);
		}

	}

	@Override
	public void onItemClick6(FlashSalesBean bean, int position) {
        // Flash sale item click. The module number is found by subtype and the position is logged
        // as given.
        int ID = 0;
        for (int i = 0; i < homeData.getModelTypeList().size(); i++) {

            if (homeData.getModelTypeList().get(i).getSubtype().equals(bean.getSubtype())) {
                ID = i;
                break;
            }
        }
        AnalyticsLogger.logMarketingClick(activity, "1", (ID+1)+"", position + "", bean.getGoods_id(), bean.getTitle());

		ProductDetailActivity.start5(activity,bean.getGoods_id(), bean.getSource());
	}

	@Override
	public void onMoreClick() {
		AnalyticsLogger.logEnterType(activity, "tap");
		Intent intent = new Intent(activity, FlashSpecialActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void loginSuccess(boolean success) {

		// Posts a ContactRefreshEvent on EventBus, whatever the value of success.
		EventBus.getDefault().post(new ContactRefreshEvent());
	}

	private UserLocationBean loadCachedLocation() {
		// Reads the last chosen location from DataCache and copies its city into preferences. Any
		// read or cast error is printed and gives null, which makes applyUserLocation fall back to
		// GPS.
		UserLocationBean cachedObj = null;
		try {
			cachedObj = (UserLocationBean) dataCache
					.getAsObject(DataCacheConstant.KEY_LAST_TIME_USER_LOCATION_CITY);

			if (cachedObj != null) {

				SharedPrefs.putString(appContext,
						SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY,
						cachedObj.getCity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cachedObj;
	}

	private void cacheLocation(UserLocationBean userLocation) {
		// Null is ignored, so an existing cached location is never cleared here.
		if (userLocation != null) {
			dataCache.put(DataCacheConstant.KEY_LAST_TIME_USER_LOCATION_CITY, userLocation);
		}
	}

	private void loadCachedHome() {
		// Reads the last response saved under "home_all" in the "App_Mall" preferences, where
		// HomePresenter stores it. An empty value means there is no cached page and nothing
		// changes. Parse errors are printed and ignored.
		SharedPreferences sp = activity.getSharedPreferences("App_Mall", Context.MODE_PRIVATE);
		try {
			String modelRs = sp.getString("home_all", "");

			if (!StringUtils.isEmpty(modelRs)) {
				homeData = new HomePresenter(this,activity).parseHomeData(modelRs).getData();
				if (homeData!= null) {
					// Search type 3 has no branch here, so on the cache path the hint keeps its
					// previous value.
					searchType = homeData.getSearch_type();
					if (searchType == 1) {
						searchHint.setHint(activity.getString(R.string.tags_hotel));
					} else if (searchType == 2) {
						searchHint.setHint(activity.getString(R.string.district_restaurant_Cuisine));
					}
				} else {
					searchType = 0;
				}
				populateHome();
				businessListAdapter.setBusinesses(homeData.getBusinessList());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The banner module holds both a Banner and an ImageCycleView, with heights fixed at 192 dp
	 * and 200 dp.
	 */
	private void initBannerSection() {
		bannerSection = activity.getLayoutInflater()
				.inflate(R.layout.home_model_banner, null);
		banner = (Banner) bannerSection.findViewById(R.id.banner);
		banner.getLayoutParams().height = dpToPx(activity, 192);
		adCycleView = (ImageCycleView) bannerSection
				.findViewById(R.id.icv_ad);
		adCycleView.getLayoutParams().height = dpToPx(activity, 200);

	}

	public static int  dpToPx(Context context ,float dp)
	{
		// Converts dp to whole pixels by rounding. At density 2.75, 11 dp gives 30.25 + 0.5 =
		// 30.75, which the cast truncates to 30.
		float px = context.getResources().getDisplayMetrics().density;
		return (int) (px * dp + 0.5f);
	}

	private void initOtoSection() {
		// Inflated against headerBody with attachToRoot false, so the LinearLayout params exist
		// and can take the 11 dp side margins.
		otoTypesSection = activity.getLayoutInflater().inflate(
				R.layout.home_model_oto_types, headerBody, false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)otoTypesSection.getLayoutParams();
		params.setMargins(dpToPx(appContext,11),dpToPx(appContext,0),dpToPx(appContext,11),0);
		otoTypesSection.setLayoutParams(params);
		businessEntrances = new ArrayList<MainBusiness.BusinessEntrance>();
		otoTypesGrid = (ExpandableGridView) otoTypesSection
				.findViewById(R.id.gv_oto_types);
		entranceAdapter = new EntranceAdapter(activity, businessEntrances);
		otoTypesGrid.setAdapter(entranceAdapter);
		otoTypesGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

                        MainBusiness.BusinessEntrance bean = entranceAdapter.getEntrances().get(position);

                        // The module number for the click log comes from matching the entrance's
                        // subtype, as in the product clicks.
                        int ID = 0;
                        for (int i = 0; i < homeData.getModelTypeList().size(); i++) {

                            if (homeData.getModelTypeList().get(i).getSubtype().equals(bean.getSubtype())) {
                                ID = i;
                                break;
                            }
                        }
						AnalyticsLogger.logMarketingClick(activity, "1", (ID+1) + "", position + 1 + "", "", "");

						Intent intent = new Intent(activity,
								ExploreCategoryActivity.class);
						// Routes by main type first: grocery opens all categories, and newec or
						// ecommerce open the second-level category page with the name, pfType and
						// source. Otherwise pfType 7 opens the hotel home, and pfType 88 or any
						// other value needs a login and opens a food or general explore page with
						// the entrance. Without entrance data, the plain explore page opens.
						if (homeData != null
								&& !ListUtils.isEmpty(homeData
										.getBusinessEntranceList())) {
							if ("grocery".equals(homeData.getBusinessEntranceList().get(position).getMainType())) {
								String source = (homeData.getBusinessEntranceList().get(position).getSource());
								CategoriesAllActivity.start(appContext, source);
								return;
							}
							if ("newec".equals(homeData.getBusinessEntranceList().get(position).getMainType())) {
								String source = (homeData.getBusinessEntranceList().get(position).getSource());
								String type = (homeData.getBusinessEntranceList().get(position).getPfType());
								String categories = (homeData.getBusinessEntranceList().get(position).getName());
								CategoriesSecondActivity.start(appContext, categories, type, source);
								return;
							}
							if ("ecommerce".equals(homeData.getBusinessEntranceList().get(position).getMainType())) {
								String source = (homeData.getBusinessEntranceList().get(position).getSource());
								String type = (homeData.getBusinessEntranceList().get(position).getPfType());
								String categories = (homeData.getBusinessEntranceList().get(position).getName());
								CategoriesSecondActivity.start(appContext, categories, type, source);
								return;
							}


							String pfType = homeData.getBusinessEntranceList().get(position).getPfType();
							if (!StringUtils.isEmpty(pfType) && "7".equals(pfType)) {
								intent.setClass(activity, HotelMainActivity.class);
							} else if (!StringUtils.isEmpty(pfType) && "88".equals(pfType)) {
									if (!LoginManager2.getInstance().hasAddressBook(activity)) {
                                        LoginManager2.getInstance().startLogin(activity, HomeFragment.this);
                                        return;
                                    }
									intent.setClass(activity,FoodExploreCategoryActivity.class);
									intent.putExtra("businessEntrance",(Serializable) homeData.getBusinessEntranceList().get(position));

							}else {
									if (!LoginManager2.getInstance().hasAddressBook(activity)) {
                                        LoginManager2.getInstance().startLogin(activity, HomeFragment.this);
                                        return;
                                    }

									intent.setClass(activity,ExploreCategoryActivity.class);
									intent.putExtra("businessEntrance",
											(Serializable) homeData.getBusinessEntranceList().get(position));

							}
						}
						activity.startActivity(intent);
						activity.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_not_move);
					}

				});
	}

	private void initRechargeSection() {
		rechargeSection = activity.getLayoutInflater().inflate(
				R.layout.home_model_recharge, null);
        rechargeImage = (ImageView) rechargeSection.findViewById(R.id.img_home_model_recharge);
        // This is integer division: 1080 gives 180 and 1000 gives 166.
        rechargeImage.getLayoutParams().height = ScreenUtils.getScreenWidth(activity) * 1 / 6;
        rechargeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,IPointRechargeActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);
			}
		});
	}

	private void initRankingSection() {
		// The ranking strip's height is 29% of the screen width times 3/4, truncated, so a 1080 px
		// screen gives 234 px. Clicks read the rankings field, which populateHome points at the
		// server list.
		rankingSection = activity.getLayoutInflater().inflate(R.layout.home_model_top_ranking,  null);
		rankings = new ArrayList<MainBusiness.Ranking>();
		rankingList = (HorizontalListView) rankingSection.findViewById(R.id.hl_ranking);
		rankingList.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(activity) * 0.29 * 3.0 / 4.0);
		rankingAdapter = new RankingAdapter(activity, new ArrayList<>());
		rankingList.setListAdapter(rankingAdapter);
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(activity, RankingListActivity.class);
                intent.putExtra("rank", (Serializable)rankings.get(position));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);
                }
        });
	}

	private void initCitiesSection() {
		citiesSection = activity.getLayoutInflater().inflate(R.layout.home_model_citys, null);
		citiesContainer = (LinearLayout) citiesSection.findViewById(R.id.ll_City);
	}

	private void initHotelsSection() {
		hotelsSection = activity.getLayoutInflater().inflate(R.layout.home_model_hotels, null);
		hotelsContainer = (LinearLayout) hotelsSection.findViewById(R.id.ll_home_hotel);
	}

	private void initPopularOffersSection() {
		popularOffersSection = activity.getLayoutInflater().inflate(R.layout.home_model_popular_offers, null);
	}

	private void initEditorSection() {
		editorSection = activity.getLayoutInflater().inflate(
				R.layout.home_model_editors_pick, null);
		businessRecommends = new ArrayList<MainBusiness.BusinessRecommend>();
		editorList = (HorizontalListView) editorSection.findViewById(R.id.hl_editor);
		// The editor picks strip is the screen width minus 40 dp, times 9/32, tall. At 1080 px and
		// density 3 that is (1080 - 120) × 9 / 32 = 270 px.
		editorList.getLayoutParams().height = (int) ((ScreenUtils.getScreenWidth(activity)-ScreenUtils.dp2px(activity,40.0F))  * 9.0F / 32.0F);
		editorAdapter = new EditorPickAdapter(activity, new ArrayList<>());
		editorList.setListAdapter(editorAdapter);

		  editorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,
	                    long id) {
                    // A click opens the hotel detail with the cached currency rate and logs action
                    // 104 with module position "2". Without hotel data, the detail opens with no
                    // extras.
                    Intent intent = new Intent(activity, HotelDetailActivity.class);
                    if (homeData != null && !ListUtils.isEmpty(homeData.getLocalHotelList())) {
                        MainBusiness.AllHotel hotel = homeData.getLocalHotelList().get(position);
                        Rate rate = HotelOtaUtils.loadCachedRate(activity);
                        intent.putExtra("hotelId", Integer.valueOf(hotel.getHotelid()));
                        intent.putExtra("hotelName", hotel.getNameeng());
                        intent.putExtra("currencyUnit", rate.getCode());
                        intent.putExtra("currencyRate", rate.getRate());
						long timeStamp = System.currentTimeMillis();
						LogObj.LogDetail detail = new LogObj.LogDetail();
						detail.setActid(104);
						detail.setUid(CSConstants.contact.getUid());
						Map<String, String> infoMap =homeData.getModelID_Pos()	;
						String hk_hotel_id = "";
						if(infoMap != null && infoMap.containsKey("hk_hotel_id")){
							hk_hotel_id = infoMap.get("hk_hotel_id");
						}
						detail.setRes(buildLogJson( hk_hotel_id,"2", hotel.getHotelid(), "" + position));
						detail.setTtm(0);
						detail.setStartTime(timeStamp);
						detail.setEtm(timeStamp);
						LogReporter.saveLogDetail(activity.getApplicationContext(), detail);
					}
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);
	            }
	        });

	}

	private void initCategoriesSection() {
		// Horizontal category strip, 33 dp tall. The icon beside it opens a grid popup of all
		// categories.
		categoriesSection = activity.getLayoutInflater().inflate(R.layout.view_home_model_categories,null);
		categoriesRecycler = (RecyclerView) categoriesSection.findViewById(R.id.recyclerview_home_categories);
		categoriesRecycler.getLayoutParams().height = (int)ScreenUtils.dp2px(activity, 33.0F);
		categoriesMoreIcon = (ImageView) categoriesSection.findViewById(R.id.iv_home_categories);
		categoriesMoreIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesPopup();
			}
		});
		categoriesRecycler.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
		categories = new ArrayList<>();
		categoriesAdapter = new CategoriesAdapter(categories);
		categoriesAdapter.setListener(new CategoriesAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				if (categoriesPopup != null && categoriesPopup.isShowing()) {
					categoriesPopup.dismiss();
				}
				// The "All" placeholder shown while the popup is open is not a real category, so
				// tapping it opens nothing.
				if (!categories.get(position).getName().equals("All")) {
					openCategoryProducts(activity, categoriesUrl, categories.get(position));
				}
			}
		});
		categoriesRecycler.setAdapter(categoriesAdapter);
	}

	/**
	 * Builds the product list URL by appending the URL-encoded group name and the source. For
	 * example, group "Home & Garden" with source 2 adds "&group=Home%20%26%20Garden&source=2". The
	 * bundle is attached only when both name and source are set, and with an empty categoriesUrl
	 * or a null bean nothing opens.
	 */
	private void openCategoryProducts(Context context, String categoriesUrl, CategoriesBean bean) {
		if(!TextUtils.isEmpty(categoriesUrl) && bean != null){
			Intent intent = new Intent(context, ProductListWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("categories", bean);
			if (!TextUtils.isEmpty(bean.getName()) &&!TextUtils.isEmpty(bean.getSource())) {
				String newUrl = categoriesUrl+"&group="+Uri.encode(bean.getName())+"&source="+bean.getSource();
				bundle.putString("categories_url", newUrl);
				bundle.putString("group", bean.getName());
				bundle.putString("source", bean.getSource());
				intent.putExtras(bundle);
			}
			context.startActivity(intent);
		}
	}

	private void showCategoriesPopup() {
		// While the popup is open, the strip shows a single "All" item, and the dismiss listener
		// puts the server's categories back. The popup grid has three columns and is filled from
		// the product info bean, so it needs homeData to be loaded.
		categories.clear();
		categories.add(new CategoriesBean("All"));
		categoriesAdapter.notifyDataSetChanged();
		View categoriesPopupView = LayoutInflater.from(activity).inflate
				(R.layout.popup_mall_home_categories, null);
		categoriesPopupView.findViewById
				(R.id.view_mall_home_popup_spaces)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (categoriesPopup != null && categoriesPopup.isShowing()) {
							categoriesPopup.dismiss();
						}
					}
				});
		RecyclerView recyclerView = (RecyclerView) categoriesPopupView.findViewById(R.id.rc_home_popup_categories);
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
		CategoriesAdapter adapter =  new CategoriesAdapter(
				homeData.getProductInfoBean().getData(), 2);
		adapter.setListener(new CategoriesAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				if (categoriesPopup != null && categoriesPopup.isShowing()) {
					categoriesPopup.dismiss();
				}
				openCategoryProducts(activity, categoriesUrl, categories.get(position));
			}
		});
		recyclerView.setAdapter(adapter);
		categoriesPopup =  new PopupWindow(categoriesPopupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		categoriesPopup.setContentView(categoriesPopupView);
		categoriesPopup.setFocusable(true);
		categoriesPopup.setOutsideTouchable(true);
		// A non-null background lets the outside-touch setting dismiss the popup on older platform
		// versions.
		categoriesPopup.setBackgroundDrawable(new BitmapDrawable());
		categoriesPopup.showAsDropDown(categoriesSection);
		categoriesPopup.setOnDismissListener( new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				categories.clear();
				categories.addAll(homeData.getProductInfoBean().getData());
				categoriesAdapter.notifyDataSetChanged();
			}
		});
    }

	public void initPaylaterSection()
	{
		// Inflated against headerBody so that the RelativeLayout keeps layout params from its
		// parent type.
		paylaterSection= (RelativeLayout)activity.getLayoutInflater().inflate(
				R.layout.layout_home_paylater, headerBody, false);
		paylaterImage = (ImageView)paylaterSection.findViewById(R.id.quota_layout);
	}

	private void initFlashSalesSection()
	{
		// Old-style flash sale grid with three columns. Its own scrolling and nested scrolling are
		// off, so the outer list does all the scrolling and the fixed 407 dp height must fit the
		// items.
		flashSalesSection = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.view_home_model_flash_sales, null);
		flashSalesRecycler =  (RecyclerView) flashSalesSection.findViewById(R.id.recyclerview_home_flash_sales);
		flashSalesRecycler.setNestedScrollingEnabled(false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flashSalesRecycler.getLayoutParams();
		params.height = (int)ScreenUtils.dp2px(activity, 407.0F);
		flashSalesRecycler.setLayoutParams(params);
		flashSaleTimeTitle = (TextView) flashSalesSection.findViewById(R.id.tv_adapter_mall_flash_sales_time_title);
		flashSaleEndAfter  = (TextView) flashSalesSection.findViewById(R.id.tv_adapter_mall_flash_sales_end_after);
		flashSaleTips = (TextView) flashSalesSection.findViewById(R.id.tv_adapter_mall_flash_sales_time_tips);
		flashSaleHour = (TextView) flashSalesSection.findViewById(R.id.tv_adapter_mall_flash_sales_time_hour);
		flashSaleMinute = (TextView) flashSalesSection.findViewById(R.id.tv_adapter_mall_flash_sales_time_minute);
		flashSaleSecond = (TextView) flashSalesSection.findViewById(R.id.tv_adapter_mall_flash_sales_time_second);


		MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(activity,3);
		gridLayoutManager.setScrollEnabled(false);
		GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration.Builder(activity)
				.setHorizontalSpacingRes(R.dimen.recyclerview_grid_item_line)
				.setVerticalSpacingRes(R.dimen.recyclerview_grid_item_line)
				.setDividerColorRes(R.color.c_c9c9c9)
				.setIncludeEdge(true)
				.build();
		flashSalesRecycler.addItemDecoration(gridSpacingItemDecoration);
		flashSalesRecycler.setLayoutManager(gridLayoutManager);
		flashSales = new ArrayList<>();
		flashSalesAdapter2 = new FlashSalesAdapter2(flashSales);
		flashSalesAdapter2.setListener(this);
		flashSalesRecycler.setAdapter(flashSalesAdapter2);
	}

	private void initNewFlashSection()
	{
		// New flash sale row: a horizontal list with dividers, a tappable banner above it and its
		// own countdown digits. The adapter starts without data, since newFlashInfo is still null
		// here, and populateHome hands it the server info.
		newFlashSection = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.view_new_flash_sales,  null);
		newFlashRecycler = (RecyclerView) newFlashSection.findViewById(R.id.recyclerview_new_flash_sales);

		newFlashHour = (TextView) newFlashSection.findViewById(R.id.tv_adapter_mall_flash_sales_time_hour);
		newFlashMinute = (TextView) newFlashSection.findViewById(R.id.tv_adapter_mall_flash_sales_time_minute);
		newFlashSecond = (TextView) newFlashSection.findViewById(R.id.tv_adapter_mall_flash_sales_time_second);

		newFlashBannerLayout =  (RelativeLayout) newFlashSection.findViewById(R.id.new_flash_banner_layout);
		newFlashBannerImage = (ImageView) newFlashSection.findViewById(R.id.new_flash_banner_iv);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			newFlashTracker = new ProductExposureTracker();
			newFlashTracker.attach(newFlashRecycler, "newFlash");
			newFlashTracker.setExposureTime(3008);
		}
		newFlashBannerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsLogger.logEnterType(activity, " tap");
				Intent intent = new Intent(activity, FlashSpecialActivity.class);
				activity.startActivity(intent);
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		newFlashRecycler.setLayoutManager(linearLayoutManager);
		DividerItemDecoration dividerItemDecoration =
				new DividerItemDecoration(activity,LinearLayoutManager.HORIZONTAL);
		dividerItemDecoration.setDrawable(activity.getResources().
				getDrawable(R.drawable.inset_recyclerview_divider));
		newFlashRecycler.addItemDecoration(dividerItemDecoration);
		OverScrollDecoratorHelper.setUpOverScroll(newFlashRecycler, 1);
		newFlashAdapter = new FlashSalesAdapter(newFlashInfo);
		newFlashAdapter.setListener(this);
		newFlashRecycler.setAdapter(newFlashAdapter);

		IOverScrollDecor overScrollDecor = OverScrollDecoratorHelper.setUpOverScroll(newFlashRecycler,1);

		// Pulling past the end of the row and releasing opens the full flash sale page. The update
		// listener stores the clamped offset; on state 3, when not coming straight from state 1,
		// an offset at or below -100 resets the scale to 0 and opens the page. The delayed
		// runnable applies the stored scale again 2 s later.
		overScrollDecor.setOverScrollStateListener(new IOverScrollStateListener() {
			@Override
			public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
				switch (newState){
					case 3:
						if(oldState!=1 && !(swipeOffset>-100)){
							swipeOffset = 0;
							newFlashAdapter.setScale(swipeOffset);
							paylaterInfoHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									newFlashAdapter.setScale(swipeOffset);
								}
							}, 2000);
							paylaterInfoHandler.sendEmptyMessageDelayed(2000, 2000);
							AnalyticsLogger.logEnterType(activity, "leftScroll");
							Intent intent = new Intent(activity, FlashSpecialActivity.class);
							activity.startActivity(intent);
						}
						break;
					default:
						break;
				}
			}
		});
		overScrollDecor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
			@Override
			public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
				// Only negative offsets scale the items, and an offset of -250 is stored as -100.
				swipeOffset = offset;
				if(offset<0){
					if(swipeOffset<-100)
						swipeOffset=-100;
					newFlashAdapter.setScale(swipeOffset);
				}
			}
		});
	}

	@Override
	public void onItemClick5(View view, int position) {
		// Old flash grid click: logs the module number and the 1-based position, then opens the
		// product.
		TimestampHolder.getTimestamp();
		Long.parseLong(SharedPrefs.getStringFromFile(appContext, "FlashSalesStm", "" ,"App_Mall"));
		Integer.parseInt(SharedPrefs.getStringFromFile(appContext, "FlashSalesEndHour", "" ,"App_Mall"));
		Long.parseLong(SharedPrefs.getStringFromFile(appContext, "FlashSalesEtm", "" ,"App_Mall"));

		FlashSalesBean bean = flashSales.get(position);

        int ID = 0;
        for (int i = 0; i < homeData.getModelTypeList().size(); i++) {

            if (homeData.getModelTypeList().get(i).getSubtype().equals(bean.getSubtype())) {
                ID = i;
                break;
            }
        }

		AnalyticsLogger.logMarketingClick(activity, "1",  (ID+1) + "", position+1 + "", bean.getGoods_id(), bean.getTitle());

		ProductDetailActivity.start5(activity, flashSales.get(position).getGoods_id(), flashSales.get(position).getSource());
	}

	private void initLikeSection() {
		// Two-column like grid without its own scrolling, with a spacing decoration of 8 on the
		// top row. It is tracked for exposure on API 23 and above.
		likeSection = activity.getLayoutInflater().inflate(
				R.layout.view_home_model_like, null);
		likeRecycler =  (RecyclerView) likeSection.findViewById(R.id.rc_home_like);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			likeExposureTracker = new ProductExposureTracker();
			likeExposureTracker.attach(likeRecycler, "RcLike");
			likeExposureTracker.setExposureTime(3008);
		}
		likeRecycler.setNestedScrollingEnabled(false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) likeRecycler.getLayoutParams();
		likeRecycler.setLayoutParams(params);
		MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(activity,2);
		gridLayoutManager.setScrollEnabled(false);
		likeRecycler.addItemDecoration(new TopRowSpaceDecoration(8));
		likeRecycler.setLayoutManager(gridLayoutManager);
		likes = new ArrayList<>();
		likeAdapter = new MallHomeLikeAdapter(likes);
		likeAdapter.setListener(this);
		likeRecycler.setAdapter(likeAdapter);
	}

	private void initPoundShopSection() {
		poundShopSection = activity.getLayoutInflater().inflate(
				R.layout.view_home_model_pound_shop, null);
		RecyclerView rc =  (RecyclerView) poundShopSection.findViewById(R.id.recyclerview_home_pound_shop);
		rc.setNestedScrollingEnabled(false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rc.getLayoutParams();
		params.height = (int)ScreenUtils.dp2px(activity, 410.0F);
		rc.setLayoutParams(params);
		MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(activity,6);
		// Six-span grid: item 0 takes four spans and item 1 takes two, which fills the first row,
		// and every later item takes three, so the rest go two per row. Five items give rows of
		// [0,1], [2,3] and [4].
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
                if(position==0)
                    return 4;
                else if(position==1)
                    return 2;
                else
				return 3;
			}
		});
		gridLayoutManager.setScrollEnabled(false);
		rc.setLayoutManager(gridLayoutManager);
		poundShopItems = new ArrayList<>();
		poundShopAdapter = new PoundShopAdapter(poundShopItems);
		poundShopAdapter.setListener(this);
		rc.setAdapter(poundShopAdapter);
	}


	private void ensureSectionLists() {
		// Creates each slide menu list only once, so later calls keep the rows already added.
		if (slideMenuSections == null) {
			slideMenuSections = new ArrayList<>();
		}
		if (slideMenuLists == null) {
			slideMenuLists = new ArrayList<>();
		}
		if (slideMenuAdapters == null) {
			slideMenuAdapters = new ArrayList<>();
		}
		if (slideMenuRecyclers == null) {
			slideMenuRecyclers = new ArrayList<>();
		}
		if (slideMenuTrackers == null) {
			slideMenuTrackers = new ArrayList<>();
		}
		if (slideMenuVisible == null) {
			slideMenuVisible = new ArrayList<>();
		}
	}

	private void addSlideMenuSection(final MainBusiness.slideMenu bean) {
		// Adds one slide menu row and appends its view, item list, adapter, visibility flag and
		// recycler at the same index in the parallel lists. The flag starts false, so tracking for
		// this row does not restart until it has been off screen once. populateHome puts the menu
		// into the row's list after this call.
		View view = activity.getLayoutInflater().inflate(R.layout.layout_home_special, headerBody, false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		params.setMargins(0,dpToPx(appContext,6),0,dpToPx(appContext,6));
		view.setLayoutParams(params);
		ArrayList<MainBusiness.slideMenu> menuList = new ArrayList<>();
		PoundShopAdapter2 adapter = new PoundShopAdapter2(menuList);
		slideMenuSections.add(view);
		slideMenuLists.add(menuList);
		slideMenuAdapters.add(adapter);
		slideMenuVisible.add(false);
		RecyclerView rc =  (RecyclerView) view.findViewById(R.id.slide_menu_recyclerview);
		slideMenuRecyclers.add(rc);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ProductExposureTracker tracker = new ProductExposureTracker();
			tracker.attach(rc, "slideMenu");
			tracker.setExposureTime(3008);
			slideMenuTrackers.add(tracker);
		}
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rc.setLayoutManager(linearLayoutManager);
		DividerItemDecoration dividerItemDecoration =
				new DividerItemDecoration(activity,LinearLayoutManager.HORIZONTAL);
		dividerItemDecoration.setDrawable(activity.getResources().
				getDrawable(R.drawable.inset_recyclerview_divider));
		rc.addItemDecoration(dividerItemDecoration);
		OverScrollDecoratorHelper.setUpOverScroll(rc, 1);
		adapter.setListener(this);
		rc.setAdapter(adapter);
	}

	private void ensureMiddleBannerLists(){
		// Creates each middle banner list only once.
		if(middleBannerSections == null){
			middleBannerSections = new ArrayList<View>();
		}
		if(middleBannerLists == null){
			middleBannerLists = new ArrayList<List<MainBusiness.MiddleBanner>>();
		}
		if(middleBannerAdapters == null){
			middleBannerAdapters = new ArrayList<MiddleBannerAdapter>();
		}
	}

	private void addMiddleBannerSection(){
		// Reuses the pound shop layout with a plain vertical list to hold one middle banner, with
		// 11 dp side margins and 6 dp vertical margins.
		View view = activity.getLayoutInflater().inflate(R.layout.view_home_model_pound_shop, headerBody, false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		params.setMargins(dpToPx(appContext,11),dpToPx(appContext,6),dpToPx(appContext,11),dpToPx(appContext,6));
		view.setLayoutParams(params);
		ArrayList<MainBusiness.MiddleBanner> bannerList = new ArrayList<>();
		MiddleBannerAdapter adapter = new MiddleBannerAdapter(bannerList);
		middleBannerSections.add(view);
		middleBannerLists.add(bannerList);
		middleBannerAdapters.add(adapter);
		RecyclerView rc =  (RecyclerView) view.findViewById(R.id.recyclerview_home_pound_shop);
		rc.setNestedScrollingEnabled(false);
		rc.setLayoutManager(new LinearLayoutManager(activity));
		adapter.setListener(this);
		rc.setAdapter(adapter);
	}

	private void ensurePoundShopInfoLists(){
		if(poundShopInfoSections == null){
			poundShopInfoSections = new ArrayList<View>();
		}
		if(poundShopInfoLists == null){
			poundShopInfoLists = new ArrayList<List<PoundShopBean>>();
		}
		if(poundShopInfoAdapters == null){
			poundShopInfoAdapters = new ArrayList<PoundShopAdapter>();
		}
	}

	private void addPoundShopInfoSection(){
		// One offers row, using the same six-span layout as the pound shop module and 410 dp tall.
		View view = activity.getLayoutInflater().inflate(R.layout.view_home_model_pound_shop, headerBody, false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		params.setMargins(dpToPx(appContext,11),0,dpToPx(appContext,11),0);
		view.setLayoutParams(params);
		ArrayList<PoundShopBean> poundShopBeans = new ArrayList<>();
		PoundShopAdapter adapter = new PoundShopAdapter(poundShopBeans);
		poundShopInfoSections.add(view);
		poundShopInfoLists.add(poundShopBeans);
		poundShopInfoAdapters.add(adapter);
		RecyclerView rc =  (RecyclerView) view.findViewById(R.id.recyclerview_home_pound_shop);
		rc.setNestedScrollingEnabled(false);
		LinearLayout.LayoutParams params2= (LinearLayout.LayoutParams)rc.getLayoutParams();
		params2.height = (int)ScreenUtils.dp2px(activity, 410.0F);
		rc.setLayoutParams(params2);
		MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(activity,6);
		gridLayoutManager.setScrollEnabled(false);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if(position==0)
					return 4;
				else if(position==1)
					return 2;
				else
					return 3;
			}
		});
		rc.setLayoutManager(gridLayoutManager);
		adapter.setListener(this);
		rc.setAdapter(adapter);
	}

	private void initOffersActSection() {
		// The single offers activity module, with the same span layout and 420 dp tall.
		offersActSection = activity.getLayoutInflater().inflate(
				R.layout.view_home_model_pound_shop, null);
		RecyclerView rc =  (RecyclerView) offersActSection.findViewById(R.id.recyclerview_home_pound_shop);
		rc.setNestedScrollingEnabled(false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rc.getLayoutParams();
		params.height = (int)ScreenUtils.dp2px(activity, 420.0F);
		rc.setLayoutParams(params);
		MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(activity,6);
		gridLayoutManager.setScrollEnabled(false);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
			if(position==0)
				return 4;
			else if(position==1)
				return 2;
			else
				return 3;
			}
		});
		rc.setLayoutManager(gridLayoutManager);
		offersActItems = new ArrayList<>();
		offersActAdapter = new PoundShopAdapter(offersActItems);
		offersActAdapter.setListener(this);
		rc.setAdapter(offersActAdapter);
	}

	@Override
	public void onShopClick(View v, int id, int tagType, int tagValue,  String userId, String businessId, PoundShopBean bean, int position, String subType) {
        // Offer item click. Subtype "3" items need paylater: with paylater enabled the product
        // opens; otherwise a loading dialog shows and FetchConfigTask reports to
        // paylaterInfoHandler, which starts the paylater flow. Other items open the product
        // detail, with userId passed as the goods id and businessId as the source.
        int ID = 0;
        for (int i = 0; i < homeData.getModelTypeList().size(); i++) {

            if (homeData.getModelTypeList().get(i).getSubtype().equals(bean.getSubtype())) {
                ID = i;
                break;
            }
        }

		AnalyticsLogger.logMarketingClick(activity, "1", (ID+1) + "", position+"", userId, "");

		if(subType.equals("3")){
			if(CardManager.isPayLater()){
				ProductDetailActivity.start5(activity, userId, businessId);
			} else {
				paylaterFlowHandler.sendEmptyMessage(1000);
                FetchConfigTask task = new FetchConfigTask(activity, paylaterInfoHandler);
				task.start();
			}
		} else {
            ProductDetailActivity.start5(activity, userId, businessId);
		}
		switch (tagType) {
			default:
				return;
		}
	}

	private void initHotelShopSection() {
		// Recommendation strip of hotels and shops, sized like the editor picks.
		hotelShopSection = activity.getLayoutInflater().inflate(
				R.layout.home_model_editors_hotel_shop, null);
		hotelShopList = (HorizontalListView) hotelShopSection.findViewById(R.id.hl_edit_hotel_shop);
		hotelShopList.getLayoutParams().height = (int) ((ScreenUtils.getScreenWidth(activity)-ScreenUtils.dp2px(activity,40.0F)) * 9.0F / 32.0F);
		hotelShopAdapter = new EditorPickAdapter(activity, new ArrayList<>());
		hotelShopList.setListAdapter(hotelShopAdapter);
		hotelShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (homeData == null || ListUtils.isEmpty(homeData.getTuijianlList())) {
					return;
				}
				MainBusiness.AllHotel hotel = homeData.getTuijianlList().get(position);



                int ID = 0;
                for (int i = 0; i < homeData.getModelTypeList().size(); i++) {

                    if (homeData.getModelTypeList().get(i).getSubtype().equals(hotel.getSubtype())) {
                        ID = i;
                        break;
                    }
                }

				AnalyticsLogger.logMarketingClick(activity, "1", (ID+1) + "", position + 1 + "", "", "");

				// Type hotel opens the hotel detail and logs action 104 at module position "2".
				// Type shop opens the business detail and logs action 106 at position "6". Other
				// types open nothing.
				if (hotel != null && !StringUtils.isEmpty(hotel.getType()) &&
						"hotel".equals(hotel.getType())) {
					Rate rate = HotelOtaUtils.loadCachedRate(activity);
					Intent intent = new Intent(activity, HotelDetailActivity.class);
					intent.putExtra("hotelId", Integer.valueOf(hotel.getHotelid()));
					intent.putExtra("hotelName", hotel.getNameeng());
					intent.putExtra("currencyUnit", rate.getCode());
					intent.putExtra("currencyRate", rate.getRate());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);

					long timeStamp = System.currentTimeMillis();
					LogObj.LogDetail detail = new LogObj.LogDetail();
					detail.setActid(104);
					detail.setUid(CSConstants.contact.getUid());
					Map<String, String> infoMap =homeData.getModelID_Pos()	;
					String  new_busineess_recommend_id = "";
					if(infoMap != null && infoMap.containsKey("new_busineess_recommend_id")) {
						new_busineess_recommend_id = infoMap.get("new_busineess_recommend_id");
					}
					detail.setRes(buildLogJson( new_busineess_recommend_id,"2",  hotel.getHotelid(), "" + position));
					detail.setTtm(0);
					detail.setStartTime(timeStamp);
					detail.setEtm(timeStamp);
					LogReporter.saveLogDetail(activity.getApplicationContext(), detail);
				} else if (hotel != null && !StringUtils.isEmpty(hotel.getType()) &&
						"shop".equals(hotel.getType())) {
					Intent intent = new Intent(activity, YelpDetailActivity.class);
					intent.putExtra("BusinessId", hotel.getHotelid());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_not_move);

					long timeStamp = System.currentTimeMillis();
					LogObj.LogDetail detail = new LogObj.LogDetail();
					detail.setActid(106);
					detail.setUid(CSConstants.contact.getUid());
					Map<String, String> infoMap =homeData.getModelID_Pos()	;
					String  new_busineess_recommend_id = "";
					if(infoMap != null && infoMap.containsKey("new_busineess_recommend_id")) {
						new_busineess_recommend_id = infoMap.get("new_busineess_recommend_id");
					}
					detail.setRes(buildLogJson( new_busineess_recommend_id,"6",  hotel.getHotelid(), "" + position));
					detail.setTtm(0);
					detail.setStartTime(timeStamp);
					detail.setEtm(timeStamp);
					LogReporter.saveLogDetail(activity.getApplicationContext(), detail);
				}
			}
		});
	}

	private void initCaipuSection() {
		// Dish entrance strip. The entrances are shown as business circles built from each name
		// and picture. A click opens the hotel home for pfType 7, or otherwise the explore page
		// with the entrance, and logs action 141 with the entrance's main type.
		caipuSection = activity.getLayoutInflater().inflate(R.layout.home_model_caipu, null);
		caipuList = (HorizontalListView) caipuSection.findViewById(R.id.hl_caipu);
		caipuList.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(activity) * 0.29 * 3.0 / 4.0);
		caipuAdapter = new BusinessCircleAdapter(activity, new ArrayList<>());
		caipuList.setListAdapter(caipuAdapter);
		caipuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(activity,
						ExploreCategoryActivity.class);
				if (homeData != null
						&& !ListUtils.isEmpty(homeData
						.getCaipuEntranceList())) {
					String pfType = homeData.getCaipuEntranceList().get(position).getPfType();
					if (!StringUtils.isEmpty(pfType) && "7".equals(pfType)) {
						intent.setClass(activity, HotelMainActivity.class);
					}else {
						intent.setClass(activity,ExploreCategoryActivity.class);
						intent.putExtra("businessEntrance",
								(Serializable) homeData.getCaipuEntranceList().get(position));
					}
				}
				long timeStamp = System.currentTimeMillis();
				LogObj.LogDetail detail = new LogObj.LogDetail();
				detail.setActid(141);
				detail.setUid(CSConstants.contact.getUid());
				Map<String, String> infoMap =homeData.getModelID_Pos()	;
				String  dishes_recommend_id = "";
				if(infoMap != null && infoMap.containsKey("dishes_recommend_id")) {
					dishes_recommend_id = infoMap.get("dishes_recommend_id");
				}
				detail.setRes(buildLogJson( dishes_recommend_id,"4",  homeData.getCaipuEntranceList().get(position).getMainType(), "" + position));
				detail.setTtm(0);
				detail.setStartTime(timeStamp);
				detail.setEtm(timeStamp);
				LogReporter.saveLogDetail(activity.getApplicationContext(), detail);
				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_not_move);
			}
		});
	}

	private void initCircleSection() {
		// Business circle strip. A click opens the circle list with the chosen circle and logs
		// action 105 with its name.
		circleSection = activity.getLayoutInflater().inflate(R.layout.home_model_center, null);
		circleList = (HorizontalListView) circleSection.findViewById(R.id.hl_center);
		circleList.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(activity) * 0.29 * 3.0 / 4.0);
		circleAdapter = new BusinessCircleAdapter(activity, new ArrayList<>());
		circleList.setListAdapter(circleAdapter);
		circleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, BusiCircleListActivity.class);
				if (homeData != null && !ListUtils.isEmpty(homeData.getBusinessCircleList())) {
					intent.putExtra("businessCircle", (Serializable)homeData.getBusinessCircleList().get(position));
				}
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				long timeStamp = System.currentTimeMillis();
				LogObj.LogDetail detail = new LogObj.LogDetail();
				detail.setActid(105);
				detail.setUid(CSConstants.contact.getUid());
				Map<String, String> infoMap =homeData.getModelID_Pos()	;
				String business_circle_id = "";
				if(infoMap != null && infoMap.containsKey("business_circle_id")) {
					business_circle_id = infoMap.get("business_circle_id");
				}
				detail.setRes(buildLogJson( business_circle_id,"3",  homeData.getBusinessCircleList().get(position).getName(), "" + position));
				detail.setTtm(0);
				detail.setStartTime(timeStamp);
				detail.setEtm(timeStamp);

				LogReporter.saveLogDetail(activity.getApplicationContext(), detail);
			}
		});
	}

	private void showOrderDialog() {
		// Bottom-sheet questionnaire with a rating list built from homeData's question data and
		// six two-option questions. Each question's answer id is "1" when its first option is
		// picked and "2" for any other option; unanswered questions keep an empty answer.
		questionnaireSubmitted = false;
		orderDialog = new Dialog(getActivity(),R.style.DialogTheme);
		View orderDialogView = View.inflate(getActivity(), R.layout.order_dialog_layout, null);
		orderDialog.setContentView(orderDialogView);
		Window dialogWindow = orderDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		orderDialog.show();

		final List<QuestionBean> questionnaires = new ArrayList<>();
		final QuestionBean q3 = new QuestionBean();
		final QuestionBean q1 = new QuestionBean();
		final QuestionBean q2 = new QuestionBean();
		final QuestionBean q6 = new QuestionBean();
		final QuestionBean q4 = new QuestionBean();
		final QuestionBean q5 = new QuestionBean();

		RecyclerView rcGoods = (RecyclerView) orderDialogView.findViewById(R.id.goods_recyclerview);
		List<ProductGoodsBean> goods = new ArrayList<>();
		ProductGoodsBean bean = new ProductGoodsBean();
		goods.add(bean);
		goods.add(bean);
		goods.add(bean);

		ratingAdapter = new ProductRatingAdapter(getActivity(),homeData.getQuestion());
		rcGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
		rcGoods.setAdapter(ratingAdapter);

		MultiLineRadioGroup radioGroup1 = (MultiLineRadioGroup) orderDialogView.findViewById(R.id.ques_option_group1);
		final RadioButton radioOption11 = (RadioButton) orderDialogView.findViewById(R.id.ques1_option1);

		MultiLineRadioGroup radioGroup2 = (MultiLineRadioGroup) orderDialogView.findViewById(R.id.ques_option_group2);
		final RadioButton radioOption21 = (RadioButton) orderDialogView.findViewById(R.id.ques2_option1);

		MultiLineRadioGroup radioGroup3 = (MultiLineRadioGroup) orderDialogView.findViewById(R.id.ques_option_group3);
		final RadioButton radioOption31 = (RadioButton) orderDialogView.findViewById(R.id.ques3_option1);

		MultiLineRadioGroup radioGroup4 = (MultiLineRadioGroup) orderDialogView.findViewById(R.id.ques_option_group4);
		final RadioButton radioOption41 = (RadioButton) orderDialogView.findViewById(R.id.ques4_option1);

		MultiLineRadioGroup radioGroup5 = (MultiLineRadioGroup) orderDialogView.findViewById(R.id.ques_option_group5);
		final RadioButton radioOption51 = (RadioButton) orderDialogView.findViewById(R.id.ques5_option1);

		MultiLineRadioGroup radioGroup6 = (MultiLineRadioGroup) orderDialogView.findViewById(R.id.ques_option_group6);
		final RadioButton radioOption61 = (RadioButton) orderDialogView.findViewById(R.id.ques6_option1);

		radioGroup1.setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(MultiLineRadioGroup group, int buttonId) {
				String answerId = "1";
				if (buttonId == radioOption11.getId()) {
					answerId = "1";
				} else {
					answerId = "2";
				}
				q1.setQuestion_id("1");
				q1.setAnswer_id(answerId);
			}
		});

		radioGroup2.setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(MultiLineRadioGroup group, int buttonId) {
				String answerId = "1";
				if (buttonId == radioOption21.getId()) {
					answerId = "1";
				} else {
					answerId = "2";
				}
				q2.setQuestion_id("2");
				q2.setAnswer_id(answerId);
			}
		});

		radioGroup3.setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(MultiLineRadioGroup group, int buttonId) {
				String answerId = "1";
				if (buttonId == radioOption31.getId()) {
					answerId = "1";
				} else {
					answerId = "2";
				}
				q3.setQuestion_id("3");
				q3.setAnswer_id(answerId);
			}
		});

		radioGroup4.setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(MultiLineRadioGroup group, int buttonId) {
				String answerId = "1";
				if (buttonId == radioOption41.getId()) {
					answerId = "1";
				} else {
					answerId = "2";
				}
				q4.setQuestion_id("4");
				q4.setAnswer_id(answerId);
			}
		});

		radioGroup5.setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(MultiLineRadioGroup group, int buttonId) {
				String answerId = "1";
				if (buttonId == radioOption51.getId()) {
					answerId = "1";
				} else {
					answerId = "2";
				}
				q5.setQuestion_id("5");
				q5.setAnswer_id(answerId);
			}
		});

		radioGroup6.setOnOptionSelectedListener(new MultiLineRadioGroup.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(MultiLineRadioGroup group, int buttonId) {
				String answerId = "1";
				if (buttonId == radioOption61.getId()) {
					answerId = "1";
				} else {
					answerId = "2";
				}
				q6.setQuestion_id("6");
				q6.setAnswer_id(answerId);
			}
		});

		orderDialog.findViewById(R.id.close_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						orderDialog.dismiss();
					}
				});

		// Closing without submitting still sends a submission, with no answers and no ratings.
		orderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!questionnaireSubmitted) {
					SubmitQuestionnaireTask task =	new SubmitQuestionnaireTask(activity,questionnaireHandler,new ArrayList<>(),new HashMap<>());
					task.start();
				}
			}
		});

		orderDialog.findViewById(R.id.submit_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Collects the answered questions in order q1 to q6. With no ratings and
						// no answers, the tap does nothing and the dialog stays open. Otherwise
						// the flag is set first, so the dismiss listener does not send a second,
						// empty submission; then the answers are sent and the dialog closes.
						questionnaires.clear();
						if (!TextUtils.isEmpty(q1.getAnswer_id())) {
							questionnaires.add(q1);
						}
						if (!TextUtils.isEmpty(q2.getAnswer_id())) {
							questionnaires.add(q2);
						}
						if (!TextUtils.isEmpty(q3.getAnswer_id())) {
							questionnaires.add(q3);
						}
						if (!TextUtils.isEmpty(q4.getAnswer_id())) {
							questionnaires.add(q4);
						}
						if (!TextUtils.isEmpty(q5.getAnswer_id())) {
							questionnaires.add(q5);
						}
						if (!TextUtils.isEmpty(q6.getAnswer_id())) {
							questionnaires.add(q6);
						}
						if (ratingAdapter.getRatings().size() == 0 && questionnaires.size() == 0) {
							return;
						}
						questionnaireSubmitted = true;
						SubmitQuestionnaireTask task =	new SubmitQuestionnaireTask(activity,questionnaireHandler,questionnaires,ratingAdapter.getRatings());
						task.start();
						orderDialog.dismiss();
					}
				});
	}

	private void populateHome() {
		// Fills every module from homeData, which must be non-null, and ends by rearranging the
		// header and footer. Each block runs only when its data is present, so a module missing
		// from a response keeps its old adapter items, while arrangeSections leaves out modules
		// whose data is empty.
		if (homeData.getQuestion() != null) {
			if (orderDialog == null) {
				showOrderDialog();
			} else if (!orderDialog.isShowing()) {
				showOrderDialog();
			}
		}
		// Both banner widgets get the same original-size image URLs, and the Banner plays
		// automatically every 5000 ms.
		if (!ListUtils.isEmpty(homeData.getBannerList())) {
			ArrayList<String> bannerUrls = new ArrayList<>();
			for (int i = 0; i < homeData.getBannerList().size(); i++) {
				System.out.println("----------------->  "
						+ ImageDisplayUtils.getOriginalUrl(homeData.getBannerList().get(i).getPicNames()));
				bannerUrls.add(ImageDisplayUtils.getOriginalUrl(homeData.getBannerList().get(i).getPicNames()));
			}
			adCycleView.setImages(bannerUrls, adCycleListener);
			banner.setImageLoader(new GlideImageLoader());
			banner.setBackgroundColor(Color.TRANSPARENT);
			banner.setImages(bannerUrls);
			banner.setBannerStyle(1);
			banner.isAutoPlay(true);
			banner.setDelayTime(5000);
			banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
				@Override
				public void onBannerClick(int position) {
					Intent intent = new Intent();
					// Banner click: an empty name does nothing. The name picks a topic, daily deal
					// or limited sale page; then an action type of url, goods or search replaces
					// that target with a web page, product or banner search.
					if (homeData != null && !ListUtils.isEmpty(homeData.getBannerList())) {
						if (homeData.getBannerList() == null
								|| TextUtils.isEmpty(homeData.getBannerList().get(position).getName())) {
							return;
						}
						MainBusiness.Banner item = homeData.getBannerList().get(position);
						AnalyticsLogger.logBannerShow(activity, item.getSpecialTxt(), item.getId(), "" + (position + 1));
						if ("topic".equalsIgnoreCase(item.getName())) {
							intent.setClass(activity, SpecialListActivity.class);
							intent.putExtra("banner", (Serializable) item);
						} else if ("daysale".equalsIgnoreCase(item.getName())) {
							intent.setClass(activity, DailySpecialsActivity.class);
							intent.putExtra("banner", (Serializable) item);
						} else if ("flashsale".equalsIgnoreCase(item.getName())) {
							intent.setClass(activity, LimitBuyActivity.class);
							intent.putExtra("banner", (Serializable) item);
						}
						if ("url".equalsIgnoreCase(item.getActionType())) {
							intent.setClass(activity, WebViewActivity.class);
							intent.putExtra("url", item.getAction());
							intent.putExtra("bannerId", "" + item.getId());
							intent.putExtra("isBanner", true);
							if ("invatation".equals(item.getName())) {
								intent.putExtra("Event", new InvitationEvent());
								intent.putExtra("name", "");
							} else {
								intent.putExtra("name", item.getName());
							}
						} else if ("goods".equalsIgnoreCase(item.getActionType())) {
							intent.setClass(activity, ProductDetailActivity.class);
							intent.putExtra("goodsId", item.getAction());
							intent.putExtra("source", item.getValues());
						} else if ("search".equalsIgnoreCase(item.getActionType())) {
							intent.setClass(activity, BannerSearchActivity.class);
							intent.putExtra("action", item.getAction());
						}
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				}
			});
			banner.start();
		}
		if (!ListUtils.isEmpty(homeData.getBusinessEntranceList())) {
			// The entrance grid shows at most ten entries. More than five means two rows of 62 dp
			// plus 1 px; otherwise one row of 60 dp. At density 3, twelve entries show ten, at 186
			// × 2 + 1 = 373 px.
			int size = homeData.getBusinessEntranceList().size();
			if (size > 10) {
				entranceAdapter.setEntrances(homeData.getBusinessEntranceList().subList(0, 10));
				size = 10;
			} else {
				entranceAdapter.setEntrances(homeData.getBusinessEntranceList());
			}
			if (size > 5) {
				otoTypesGrid.getLayoutParams().height = (int) ScreenUtils.dp2px(activity, 62.0F) * 2 + 1;
			} else {
				otoTypesGrid.getLayoutParams().height = (int) ScreenUtils.dp2px(activity, 60.0F);
			}
		}
		if (!ListUtils.isEmpty(homeData.getLocalHotelList())) {
			editorAdapter.setHotels(homeData.getLocalHotelList());
		}
		if (!ListUtils.isEmpty(homeData.getTuijianlList())) {
			hotelShopAdapter.setHotels(homeData.getTuijianlList());
		}
		if (homeData.getProductInfoBean() != null && !ListUtils.isEmpty(homeData.getProductInfoBean().getData())) {
			categories.clear();
			categoriesUrl = homeData.getProductInfoBean().getUrl();
			categories.addAll(homeData.getProductInfoBean().getData());
			if (categories != null && categories.size() > 0) {
				// The first category's source is saved as ProductSource in the App_Mall file.
				SharedPrefs.putStringToFile(appContext, "ProductSource", categories.get(0).getSource(), "App_Mall");
			}
			categoriesAdapter.notifyDataSetChanged();
		}
		if (homeData.getNewFlashSalesInfoBean() != null && !ListUtils.isEmpty(homeData.getNewFlashSalesInfoBean().getGoods())) {
			newFlashInfo = homeData.getNewFlashSalesInfoBean();
			Glide.with(appContext).load(ImageDisplayUtils.buildImageUrl(newFlashInfo.getPicNames(), new Integer[]{Integer.valueOf(0)}))
					.asBitmap().error(R.drawable.home_paylater_load_bgc)
					.placeholder(R.drawable.home_paylater_load_bgc).into(newFlashBannerImage);
			// The countdown digits take their colors from the server, so the text and background
			// colors must be strings that Color.parseColor accepts, such as #RRGGBB.
			newFlashHour.setTextColor(Color.parseColor(newFlashInfo.getTextColor()));
			newFlashMinute.setTextColor(Color.parseColor(newFlashInfo.getTextColor()));
			newFlashSecond.setTextColor(Color.parseColor(newFlashInfo.getTextColor()));
			newFlashHour.setBackgroundColor(Color.parseColor(newFlashInfo.getBackgroundColor()));
			newFlashMinute.setBackgroundColor(Color.parseColor(newFlashInfo.getBackgroundColor()));
			newFlashSecond.setBackgroundColor(Color.parseColor(newFlashInfo.getBackgroundColor()));
			newFlashAdapter.setFlashSales(newFlashInfo);
			newFlashAdapter.notifyDataSetChanged();
			// FlashSalesEtm minus TimestampHolder's time is treated as seconds, since it is
			// multiplied by 1000 for the timer; an end time 3725 seconds ahead gives a 3,725,000
			// ms countdown with 1 s ticks. Any earlier timer and any pending timer messages are
			// dropped first, so only one countdown runs.
			long now = TimestampHolder.getTimestamp();
			long remaining = Long.parseLong(SharedPrefs.getStringFromFile(appContext, "FlashSalesEtm", "", "App_Mall")) - now;
			if (remaining > 0L) {
				if (flashCountDown != null) {
					flashCountDown.cancel();
					flashCountDown = null;
				}
				flashTimerHandler.removeCallbacksAndMessages(null);
				flashCountDown = new CountDownTimer(remaining * 1000L, 1000L) {
					@Override
					public void onTick(long millisUntilFinished) {
						Message message = flashTimerHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putLong("millisUntilFinished", millisUntilFinished);
						message.setData(bundle);
						message.what = 3;
						flashTimerHandler.sendMessage(message);
					}

					@Override
					public void onFinish() {
						cancel();
						flashCountDown = null;
						flashTimerHandler.sendEmptyMessage(4);
					}
				}.start();
			}
		}
		// The old flash grid reads the same FlashSalesEtm and shares flashCountDown. When both
		// flash modules have data, this timer replaces the one started above; its ticks set the
		// grid's digits directly and, through case 3, the new flash digits too.
		if (homeData.getFlashSalesInfoBean() != null && !ListUtils.isEmpty(homeData.getFlashSalesInfoBean().getGoods())) {
			flashSales.clear();
			if (homeData.getFlashSalesInfoBean().getStatus() == 1) {
				flashSaleEndAfter.setText(R.string.str_mall_end_after);
			} else {
				flashSaleEndAfter.setText(R.string.str_mall_end_after);
			}
			flashSaleTips.setText(String.format(getString(R.string.str_mall_next_roll),
					homeData.getFlashSalesInfoBean().getTips()));
			flashSaleTimeTitle.setText("" + homeData.getFlashSalesInfoBean().getTitle());
			flashSales.addAll(homeData.getFlashSalesInfoBean().getGoods());
			flashSalesAdapter2.notifyDataSetChanged();
			long now = TimestampHolder.getTimestamp();
			long remaining = Long.parseLong(SharedPrefs.getStringFromFile(appContext, "FlashSalesEtm", "", "App_Mall")) - now;
			if (remaining > 0L) {
				if (flashCountDown != null) {
					flashCountDown.cancel();
					flashCountDown = null;
				}
				flashTimerHandler.removeCallbacksAndMessages(null);
				flashCountDown = new CountDownTimer(remaining * 1000L, 1000L) {
					@Override
					public void onTick(long millisUntilFinished) {
						String[] parts = StringUtils.formatHms(millisUntilFinished / 1000L);
						flashSaleHour.setText("" + parts[0]);
						flashSaleMinute.setText("" + parts[1]);
						flashSaleSecond.setText("" + parts[2]);
						Message message = flashTimerHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putLong("millisUntilFinished", millisUntilFinished);
						message.setData(bundle);
						message.what = 3;
						flashTimerHandler.sendMessage(message);
					}

					@Override
					public void onFinish() {
						cancel();
						flashCountDown = null;
						flashSaleHour.setText("00");
						flashSaleMinute.setText("00");
						flashSaleSecond.setText("00");
						flashTimerHandler.sendEmptyMessage(4);
					}
				}.start();
			}
		}
		// Adds one slide menu row per server entry and wires its title tap, overscroll swipe and
		// content. Row i uses index i of the parallel lists.
		if (homeData.getSlideMenuList() != null && homeData.getSlideMenuList().size() > 0) {
			ensureSectionLists();
			for (int i = 0; i < homeData.getSlideMenuList().size(); i++) {
				addSlideMenuSection(homeData.getSlideMenuList().get(i));
				final MainBusiness.slideMenu menu = homeData.getSlideMenuList().get(i);
				TextView titleText = (TextView) slideMenuSections.get(i).findViewById(R.id.title_tv);
				RelativeLayout titleLayout = (RelativeLayout) slideMenuSections.get(i)
						.findViewById(R.id.title_layout);
				titleText.setText(menu.getTitle());
				titleLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsLogger.logEnterPage(activity, "tap", menu.getActionType(), menu.getTitle());
						if (menu.getActionType().equals("special")) {
							Intent intent = new Intent(activity, SpecialActivity.class);
							intent.putExtra("title", menu.getTitle());
							intent.putExtra("action", menu.getAction());
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity, BannerSearchActivity.class);
							intent.putExtra("action", menu.getAction());
							activity.startActivity(intent);
						}
					}
				});
				IOverScrollDecor overScrollDecor = OverScrollDecoratorHelper.setUpOverScroll(
						(RecyclerView) slideMenuSections.get(i).findViewById(R.id.slide_menu_recyclerview), 1);
				// menuAdapter and menu are captured per row, so each listener scales and opens its
				// own row even though swipeOffset is shared.
				final PoundShopAdapter2 menuAdapter = slideMenuAdapters.get(i);
				overScrollDecor.setOverScrollStateListener(new IOverScrollStateListener() {
					@Override
					public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
						switch (newState) {
							case 3:
								if (oldState != 1 && !(swipeOffset > -100.0F)) {
									swipeOffset = 0.0F;
									menuAdapter.setScale(swipeOffset);
									paylaterInfoHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											menuAdapter.setScale(swipeOffset);
										}
									}, 2000L);
									paylaterInfoHandler.sendEmptyMessageDelayed(2000, 2000L);
									AnalyticsLogger.logEnterPage(activity, "leftScroll", menu.getActionType(), menu.getTitle());
									if (menu.getActionType().equals("special")) {
										Intent intent = new Intent(activity, SpecialActivity.class);
										intent.putExtra("title", menu.getTitle());
										intent.putExtra("action", menu.getAction());
										activity.startActivity(intent);
										break;
									}
									Intent intent = new Intent(activity, BannerSearchActivity.class);
									intent.putExtra("action", menu.getAction());
									activity.startActivity(intent);
								}
								break;
							default:
								break;
						}
					}
				});
				overScrollDecor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
					@Override
					public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
						swipeOffset = offset;
						if (offset < 0.0F) {
							if (swipeOffset < -100.0F) {
								swipeOffset = -100.0F;
							}
							menuAdapter.setScale(swipeOffset);
						}
					}
				});
				slideMenuLists.get(i).clear();
				slideMenuLists.get(i).add(menu);
				slideMenuAdapters.get(i).notifyDataSetChanged();
			}
		}
		if (!TextUtils.isEmpty(homeData.getPaylaterBanner())) {
			Glide.with(appContext)
					.load(ImageDisplayUtils.buildImageUrl(homeData.getPaylaterBanner(), new Integer[]{Integer.valueOf(0)})).asBitmap()
					.error(R.drawable.home_paylater_load_bgc)
					.placeholder(R.drawable.home_paylater_load_bgc).into(paylaterImage);
			// Paylater banner tap: a logged-in user gets the loading dialog and a FetchConfigTask
			// whose reply drives the paylater flow; anyone else is sent to log in.
			paylaterImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AnalyticsLogger.logUidOnly(activity);
					if (LoginManager2.getInstance().hasAddressBook(activity)) {
						paylaterFlowHandler.sendEmptyMessage(1000);
						new FetchConfigTask(activity, paylaterInfoHandler).start();
					} else {
						LoginManager2.getInstance().startLogin(activity, HomeFragment.this);
					}
				}
			});
		}
		if (homeData.getMiddleBannerList() != null && homeData.getMiddleBannerList().size() > 0) {
			ensureMiddleBannerLists();
			// One middle banner row per entry, each holding a single banner.
			for (int i = 0; i < homeData.getMiddleBannerList().size(); i++) {
				addMiddleBannerSection();
				MainBusiness.MiddleBanner middleBanner = homeData.getMiddleBannerList().get(i);
				middleBannerLists.get(i).clear();
				middleBannerLists.get(i).add(middleBanner);
				middleBannerAdapters.get(i).notifyDataSetChanged();
			}
		}
		if (homeData.getPoundShopInfoBeanList() != null && homeData.getPoundShopInfoBeanList().size() > 0) {
			ensurePoundShopInfoLists();
			for (int i = 0; i < homeData.getPoundShopInfoBeanList().size(); i++) {
				addPoundShopInfoSection();
				PoundShopInfoBean info = homeData.getPoundShopInfoBeanList().get(i);
				// An entry with no goods leaves its row's list, label and extra text as they were.
				if (!ListUtils.isEmpty(info.getGoods())) {
					poundShopInfoLists.get(i).clear();
					poundShopInfoLists.get(i).addAll(info.getGoods());
					poundShopInfoAdapters.get(i).setLabel(info.getTitle());
					poundShopInfoAdapters.get(i).setExtra(info.getRemark());
					poundShopInfoAdapters.get(i).notifyDataSetChanged();
				}
			}
		}
		if (homeData.getEc_offers_act() != null && !ListUtils.isEmpty(homeData.getEc_offers_act().getGoods())) {
			offersActItems.clear();
			offersActItems.addAll(homeData.getEc_offers_act().getGoods());
			offersActAdapter.setLabel(homeData.getEc_offers_act().getTitle());
			offersActAdapter.notifyDataSetChanged();
		}
		if (homeData.getLikeBeanList() != null && !ListUtils.isEmpty(homeData.getLikeBeanList())) {
			likes.clear();
			likes.addAll(homeData.getLikeBeanList());
			likeAdapter.notifyDataSetChanged();
		}
		if (!ListUtils.isEmpty(homeData.getRankList())) {
			// The rankings field is pointed at the server list, so ranking clicks read the same
			// items the adapter shows.
			rankings = homeData.getRankList();
			rankingAdapter.setRankings(homeData.getRankList());
		}
		if (homeData.getRecharge() != null && !TextUtils.isEmpty(homeData.getRecharge().getPicName())) {
			imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(homeData.getRecharge().getPicName()), rechargeImage,
					ImageDisplayUtils.rectangleLoadingOptions);
		}
		if (!ListUtils.isEmpty(homeData.getBusinessCircleList())) {
			circleAdapter.setBusinessCircles(homeData.getBusinessCircleList());
		}
		if (!ListUtils.isEmpty(homeData.getCaipuEntranceList())) {
			ArrayList<MainBusiness.BusinessCircle> circles = new ArrayList<>();
			for (int i = 0; i < homeData.getCaipuEntranceList().size(); i++) {
				MainBusiness.BusinessCircle circle = new MainBusiness.BusinessCircle();
				circle.setName(homeData.getCaipuEntranceList().get(i).getName());
				circle.setPicNames(homeData.getCaipuEntranceList().get(i).getPicNames());
				circles.add(circle);
			}
			caipuAdapter.setBusinessCircles(circles);
		}
		if (!ValidationUtils.isEmpty(homeData.getAllCityList())) {
			citiesContainer.removeAllViews();
			for (int i = 0; i < homeData.getAllCityList().size(); i++) {
				View view = LayoutInflater.from(activity).inflate(R.layout.hot_getadv_data, null);
				// City tiles are 29% of the screen wide and 3/4 of that tall, so 1080 px gives 313
				// by 234. Each AllCity is stored as its tile's tag for CityClickListener.
				int width = (int) (ScreenUtils.getScreenWidth(activity) * 0.29);
				view.setLayoutParams(new ViewGroup.LayoutParams(width, width * 3 / 4));
				ImageView cityImage = (ImageView) view.findViewById(R.id.img_coupon_pic);
				imageLoader.displayImage(ImageDisplayUtils.getSmallUrl(homeData.getAllCityList().get(i).getPicnames()), cityImage,
						ImageDisplayUtils.rectangleLoadingOptions);
				((TextView) view.findViewById(R.id.tv_tag))
						.setText(homeData.getAllCityList().get(i).getCity());
				citiesContainer.addView(view);
				view.setTag(homeData.getAllCityList().get(i));
				view.setOnClickListener(new CityClickListener(i));
			}
		}
		if (!ValidationUtils.isEmpty(homeData.getAllHotelList())) {
			hotelsContainer.removeAllViews();
			// At most ten hotel tiles are shown. The star count comes from a whole number: 50 and
			// up fills five, 40 to 49 four, 30 to 39 three, and below 30 keeps the layout's
			// default images, so "45" gives four. The overlay background is set to alpha 40 out of
			// 255.
			for (int i = 0; i < homeData.getAllHotelList().size() && i < 10; i++) {
				View view = LayoutInflater.from(activity).inflate(R.layout.home_hotel_item, null);
				ImageView hotelImage = (ImageView) view.findViewById(R.id.hot_getadv_data);
				TextView hotelName = (TextView) view.findViewById(R.id.tv_tag);
				view.findViewById(R.id.v01).getBackground().setAlpha(40);
				hotelName.setText(homeData.getAllHotelList().get(i).getNameeng());
				ImageView star0 = (ImageView) view.findViewById(R.id.img_star0);
				ImageView star1 = (ImageView) view.findViewById(R.id.img_star1);
				ImageView star2 = (ImageView) view.findViewById(R.id.img_star2);
				ImageView star3 = (ImageView) view.findViewById(R.id.img_star3);
				ImageView star4 = (ImageView) view.findViewById(R.id.img_star4);
				int star = Integer.parseInt(homeData.getAllHotelList().get(i).getStar());
				if (star >= 50) {
					star0.setImageResource(R.drawable.yelp_star_yellow_small);
					star1.setImageResource(R.drawable.yelp_star_yellow_small);
					star2.setImageResource(R.drawable.yelp_star_yellow_small);
					star3.setImageResource(R.drawable.yelp_star_yellow_small);
					star4.setImageResource(R.drawable.yelp_star_yellow_small);
				} else if (star >= 40 && star < 50) {
					star0.setImageResource(R.drawable.yelp_star_yellow_small);
					star1.setImageResource(R.drawable.yelp_star_yellow_small);
					star2.setImageResource(R.drawable.yelp_star_yellow_small);
					star3.setImageResource(R.drawable.yelp_star_yellow_small);
				} else if (star >= 30 && star < 40) {
					star0.setImageResource(R.drawable.yelp_star_yellow_small);
					star1.setImageResource(R.drawable.yelp_star_yellow_small);
					star2.setImageResource(R.drawable.yelp_star_yellow_small);
				}
				imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(homeData.getAllHotelList().get(i).getPicnames()),
						hotelImage, ImageDisplayUtils.rectangleLoadingOptions);
				hotelsContainer.addView(view);
				homeData.getAllHotelList().get(i).getHotelid();
				view.setTag(homeData.getAllHotelList().get(i));
				view.setOnClickListener(new HotelClickListener(i));
			}
		}
		// Rearranging after the data is filled in lets the module order and the header/footer
		// split follow the new model type list.
		arrangeSections();
	}

	// adds the module views in the order of the model type list; modules after the business list go into the footer
	private void arrangeSections() {
		// Starts from empty bodies on every call. The index checks below keep a module that is
		// listed twice in the model type list from being added twice.
		headerBody.removeAllViews();
		footerBody.removeAllViews();
		newFlashRow = false;
		if (homeData != null && !ValidationUtils.isEmpty(homeData.getModelTypeList())) {
			ArrayList<MainBusiness.ModelTypeBean> modelTypeList = homeData.getModelTypeList();
			int size = modelTypeList.size();
			// The n-th section_sale, middle_banner or ec_offers entry takes the n-th view of its
			// kind, and each counter advances only when a view is added.
			int slideIndex = 0;
			int middleIndex = 0;
			int offersIndex = 0;
			for (int i = 0; i < size; i++) {
				String type = modelTypeList.get(i).getType();
				if ("paylater_banner".equals(type)) {
					int indexOfChild = headerBody.indexOfChild(paylaterSection);
					if (footerBody.indexOfChild(paylaterSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(paylaterSection);
						} else {
							footerBody.addView(paylaterSection);
						}
					}
				} else if ("ec_group".equals(type) && !ValidationUtils.isEmpty(homeData.getProductInfoBean().getData())) {
					int indexOfChild = headerBody.indexOfChild(categoriesSection);
					if (footerBody.indexOfChild(categoriesSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(categoriesSection);
						} else {
							footerBody.addView(categoriesSection);
						}
					}
				} else if ("ec_flash_sale".equals(type) && !ValidationUtils.isEmpty(homeData.getFlashSalesInfoBean().getGoods())) {
					int indexOfChild = headerBody.indexOfChild(flashSalesSection);
					if (footerBody.indexOfChild(flashSalesSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(flashSalesSection);
						} else {
							footerBody.addView(flashSalesSection);
						}
					}
				} else if ("new_limit_sale".equals(type) && !ValidationUtils.isEmpty(homeData.getNewFlashSalesInfoBean().getGoods())) {
					int indexOfChild = headerBody.indexOfChild(newFlashSection);
					if (footerBody.indexOfChild(newFlashSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(newFlashSection);
						} else {
							footerBody.addView(newFlashSection);
						}
					}
				} else if ("section_sale".equals(type) && homeData.getSlideMenuList() != null
						&& homeData.getSlideMenuList().size() > 0) {
					View view = slideMenuSections.get(slideIndex);
					int indexOfChild = headerBody.indexOfChild(view);
					if (footerBody.indexOfChild(view) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(view);
						} else {
							footerBody.addView(view);
						}
						slideIndex++;
					}
				} else if ("middle_banner".equals(type) && homeData.getMiddleBannerList() != null
						&& homeData.getMiddleBannerList().size() > 0) {
					View view = middleBannerSections.get(middleIndex);
					int indexOfChild = headerBody.indexOfChild(view);
					if (footerBody.indexOfChild(view) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(view);
						} else {
							footerBody.addView(view);
						}
						middleIndex++;
					}
				} else if ("ec_offers".equals(type) && homeData.getPoundShopInfoBeanList() != null
						&& homeData.getPoundShopInfoBeanList().size() > 0) {
					View view = poundShopInfoSections.get(offersIndex);
					int indexOfChild = headerBody.indexOfChild(view);
					if (footerBody.indexOfChild(view) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(view);
						} else {
							footerBody.addView(view);
						}
						offersIndex++;
					}
				} else if ("ec_offers_act".equals(type) && homeData.getEc_offers_act() != null) {
					int indexOfChild = headerBody.indexOfChild(offersActSection);
					if (footerBody.indexOfChild(offersActSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(offersActSection);
						} else {
							footerBody.addView(offersActSection);
						}
					}
				} else if ("new_banner".equals(type) && !ValidationUtils.isEmpty(homeData.getBannerList())) {
					int indexOfChild = headerBody.indexOfChild(bannerSection);
					if (footerBody.indexOfChild(bannerSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(bannerSection);
						} else {
							footerBody.addView(bannerSection);
						}
					}
				} else if ("new_mini_square_entrance".equals(type) && !ValidationUtils.isEmpty(homeData.getBusinessEntranceList())) {
					int indexOfChild = headerBody.indexOfChild(otoTypesSection);
					if (footerBody.indexOfChild(otoTypesSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(otoTypesSection);
						} else {
							footerBody.addView(otoTypesSection);
						}
					}
				} else if ("charge".equals(type) && homeData.getRecharge() != null
						&& !TextUtils.isEmpty(homeData.getRecharge().getPicName())) {
					int indexOfChild = headerBody.indexOfChild(rechargeSection);
					if (footerBody.indexOfChild(rechargeSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(rechargeSection);
						} else {
							footerBody.addView(rechargeSection);
						}
					}
				} else if ("dishes_recommend".equals(type) && !ValidationUtils.isEmpty(homeData.getCaipuEntranceList())) {
					int indexOfChild = headerBody.indexOfChild(caipuSection);
					if (footerBody.indexOfChild(caipuSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(caipuSection);
						} else {
							footerBody.addView(caipuSection);
						}
					}
				} else if ("ranking_recommend".equals(type) && !ValidationUtils.isEmpty(homeData.getRankList())) {
					int indexOfChild = headerBody.indexOfChild(rankingSection);
					if (footerBody.indexOfChild(rankingSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(rankingSection);
						} else {
							footerBody.addView(rankingSection);
						}
					}
				} else if ("business_circle".equals(type) && !ValidationUtils.isEmpty(homeData.getBusinessCircleList())) {
					int indexOfChild = headerBody.indexOfChild(circleSection);
					if (footerBody.indexOfChild(circleSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(circleSection);
						} else {
							footerBody.addView(circleSection);
						}
					}
				} else if ("new_busineess_recommend".equals(type) && !ValidationUtils.isEmpty(homeData.getTuijianlList())) {
					int indexOfChild = headerBody.indexOfChild(hotelShopSection);
					if (footerBody.indexOfChild(hotelShopSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(hotelShopSection);
						} else {
							footerBody.addView(hotelShopSection);
						}
					}
				} else if ("all_city".equals(type) && !ValidationUtils.isEmpty(homeData.getAllCityList())) {
					int indexOfChild = headerBody.indexOfChild(citiesSection);
					if (footerBody.indexOfChild(citiesSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(citiesSection);
						} else {
							footerBody.addView(citiesSection);
						}
					}
				} else if ("hk_hotel".equals(type) && !ValidationUtils.isEmpty(homeData.getLocalHotelList())) {
					int indexOfChild = headerBody.indexOfChild(editorSection);
					if (footerBody.indexOfChild(editorSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(editorSection);
						} else {
							footerBody.addView(editorSection);
						}
					}
				} else if ("all_hotel".equals(type) && !ValidationUtils.isEmpty(homeData.getAllHotelList())) {
					int indexOfChild = headerBody.indexOfChild(hotelsSection);
					if (footerBody.indexOfChild(hotelsSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(hotelsSection);
						} else {
							footerBody.addView(hotelsSection);
						}
					}
				} else if ("hk_business".equals(type) && !ValidationUtils.isEmpty(homeData.getBusinessList())) {
					// The business list module puts the popular offers title at the end of the
					// header and sets newFlashRow. The list rows follow that title, and later
					// modules go into the footer.
					if (headerBody.indexOfChild(popularOffersSection) < 0) {
						headerBody.addView(popularOffersSection);
					}
					newFlashRow = true;
				} else if ("ec_popular_offers".equals(type) && !ValidationUtils.isEmpty(homeData.getLikeBeanList())) {
					int indexOfChild = headerBody.indexOfChild(likeSection);
					if (footerBody.indexOfChild(likeSection) < 0 && indexOfChild < 0) {
						if (!newFlashRow) {
							headerBody.addView(likeSection);
						} else {
							footerBody.addView(likeSection);
						}
					}
				}
			}
		}
	}

	private String buildLogJson(String mod_id, String mod_pos, String item_id, String item_pos) {
		// Builds the res JSON for click logs, for example
		// {"mod_id":"12","mod_pos":"6","item_id":"88","item_pos":"0"}. org.json drops a key whose
		// value is null.
		JSONObject json = new JSONObject();
		try {
			json.put("mod_id", mod_id);
			json.put("mod_pos", mod_pos);
			json.put("item_id", item_id);
			json.put("item_pos", item_pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void setHeaderColor(@ColorInt int color) {
		// Colors the placeholder view behind the status bar.
		fakeStatusBar.setBackgroundColor(color);
	}

	private Handler questionnaireHandler = new Handler() {

		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private Handler paylaterInfoHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Receives FetchConfigTask results. what 0 hides the loading dialog and shows a
			// failure toast. what 1 copies AccountInfo from the JSON into userVerifyInfo and, 1000
			// ms later, lets paylaterFlowHandler pick the next screen; missing keys become empty
			// strings or 0 through optString and optInt.
			switch (msg.what) {
				case 0:
					loadingDialog.dismiss();
					ToastUtils.showToast(getActivity(), "failed");
					break;
				case 1:
					JSONObject jsonObj = (JSONObject) msg.obj;
					JSONObject accountInfo = jsonObj.optJSONObject("AccountInfo");
					userVerifyInfo.setAccount_name(accountInfo.optString("account_name"));
					userVerifyInfo.setAccount_state(accountInfo.optInt("account_state"));
					userVerifyInfo.setAccount_number(accountInfo.optString("account_number"));
					userVerifyInfo.setBirth(accountInfo.optString("birth"));
					userVerifyInfo.setFirst_name(accountInfo.optString("first_name"));
					userVerifyInfo.setLast_name(accountInfo.optString("last_name"));
					userVerifyInfo.setRouting_number(accountInfo.optString("routing_number"));
					userVerifyInfo.setSend_time(accountInfo.optString("send_time"));
					userVerifyInfo.setSsn_number(accountInfo.optString("ssn_number"));
					userVerifyInfo.setSsn_state(accountInfo.optInt("ssn_state"));
					userVerifyInfo.setPlaid_state(accountInfo.optInt("plaid_state"));
					userVerifyInfo.setAccount_type(accountInfo.optInt("account_type"));
					userVerifyInfo.setPhone(accountInfo.optString("phone"));
					userVerifyInfo.setAddress(accountInfo.optString("address"));
					userVerifyInfo.setCity(accountInfo.optString("city"));
					userVerifyInfo.setApt_addr(accountInfo.optString("apt_addr"));
					userVerifyInfo.setState(accountInfo.optString("state"));
					userVerifyInfo.setZip_code(accountInfo.optString("zip_code"));
					userVerifyInfo.setMiddle_name(accountInfo.optString("middle_name"));
					userVerifyInfo.setCreditCardId(accountInfo.optString("CreditCardId"));
					userVerifyInfo.setFicoScore(accountInfo.optInt("FicoScore"));
					userVerifyInfo.setFicoDate(accountInfo.optString("FicoDate"));
					userVerifyInfo.setCustomerId(accountInfo.optString("CustomerId"));
					userVerifyInfo.setIsReal(accountInfo.optInt("is_real"));
					paylaterFlowHandler.sendEmptyMessageDelayed(100, delayLong);
					break;
				default:
					break;

			}
		}
	};



	private Handler loginResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Result of the LoginTask started by the paylater flow: what 1 opens the paylater
			// service page.
			switch (msg.what) {
				case 1:
					Intent intent = new Intent(activity,PaylaterServiceAddActivity.class);
					activity.startActivity(intent);
					break;
				default:
					break;
			}
		}
	};



	private Handler paylaterFlowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Paylater flow: 1000 shows the loading dialog, 300 hides it, and 100 hides it and
			// routes on the account state.
			switch(msg.what) {
				case 1000:
					loadingDialog.show();
					break;
				case 100:
					loadingDialog.dismiss();
					CSConstants.setGoToPaylater("6");
					// Routing order: is_real 0 shows a wait message; otherwise ssn_state 7 opens
					// the service page, 0 the confirmation web page and 1 bank linking. For any
					// other state, a CreditCardId of "0" leads to the card list when cards exist,
					// or else to adding a first card, through the pay password check when a
					// password is set. A CreditCardId other than "0" runs LoginTask, whose result
					// reaches loginResultHandler.
					if(userVerifyInfo.getIsReal() ==0){
						ToastUtils.showToast(activity ,"Your details are being set up at the moment. Please give it some time.");

					}else if (userVerifyInfo.getSsn_state() == 7)
					{
						Intent intent = new Intent(activity ,PaylaterServiceAddActivity.class);
						activity.startActivity(intent);
					}
					else if (userVerifyInfo.getSsn_state() == 0)
					{
						PayLaterWebViewActivity.startActivity(activity , "https://paylater.example/web_app.php?m=App&a=payLaterConfirm","Paylater");
						CSConstants.setGoToPaylater("6");
					}
					else if (userVerifyInfo.getSsn_state() == 1)
					{
						CSConstants.setGoToPaylater("6");
						Intent intent = new Intent(activity ,LinkBankAccountActivity.class);
						startActivity(intent);
						if(userVerifyInfo.getSsn_state() !=1) {

						}
					}
					else {
						if (userVerifyInfo.getCreditCardId().equals("0")) {
							if(CardManager.getInstance().getCards() != null && CardManager.getInstance().getCards().size() > 0) {
								Intent intent = new Intent(activity, CreditCardsActivity.class);
								intent.putExtra("paylater" ,1);
								startActivity(intent);
							} else {
								if (!CardManager.getInstance().hasPassword()) {
									Intent eintent = new Intent(activity, CreditCardAddActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
									eintent.putExtra("add_card_source", "1");
									eintent.putExtra("paylater",1);
									eintent.putExtras(bundle);
									HomeFragment.this.startActivity(eintent);
								}

								else
								{
									Intent intent = new Intent(activity,  PayPwdCheckActivity.class);
									intent.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE,PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
									intent.putExtra("add_card_source", "1");
									intent.putExtra("paylater",1);
									HomeFragment.this.startActivity(intent);
							}
							}
						} else {

							LoginTask loginTask = new LoginTask(activity, loginResultHandler, "7", "");
							loginTask.start();
						}
					}
					break;
				case 300:
					loadingDialog.dismiss();
					break;
				default:
					break;
			}
		}
	};

	private void initCodePopup() {
		// The scan button's popup offers the payment code, which needs a login, and the code
		// scanner. The popup is focusable, and its touch interceptor only logs touches and returns
		// false, so they are handled normally.
		codePopupView = LayoutInflater.from(activity).inflate(R.layout.home_code_popup, null);
		codePopupView.findViewById(R.id.home_code_pop_payment_code)
				     .setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						codePopup.dismiss();
						if (LoginManager2.getInstance().hasAddressBook(activity)) {
							QRPayActivity.start6(getActivity());
						} else {
							LoginManager2.getInstance().startLogin(activity,HomeFragment.this);
						}

					}
		});

		codePopupView.findViewById(R.id.home_code_pop_scan)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						codePopup.dismiss();
						CaptureActivity.start(activity);
					}
				});

		codePopup = new PopupWindow(codePopupView,
				                    ViewGroup.LayoutParams.WRAP_CONTENT,
				                    ViewGroup.LayoutParams.WRAP_CONTENT,
				                    true);
		codePopup.setTouchable(true);
		codePopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogHelper.logDebug(TAG, "onTouch ");
				return false;
			}
		});
		codePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	private void showCodePopup(View anchorView) {
		codePopup.showAsDropDown(anchorView);
	}


	@Override
	public void onDestroy() {
		// Unregisters the EventBus subscription made with the first view and cancels any running
		// countdown, so no timer outlives the fragment.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(flashCountDown != null){
			flashCountDown.cancel();
			flashCountDown = null;
		}
	}


	/**
	 * Click listener for a hotel tile. It reads the AllHotel stored as the view's tag, opens its
	 * detail with the cached currency rate and logs action 108; any exception, such as from a
	 * non-numeric hotel id, is caught and ignored.
	 */
	class HotelClickListener implements View.OnClickListener {
		private int position;

		public HotelClickListener(int pos) {
            position = pos;
        }

		@Override
		public void onClick(View v) {
			try {
				Rate rate = HotelOtaUtils.loadCachedRate(activity);
				MainBusiness.AllHotel allHotel = (MainBusiness.AllHotel) v.getTag();
                Intent intent = new Intent(activity, HotelDetailActivity.class);
                intent.putExtra("hotelId", Integer.valueOf(allHotel.getHotelid()));
                intent.putExtra("hotelName", allHotel.getNameeng());
                intent.putExtra("currencyUnit", rate.getCode());
                intent.putExtra("currencyRate", rate.getRate());
                startActivity(intent);

				long timeStamp = System.currentTimeMillis();
				LogObj.LogDetail detail = new LogObj.LogDetail();
				detail.setActid(108);
				detail.setUid(CSConstants.contact.getUid());
				detail.setRes(allHotel.getNameeng());
				Map<String, String> infoMap = homeData.getModelID_Pos()	;
				String all_hotel_id = "";
				if(infoMap != null && infoMap.containsKey("all_hotel_id"))
				{
					all_hotel_id = infoMap.get("all_hotel_id");
				}
				detail.setRes(buildLogJson( all_hotel_id,"3", allHotel.getHotelid(), "" + position));
				detail.setTtm(0);
				detail.setStartTime(timeStamp);
				detail.setEtm(timeStamp);
				LogReporter.saveLogDetail(activity.getApplicationContext(), detail);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Click listener for a city tile. It builds a City from the tag's ids, picks check-in and
	 * check-out dates in MM-dd-yyyy form, clears the price and star filters, opens hotel search
	 * and then logs action 107.
	 */
	class CityClickListener implements View.OnClickListener {
		private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		/**
		 * binarySearch needs this array sorted in ascending order, which it is.
		 */
		private final int[] countryIds = new int[]{70007,70008,70009};
		private int position;

		public CityClickListener(int position) {
            this.position = position;
        }

		@Override
		public void onClick(View v) {
			Rate rate = HotelOtaUtils.loadCachedRate(activity);
			MainBusiness.AllCity allCity = (MainBusiness.AllCity) v.getTag();
			City city = new City();
			city.setCityid(Integer.parseInt(allCity.getCityid()));
			city.setCity_name(allCity.getCity());
			city.setCountryid(Integer.parseInt(allCity.getCountryid()));
			String checkIn;
			String checkOut;
			// countries in the list check in today, all others tomorrow
			if(Arrays.binarySearch(countryIds, city.getCountryid()) < 0){
				// In both branches, check-out is one day after check-in.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 1);
				checkIn = sdf.format(cal.getTime());
				cal.add(Calendar.DATE, 1);
				checkOut = sdf.format(cal.getTime());
			}else{
				checkIn =sdf.format(new Date());
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 1);
				checkOut = sdf.format(cal.getTime());

			}

			Intent intent = new Intent(activity, HotelSearchActivity.class);
			intent.putExtra("check-in", checkIn);
			intent.putExtra("check-out", checkOut);
			intent.putExtra("startday", checkIn);
			intent.putExtra("city", city);
			intent.putExtra("current", rate);
			PriceStarActivity.PriceEnum.selectedPriceIndex = -1;
			PriceStarActivity.PriceEnum.resetStarFilter();
			startActivity(intent);

			long timeStamp = System.currentTimeMillis();
			LogObj.LogDetail detail = new LogObj.LogDetail();
			detail.setActid(107);
			detail.setUid(CSConstants.contact.getUid());
			detail.setRes(allCity.getCity());
			Map<String, String> infoMap = homeData.getModelID_Pos()	;
			String all_city_id = "";
			if(infoMap != null && infoMap.containsKey("all_city_id"))
			{
				all_city_id = infoMap.get("all_city_id");
			}
			detail.setRes(buildLogJson( all_city_id,"2", city.getCity_name(), "" + position));
			detail.setTtm(0);
			detail.setStartTime(timeStamp);
			detail.setEtm(timeStamp);
			LogReporter.saveLogDetail(activity.getApplicationContext(), detail);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		// Exposure tracking follows page visibility on API 23 and above, where the trackers exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(isVisibleToUser){
				resumeExposure();
			}
			else {
				pauseExposure();
			}
		}

	}

	/**
	 * Stops every tracker and marks every slide row as off screen, so that resumeExposure restarts
	 * the rows that are visible.
	 */
	public void pauseExposure() {
		if (newFlashTracker != null && newFlashRecycler != null) {
			newFlashTracker.stopTracking(newFlashRecycler);
		}
		if (likeExposureTracker != null && likeRecycler != null) {
			likeExposureTracker.stopTracking(likeRecycler);
		}
		if (slideMenuRecyclers != null && slideMenuVisible != null && slideMenuTrackers!=null) {
			new Rect();
			for (int i = 0; i < slideMenuRecyclers.size(); i++) {
				slideMenuVisible.set(i,true);
				slideMenuTrackers.get(i).stopTracking(slideMenuRecyclers.get(i));
			}
		}
	}

	/**
	 * Restarts the new flash and like trackers and each slide row that is on screen. Rows that are
	 * off screen stay stopped and flagged.
	 */
	public void resumeExposure() {
		if (newFlashTracker != null && newFlashRecycler != null) {
			newFlashTracker.startTracking(newFlashRecycler);
		}
		if (likeExposureTracker != null && likeRecycler != null) {
			likeExposureTracker.startTracking(likeRecycler);
		}
		if (slideMenuRecyclers != null && slideMenuVisible != null && slideMenuTrackers!=null) {
			Rect rect = new Rect();
			for (int i = 0; i < slideMenuRecyclers.size(); i++) {
				if(!slideMenuRecyclers.get(i).getGlobalVisibleRect(rect)){
					slideMenuVisible.set(i,true);
					slideMenuTrackers.get(i).stopTracking(slideMenuRecyclers.get(i));
				}
				else {
					if(slideMenuVisible.get(i)){
						slideMenuVisible.set(i,false);
						slideMenuTrackers.get(i).startTracking(slideMenuRecyclers.get(i));
					}
				}
			}
		}
	}

}
