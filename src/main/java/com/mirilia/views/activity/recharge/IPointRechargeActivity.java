/*
 * Runs a top-up screen that loads, for one country at a time, the user's balance, the supported
 * country list and the recharge products. The user can then either buy a preset amount or redeem a
 * recharge code that is typed in or scanned. selectCountry starts a REQUEST_LOAD_INFO call; its
 * success rebuilds the amount grid and fetches the first history page. Every server reply comes
 * back through the RequestCallback methods and is dispatched by its request code. Buying runs from
 * the commit button to PayDialogActivity, then onActivityResult, then password verification
 * through PasswordManager, and ends in onPwdVerifiedSucc, which posts REQUEST_PAY using the shared
 * selectedItem. History paging shares isLoading and recordPage between the scroll listener and the
 * record-page callbacks.
 */
package com.mirilia.views.activity.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.karics.library.zxing.android.CaptureActivity;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.DataCacheConstant;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.model.common.Country;
import com.mirilia.model.location.UserLocationBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.RechargeAllInfo;
import com.mirilia.model.shop.RechargeHistoryItem;
import com.mirilia.model.shop.RechargeItem;
import com.mirilia.model.shop.RechargeResult;
import com.mirilia.utils.DataCache;
import com.mirilia.utils.DrawableUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.shop.AddressSelectActivity;
import com.mirilia.views.activity.shop.RechargeHistoryActivity;
import com.mirilia.views.activity.shop.RechargeResultActivity;
import com.mirilia.views.adapters.list.RechargeAdapter;
import com.mirilia.views.adapters.list.RechargeHistoryAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.toolbar.TitleBar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.SearchClearEditText;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.shop.RechargeService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives button clicks, network results for every request code below and password verification
 * outcomes; the password listener is added in onCreate and removed in onDestroy.
 */
public class IPointRechargeActivity extends MangerActivity implements
		View.OnClickListener, RequestCallback,
		PasswordManager.PasswordListener
{
	/**
	 * Log tag used for debug output such as the rules URL.
	 */
	private final String tag = IPointRechargeActivity.class.getSimpleName();

	private TitleBar toolbar;
	private AddressBookDoc addressBookDoc;

	private TextView tvBalance;
	private LinearLayout llTabBody;

	private LinearLayout llRechargeTabCard;
	private TextView tvRechargeTabCardName;
	private View vRechargeTabCardLine;

	private LinearLayout llRechargeTabNums;
	private TextView tvRechargeTabNumName;
	private View vRechargeTabNumLine;

	private RelativeLayout rlNum;
	private LinearLayout llRechargeQr;
	private Button btnRechargeEditNum;
	private LinearLayout llRechargeEditNumBody;
	private SearchClearEditText edtRechargeNum;
	private Button btnRecharge;
	private TextView tvRechargeTip;
	/**
	 * Request codes passed to RechargeService and handed back to onStart, onSuccesful, onNetErro
	 * and onDataParseErro so the replies can be told apart.
	 */
	private static final int REQUEST_LOAD_INFO = 10;
	private static final int REQUEST_PAY = 11;
	private static final int REQUEST_RECHARGE = 12;
	private static final int REQUEST_LOAD_RECORDS = 1;
	private static final int REQUEST_RECORD_PAGE = 101;
	private ListView listView;
	private PullToRefreshListView pullListView;
	private LinearLayout footerView;
	private LinearLayout llLoadMore;
	private RechargeHistoryAdapter historyAdapter;
	/**
	 * True while a history page request is in flight; in onSuccesful it also decides whether a
	 * page is appended (true) or replaces the list (false).
	 */
	private boolean isLoading = false;
	/**
	 * Page index sent with scroll-triggered history requests; it is read back from the
	 * GETUSERCHARGERECORD_PAGE preference after each page reply.
	 */
	private int recordPage = 0;

	private ScrollView svCard;
	private LinearLayout llCard;
	private GridView gvRechargeTypes;
	private TextView tvTotal;
	private TextView tvActual;
	private Button btCommit;
	private TextView tvRechargeHistory;
	private TextView tvRechargeRule;

	private int offset = 0;
	/**
	 * Default country until a cached location province or a user choice replaces it; every info
	 * and record request is sent for this value.
	 */
	private String country = "Hong Kong";
	private int userId = 0;

	private List<RechargeHistoryItem> historyItems;
	private RechargeAdapter rechargeGridAdapter;
	private RelativeLayout progressLayout;
	private LinearLayout llError;
	private TextView tvError;
	private ImageView ivErrorImage;

	/**
	 * Message codes handled by handler, so showing and hiding the loading, ending the refresh and
	 * finishing all run through the main thread's message queue.
	 */
	private final int MSG_HIDE_LOADING = 0;
	private final int MSG_SHOW_LOADING = 1;
	private final int MSG_STOP_REFRESH = 7;
	private final int MSG_FINISH = 2;
	private Handler handler;
	private AnimationDrawable loadingAnim;
	private ImageView ivPayProgress;

	/**
	 * Request code for PayDialogActivity; onActivityResult also receives 1413 from the
	 * payment-type picker and 501 or 502 from the country pickers.
	 */
	public static final int REQUEST_CODE_PAY = 1;
	private UserLocationBean userLocation;
	private DataCache dataCache;
	private List<Country> countries;

	private RechargeService rechargeService;
	private RechargeAllInfo.Banlace balance;
	private List<RechargeAllInfo.RechargeProduct> products; // 产品

	private Country selectedCountry;

	private final int REQUEST_CODE_SELECT_COUNTRY = 501;
	private final int REQUEST_CODE_SELECT_ADDRESS = 502;
	/**
	 * Product types sent by the server: recharge_card shows the code-redemption panel, and any
	 * other type fills the amount grid.
	 */
	private final String PAY_TYPE_ONLINE = "online_payment";
	private final String PAY_TYPE_RECHARGE_CARD = "recharge_card";

	/**
	 * Amount chosen when the commit button was pressed; onActivityResult and onPwdVerifiedSucc
	 * read it later and skip their payment steps when it is null.
	 */
	private RechargeItem selectedItem;
	RechargeAllInfo.RechargeProduct selectedProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_ipoint_top_up);
		addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		this.userId = addressBookDoc.getCurrentUid();

		// The remind flag is set to true and then to false in the same call, so after onCreate it
		// ends false, with the time of this visit stored in seconds.
		SharedPrefs.putBoolean(this, "iPointRemind" + userId, true);
		SharedPrefs.putString(this, "iPointRemindTimeStamp" + userId,
				"" + DateUtils.currentTimeSeconds());

		SharedPrefs.putBoolean(this, "iPointRemind" + userId, false);

		initViews();

		// A cached location province overrides the default country and becomes the preselected
		// entry in the country picker.
		if (userLocation != null)
		{
			if (!TextUtils.isEmpty(userLocation.getProvince()))
			{
				country = userLocation.getProvince();
				selectedCountry = new Country();
				selectedCountry.setName(country);
			}
		}
		// Without a network no info request is sent, and the error panel is shown instead.
		if (NetworkUtils.isNetworkConnected(this))
		{
			selectCountry(country);
		}
		else
		{
			llError.setVisibility(View.VISIBLE);
			tvError.setText(R.string.str_common_network_fail);
		}

		PasswordManager.getInstance().addListener(this);

		// Posts from network callbacks and the card receiver arrive here; MSG_FINISH closes the
		// activity and MSG_STOP_REFRESH ends the pull-to-refresh animation.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case MSG_HIDE_LOADING:
					hideLoading();
					break;
				case MSG_SHOW_LOADING:
					showLoading();
					break;
				case MSG_FINISH:
					finish();
					break;
				case MSG_STOP_REFRESH:
					pullListView.onRefreshComplete();
					break;
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mirilia.card");
		// On API 33 and later the receiver is registered as not exported; older versions instead
		// require senders to hold the inner-broadcast permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(cardReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(cardReceiver, intentFilter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		PasswordManager.getInstance().removeListener(this);
		// The receiver and the password listener are both registered in onCreate, so each is
		// released here once.
		unregisterReceiver(cardReceiver);
		// Resets the stored history page so the next visit starts again from page 0.
		SharedPrefs.putInt(this, "GETUSERCHARGERECORD_PAGE", 0);
	}

	BroadcastReceiver cardReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the com.mirilia.card action with a non-null serialized "card" extra starts a
			// payment.
			if (intent.getAction().equals("com.mirilia.card"))
			{
				CardBean card = (CardBean) intent.getSerializableExtra("card");
				if (card != null)
					onCardReceived(card);
			}
		}
	};

	// 收到卡后发起充值
	private void onCardReceived(CardBean card) {
		// Sets payment index 1 and reuses the verified-password path; because the index is not 4,
		// onPwdVerifiedSucc pays with CardManager's default card. If selectedItem is null, that
		// method returns before sending any request.
		handler.sendEmptyMessage(MSG_SHOW_LOADING);
		CardManager.getInstance().setSelectedIndex(1);
		onPwdVerifiedSucc(null);
	}

	private void initViews() {
		ivErrorImage = (ImageView)findViewById(R.id.error_image);
		// Loads the animated network-error image into the error panel and caches its source on
		// disk.
		Glide.with(this).load(R.drawable.network_error_gif)
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(ivErrorImage);
		tvRechargeTip = (TextView)findViewById(R.id.recharge_tv);
		pullListView = (PullToRefreshListView) findViewById(R.id.prl_listview);
		// The pull-to-refresh wrapper owns the ListView; the adapter, footer and scroll listener
		// are attached to that inner list.
		listView = pullListView.getRefreshableView();

		historyItems = new ArrayList<>();
		historyAdapter = new RechargeHistoryAdapter(this, historyItems);
		listView.setAdapter(historyAdapter);
		setupLoadMoreFooter();
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh spinner is stopped at once through the handler, not after the reply;
				// the reload then refreshes the balance, products and first history page.
				if (NetworkUtils.isNetworkConnected(IPointRechargeActivity.this)) {
					handler.sendEmptyMessage(MSG_STOP_REFRESH);
					rechargeService.getRechargeAllInfo(REQUEST_LOAD_INFO, country);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
				switch (scrollState)
				{
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer view, so this fires when the footer row is
					// visible at rest; with 10 records plus the footer the count is 11, and a last
					// visible position of 10 requests the next page.
					if (absListView.getLastVisiblePosition() == absListView.getCount() - 1)
					{
						loadRechargeRecords(null, llLoadMore);
					}

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});

		toolbar = new TitleBar(this, true);
		toolbar.setTitle(R.string.gift_card);
		// Draws a 9 dp spinner icon after the title text; the title bar's right button opens the
		// country picker through onClick.
		int imageSize = (int)ScreenUtils.dpToPx(IPointRechargeActivity.this, 9f);
		Drawable spinner = DrawableUtils.loadDrawable(IPointRechargeActivity.this, R.drawable.spinner_bg, imageSize, imageSize);
		toolbar.titleText.setCompoundDrawables(null, null, spinner, null);
		toolbar.setRightClickListener(this);

		tvBalance = (TextView) findViewById(R.id.tv_balance);

		llTabBody = (LinearLayout) findViewById(R.id.ll_tab_body);
		llRechargeTabCard = (LinearLayout) findViewById(R.id.ll_recharge_tab_card);
		llRechargeTabCard.setOnClickListener(this);
		tvRechargeTabCardName = (TextView) findViewById(R.id.tv_recharge_tab_card_name);
		vRechargeTabCardLine = findViewById(R.id.v_recharge_tab_card_line);

		llRechargeTabNums = (LinearLayout) findViewById(R.id.ll_recharge_tab_nums);
		llRechargeTabNums.setOnClickListener(this);
		tvRechargeTabNumName = (TextView) findViewById(R.id.tv_recharge_tab_num_name);
		vRechargeTabNumLine = findViewById(R.id.v_recharge_tab_num_line);

		// 卡充值
		svCard = (ScrollView) findViewById(R.id.sv_card);
		llCard = (LinearLayout) findViewById(R.id.ll_card);
		gvRechargeTypes = (GridView) findViewById(R.id.gv_recharge_typs);
		tvTotal = (TextView) findViewById(R.id.tv_total);
		tvActual = (TextView) findViewById(R.id.tv_actual);
		btCommit = (Button) findViewById(R.id.bt_commit);
		btCommit.setOnClickListener(this);

		// 序列号充值
		rlNum = (RelativeLayout) findViewById(R.id.rl_num);
		llRechargeQr = (LinearLayout) findViewById(R.id.ll_recharge_qr);
		llRechargeQr.setOnClickListener(this);

		btnRechargeEditNum = (Button) findViewById(R.id.btn_recharge_edit_num);
		btnRechargeEditNum.setOnClickListener(this);

		llRechargeEditNumBody = (LinearLayout) findViewById(R.id.ll_recharge_edit_num_body);
		llRechargeEditNumBody.setVisibility(View.GONE);

		edtRechargeNum = (SearchClearEditText) findViewById(R.id.edt_recharge_num);
		// Enables and reddens the code button only while the field holds text; btnRecharge is read
		// inside this listener, so it must be assigned before the first text change.
		edtRechargeNum.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() > 0)
				{
					btnRecharge.setClickable(true);
					btnRecharge
							.setBackgroundResource(R.drawable.sl_solid_red_corners);
				}
				else
				{
					btnRecharge.setClickable(false);
					btnRecharge
							.setBackgroundResource(R.drawable.sp_solid_gray_corners);
				}
			}
		});
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);

		// 清空历史输入
		edtRechargeNum.setText("");

		tvRechargeHistory = (TextView) findViewById(R.id.tv_recharge_history);
		tvRechargeHistory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRechargeHistory.setOnClickListener(this);

		tvRechargeRule = (TextView) findViewById(R.id.tv_recharge_rule);
		tvRechargeRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRechargeRule.setOnClickListener(this);

		dataCache = DataCache.getInstance(this);
		// The location must be loaded here because onCreate reads userLocation right after
		// initViews returns.
		userLocation = loadLastLocation();

		// Created with this activity as the callback, so every reply lands in onStart,
		// onSuccesful, onNetErro or onDataParseErro.
		rechargeService = new RechargeService(this);


		// Starts with the amount panel visible; updatePaymentMode later overrides both panels and
		// hides the tab bar.
		switchTab(false);

		progressLayout = (RelativeLayout) findViewById(R.id.progressbar_lay);
		// An empty click listener lets the overlay swallow taps while setClickable(true) is in
		// effect during loading.
		progressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		progressLayout.setClickable(false);
		llError = (LinearLayout) findViewById(R.id.ll_error);
		tvError = (TextView) findViewById(R.id.tv_erro);
		ivPayProgress = (ImageView) findViewById(R.id.img_pay_progress);

		gvRechargeTypes.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Only marks the grid selection; nothing is paid until the commit button reads the
				// adapter's selected item.
				if(rechargeGridAdapter != null){
					rechargeGridAdapter.setSelectedPosition(position);
				}
			}
		});
	}

	private void setupLoadMoreFooter() {
		// The footer is inflated once and added only if the list has no footer yet, so repeated
		// calls do not stack footers.
		if (footerView == null) {
			footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ic_public_listview_more_2, null);
		}
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		llLoadMore = (LinearLayout) footerView.findViewById(R.id.layout_public_listview_load);
		llLoadMore.setVisibility(View.GONE);
	}

	private void loadRechargeRecords(Button button ,LinearLayout llLoadMore) {
		NetworkUtils.checkNetworkOrToast(this);
		// The flag blocks a second page request while one is in flight. It is cleared when a
		// record page response or its network error arrives.
		if (!isLoading && NetworkUtils.isNetworkConnected(this)) {
			rechargeService.getRechargeRecords(REQUEST_RECORD_PAGE, country, recordPage);
			isLoading = true;
			// The footer spinner stays visible until the page reply or its network error hides it.
			llLoadMore.setVisibility(View.VISIBLE);
		}
	}

	private void selectCountry(String country){
		// The reply arrives in onSuccesful under REQUEST_LOAD_INFO; the toolbar shows the new
		// country at once, before that reply.
		rechargeService.getRechargeAllInfo(REQUEST_LOAD_INFO, country);
		this.country = country;
		toolbar.setRightText(this.country);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled address selection closes the whole screen, because that picker opens when
		// the current country is not in the supported list; other cancelled results are ignored.
		if (resultCode != RESULT_OK)
		{
			if (requestCode == REQUEST_CODE_SELECT_ADDRESS)
			{
				finish();
			}
			return;
		}
		switch (requestCode)
		{
		case REQUEST_CODE_PAY:
			if (data != null)
			{
				// The pay dialog asked to change the payment type, so the picker opens under
				// request code 1413 with the selected amount and currency.
				if (data.getBooleanExtra("to_select_pay_type", false) && selectedItem != null)
				{
					// to select payment
					SelectPaymentDialogActivity
							.startPayment(
									IPointRechargeActivity.this,
									1413,
									selectedItem.getCurrency(),
									selectedItem.getCurrency_unit(),
									selectedItem.getActual(),
									false,
									new int[] { 5 },
									false,
									CardManager.getInstance()
											.getDefaultCard(
													IPointRechargeActivity.this,
													userId + ""),
									"temporary");
				}
				else
				{
					CardBean newCard = (CardBean) data
							.getSerializableExtra("newCardAdded");

					// A newly added card counts as already verified, so the recharge request is
					// sent straight away.
					if (newCard != null)
					{
						// new card added, treat as verified
						onPwdVerifiedSucc(null);
					}
					else
					{

						// check password
						String pwd = data.getStringExtra("pwd");
						// Password verification runs asynchronously; its outcome comes back
						// through onPwdVerifiedSucc or onPwdVerifiedFailed.
						if (!TextUtils.isEmpty(pwd))
						{
							handler.sendEmptyMessage(MSG_SHOW_LOADING);
							PasswordManager.getInstance().setPassword(pwd,
									"pay",
									"temporary", 1);
						}
					}
				}

			}
			break;
		case REQUEST_CODE_SELECT_COUNTRY:
		case REQUEST_CODE_SELECT_ADDRESS:
			// Both pickers return the chosen Country under "Selected"; choosing one reloads the
			// info for that name.
			Country selected = (Country) data.getSerializableExtra("Selected");
			if (selected != null)
			{
				selectedCountry = selected;
				country = selectedCountry.getName();
				selectCountry(country);
			}
			break;
		case 1413:
			// Stores the picked payment type (1 when absent) in CardManager, where
			// onPwdVerifiedSucc later compares it with 4 to choose wallet or card, then reopens
			// the pay dialog with that type.
			int paytype = data.getIntExtra("paytype", 1);
			CardManager.getInstance().setSelectedIndex(paytype);
			if(selectedItem != null)
			PayDialogActivity.startPayDialogWithCard(IPointRechargeActivity.this, REQUEST_CODE_PAY,
					selectedItem.getCurrency(), selectedItem.getCurrency_unit(), selectedItem.getActual(), paytype,
					CardManager.getInstance().getDefaultCard(this, userId + ""));
			break;
		}

	}

	@Override
	public void onStart(int request)
	{
		// Any new request clears the error panel; the pay and code buttons stay disabled until the
		// matching reply or error re-enables them.
		llError.setVisibility(View.GONE);
		switch (request)
		{
		case REQUEST_PAY:
			btCommit.setClickable(false);
			break;
		case REQUEST_RECHARGE:
			btnRecharge.setClickable(false);
			break;
		}
	}

	@Override
	public void onNetErro(int request)
	{
		switch (request)
		{
		case REQUEST_LOAD_INFO:
			// Only a failed info load shows the network error panel; pay and code failures
			// re-enable their buttons instead.
			llError.setVisibility(View.VISIBLE);
			tvError.setText(R.string.str_common_network_fail);
			break;
		case REQUEST_PAY:
			btCommit.setClickable(true);
			ivPayProgress.setVisibility(View.GONE);
			progressLayout.setClickable(false);
			loadingAnim = (AnimationDrawable) ivPayProgress
					.getDrawable();
			if (loadingAnim != null)
			{
				loadingAnim.stop();
			}
			break;
		case REQUEST_RECHARGE:
			btnRecharge.setClickable(true);
			ToastUtils.showToast(
					getApplicationContext(),
					R.string.str_common_network_fail);
			break;
		// Clearing isLoading here lets the next scroll to the footer retry the same page.
		case REQUEST_RECORD_PAGE:
			llLoadMore.setVisibility(View.GONE);
			isLoading = false;
			break;

		}
		return;
	}

	@Override
	public void onDataParseErro(int request)
	{
		switch (request)
		{
		case REQUEST_LOAD_INFO:
			llError.setVisibility(View.VISIBLE);
			tvError.setText(R.string.data_parse_erro);
			break;
		case REQUEST_PAY:
			// Parse failures for pay and code requests are handled like network errors: the
			// loading animation stops and the button is enabled again.
			ivPayProgress.setVisibility(View.GONE);
			progressLayout.setClickable(false);
			loadingAnim = (AnimationDrawable) ivPayProgress
					.getDrawable();
			if (loadingAnim != null)
			{
				loadingAnim.stop();
			}
			btCommit.setClickable(true);
			break;
		case REQUEST_RECHARGE:
			btnRecharge.setClickable(true);
			ToastUtils.showToast(
					getApplicationContext(),
					R.string.data_parse_erro);

			break;
		}
	}

	private String totalPages = "";

	@Override
	public void onSuccesful(int request, ResponseData<?> data)
	{
		switch (request)
		{
		case REQUEST_LOAD_INFO:
			// Unpacks the balance, country names and products; countries is reused and refilled,
			// so it mirrors the latest reply.
			final RechargeAllInfo all = (RechargeAllInfo) data
					.getData();
			balance = all.getBanlace();
			List<String> countryList = all.getCountryList();
			products = all.getProductList();
			if (ValidationUtils.isEmpty(countries))
			{
				countries = new ArrayList<Country>();
			}
			countries.clear();
			if (!ValidationUtils.isEmpty(countryList))
			{
				for (int i = 0; i < countryList.size(); i++)
				{
					Country countryObj = new Country();
					countryObj.setName(countryList.get(i));
					countries.add(countryObj);
				}
			}
			// Three outcomes. If products are present, the UI is rebuilt. If there are no products
			// and the current country is missing from a non-empty list, the forced country picker
			// opens. Anything else, including an empty country list or a supported country without
			// products, shows the empty-data error.
			if (!ValidationUtils.isEmpty(countries)
					&& !ValidationUtils.isEmpty(products))
			{
				updatePaymentMode(); // 更新ui
			}
			else if (!ValidationUtils.isEmpty(countries)
					&& !isCountrySupported())
			{
				// 去选择国家
				AddressSelectActivity.start(this, countries,
						selectedCountry,
						REQUEST_CODE_SELECT_ADDRESS);
			}
			else
			{
				// 显示为数据为问题
				llError.setVisibility(View.VISIBLE);
				tvError.setText(R.string.empty_date);
			}
			// 显示上次列表时间
			if(pullListView.isRefreshing()){
				pullListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(),this));
			}

			// 请求上次购买记录
			if (NetworkUtils.isNetworkConnected(this))
			{
				// Asks for page 0; when no page request is in flight isLoading is false, so the
				// reply replaces the history list rather than appending to it.
				rechargeService.getRechargeRecords(REQUEST_RECORD_PAGE, country, 0);
			}

			break;
		case REQUEST_PAY:
			btCommit.setClickable(true);
			ivPayProgress.setVisibility(View.GONE);
			progressLayout.setClickable(false);
			loadingAnim = (AnimationDrawable) ivPayProgress
					.getDrawable();
			if (loadingAnim != null)
			{
				loadingAnim.stop();
			}
			// Code 1 means success: the info is reloaded to refresh the balance, the result screen
			// gets selectedItem, and the code field is cleared.
			if (data.getCode() == 1)
			{
				// 刷新产品和余额
				selectCountry(country);
				// 跳转结果界面
				Intent resultIntent = new Intent(IPointRechargeActivity.this, RechargeResultActivity.class);
				resultIntent.putExtra("RechargeItem", selectedItem);
				startActivity(resultIntent);
				edtRechargeNum.setText("");
			}
			else
			{
				RechargeResult result = (RechargeResult) data.getData();
				if (result != null)
				{
					ToastUtils.showToast(
							IPointRechargeActivity.this,
							getString(R.string.recharge_fail)
									+ result.getErrorCode());
				}
				else
				{
					ToastUtils.showToast(
							IPointRechargeActivity.this,
							getString(R.string.recharge_fail));
				}
			}
			break;
		case REQUEST_RECHARGE:
			btnRecharge.setClickable(true);
			RechargeResult result = (RechargeResult) data.getData();
			if (data.getCode() == 1 && result != null)
			{
				// 刷新产品和余额
				selectCountry(country);
				// 跳转结果界面
				RechargeItem item = new RechargeItem();
				String price = result.getCharge_price();
				// Strips every character except digits and dots from the price. For "HK$100.00",
				// res becomes "100.00", the currency is what is left after removing that number
				// ("HK$"), and the total is 100.0. payment_price is stripped the same way to give
				// the actual amount, and text that cannot be parsed becomes 0.
				Pattern p = Pattern.compile("[^.0-9]");
				Matcher m = p.matcher(price);
				String res = m.replaceAll("").trim();
				item.setCurrency(price.replace(res, ""));
				item.setTotal(DecimalUtils.parseDoubleOrDefault(res, 0));
				item.setActual(DecimalUtils.parseDoubleOrDefault(
						p.matcher(result.getPayment_price()).replaceAll("").trim(), 0));
				Intent resultIntent = new Intent(IPointRechargeActivity.this, RechargeResultActivity.class);
				resultIntent.putExtra("RechargeItem", item);
				startActivity(resultIntent);
			}
			else
			{
				if (result != null)
				{
					// Error code 101 gets the invalid-code message; any other code is appended to
					// the generic failure text.
					if (result.getErrorCode() == 101)
					{
						ToastUtils.showToast(
								IPointRechargeActivity.this,
								getString(R.string.invalide_code));
					}
					else
					{
						ToastUtils.showToast(
								IPointRechargeActivity.this,
								getString(R.string.recharge_fail)
										+ result.getErrorCode());
					}
				}
				else
				{
					ToastUtils.showToast(
							IPointRechargeActivity.this,
							getString(R.string.recharge_fail));
				}

			}
			break;

		case REQUEST_RECORD_PAGE:
			// The total page count arrives in the response's URL field; Integer.parseInt throws
			// NumberFormatException unless that text is a plain integer.
			totalPages = data.getUrl();
			historyAdapter.setIncomeScale(Integer.parseInt(totalPages));
			// The next page index is read back from the GETUSERCHARGERECORD_PAGE preference rather
			// than incremented here; onDestroy resets it to 0.
			recordPage = SharedPrefs.getIntOrDefault(this, "GETUSERCHARGERECORD_PAGE", 0);
			if (data.getCode() == 1) {
				// A scroll-triggered request appends its page, while the page-0 request sent after
				// an info load replaces the list.
				if (isLoading) {
					historyItems.addAll((Collection<RechargeHistoryItem>) data.getData());
				} else {
					historyItems.clear();
					historyItems.addAll((Collection<RechargeHistoryItem>) data.getData());
				}
				historyAdapter.notifyDataSetChanged();
			} else {
				// Any code other than 1 empties the list.
				historyItems.clear();
				historyAdapter.notifyDataSetChanged();
			}
			llLoadMore.setVisibility(View.GONE);
			isLoading = false;
			break;
		}
	}

	private List<RechargeItem> rechargeItems;
	RechargeAllInfo.RechargeProduct currentProduct;

	private void updatePaymentMode()
	{
		if (balance == null
				|| TextUtils.isEmpty(balance.getCurrency()))
		{
			tvBalance.setText("0");
		}
		else
		{
			// The balance is charge_price times ipoint_rate, truncated to an int: 12.5 × 10 shows
			// 125 and 1.99 × 3 shows 5. A null balance or empty currency shows 0 and leaves the
			// tip as it was.
			tvBalance.setText((int) (balance.getCharge_price() * balance
					.getIpoint_rate()) + "");
			tvRechargeTip.setVisibility(View.VISIBLE);
			tvRechargeTip.setText(String.format(
					getResources().getString(R.string.str_recharge_tv), balance.getCurrency()));
		}

		// Hides the tab bar, shows the panel for each offered product type and resets the code
		// input to its collapsed state.
		llTabBody.setVisibility(View.GONE); // 不显示标签栏
		svCard.setVisibility(View.GONE);
		rlNum.setVisibility(View.GONE);
		// Each non-card product calls showProduct, which replaces the grid adapter, so with
		// several such products the grid shows the last one in the list.
		for (RechargeAllInfo.RechargeProduct product : products)
		{
			if (PAY_TYPE_RECHARGE_CARD.equals(product.getType()))
			{
				rlNum.setVisibility(View.VISIBLE);
			}
			else
			{
				svCard.setVisibility(View.VISIBLE);
				showProduct(product);
			}
		}

		btnRechargeEditNum.setVisibility(View.VISIBLE);
		llRechargeEditNumBody.setVisibility(View.GONE);
		edtRechargeNum.setText("");
	}

	// 展示产品
	private void showProduct(RechargeAllInfo.RechargeProduct product)
	{
		this.currentProduct = product;
		rechargeItems = buildRechargeItems(product);
		rechargeGridAdapter = new RechargeAdapter(this, rechargeItems);
		// Rows are the item count divided by 3, rounded up. Seven items give 3 rows and a 252 dp
		// grid, and a single row gets 84 + 10 dp. Zero items give 0 rows and a zero-height grid,
		// and the commit button is hidden below.
		int row = rechargeItems.size() % 3 > 0 ? rechargeItems.size() / 3 + 1 : rechargeItems.size() / 3;
		LinearLayout.LayoutParams ruleParams = (LinearLayout.LayoutParams) gvRechargeTypes.getLayoutParams();
		if (row == 1) {
			ruleParams.height = (int) ScreenUtils.dpToPx(this, 84) + (int) ScreenUtils.dpToPx(this, 10);
		} else {
			ruleParams.height = row * (int) ScreenUtils.dpToPx(this, 84);
		}
		gvRechargeTypes.setLayoutParams(ruleParams);
		gvRechargeTypes.setAdapter(rechargeGridAdapter);

		if (ValidationUtils.isEmpty(rechargeItems))
		{
			btCommit.setVisibility(View.GONE);
		}
		else
		{
			btCommit.setVisibility(View.VISIBLE);
		}
	}

	private List<RechargeItem> buildRechargeItems(RechargeAllInfo.RechargeProduct product)
	{
		List<RechargeItem> rechargeItems = new ArrayList<>();
		// Only the first dynamic amount entry is used; a product without one yields an empty list.
		if (!ValidationUtils.isEmpty(product.getDynamic_amount()))
		{
			RechargeAllInfo.DynamicAmount dyAmount = product
					.getDynamic_amount().get(0);

			List<Double> rec_moneys = dyAmount.getRec_money();
			List<RechargeAllInfo.PreferentialWay> preferentialways = dyAmount
					.getPreferentialway();
			if (!ValidationUtils.isEmpty(rec_moneys)
					&& !ValidationUtils.isEmpty(preferentialways))
			{
				for (int i = 0; i < rec_moneys.size(); i++)
				{
					double total = rec_moneys.get(i);
					RechargeAllInfo.PreferentialWay pre = null;
					// Picks the offer with the highest threshold not above this amount; on equal
					// thresholds the later offer wins because of <=. With offers at 30, 50 and
					// 200, an amount of 50 takes the 50 offer and an amount of 100 also takes the
					// 50 offer.
					for (int j = 0; j < preferentialways.size(); j++)
					{
						RechargeAllInfo.PreferentialWay newPre = preferentialways.get(j);
						// 大于面额的可列入
						if (total >= newPre.getAmount()){

							if (pre == null){
								// 第一个直接加
								pre = newPre;
							}else{
								// 找到最大面额的优惠
								if (pre.getAmount() <= newPre.getAmount()){
									pre = newPre;
								}
							}
						}
					}
					// 如果有优惠计算
					RechargeItem item = new RechargeItem();
					// actual is what the user pays and total is what is credited; without a
					// matching offer both equal the preset amount.
					item.setActual(rec_moneys.get(i));
					item.setTotal(rec_moneys.get(i)); // 默认一样
					item.setProductType(product.getType());
					item.setProductId(dyAmount.getId() + "");
					item.setCurrency(dyAmount.getCurrency());
					item.setCurrency_unit(dyAmount.getCurrency_unit());
					if (pre != null)
					{
						double amount = calcDiscountedAmount(
								rec_moneys.get(i),
								pre.getAmount(),
								pre.getDiscount_type(),
								pre.getDiscount_num(),
								pre.getPer_full(),
								pre.getDiscount_max());
						item.setTotal(amount);
					}
					rechargeItems.add(item);
				}
			}
			else if (!ValidationUtils.isEmpty(rec_moneys)
					&& ValidationUtils.isEmpty(preferentialways))
			{
				// 不带有优惠，直接加进去
				for (int i = 0; i < rec_moneys.size(); i++)
				{
					RechargeItem item = new RechargeItem();
					item.setActual(rec_moneys.get(i));
					item.setTotal(rec_moneys.get(i)); // 默认一样
					item.setProductType(product.getType());
					item.setProductId(dyAmount.getId() + "");
					item.setCurrency(dyAmount.getCurrency());
					item.setCurrency_unit(dyAmount.getCurrency_unit());
					rechargeItems.add(item);
				}
			}
		}
		return rechargeItems;
	}


	private void switchTab(boolean isLabelTwo)
	{
		// Both tabs are first reset to gray and hidden, then the chosen one is shown in red with
		// its underline and panel.
		tvRechargeTabCardName.setTextColor(getResources().getColor(
				R.color.order_505050));
		vRechargeTabCardLine.setVisibility(View.INVISIBLE);
		svCard.setVisibility(View.INVISIBLE);

		tvRechargeTabNumName.setTextColor(getResources().getColor(
				R.color.order_505050));
		vRechargeTabNumLine.setVisibility(View.INVISIBLE);
		rlNum.setVisibility(View.INVISIBLE);

		if (isLabelTwo)
		{
			tvRechargeTabNumName.setTextColor(getResources().getColor(
					R.color.c_f02832));
			vRechargeTabNumLine.setVisibility(View.VISIBLE);
			rlNum.setVisibility(View.VISIBLE);
		}
		else
		{
			tvRechargeTabCardName.setTextColor(getResources().getColor(
					R.color.c_f02832));
			vRechargeTabCardLine.setVisibility(View.VISIBLE);
			svCard.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View clickView)
	{
		switch (clickView.getId())
		{
		case R.id.ll_recharge_tab_card:
			// card
			switchTab(false);
			break;
		case R.id.ll_recharge_tab_nums:
			// nums
			switchTab(true);
			break;

		case R.id.ll_recharge_qr:
			// QR
			if (!NetworkUtils.isNetworkConnected(getApplicationContext()))
			{
				ToastUtils.showToast(IPointRechargeActivity.this, R.string.str_common_network_fail);
				return;
			}
			CaptureActivity.start(this);
			break;
		case R.id.btn_recharge_edit_num:
			// edit
			if (!NetworkUtils.isNetworkConnected(getApplicationContext()))
			{
				ToastUtils.showToast(IPointRechargeActivity.this, R.string.str_common_network_fail);
				return;
			}
			// Swaps the edit button for the hidden code input; updatePaymentMode restores the
			// collapsed state after each info load.
			btnRechargeEditNum.setVisibility(View.GONE);
			llRechargeEditNumBody.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_recharge:
			// recharge
			if (NetworkUtils.isNetworkConnected(this))
			{
				String rechargeNum = edtRechargeNum.getText().toString()
						.trim();

				if (rechargeNum.length() == 0)
				{
					ToastUtils.showToast(
							IPointRechargeActivity.this,
							getResources().getText(R.string.input_recharge_pwd));
					return;
				}
				// Code redemption sends only the product type recharge_card and the trimmed code,
				// with zero amounts; its reply is handled under REQUEST_RECHARGE, not REQUEST_PAY.
				rechargeService.startRecharge(REQUEST_RECHARGE, "", "", "recharge_card", 0.0, 0.0, 0.0, rechargeNum, "", "", "", "", "");
			}
			else
			{
				ToastUtils.showToast(IPointRechargeActivity.this, R.string.str_common_network_fail);
			}
			break;
		case R.id.tv_recharge_history:
				if (!NetworkUtils.isNetworkConnected(getApplicationContext()))
				{
					ToastUtils.showToast(IPointRechargeActivity.this, R.string.str_common_network_fail);
					return;
				}
				Intent intent = new Intent(this, RechargeHistoryActivity.class);
				intent.putExtra("Country", country);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				break;

		case R.id.tv_recharge_rule:
			if (!NetworkUtils.isNetworkConnected(getApplicationContext()))
			{
				ToastUtils.showToast(IPointRechargeActivity.this, R.string.str_common_network_fail);
				return;
			}
			Intent ruleIntent = new Intent(this, WebViewActivity.class);
			ruleIntent.putExtra("url", getRulesUrl());
			LogHelper.logDebug(tag, getRulesUrl());
			ruleIntent.putExtra("name", getResources().getString(R.string.activity_rules));
			startActivity(ruleIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.bt_commit:
			if (!NetworkUtils.isNetworkConnected(getApplicationContext()))
			{
				ToastUtils.showToast(IPointRechargeActivity.this, R.string.str_common_network_fail);
				return;
			}
			if (rechargeGridAdapter == null)
			{
				return;
			}
			// Nothing happens when the grid is not built or no amount is selected; otherwise the
			// chosen item is kept for the pay-dialog result and the recharge request.
			selectedItem = rechargeGridAdapter.getSelectedItem();
			if (selectedItem == null)
			{
				return;
			}
			String currencyUnit = selectedItem.getCurrency_unit();
			// Opens the pay dialog with payment type 4; the dialog's result returns under
			// REQUEST_CODE_PAY.
			PayDialogActivity.startPayDialog(IPointRechargeActivity.this,
					REQUEST_CODE_PAY, selectedItem.getCurrency(),
					currencyUnit, selectedItem.getActual(),
					4);
			break;

		case R.id.btn_title_right:
			if (!NetworkUtils.isNetworkConnected(getApplicationContext()))
			{
				ToastUtils.showToast(IPointRechargeActivity.this, R.string.str_common_network_fail);
				return;
			}
			// The picker opens only after an info reply has filled countries.
			if(!ValidationUtils.isEmpty(countries)){
				AddressSelectActivity.start(this, countries, selectedCountry, REQUEST_CODE_SELECT_COUNTRY);
			}
			break;
		}
	}

	@Override
	public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult payEvidenceResult)
	{
		// Uses the temporary pay evidence held by PasswordService whatever payEvidenceResult is,
		// so callers may pass null; the default card is loaded into the card field here.
		handler.sendEmptyMessage(MSG_SHOW_LOADING);
		card = CardManager.getInstance().getDefaultCard(IPointRechargeActivity.this, userId + "");
		payEvidence = PasswordService.getTemporaryEvidence();
		payEvidenceType = "temporary";
		LogHelper.logInfo(
				"Recharge --> ",
				"pay_evidence_type = "
						+ payEvidenceType);
		LogHelper.logDebug(tag, "REQUEST_CODE_PAY verified");
		String payType = "wallet";
		String customerId = "";
		if (selectedItem == null)
		{
			return;
		}
		// Index 4 pays from the wallet; any other index pays with the default card's customer id
		// and falls back to wallet when there is no default card.
		if (CardManager.getInstance().getSelectedIndex() == 4)
		{
			payType = "wallet";
			customerId = "";
		}
		else
		{
			if (card != null)
			{
				payType = "UnionPay";
				customerId = card.getCustomerId();
			}
		}
		// Sends the paid amount as it stands, plus the bonus (total minus actual) and the credited
		// total, each rounded to two decimals; actual 100 and total 110.5 send 100, 10.5 and
		// 110.5.
		rechargeService.startRecharge(REQUEST_PAY ,selectedItem.getProductId(),
				payType ,
				selectedItem.getProductType(),
				selectedItem.getActual() ,
				roundToTwoDecimals(selectedItem.getTotal() - selectedItem.getActual()),
				roundToTwoDecimals(selectedItem.getTotal()),
				"" ,
				"" ,
				customerId,
				"",
				payEvidenceType,
				payEvidence);
	}

	@Override
	public void onError(final String error)
	{
	}

	private UserLocationBean loadLastLocation() {
		UserLocationBean loctionBean = null;
		try {
			// Any exception from the cache, including a failed cast, yields null, which onCreate
			// treats as having no known location.
			loctionBean = (UserLocationBean) dataCache.get(DataCacheConstant.KEY_LAST_TIME_USER_LOCATION_CITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loctionBean;
	}
		
	/**
	 * 计算优惠价格
	 */
	private double calcDiscountedAmount(
			double realAmount,
			double referAmount,
			int discountType,
			double discount,
			int perFull,
			double maxDiscount)
	{
		double discountMoney = 0;
		// Type 1 applies a rate to the amount, type 2 adds a fixed sum, and any other type gives
		// no discount. With perFull 1 the discount is counted once per full referAmount: for 250
		// with referAmount 100, type 2 with discount 10 gives 10 × 2 = 20, and type 1 with 0.1
		// gives 0.1 × 100 × 2 = 20.
		if (discountType == 1)
		{
			discountMoney = realAmount * discount;
		}
		else if (discountType == 2)
		{
			discountMoney = discount;
		}
		if(1 == perFull && 1 == discountType)
		{
			discountMoney = discount * referAmount;
		}

		if (1 == perFull)
		{
			discountMoney *= Math.floor(realAmount / referAmount);
		}

		// 最大优惠大于0且折扣金额大于最大交换金额
		if (maxDiscount > 0 && discountMoney > maxDiscount)
		{
			discountMoney = maxDiscount;
		}
		return roundToTwoDecimals(realAmount + discountMoney);
	}
	
	private double roundToTwoDecimals(double val) {
		// new BigDecimal(double) keeps the exact binary value, so halves that are not exact in
		// binary can round down; 2.675 becomes 2.67.
		return new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private void showLoading() {
		// Hiding first stops a running animation before the drawable is replaced, so back-to-back
		// show calls, such as onCardReceived followed by onPwdVerifiedSucc, restart it.
		if (ivPayProgress.getVisibility() == View.VISIBLE) {
			hideLoading();
		}
		ivPayProgress.setVisibility(View.VISIBLE);
		// The overlay becomes clickable to block taps on the screen below while loading;
		// hideLoading and the REQUEST_PAY callbacks undo this.
		progressLayout.setClickable(true);
		ivPayProgress.setImageResource(R.drawable.an_pay_loading_anim);
		loadingAnim = (AnimationDrawable) ivPayProgress.getDrawable();
		loadingAnim.start();
	}

	private void hideLoading() {
		ivPayProgress.setVisibility(View.GONE);
		progressLayout.setClickable(false);
		// Stops whichever drawable is current; the null check covers an ImageView that has no
		// drawable yet.
		loadingAnim = (AnimationDrawable) ivPayProgress.getDrawable();
		if (loadingAnim != null)
		{
			loadingAnim.stop();
		}
	}

	@Override
	public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult payEvidenceResult) {
		handler.sendEmptyMessage(MSG_HIDE_LOADING);
		// A null result only hides the loading; otherwise the remaining-attempts dialog is built
		// from errorNum.
		if (payEvidenceResult != null)
			showPwdErrorDialog(payEvidenceResult.errorNum);
	}

	/**
	 * The evidence and its type are filled in by onPwdVerifiedSucc and sent with the REQUEST_PAY
	 * call.
	 */
	private String payEvidence;
	private String payEvidenceType;
	private CardBean card;

	private boolean isCountrySupported() {
		// Uses an exact, case-sensitive name match against the last loaded list; an empty country
		// or list counts as unsupported.
		if (TextUtils.isEmpty(this.country) || ValidationUtils.isEmpty(countries)) {
			return false;
		} else {
			for (int i = 0; i < countries.size(); i++) {
				if (country.equals(countries.get(i).getName())) {
					return true;
				}
			}
			return false;
		}
	}

	private String getRulesUrl() {
		// Appends Country and Uid after the configured rule URL with '&', giving for example
		// ...&Country=Hong Kong&Uid=42; the country text is added as it stands.
		return DomainCache.getActiveDomain().getRechargeRuleUrl().toString()+"&Country="+country+"&Uid="+userId;
	}

	private boolean isWhole(double num) {
		Double dNum = num;
		// True when the int conversion equals the value: 5.0 gives true, 5.5 gives false, and
		// values outside the int range give false.
		return dNum.intValue() == dNum.doubleValue();
	}

	private void showPwdErrorDialog(int errorNum) {
		// Five wrong attempts are allowed. With errorNum 3 the message reports 2 tries left, and
		// "try again" re-clicks the commit button to restart payment. At 5 or more only close,
		// which finishes the screen, or the forgot-password flow remain.
		if (5 - errorNum > 0) {
			String msg = String.format(getString(R.string.wrong_payment_password_1), 5 - errorNum);
			final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", msg,
					false, true);
			dialog.setCancelButton(getString(R.string.try_again), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					btCommit.performClick();
				}
			});
			dialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(IPointRechargeActivity.this, CreditCardForgetActivity.class);
					intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
					intent.putExtra("payEvidenceType", "temporary");
					startActivity(intent);
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			String msg = getString(R.string.wrong_payment_password_2);
			final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", msg,
					false, true);
			dialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(IPointRechargeActivity.this, CreditCardForgetActivity.class);
					intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
					intent.putExtra("payEvidenceType", "temporary");
					startActivity(intent);
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
			});
			dialog.setDismissable(false, false);
		}
	}
}
