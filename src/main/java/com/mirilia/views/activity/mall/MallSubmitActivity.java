/*
 * Runs the checkout screen where a user enters a bill total for one merchant, plus an optional
 * amount excluded from discount, and then pays. onCreate starts three asynchronous loads (coupons,
 * balances and the movement list), and their callbacks feed shared fields that recalculate()
 * combines. It adds the member fee, subtracts the movement deduction and the coupon, takes the
 * balance share, and writes finalPayAmount onto the commit button. Committing opens a pay dialog.
 * Its result, a card broadcast, or a successful password check ends in onPwdVerifiedSucc, which
 * runs submitOrder on a worker thread. submitOrder builds JSON from the fields recalculate left
 * behind and reports back through Handlers, so recalculate must have run before submitOrder reads
 * those amounts.
 */
package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.account.CardManager;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.account.UserLevelManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.handler.PaymentResultHandler;
import com.mirilia.model.jsonentity.ContactInfo;
import com.mirilia.model.MembershipBean.FeeLevel;
import com.mirilia.model.MembershipBean.RateConfig;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.RechargeAllInfo;
import com.mirilia.model.shop.RechargeAllInfo.Banlace;
import com.mirilia.model.shop.ShanHui;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.view.ColorUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.coupon.CouponDisplayUtils;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.shop.UseCouponListActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.coupon.CouponRequest;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.shop.RechargeService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable view, as the RequestCallback for the coupon
 * request (CouponRequest is built with this), and as the PasswordListener that receives the
 * outcome of payment password verification.
 */
public class MallSubmitActivity extends MangerActivity implements OnClickListener, RequestCallback, PasswordManager.PasswordListener {
	
	private static final String TAG = "MallSubmitActivity";
	
	/**
	 * Request code passed to UseCouponListActivity.start and matched in onActivityResult to read
	 * back the coupon the user picked.
	 */
	public static final int REQUEST_COUPON_LIST = 2000;

	private Context context;
	private Business business;
	private BusinessTicket businessTicket;
	private TextView symbolText;
	
	private TextView outSymbolText;
	
	private TextView infoText;
	
	private TextView outInfoText;
	
	private TextView titleText;
	private TextView backView;
	private EditText totalInput;
	private EditText costInput;
	private RelativeLayout discountRow;
	private RelativeLayout totalRow;
	private RelativeLayout outOffRow;
	private RelativeLayout rootLayout;
	private ImageView ruleImage;
	private Button commitButton;
	private LinearLayout containerLayout;
	private LinearLayout unavailableLayout;
	private TextView outOfDiscountText;	//超出折扣金额
	
	
	private LinearLayout couponLayout;
	private TextView couponNumText;	//优惠券数量
	private TextView couponInfoText;	//优惠券说明
	private RelativeLayout couponRow;
	private TextView couponDiscountText;	//优惠券折扣
	/**
	 * Subtracted from payableAmount in recalculate and sent as the plat_coupon fields in
	 * buildOrderArray; null means no coupon is applied.
	 */
	private UseCoupon selectedCoupon;
	/**
	 * Raw coupon list from the server response; filterCoupons rebuilds usableCoupons and
	 * unusableCoupons from it on every call, so those two lists are derived and can be replaced at
	 * any time.
	 */
	private List<UseCoupon> allCoupons;
	private List<UseCoupon> usableCoupons;
	private List<UseCoupon> unusableCoupons;
	
	private RelativeLayout progressLayout;
	private ImageView payProgressImage;
	private final int stateIdle = 0;
	private final int stateLoading = 1;
	private final int stateDone = 2;
	private AnimationDrawable progressAnimation;
	
	
	
	private LinearLayout noDiscountLayout;	//不参与高折
	private ImageView noDiscountIcon;
	
	/**
	 * Created in onCreate on the main thread so that messages sent from submitOrder's worker
	 * thread run on the main thread: 0 hides the payment spinner, 1 shows it, 2 finishes the
	 * activity.
	 */
	private Handler resultHandler;
	
	/**
	 * Created lazily by getPayDialogTask and reset to null on each commit tap, so each payment
	 * attempt gets a fresh handler bound to the current business.
	 */
	private PaymentResultHandler payDialogTask;
	
	private final int bizType = 2;
	
	private CheckBox commonMemberCheckBox = null;
	private CheckBox seniorMemberCheckBox = null;
	private LinearLayout commonMemberLayout = null;
	private LinearLayout seniorMemberLayout = null;
	private TextView commonTitleText;
	private TextView seniorTitleText;
	private TextView seniorSubtitleText;
	private TextView commonSubtitleText;	
	
	private final String urlSuffix = "&Type=shanhui&BusinessId="; 
	
	private LocationDbService cacheProvider;
	
	
	private final int defaultType = 1;
	/**
	 * Amounts are in currency units: totalAmount comes from totalInput and discountAmount from
	 * costInput; payableAmount is after member fee, movement and coupon; balanceDeduct is the
	 * share covered by stored balances; finalPayAmount is payableAmount minus balanceDeduct, each
	 * rounded to two decimals by recalculate.
	 */
	private double balanceDeduct = 0.0;
	
	private double payableAmount;
	private double finalPayAmount;
	private double extraDiscount;
	private double discountAmount;
	private double totalAmount;
	
	private String currencySymbol = "";
	
	/**
	 * Two-decimal format used for the commit button label and for the coupon price sent in the
	 * order.
	 */
	private NumberFormat priceFormat = new DecimalFormat("0.00");
	
	private AddressBookDoc addressBookDoc;
	private int uid;
	private static final int MSG_SHOW_PROGRESS = 1;
	/**
	 * Only value messageHandler acts on; submitOrder's exception path sends it to hide the
	 * spinner.
	 */
	private static final int MSG_HIDE_PROGRESS = 20180330;
	
	/**
	 * Shut down in onDestroy.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	//shanhui movement	
	private MovementCallback movementCallback;
	/**
	 * Held as a field so the BalanceCallback instance stays reachable while the balance request is
	 * in flight; it holds only a weak reference back to this activity.
	 */
	private BalanceCallback balanceCallback;
	private ArrayList<UserMoventData.GoodsMoventData> movementList;
	/**
	 * Set by recalculate to the first movementList entry when movements apply, else null;
	 * buildOrderArray sends its id only when it is non-null and the movement checkbox is checked.
	 */
	private UserMoventData.GoodsMoventData selectedMovement;
	
	private TextView movementTitleText;
	private TextView movementRuleText;
	private TextView movementMaxMinusText;//max minus rule
	private TextView movementNaText;	//movent minus money
	private CheckBox movementCheckBox;
	
	private CheckBox balanceCheckBox;
	
	private double unusedAmount;
	private LinearLayout movementLayout;
	private LinearLayout balanceLayout;
	private TextView balanceNaText;
	/**
	 * Null until BalanceCallback delivers data; while null, recalculate skips the balance
	 * deduction entirely.
	 */
	private List<Banlace> balances;
	/**
	 * Created once on the first commit tap and reused, so every later payment attempt from this
	 * screen sends the same order_id.
	 */
	private String orderId = "";
	private String currencyUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_submit);
		context = this;
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// The screen cannot work without a Business; a null value finishes the activity
		// immediately below, before any view is bound.
		this.business = (Business)getIntent().getSerializableExtra("");
		
		cacheProvider = LocationDbService.getInstance(this);	
		addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		uid = addressBookDoc.getCurrentUid();
		
		if(business == null){
			finish();
			return;
		}else if (bundle != null) {
			currencySymbol = business.getCurrency_symbols();
			if (business != null && !ListUtils.isEmpty(business.getTicketList())) {
				if (bundle.containsKey("businessTicker")) {
					businessTicket = (BusinessTicket) bundle.getSerializable("businessTicker");
				} else {
					businessTicket = business.getTicketList().get(0);
				}
			}

		}
		currencyUnit = "";
		if (business != null) {
			currencyUnit = business.getCurrency_unit();
		}
		
		
		// Must run before setListeners and the view updates that follow, since they all
		// dereference fields that bindViews assigns.
		bindViews();
		
		symbolText.setText(currencySymbol);
		
		setListeners();
		
		updateCouponRow();
		
		unavailableLayout.setVisibility(View.GONE);
		noDiscountLayout.setVisibility(View.GONE);
		
		// Starts the coupon row with a zero count and an empty balance text; onSuccesful replaces
		// both once the coupon request returns.
		updateCouponState(0);
		showCouponBalance(null);
		
		titleText.setText(business.getName());
		
		
		progressLayout = (RelativeLayout) findViewById(R.id.progressbar_lay);
		// The overlay gets an empty click listener; once showPaymentLoading makes it clickable, it
		// swallows taps so views beneath it cannot be pressed during payment.
		progressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		progressLayout.setClickable(false);
		payProgressImage = (ImageView) findViewById(R.id.img_pay_progress);
		
		//shanhui movent
		movementCallback = new MovementCallback(this);
		// The manager calls back onShanhuiListReceived, which stores the list and refreshes the
		// movement row; onDestroy clears this callback.
		CustomerMovementManager.getInstance().setShanhuiListCallback(movementCallback);
		
		PasswordManager.getInstance().addListener(this);
		
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("com.mirilia.card");
		// On API 33 and later the receiver is registered as not exported; on older versions a
		// sender must hold the inner-broadcast permission. onDestroy unregisters it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cardReceiver, intFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cardReceiver, intFilter, com.mirilia.constant.ManifestConstant.PERMISSION_INNER_BROADCAST, null);
		}
		
		//fetch coupons
		
		ThreadUtils.execute(new Runnable(){
			public void run(){
				new CouponRequest(MallSubmitActivity.this).requestCoupons(uid, business.getPfType(), 100, "", 1, "use");
			}
		});
		
		
		//fetch balance
		balanceCallback = new BalanceCallback(this);
		// Loads the stored balances for the business's country; BalanceCallback hands them to
		// setBalances.
		new RechargeService(balanceCallback).getAllBalanceByCountry(1, business.getCountry());

		
		//balance and payment result
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					hidePaymentLoading();
					break;

				case 1:
					showPaymentLoading();
					break;

				case 2:
					finish();
					break;
					
				default:
					break;
				}
			}
		};
		
	}

	/**
	 * Stores the balance list that recalculate and updateMovement read, then hides the balance row
	 * when the list is empty.
	 */
	private void setBalances(List<Banlace> list){
		balances = list;
		updateBalanceVisibility(balances);
	}
					
	private void updateBalanceVisibility(List<Banlace> list){
		// Only the empty case is handled here: a null or empty list hides the balance row, and a
		// non-empty list leaves its visibility unchanged.
		if(list == null || list.size() == 0){
			balanceLayout.setVisibility(View.GONE);
			return;
		}
		
	}
	
	/**
	 * Called from MovementCallback when the movement list arrives. It first refreshes the member
	 * options, then shows the first movement's title and rules. The checkbox is reset to unchecked
	 * and the deduction label hidden until recalculate runs updateMovement with an amount.
	 */
	private void refreshMovement(){
		LogHelper.logDebug(TAG, "onShanhuiMoventListRefreshed()");
		
		updateMemberOptions();
		
		if (movementList == null || movementList.size() == 0) {
			movementLayout.setVisibility(View.GONE);
			return;
		}
		
		movementLayout.setVisibility(View.VISIBLE);
		
		UserMoventData.GoodsMoventData data = movementList.get(0);
		movementRuleText.setText(CustomerMovementManager.getInstance().getMinusRuleDescription(this, data, business.getCurrency_symbols()));
		movementMaxMinusText.setText(CustomerMovementManager.getInstance().getMaxMinusRuleDescription(this, data, business.getCurrency_symbols()));
		movementTitleText.setText(data.title);
		movementCheckBox.setChecked(false);
		movementCheckBox.setVisibility(View.VISIBLE);
		movementNaText.setVisibility(View.GONE);
		
	}


	private void updateCouponRow(){
		if(canUsePlatCoupon()){
			couponRow.setVisibility(View.VISIBLE);
		}else{
			couponRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns true only when the business's first ShanHui entry allows platform coupons;
	 * updateCouponRow uses it to show the coupon row and filterCoupons uses it to reject every
	 * coupon.
	 */
	private boolean canUsePlatCoupon(){
		ArrayList<ShanHui> shanhuiList = null;
		try{
			shanhuiList = (ArrayList<ShanHui>)business.getShanHuiList();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if (ValidationUtils.isEmpty(shanhuiList) || !shanhuiList.get(0).canUse_plat_coupon()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Picks the coupon with the highest price. A strict comparison keeps the earlier one on ties,
	 * e.g. prices 5, 10, 10 pick the first 10. Null entries after the first non-null one are
	 * skipped, and an empty or null list gives null.
	 */
	private UseCoupon pickBestCoupon(List<UseCoupon> coupons){
		if(coupons == null || coupons.size() == 0){
			return null;
		}
		UseCoupon resultCoupon = null;
		for(UseCoupon cc: coupons){
			
			if(resultCoupon == null){
				resultCoupon = cc;
				continue;
			}
			
			if( cc!= null){
				resultCoupon = (resultCoupon.getPrice()<cc.getPrice())?cc:resultCoupon;
			}
		}
		return resultCoupon;
	}

private void bindViews(){
	backView = (TextView) findViewById(R.id.iv_back);
	discountRow = (RelativeLayout) findViewById(R.id.rl_hasunjoin);
	rootLayout = (RelativeLayout) findViewById(R.id.layout);
	titleText = (TextView) findViewById(R.id.title_text);
	ruleImage = (ImageView) findViewById(R.id.iv_rulemessage);
	
	totalInput = (EditText) findViewById(R.id.et_inputtotalsum);
	costInput = (EditText) findViewById(R.id.et_cost);
	
	

	// Watchers fire on every change, including the setText calls that filterAmountInput and the
	// clamping logic make, so those writes run the watchers again.
	totalInput.addTextChangedListener(totalWatcher);
	costInput.addTextChangedListener(costWatcher);
	
	commitButton = (Button) findViewById(R.id.bt_commit);
	outOfDiscountText = (TextView) findViewById(R.id.tv_outofdiscount);
		
	containerLayout = (LinearLayout) findViewById(R.id.ll_container);
	noDiscountLayout = (LinearLayout) findViewById(R.id.ll_nodiscount);
	noDiscountIcon = (ImageView) findViewById(R.id.nodiscount_icon);
	totalRow = (RelativeLayout) findViewById(R.id.rl_total);
	outOffRow = (RelativeLayout) findViewById(R.id.rl_outoff);
	symbolText = (TextView) findViewById(R.id.tv_symbol);
	infoText = (TextView) findViewById(R.id.tv_info);
	
	outSymbolText = (TextView) findViewById(R.id.tv_symbol_out);
	outInfoText = (TextView) findViewById(R.id.tv_info_out);
	
	
	unavailableLayout = (LinearLayout) findViewById(R.id.ll_unavailable);
	couponNumText = (TextView) findViewById(R.id.tv_coupon_num);
	couponInfoText = (TextView) findViewById(R.id.tv_coupon_info);
	couponDiscountText = (TextView) findViewById(R.id.tv_coupon_discount);
	couponLayout = (LinearLayout) findViewById(R.id.ll_coupon);
	couponRow = (RelativeLayout) findViewById(R.id.rl_coupon);
	
	movementLayout = (LinearLayout) findViewById(R.id.movent_buy_lyt);
	// Hidden until movement data arrives through refreshMovement or recalculate.
	movementLayout.setVisibility(View.GONE);
	movementTitleText = (TextView) findViewById(R.id.movent_buy_movent_title);
	movementRuleText = (TextView) findViewById(R.id.movent_buy_movent_rule);
	movementMaxMinusText = (TextView) findViewById(R.id.movent_buy_movent_rule_max_minus);
	movementNaText = (TextView) findViewById(R.id.movent_buy_movent_n_a);
	
	movementCheckBox = (CheckBox) findViewById(R.id.movent_buy_movent_chk);
	// The checkbox cannot be toggled directly; it changes only through the movementLayout click
	// handler and through updateMovement, which checks it whenever a deduction applies.
	movementCheckBox.setEnabled(false);
	
	balanceNaText = (TextView)findViewById(R.id.balance_buy_balance_n_a);
	balanceCheckBox = (CheckBox) findViewById(R.id.balance_buy_balance_chk);
	balanceLayout = (LinearLayout) findViewById(R.id.balance_buy_lyt);
	
	
	bindMemberViews();
	
} 

/**
 * The common checkbox starts checked, so getMemberReduction adds the common fee as soon as a
 * member config with a level 1 exists. The field names do not match the ids: seniorTitleText shows
 * the common member's subtitle and commonSubtitleText the senior member's subtitle, and
 * updateMemberOptions writes them in that arrangement.
 */
private void bindMemberViews(){
	commonMemberLayout = (LinearLayout) findViewById(R.id.lay_commom_member);
	commonMemberCheckBox = (CheckBox) findViewById(R.id.commom_member);
	commonMemberCheckBox.setChecked(true);
	
	seniorMemberLayout = (LinearLayout) findViewById(R.id.lay_senior_member);
	seniorMemberCheckBox = (CheckBox) findViewById(R.id.senior_member);
	
	commonTitleText = (TextView) findViewById(R.id.title_common_member);
	seniorTitleText = (TextView) findViewById(R.id.subtitle_common_member);
	seniorSubtitleText = (TextView) findViewById(R.id.title_senior_member);
	commonSubtitleText = (TextView) findViewById(R.id.subtitle_senior_member);

}

	
	private void setListeners(){
		
		movementLayout.setOnClickListener(this);
		
		ruleImage.setOnClickListener(this);
		
		rootLayout.setOnClickListener(this);
		backView.setOnClickListener(this);
		totalRow.setOnClickListener(this);
		outOffRow.setOnClickListener(this);
		
		balanceLayout.setOnClickListener(this);
		
	
		
		//member layout
		seniorMemberLayout.setOnClickListener(this);
		commonMemberLayout.setOnClickListener(this);
		//end member layout
		commitButton.setOnClickListener(this);
		noDiscountLayout.setOnClickListener(this);
		couponRow.setOnClickListener(this);
		
		// Moves the cursor to the end on each touch; returning false lets the normal touch
		// handling (focus, keyboard) still run.
		totalInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				totalInput.requestFocus();
				totalInput.setSelection(totalInput.getText().toString().length());
				return false;
			}
			
		});
		
	
		
		
	} 

	
	
/**
 * Used by the commit handler when finalPayAmount is positive but below the business's minimum
 * payment.
 */
private void showMinimumPaymentDialog(){
		ConfirmDialog2 dialog = new ConfirmDialog2(MallSubmitActivity.this, "", 
				getResources().getString(R.string.shanhui_minimumpayment), true, false);
		dialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Rebuilds every amount from the two inputs. fetchMovent decides whether the first movement is
	 * applied, updateCoupon refilters coupons and re-picks the best one, and updateBalance applies
	 * stored balances. For example, total 100, movement 10, coupon 5 and member fee 20 give
	 * payable 105. With balances of 200 the balance takes all 105 and the final amount is 0. With
	 * 50 it takes 50 and the final amount is 55.
	 */
	private void recalculate(boolean fetchMovent, boolean updateCoupon, boolean updateBalance){
		double memberPrice = getMemberReduction();

		totalAmount = readAmount(totalInput);
		discountAmount = readAmount(costInput);
		
		extraDiscount = 0;
		payableAmount = totalAmount;
		
		if (selectedCoupon == null) {
			payableAmount = totalAmount;
		}
	
		
		

		// Without movements selectedMovement is cleared, so buildOrderArray omits movent_id.
		if (!fetchMovent) {			
			selectedMovement = null;
			movementNaText.setVisibility(View.GONE);
		} else {
			
			selectedMovement = movementList == null || movementList.isEmpty() ? null : movementList.get(0);
			// updateMovement also checks or unchecks movementCheckBox depending on whether a
			// deduction applies, and the next check reads that fresh state, so this call must come
			// first.
			updateMovement(selectedMovement, totalAmount - extraDiscount, fetchMovent);
			
			if (selectedMovement != null && movementCheckBox.isChecked()) {
				boolean canShare = hasSpecialMember();
				
				
				
				// The deduction depends on the amount, on the balance total counted only when the
				// balance box is checked, and on whether a member option allows combining offers.
				double movementPrice = selectedMovement.getMinusMoneyForPrice(totalAmount - extraDiscount, 
						RechargeAllInfo.getAllCharge_Price_ForChecked(balances, balanceCheckBox.isChecked()),
						canShare);
				

				
				movementPrice = AppUtils.roundTwoDecimals(movementPrice);
				payableAmount -= movementPrice;
				
				
			}
			
		}
		

		if (updateCoupon) {
			
			// Refiltering and then applying the default replaces any manually chosen coupon with
			// the best usable one; callers that must keep the user's pick pass updateCoupon as
			// false.
			filterCoupons(fetchMovent);
			applyDefaultCoupon();
			
		}
		
		
		if(selectedCoupon != null){
			payableAmount -= selectedCoupon.getPrice();
		}
		// The member fee is added after all deductions, so it is paid on top of the discounted
		// amount.
		payableAmount += memberPrice;
		
		finalPayAmount = payableAmount;
		
		
		balanceDeduct = 0;
		if(updateBalance && balances != null){	
			
			
			// Three cases against the balance sum: the balance covers everything, the remainder
			// would fall under the minimum payment, or the balance is used in full. For payable
			// 105, balances 100 and minimum 10, the remainder of 5 is under 10. The balance then
			// takes 100 minus (10 minus 5), which is 95, so 10 is left to pay.
			if( payableAmount - RechargeAllInfo.getAllCharge_Price(balances) <= 0){
				balanceDeduct = payableAmount;
			}else if (payableAmount - RechargeAllInfo.getAllCharge_Price(balances) > 0
					&& payableAmount  - RechargeAllInfo.getAllCharge_Price(balances) < business.getMin_pay_money())
			{
				
				double credit = payableAmount - RechargeAllInfo.getAllCharge_Price(balances);
				
				// leave at least the minimum pay money to be paid by other means
				double final_left_money = RechargeAllInfo.getAllCharge_Price(balances) 
						- (business.getMin_pay_money() - credit);
				// When the balances are too small to leave the minimum, e.g. payable 12, balances
				// 3 and minimum 10 (100 is not needed), 3 minus (10 minus 9) is still 2, but with
				// balances 0.5 the result would be negative, so no balance is used.
				if(final_left_money < 0){
					balanceDeduct = 0.0;
				}else{
					balanceDeduct = RechargeAllInfo.getAllCharge_Price(balances) 
							-  (business.getMin_pay_money() - credit);
				}
				
			}else{
				balanceDeduct =  RechargeAllInfo.getAllCharge_Price(balances);
			}
			
			balanceDeduct = AppUtils.roundTwoDecimals(balanceDeduct);
			finalPayAmount = payableAmount - balanceDeduct;
		}
		
		
		// Rounded again after the branches so that the label, the button and the order JSON all
		// see two-decimal values even when the balance step was skipped.
		balanceDeduct = AppUtils.roundTwoDecimals(balanceDeduct);
		finalPayAmount = AppUtils.roundTwoDecimals(finalPayAmount);
		payableAmount = AppUtils.roundTwoDecimals(payableAmount);
		
		if(balanceDeduct > 0){
			// The label concatenates the raw double, e.g. symbol "$" and 12.5 show as "-$12.5".
			balanceNaText.setText( "-" + currencySymbol + balanceDeduct);
			balanceNaText.setVisibility(View.VISIBLE);
		}else{
			balanceNaText.setVisibility(View.GONE);
		}
		
		commitButton.setText(currencySymbol + priceFormat.format(finalPayAmount) + " " + getString(R.string.confirm_confirm));
	}
	
/**
 * True when the user already has a member level or either member option is checked; this is passed
 * as the flag that lets a movement deduction combine with other offers.
 */
private boolean hasSpecialMember(){
		boolean hasHigh = UserLevelManager.getInstance().getUserLevel() != null;
		boolean canShare = (hasHigh || commonMemberCheckBox.isChecked()
				|| seniorMemberCheckBox.isChecked());
		return canShare;
	}
	
	/**
	 * Joins the uid and the current epoch milliseconds as digits, e.g. uid 42 at millis 1234567
	 * gives "421234567".
	 */
	private String createOrderId(long uid){
		return  "" + uid + (new Date()).getTime();
	}
	
	
 /**
  * Runs on a worker thread from onPwdVerifiedSucc. Member pay parameters are built only when a
  * member config and a checked level both exist, otherwise null is passed. A result count of 1
  * means success: the handler gets what 1 with the name, and the screen finishes. Any other count
  * is forwarded with the email, or -1 when no result came back.
  */
 private void submitOrder(){
	 
	 	ContactInfo contactInfo = null;
	 	
	 	try{
	 		RateConfig config = UserLevelManager.getInstance().getMemberConfig();
	 		
	 		JSONObject payParamObj = null;
	 		FeeLevel usedLevel;
	 		if(config != null && (usedLevel = getSelectedMember()) != null){
	 			payParamObj = buildPayParams(config.getCountry(), usedLevel.getLevel(), config.getLng(),
	 	 				usedLevel.getFee(), finalPayAmount, balanceDeduct);
	 		} 		

	 		
	 		contactInfo = ProducerWebService.addUserMember(buildOrderArray(), payParamObj, String.valueOf(AppApplication.getInstance(this.getApplicationContext()).getAddressBookDoc().getCurrentUid()), null, null, this.getApplicationContext());
	 		 // Hides the spinner through the main-thread handler whatever the result, because this
	 		 // method is not on the main thread.
	 		 resultHandler.sendEmptyMessage(0);
					
		 
		 if(contactInfo != null && contactInfo.getCount() == 1) {
			 Message msg = getPayDialogTask().obtainMessage();
			 msg.what = 1;
			 msg.obj = contactInfo.getName();
			 getPayDialogTask().sendMessage(msg);
			 
			 
			 resultHandler.sendEmptyMessage(2);
			 
			 
		 } else {
			 Message msg = getPayDialogTask().obtainMessage();
			 if (contactInfo != null){
				 msg.what = contactInfo.getCount();
				 msg.obj = contactInfo.getEmail();
			 } else {
				 msg.what = -1;
			 }
			 getPayDialogTask().sendMessage(msg);
		 }	 
			 			 
	 } catch (Exception e) {
		 e.printStackTrace();
		 // On an exception the pay handler receives the result count if one arrived, otherwise 10,
		 // and the spinner is hidden through messageHandler.
		 Message msg = getPayDialogTask().obtainMessage();
		 if (contactInfo != null){
			 msg.what = contactInfo.getCount();
		 } else {
			 msg.what = 10;
		 }
		 getPayDialogTask().sendMessage(msg);
		 messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		 
	 }
 }
 
 /**
  * Builds the handler on first use; the commit handler nulls the field before calling this so each
  * attempt starts fresh.
  */
 private PaymentResultHandler getPayDialogTask() {
		if (payDialogTask == null) {
			payDialogTask = new PaymentResultHandler(this, business, null, null);
		}
		return payDialogTask;
	}

	
	/**
	 * Produces a one-element array describing the order, with prices as cent strings. The member
	 * fee is taken out of finalPayAmount first. With fee 20, final 55, balance 50 and total 100:
	 * pay_money is 3500, balance_price 5000, reduce_price is round((100 - 35 - 50) * 100) = 1500,
	 * and act_price is 10000 minus 1500, which is 8500.
	 */
	public JSONArray buildOrderArray() {
		JSONArray jArray = new JSONArray();
		try {
			
			double payableTotal = getMemberReduction();
			// When finalPayAmount is below the member fee, the shortfall is charged to the balance
			// share. For fee 20 and final 10, movePayPrice is 10 and moneyPayPrice is 0, and the
			// balance share is reduced by 10 because buildPayParams bills that part to the fee.
			double movePayPrice = finalPayAmount >= payableTotal ? 0: payableTotal - finalPayAmount;
			double moneyPayPrice = finalPayAmount >= payableTotal ? finalPayAmount - payableTotal : 0;
			double balanceDeductVar = balanceDeduct - movePayPrice;
			
			int uid = AppApplication.getInstance(this.getApplicationContext()).getAddressBookDoc().getCurrentUid();
			 JSONObject defObj = new JSONObject();
			 defObj.put("Uid", uid);
			 defObj.put("order_id", this.orderId);
			 // Math.round on the cent value avoids float truncation, e.g. 19.99 * 100 is 1998.999…
			 // and rounds to 1999 rather than truncating to 1998.
			 defObj.put("sale_price", "" + (int)Math.round(1.0 * totalAmount * 100));
			 defObj.put("reduce_price", "" + (int) Math.round((1.0 * totalAmount - moneyPayPrice - balanceDeductVar) * 100));
			 defObj.put("act_price", "" + ((int)Math.round(1.0 * totalAmount * 100) -  (int) Math.round((1.0 * totalAmount - moneyPayPrice - balanceDeductVar) * 100)));
			 defObj.put("pay_money", "" + (int) Math.round(moneyPayPrice * 100));
			 defObj.put("balance_price", "" + (int) Math.round(balanceDeductVar * 100));
			 
			 

			 defObj.put("pay_evidence_type", "temporary");
			 defObj.put("pay_evidence", "" + PasswordService.getTemporaryEvidence());
			 
			 if (selectedMovement != null && !TextUtils.isEmpty(selectedMovement.id) && movementCheckBox != null && movementCheckBox.isChecked()) {
					defObj.put("movent_id", selectedMovement.id); // shanhui movement id
			}
			 
			 // Selected card index 1 maps to UnionPay, 4 to Wallet and 10 to Paylater; other
			 // indexes send no pay_way.
			 int selectedCardIndex = CardManager.getInstance().getSelectedIndex();
			 if(selectedCardIndex == 1){// union pay
				 defObj.put("pay_way", "UnionPay");
				 
				 CardBean userCard = CardManager.getInstance().getDefaultCard(this, "" + uid);
				 if(userCard != null && !StringUtils.isEmpty(userCard.getCustomerId())){
					 defObj.put("customer_id", userCard.getCustomerId()); //信用卡的用户id
				 }
				 
				 
			 }else if(selectedCardIndex == 4){
				 defObj.put("pay_way", "Wallet"); 
			 }  else if(selectedCardIndex == 10){
				 defObj.put("pay_way", "Paylater"); 
			 }
			 
			// Only business_id changes with a ticket: the ticket's business id when one exists,
			// otherwise the business's own; currency is the business symbol either way.
			if (businessTicket != null) {
				defObj.put("currency", business.getCurrency_symbols());
				defObj.put("business_id", businessTicket.getBusiness_id());
			} else {
				defObj.put("currency", business.getCurrency_symbols());
				defObj.put("business_id", business.getBusinessId());
			}

			defObj.put("ratecode", business.getCurrency_unit());
			if(selectedCoupon != null){
				// The coupon price is formatted to two decimals and parsed back, so e.g. 5.499999
				// is sent as 5.5.
				defObj.put("plat_coupon_price", Double.parseDouble(priceFormat.format(selectedCoupon.getPrice())));
				defObj.put("plat_coupon_id", selectedCoupon.getId());
			}
			defObj.put("pf_type", business.getPfType());
			
			
			 JSONObject dObj = new JSONObject();
			 JSONArray goodsArray = new JSONArray();
			 dObj.put("Goods", goodsArray);
			 
			 
			 // Side effect on the field: the symbol falls back to the ticket's currency when
			 // empty, and is then overwritten by the business symbol whenever that is non-empty.
			 if(TextUtils.isEmpty(currencySymbol) && businessTicket != null) {
					currencySymbol = businessTicket.getCurrency();
				}

				if(business != null && !StringUtils.isEmpty(business.getCurrency_symbols())){
					currencySymbol = business.getCurrency_symbols();
				}
			 
			 defObj.put("shanhui_id", "0");
			 // Sent unrounded in cents as doubles, e.g. total 100 with 30 excluded gives 7000.0
			 // for the usable part and 3000.0 for the excluded part.
			 defObj.put("shanhui_use_price", (this.totalAmount - this.discountAmount) * 100);
			 defObj.put("shanhui_nouse_price", this.discountAmount * 100);
			 defObj.put("Detail", dObj);
			 JSONObject tmpObj = new JSONObject();
				
				defObj.put("type", "shanhui");

				tmpObj.put("goods_id", business.getBusinessId());
				tmpObj.put("goods_name", business.getName());
				tmpObj.put("picname", business.getPicNames());
				tmpObj.put("type", "shanhui");
				tmpObj.put("goods_num", 1);
				tmpObj.put("total_price", AppUtils.roundTwoDecimals(totalAmount * 100));
				goodsArray.put(tmpObj);
				

			jArray.put(defObj);
		 } catch (Exception e) {
        	e.printStackTrace();
		}
        return jArray;
    }

	
	
	/**
	 * Returns 0 for a non-positive first value and the second value otherwise, e.g. (0, 7) gives 0
	 * and (50, 7) gives 7.
	 */
	private double pickAmount(double discounted, double remained){
		if(discounted <= 0){
			return 0;
		} else {
			return remained;
		}
	}
	

		

	


	
	/**
	 * Typing shows the currency symbol in place of the hint text; clearing the field restores the
	 * hint.
	 */
	public void updateSymbolVisibility(CharSequence s){
		if(s.length() > 0){
			infoText.setVisibility(View.GONE);
			symbolText.setVisibility(View.VISIBLE); 
		}else{
			infoText.setVisibility(View.VISIBLE);
			symbolText.setVisibility(View.GONE);
		}
	}
	public void updateOutSymbolVisibility(CharSequence s){
		if(s.length() > 0){
			outInfoText.setVisibility(View.GONE);
			outSymbolText.setVisibility(View.VISIBLE); 
		}else{
			outInfoText.setVisibility(View.VISIBLE);
			outSymbolText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Watches the amount excluded from discount. An excluded amount above the total is clamped
	 * back to the total text with a toast, e.g. total 50 and typed 60 become "50". Otherwise
	 * coupons are refiltered and a refresh is posted so recalculate runs after the watcher
	 * returns.
	 */
	private TextWatcher costWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filterAmountInput(costInput, s);
			updateOutSymbolVisibility(s);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			double totalAmount = readAmount(totalInput);
			if(  readAmount(costInput) > totalAmount){	
					// This setText runs the watcher again with the clamped value, which then takes
					// the refresh branch.
					costInput.setText(totalInput.getText().toString());
					costInput.setSelection(totalInput.getText().toString().length());
					ToastUtils.showToast( context, getResources().getString(R.string.shanhui_outdiscountmoney));
			} else {
				filterCoupons(movementCheckBox.isChecked());
				
	    		Message msg = refreshHandler.obtainMessage();  
	    		refreshHandler.sendMessage(msg);
			}
		}
	};

	
	/**
	 * Mirror of costWatcher for the total. When the total drops below the excluded amount, the
	 * excluded field is clamped to the total, e.g. excluded 30 and total edited to 20 make the
	 * excluded field "20". That change then runs costWatcher, which posts the refresh.
	 */
	private TextWatcher totalWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			filterAmountInput(totalInput, s);
			
	        //修改货币符号位置 
			updateSymbolVisibility(s);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int after, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if( readAmount(totalInput) >= readAmount(costInput)){
				
					filterCoupons(movementCheckBox.isChecked());
					
		    		Message msg = refreshHandler.obtainMessage();  
		    		refreshHandler.sendMessage(msg);
				
			}else{
				costInput.setText(totalInput.getText().toString());
				costInput.setSelection(totalInput.getText().toString().length());
				ToastUtils.showToast( context, getResources().getString(R.string.shanhui_outdiscountmoney));
			}	
		}
	};
	
	/**
	 * Recalculates with movements and coupons enabled and the balance following its checkbox;
	 * posting through this handler defers the work out of the text watcher callbacks.
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			recalculate(true, true, balanceCheckBox.isChecked());
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Normalizes an amount field as it is edited. Each field stores its last accepted text in its
	 * view tag so the two fields never share it. A lone "." becomes "0." with the cursor after it.
	 * Text the pattern rejects is replaced by the last accepted text. A value over 100000 loses
	 * its last character, e.g. "100001" becomes "10000".
	 */
	private void filterAmountInput(EditText input, CharSequence s){
		// each field keeps its own last accepted text
		lastInput = (String) input.getTag();
		if(".".equals(input.getText().toString().trim().substring(0))){
			s = "0" + input.getText().toString();
			input.setText(s);
			input.setSelection(2);
		}
		
		if(!amountPattern.matcher(s.toString()).matches()){
			input.setText(lastInput);
			
				if (!TextUtils.isEmpty(lastInput)) {
					input.setSelection(lastInput.length());
				}
		} else {
			String edString = input.getText().toString();
			if(!"".equals(edString) 
				&& (Double.parseDouble(edString) > 100000)){
				edString = input.getText().toString();
				edString = edString.subSequence(0, edString.length() - 1).toString();
				input.setText(edString);
				input.setSelection(edString.length());
			}
		}
		
		lastInput = input.getText().toString();
		input.setTag(lastInput);
		if (!TextUtils.isEmpty(lastInput)) {
			input.setSelection(lastInput.length());
		}
	}
	
    Pattern amountPattern = Pattern.compile("");
	String lastInput = null;
	
	/**
	 * An empty field reads as 0, otherwise the text is parsed as a double, e.g. "12.5" gives 12.5.
	 */
	private double readAmount(EditText input){
		return !StringUtils.isEmpty(input.getText().toString())?Double.parseDouble(input.getText().toString()):0;	
	}
	

	

	
	

	
	
	/**
	 * Shows the movement row for the given data and sets the checkbox from the computed deduction.
	 * A zero deduction disables and unchecks it, showing a grey n/a label only once a total has
	 * been typed. A non-zero one checks it and shows a red amount, e.g. 5 with "$" shows "-$5.0".
	 * When checkedNow is false the label is hidden at the end.
	 */
	private void updateMovement(
			UserMoventData.GoodsMoventData moventData, 
			double amount, 
			boolean checkedNow){
		// Hidden first so that a null movement leaves the row hidden.
		movementLayout.setVisibility(View.GONE);
		if(moventData == null){
			return;
		}
		movementLayout.setVisibility(View.VISIBLE);	
		movementRuleText.setText(CustomerMovementManager.getInstance().getMinusRuleDescription(this, moventData, business.getCurrency_symbols()));
		movementTitleText.setText(moventData.title);
		
		
		boolean canUserTogether = hasSpecialMember();
		
		double minusMoney = AppUtils.roundTwoDecimals(moventData.getMinusMoneyForPrice(
				amount, 
				RechargeAllInfo.getAllCharge_Price_ForChecked(balances, balanceCheckBox.isChecked()),
				canUserTogether));
						


		
		if(minusMoney == 0.0){
			movementLayout.setEnabled(false);
			movementCheckBox.setChecked(false);
			// no total price entered yet: don't display n/a
			if (totalInput.getText() == null || TextUtils.isEmpty(totalInput.getText().toString())) {
				movementCheckBox.setVisibility(View.VISIBLE);
				movementNaText.setVisibility(View.GONE);
			} else {
				movementNaText.setVisibility(View.VISIBLE);
				movementNaText.setText(getString(R.string.movent_rule_minus_n_a));
				movementNaText.setTextColor(ColorUtils.getColorCompat(this, R.color.c_969696));
			}
		}else{	
			movementLayout.setEnabled(true);
			movementCheckBox.setChecked(true);
			movementCheckBox.setVisibility(View.VISIBLE);
			movementNaText.setVisibility(View.VISIBLE);
			movementNaText.setText( "-" + currencySymbol + minusMoney);
			movementNaText.setTextColor(ColorUtils.getColorCompat(this, R.color.c_e31436));
		}
		
		if(!checkedNow){
			movementNaText.setVisibility(View.GONE);
		}
	}
	
	

	
	/**
	 * With moventUsedPrice fixed at 0, pickAmount gives 0 for any total, so the result equals the
	 * total input, e.g. 80 gives 80.
	 */
	private double getUsableTotal(boolean useMovent){
		double totalAmount = readAmount(totalInput);
		double moventUsedPrice = 0;
		
		double result = totalAmount - pickAmount(totalAmount, moventUsedPrice);
		return result;
	}
	
	
	/**
	 * Splits allCoupons so that each coupon lands in exactly one list. Coupons are unusable when
	 * platform coupons are not allowed, when their start time is in the future, or when any
	 * business or coupon location or currency field is empty. They are also unusable when the
	 * usable total is under their minimum, or when city, country, currency or type limits do not
	 * match. Empty or null allCoupons leaves both lists empty.
	 */
	private void filterCoupons(boolean useMovent){				
		usableCoupons = new ArrayList<UseCoupon>();
		unusableCoupons = new ArrayList<UseCoupon>();
		
		if(ListUtils.isEmpty(allCoupons)){
			return;
		}
		
		double usableTotal = getUsableTotal(useMovent);
		
		for(UseCoupon coupon: allCoupons){
			if(!canUsePlatCoupon()){
				unusableCoupons.add(coupon);
				continue;
			}
			
			// The shared timestamp and the coupon start time are both in seconds and are scaled to
			// milliseconds for the comparison.
			Date nowDate = new Date(TimestampHolder.getTimestamp()*1000L);
			Date stmDate = new Date(coupon.getStm()*1000L);
			
			// coupon not valid yet
			if( nowDate.getTime() < stmDate.getTime() ){
				unusableCoupons.add(coupon);
				continue;
			}else if(
							business != null
							&& !StringUtils.isEmpty( business.getCity() )
							&& !StringUtils.isEmpty( business.getCountry() )
							&& !StringUtils.isEmpty(business.getCurrency_symbols())
							&& !StringUtils.isEmpty(business.getCurrency_unit())
							&& !StringUtils.isEmpty(coupon.getCountry())
				 			&& !StringUtils.isEmpty(coupon.getCity())
				 			&& !StringUtils.isEmpty(coupon.getCurrency())
				 			&& !StringUtils.isEmpty(coupon.getCurrency_unit())
			 	){
				
				 	boolean cityAvailable = false;
				
			 		// A zero minimum means no threshold; otherwise, e.g., a minimum of 50 with a
			 		// total of 40 makes the coupon unusable and drops it if it was selected.
			 		if(coupon.getMin_use_price() != 0 && Double.valueOf(coupon.getMin_use_price()) != 0 && usableTotal < Double.valueOf(coupon.getMin_use_price())){
			 			
			 			if(selectedCoupon != null && coupon.equals(selectedCoupon)){
			 				selectedCoupon = null;
			 			}
			 			unusableCoupons.add(coupon);
			 			continue;
			 		}
			 		
				 	// The city must be "all" or match the business city, and the country must
				 	// match, for the coupon to count as available here.
				 	if( !"all".equalsIgnoreCase(coupon.getCity()) 
				 			&& !coupon.getCity().equalsIgnoreCase(business.getCity())
				 		){
				 	}else if(coupon.getCountry().equalsIgnoreCase(business.getCountry())){				
				 		cityAvailable = true;
				 	}
					
					
				 	boolean currencyValid = false;
					if (coupon.getCurrency().equalsIgnoreCase(business.getCurrency_symbols())
							&& coupon.getCurrency_unit().equalsIgnoreCase(business.getCurrency_unit())) {
						
						currencyValid = true;
				 	}
					// A usable coupon also needs a matching currency symbol and unit, a business
					// type equal to the business's or "all", and a goods type of "all".
					if( cityAvailable && currencyValid
							&& !StringUtils.isEmpty(coupon.getLimit_goods_type())
						){
						boolean available = false;
						//判断注册商贾类型
						if(business != null && business.getPfType().equalsIgnoreCase(coupon.getLimit_business_type())){
							available = true;
						}
							
						if((available || "all".equalsIgnoreCase(coupon.getLimit_business_type()))
								&& "all".equalsIgnoreCase(coupon.getLimit_goods_type())){
							usableCoupons.add(coupon);
							
							if(selectedCoupon != null && coupon.equals(selectedCoupon)){
				 				selectedCoupon = null;
				 			}
							continue;
						}
					}	
			}
			unusableCoupons.add(coupon);
		}
	}
	
	 
	/**
	 * Dispatches every tap registered in setListeners by view id.
	 */
	@Override
	public void onClick(View view)
	{ 
		switch(view.getId()){
		case R.id.bt_commit:{

			// Committing with an empty total only shows a toast.
			if(TextUtils.isEmpty(totalInput.getText())){
				Toast.makeText(getApplicationContext(), getString(R.string.shanhui_amount), Toast.LENGTH_SHORT).show();
				return;
			}
			
			payDialogTask = null;
			
			getPayDialogTask();
			
			readAmount(totalInput);
			readAmount(costInput);
			
		
			if(finalPayAmount > 0
					&& finalPayAmount < business.getMin_pay_money()){			
				showMinimumPaymentDialog();
				return;
			}
			
			if(TextUtils.isEmpty(orderId)){//Prepare order id
				this.orderId = createOrderId((long) addressBookDoc.getCurrentUid());
			}
			
			
			// The value from getPayCountryCode is parsed as a number, with 0 when it is null, and
			// compared against finalPayAmount to decide the pay-later path.
			float balanceRemain = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0": CardManager.getPayCountryCode());

			
			// The pay-later dialog (pay type 10) opens only when pay-later is on, the parsed value
			// covers the amount, the country is "United States", the source type is 1 and at least
			// one card exists. Otherwise the wallet type 4 is used. Both use request code 2,
			// handled in onActivityResult.
			if( CardManager.isPayLater()  
					&& balanceRemain >= finalPayAmount
					&& business.getCountry().equals("United States")
					&& CardManager.getSourceType() == 1
					&& CardManager.getInstance().getCards() != null && CardManager.getInstance().getCards().size() > 0){
	
				PayDialogActivity.startPayDialogWithFlags(this, 2, business.getCurrency_symbols(), currencyUnit,
						finalPayAmount, 10, null, isCommonOnlyMember(), false);
				break;
			}
			
			PayDialogActivity.startPayDialogWithFlags(this, 2, business.getCurrency_symbols(), currencyUnit,
					finalPayAmount, 4, null, isCommonOnlyMember(), false);
			break; 
		}
		
		case R.id.iv_back:{
			onBackPressed();
			break;
		}
	
		case R.id.movent_buy_lyt:{
			
			// Toggles the movement box and recalculates with movements on or off, which also
			// resets the coupon to the best usable one.
			boolean movementChecked = !movementCheckBox.isChecked();
		
			movementCheckBox.setChecked(movementChecked);		
		
			recalculate(movementChecked, true, balanceCheckBox.isChecked());			
			break;
		}
		
		case R.id.balance_buy_lyt:{
			boolean balanceChecked = !balanceCheckBox.isChecked();	
			balanceCheckBox.setChecked(balanceChecked);		
		
			// Passes updateCoupon as false so the current coupon survives a balance toggle, while
			// movements stay enabled.
			recalculate(true, false, balanceChecked); 
			break;
		}
		
		
		
		// The two member options are exclusive: checking one unchecks the other, and tapping a
		// checked one leaves neither checked, so no member fee is added.
		case R.id.lay_commom_member:{
			
			if(commonMemberCheckBox.isChecked()){
				commonMemberCheckBox.setChecked(false);
			}else{
				commonMemberCheckBox.setChecked(true);
				seniorMemberCheckBox.setChecked(false);
			}

			recalculate(true, true, balanceCheckBox.isChecked());
			break;
		}
		case R.id.lay_senior_member:{
			
			if( seniorMemberCheckBox.isChecked()){
				seniorMemberCheckBox.setChecked(false);
			}else{
				seniorMemberCheckBox.setChecked(true);
				commonMemberCheckBox.setChecked(false);
			}
			
			recalculate(true, true, balanceCheckBox.isChecked());
			break;
		}
		

		case R.id.layout: {
			KeyboardUtils.hideKeyboard(totalInput, this);
			break;
		}
		
		// With no total the excluded-amount row stays hidden. Otherwise taps alternate showing the
		// row and, when hiding it, clearing its text, which runs costWatcher and recalculates.
		case R.id.ll_nodiscount:
            if(readAmount(totalInput) == 0){
                discountRow.setVisibility(View.GONE);
                noDiscountIcon.setImageResource(R.drawable.ic_add_ico_circle);
            }else if(discountRow.getVisibility() == View.GONE){
				discountRow.setVisibility(View.VISIBLE);
				noDiscountIcon.setImageResource(R.drawable.minus_ico_circle);
			}else{
				costInput.setText("");
				discountRow.setVisibility(View.GONE);
				noDiscountIcon.setImageResource(R.drawable.ic_add_ico_circle);
			}
			break;
			
		case R.id.et_inputtotalsum:
			totalInput.requestFocus();
			totalInput.setSelection(totalInput.getText().toString().length());
			break;
			
		case R.id.tv_outofdiscount:
			costInput.requestFocus();
			costInput.setSelection(costInput.getText().toString().length());
			break;
			
		case R.id.rl_total:
			totalInput.requestFocus();
			KeyboardUtils.showKeyboard(totalInput, this);
			break;
			
		case R.id.rl_outoff:
			costInput.requestFocus();
			KeyboardUtils.showKeyboard(costInput, this);
			break;
			
			
		case R.id.rl_coupon:{
			
			
			// Opens the coupon picker with the current split and selection; the choice returns
			// through REQUEST_COUPON_LIST.
			UseCouponListActivity.start(
					this, 
					(ArrayList<UseCoupon>)usableCoupons, 
					(ArrayList<UseCoupon>)unusableCoupons,
					selectedCoupon,
					REQUEST_COUPON_LIST);
			
			break;
		}
			
		default:
			break;
		}
		
	}
	
	
	
	

	
	
	/**
	 * True only when the common option is checked and the senior one is not.
	 */
	private boolean isCommonOnlyMember(){
		return  seniorMemberCheckBox.isChecked()? false: commonMemberCheckBox.isChecked()? true: false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		
		switch(requestCode){
		// Result of the pay dialog opened with request code 2. When it asks for a different pay
		// type, the payment selector opens with request code 1413. A newly added card submits
		// straight away behind the spinner. Otherwise a non-empty password goes to
		// PasswordManager, whose listener callbacks continue the flow.
		case 2:
			if(data != null){
				boolean changeCard = data.getBooleanExtra("to_select_pay_type", false);
				if(changeCard){
					if (data.getBooleanExtra("toWechatPay", false)) {
						SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbol, currencyUnit, finalPayAmount, false, new int[]{5}, false, CardManager.getInstance().getDefaultCard(this, "" + uid), "temporary");
					} else {
						SelectPaymentDialogActivity.setUsRegionPayEnabled(true);
						SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbol, currencyUnit, finalPayAmount, false, new int[]{}, false, isCommonOnlyMember(), CardManager.getInstance().getDefaultCard(this, "" + uid), "temporary", false);
					}
				}else {
					CardBean card = (CardBean) data.getSerializableExtra("newCardAdded");
					if(card != null){
						resultHandler.sendEmptyMessage(1);
						
						onPwdVerifiedSucc(null);
					} else{
						String pwd = data.getStringExtra("");
						if(!TextUtils.isEmpty(pwd)){
							resultHandler.sendEmptyMessage(1);
							PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
						}
					}
				}
			}
			break;
			
		case 1413: //Select Pay Type Activity
			// The chosen pay type defaults to 1 and is stored as the selected card index, which
			// buildOrderArray turns into pay_way. Type 10 reopens the pay dialog only under the
			// pay-later conditions; other types open it with the default card.
			int payType = data.getIntExtra("paytype", 1);
			CardManager.getInstance().setSelectedIndex(payType);
			if(payType == 10){
				float balanceRemain = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0": CardManager.getPayCountryCode());
				if(CardManager.isPayLater() && finalPayAmount <= balanceRemain && CardManager.getSourceType() == 1){
					PayDialogActivity.startPayDialogWithFlags(this, 2, business.getCurrency_symbols(), currencyUnit,finalPayAmount, 10
											, null, isCommonOnlyMember(), false);
				}
			} else {
				PayDialogActivity.startPayDialogWithCard(this, 2, business.getCurrency_symbols(), currencyUnit, 
						finalPayAmount, payType, CardManager.getInstance().getDefaultCard(this, "" + uid));
			}
			break;
			
		case REQUEST_COUPON_LIST:
			
			if( data == null || data.getExtras() == null){
				return;
			}
			
			Bundle bundle = data.getExtras();
			// The picker's choice, or null for none, replaces the current coupon. Recalculating
			// with updateCoupon set to false keeps pickBestCoupon from overriding the user's
			// choice.
			selectedCoupon = (UseCoupon)bundle.getSerializable("useCoupon");
			
			if(selectedCoupon != null){
				
				
				showCouponInfo(selectedCoupon);
				
				recalculate(movementCheckBox.isChecked(), false, balanceCheckBox.isChecked());
				
			}else {
				
				updateCouponState(usableCoupons.size());
				recalculate(movementCheckBox.isChecked(), false, balanceCheckBox.isChecked());
			}
			break;
			
		default:
			break;
		}
		
	}
	 
	
	
	/**
	 * Holds the activity weakly so the manager's stored callback does not keep a destroyed screen
	 * alive; the list is dropped when the activity is gone.
	 */
	private static class MovementCallback implements CustomerMovementManager.ShanhuiListCallback{
		
		WeakReference<MallSubmitActivity> activityRef;

		public MovementCallback(MallSubmitActivity activity) {
			activityRef = new WeakReference<MallSubmitActivity>(activity);
		}

		@Override
		public void onShanhuiListReceived(ArrayList<UserMoventData.GoodsMoventData> data) {
			MallSubmitActivity activity = activityRef.get();
			
			if (activity == null) {
				return;
			}

			activity.movementList = data;
			activity.refreshMovement();
		}
		
	}
	

	
	
	@Override
	protected void onDestroy() {
		if(executor != null){
			executor.shutdown();
		}
		
		CustomerMovementManager.getInstance().clearShanhuiListCallback();
		PasswordManager.getInstance().removeListener(this);
		
		// the receiver is only registered when a business was passed in
		if (cardReceiver != null && business != null) {
			unregisterReceiver(cardReceiver);	
		}
		
		super.onDestroy();
	}





	/**
	 * No work for the start or failure of the coupon request; the coupon row keeps its initial
	 * empty state.
	 */
	@Override
	public void onStart(int requestCode) {

		
	}



	@Override
	public void onNetErro(int requestCode) {
		
		
	}



	@Override
	public void onDataParseErro(int requestCode) {
		
		
	}





	/**
	 * Handles the coupon response. UI work is posted with runOnUiThread because the request was
	 * issued from a background thread. All coupons count as unusable until filterCoupons splits
	 * them, and then the best usable one is applied.
	 */
	@Override
	public void onSuccesful(final int requestCode, final ResponseData<?> response) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				
				allCoupons = (List<UseCoupon>) response.getData();
				unusableCoupons = allCoupons;
				

				showCouponBalance(allCoupons);

				
				filterCoupons(movementCheckBox.isChecked());
				
				applyDefaultCoupon();
			}
		});
	
	}
	
/**
 * Selects the highest-priced usable coupon and shows its details; with none, the row shows the
 * usable count and the total of all coupons.
 */
private void applyDefaultCoupon(){
	selectedCoupon = pickBestCoupon(usableCoupons);
	if(selectedCoupon != null){
		showCouponInfo(selectedCoupon);
	}else{
		updateCouponState(usableCoupons.size());
		showCouponBalance(allCoupons);
	}
}
	
	/**
	 * Both branches show the count text and hide the coupon details; only a positive count enables
	 * the row.
	 */
	private void updateCouponState(int couponsNum){
		if(couponsNum > 0){
			couponRow.setEnabled(true);
			couponNumText.setVisibility(View.VISIBLE);
			couponLayout.setVisibility(View.GONE);			
			couponInfoText.setVisibility(View.GONE);
			
		}else{
			couponNumText.setVisibility(View.VISIBLE);
			couponLayout.setVisibility(View.GONE);			
			couponInfoText.setVisibility(View.GONE);				
		}
	}
	
	
	/**
	 * Writes the summed coupon value with the currency symbol into the count text; passing null is
	 * used before any coupons have loaded.
	 */
	private void showCouponBalance(List<UseCoupon> coupons){
			
		String couponBalanceString = CouponDisplayUtils.formatPriceWithSymbol(coupons, null, currencySymbol);
		couponNumText.setText( String.format( 
    			getResources().getString(R.string.pay_coupon_money_left),
    			couponBalanceString));
	}
	
	/**
	 * The headline shows the price cut to an integer while the detail shows the full value, e.g.
	 * 5.5 appears as "5" and "5.5". A coupon without a currency falls back to "$".
	 */
	private void showCouponInfo(UseCoupon coupon){
		couponNumText.setVisibility(View.GONE);
		
		if(!StringUtils.isEmpty(coupon.getCurrency()))
		{
			couponDiscountText.setText(String.format( 
	    			getResources().getString(R.string.coupon_use_discount),	    			
	    			coupon.getCurrency() + String.valueOf((int)coupon.getPrice())) );
			couponInfoText.setText(String.format( 
	    			getResources().getString(R.string.coupon_use_case3),	    			
	    			coupon.getCurrency() + String.valueOf(coupon.getPrice()),
	    			coupon.getCurrency() + String.valueOf(coupon.getMin_use_price()) ));
		}else
		{
			couponDiscountText.setText(String.format( 
	    			getResources().getString(R.string.coupon_use_discount),	    			
	    			"$" + String.valueOf((int)coupon.getPrice())) );
			couponInfoText.setText(String.format( 
	    			getResources().getString(R.string.coupon_use_case3),	    			
	    			"$" + String.valueOf(coupon.getPrice()),
	    			"$" + String.valueOf(coupon.getMin_use_price()) ));
		}
		couponLayout.setVisibility(View.VISIBLE);				
		couponInfoText.setVisibility(View.VISIBLE);
		couponRow.setEnabled(true);
	}


	/**
	 * Delivers the balance list to the activity if it still exists; failures are only logged,
	 * leaving balances null so no balance is deducted.
	 */
	private static class BalanceCallback implements RequestCallback{
		
		private WeakReference<MallSubmitActivity> activityRef;
		
		
		private BalanceCallback(MallSubmitActivity activity) {
			activityRef = new WeakReference<MallSubmitActivity>(activity);
		}


		@Override
		public void onStart(int requestId) {

			
		}

		@Override
		public void onNetErro(int requestId) {
			LogHelper.logDebug(TAG, "BalanceRequestCallback onNetErro()");
			
		}

		@Override
		public void onDataParseErro(int requestId) {
			LogHelper.logDebug(TAG, "BalanceRequestCallback onDataParseErro()");
			
		}

		@Override
		public void onSuccesful(int requestId, ResponseData<?> data) {
			LogHelper.logDebug(TAG, "BalanceRequestCallback onSuccesful()");
			MallSubmitActivity activity = activityRef.get();
			if(activity != null){
				activity.setBalances( (List<Banlace>)data.getData() );
			}
			
		}
		
	}
	
	
	/**
	 * Handles only MSG_HIDE_PROGRESS; created at field initialization on the main thread, so the
	 * worker thread in submitOrder can use it to touch views.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_HIDE_PROGRESS:{		
				hidePaymentLoading();
				break;
			}
			
			default:
				break;
			}

			
				
		}
	};
	
	
	@Override
	protected void onPause() {
		// Closes both keyboards, then reports how long the screen was shown; e.g. startTime 1000
		// and a pause at 6000 report 5000 ms.
		KeyboardUtils.hideKeyboard(costInput, getApplicationContext());
		KeyboardUtils.hideKeyboard(totalInput, getApplicationContext());
		super.onPause();
		
		// log leaving the page
		long etm = System.currentTimeMillis();
		
		LogObj.LogDetail detail = new LogObj.LogDetail();
		detail.setActid(110);
		
		detail.setUid(CSConstants.contact.getUid());
		
		JSONObject other = new JSONObject();
		try {
			if (business != null) {
				other.put("", business.getBusinessId());
			}
			if (businessTicket != null) {
				other.put("", businessTicket.getId());
		
			}
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		detail.setOther(other.toString());
		detail.setTtm(etm - startTime);
		detail.setStm(startTime);
		detail.setEtm(etm);	
		LogReporter.report(this.getApplicationContext(), detail);
	}





	/**
	 * Set at construction and reset in each onResume, so the time reported in onPause covers only
	 * the latest visible period.
	 */
	long startTime = System.currentTimeMillis();
	@Override
	protected void onResume() {
		KeyboardUtils.hideKeyboard(costInput, getApplicationContext());
		KeyboardUtils.hideKeyboard(totalInput, getApplicationContext());
		startTime = System.currentTimeMillis();
		super.onResume();
	}
	
	
	/**
	 * Skipped while finishing so no dialog is attached to a closing screen.
	 */
	private void showErrorDialog(String errorMessage){
		if(isFinishing()){
			return;
		}
		final ConfirmDialog2 dialog = new ConfirmDialog2(this, 
				getResources().getString(R.string.error_message), 
				errorMessage, true, false);

		dialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();			
			}		
		});		
	}



	/**
	 * The evidence result is not used; submitOrder and its web service call run on a background
	 * thread, which is why it reports back only through handlers.
	 */
	@Override
	public void onPwdVerifiedSucc(final PasswordService.PayEvidenceResult result) {

		ThreadUtils.execute(new Runnable(){
			public void run(){
				submitOrder();
			}
		});
	}



	@Override
	public void onError(String errorMessage) {
		showErrorDialog(errorMessage);
	}



	/**
	 * Hides the spinner, then shows the password error dialog when a result with an error count is
	 * present.
	 */
	@Override
	public void onPwdVerifiedFailed(final PasswordService.PayEvidenceResult result) {
		resultHandler.sendEmptyMessage(0);
		
		if(result != null){
			showPasswordError(result.errorNum);
		}
	}
	

	


	/**
	 * A broadcast carrying a new card shows the spinner, selects card index 1 (UnionPay in
	 * buildOrderArray) and submits the order at once.
	 */
	private BroadcastReceiver cardReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mirilia.card")) {
				CardBean newCard = (CardBean) intent.getSerializableExtra("card");
				if (newCard != null) {
					resultHandler.sendEmptyMessage(1);
					CardManager.getInstance().setSelectedIndex(1);
					onPwdVerifiedSucc(null);
				}
			}
		}
	};
	
	/**
	 * Makes the overlay clickable so it swallows taps, then starts the loading animation drawable.
	 */
	private void showPaymentLoading(){
		payProgressImage.setVisibility(View.VISIBLE);
		progressLayout.setClickable(true);
		payProgressImage.setImageResource(R.drawable.an_pay_loading_anim);
		progressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
		progressAnimation.start(); 
	}
	
	private void hidePaymentLoading(){
		payProgressImage.setVisibility(View.GONE);
		progressLayout.setClickable(false);
		// getDrawable can be null if loading was never shown, so stop is called only on a non-null
		// drawable.
		progressAnimation = (AnimationDrawable) payProgressImage.getDrawable();
		if(progressAnimation != null){
			progressAnimation.stop();
		}		
	}
	
	
	/**
	 * Shows the remaining attempts out of 5, e.g. 2 errors shows 3. "Try again" taps commit again.
	 * At 5 or more errors only close, which finishes the screen, and the forgot-password route
	 * remain.
	 */
	private void showPasswordError(final int errCount) {
		int errors = 5 - errCount;
		if (errors > 0) {
			String message = String.format(getString(R.string.wrong_payment_password_1), errors);
			final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", message, false, true);
			
			dialog.setCancelButton(getString(R.string.try_again), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					commitButton.performClick();
				}
			});
			dialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					Intent intent = new Intent(MallSubmitActivity.this, CreditCardForgetActivity.class);
					intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
					intent.putExtra("payEvidenceType", "temporary");
					startActivity(intent);
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			String message = getString(R.string.wrong_payment_password_2);
			final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", message, false, true);
			
			dialog.setCancelButton(getString(R.string.close), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					MallSubmitActivity.this.finish();
				}
			});
			dialog.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					Intent intent = new Intent(MallSubmitActivity.this, CreditCardForgetActivity.class);
					intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
					intent.putExtra("payEvidenceType", "temporary");
					startActivity(intent);
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
			});
			dialog.setDismissable(false, false);
		}
	}
	
	/**
	 * Builds the membership payment part. When payMoney covers the fee, the whole fee is paid and
	 * no balance is used. Otherwise the balance takes the shortfall. Fee 20 with payMoney 10 gives
	 * pay_money "1000" and balance_price "1000"; payMoney 55 gives "2000" and "0". Returns null
	 * when building the JSON throws.
	 */
	public JSONObject buildPayParams(String code, int level, String lang, double feeMoney, double payMoney, double payBalance) {
		double payableTotal = feeMoney;
		double balanceDeductVar;
		if (payMoney >= payableTotal) {
			balanceDeductVar = 0;
			payMoney = payableTotal;
		} else {
			balanceDeductVar = payableTotal - payMoney;
		}
		
		
		int savedUid= 0;
		
		int sale_price = (int)Math.round(100 * payableTotal);
		int incomePrice = (int) Math.round(100* payMoney);
		int balancePrice = (int)Math.round(balanceDeductVar * 100);
		
		savedUid = AppApplication.getInstance(this.getApplicationContext()).getAddressBookDoc().getCurrentUid();
		
		try {
			 JSONObject defObj = new JSONObject();

			 defObj.put("uid", "" + savedUid);
			 defObj.put("", "" + sale_price);
			 defObj.put("country", code);
			 defObj.put("level", level + "");
			 defObj.put("language", lang + "");
			 defObj.put("pay_money", "" + incomePrice);
			 defObj.put("balance_price", "" + balancePrice);
			 defObj.put("pay_evidence_type", "temporary");
			 defObj.put("pay_evidence", "" + PasswordManager.getInstance().getEncryptKey());
			
						
			 
			 int selectedCardIndex = CardManager.getInstance().getSelectedIndex();
			CardBean userCard = CardManager.getInstance().getDefaultCard(this, "" + savedUid);
			// customer_id is added whenever the default card has one, whatever card index is
			// selected.
			if(userCard != null && !StringUtils.isEmpty(userCard.getCustomerId())){
				 defObj.put("customer_id", userCard.getCustomerId()); //信用卡的用户id
			 }
				

			if(selectedCardIndex == 1){
					defObj.put("pay_way", "UnionPay");
			}else if (selectedCardIndex == 4) {
					defObj.put("pay_way", "Wallet");
			}
			
			return defObj;
		} catch (Exception e) {
        	e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Shows the member options only when the config's currency matches the business's currency
	 * unit. Each level 1 or 2 entry fills its texts and shows its row. Afterwards common is
	 * checked when level 1 exists, otherwise senior when level 2 exists.
	 */
	private void updateMemberOptions() {
		
		
		RateConfig config = UserLevelManager.getInstance().getMemberConfig();
		
		if (config == null) {
			return;
		}
		
		ArrayList<FeeLevel> levels = config.getLevels();
		
		if(levels == null){
			return;
		}
		
		if(config.getCurrency() == null 
				|| !config.getCurrency().equalsIgnoreCase(business.getCurrency_unit())){
			return;
		}
		
		boolean commomLevel = false;
		boolean seniorLevel = false;
		
		for(int i = 0; i < levels.size(); i++){
			FeeLevel level = levels.get(i);
			
			if(level.getLevel() == 1){//Common Member
				commonTitleText.setText(level.getTitle());
				seniorTitleText.setText(level.getText());
				commonMemberLayout.setVisibility(View.VISIBLE);
				commomLevel = true;
			}else if(level.getLevel() == 2){//Senior Member
				seniorSubtitleText.setText(level.getTitle());
				commonSubtitleText.setText(level.getText());
				seniorMemberLayout.setVisibility(View.VISIBLE);
				seniorLevel = true;
			}
			
		}
		
		if(commomLevel){
			commonMemberCheckBox.setChecked(true);
			seniorMemberCheckBox.setChecked(false);
		}else if(seniorLevel){
			commonMemberCheckBox.setChecked(false);
			seniorMemberCheckBox.setChecked(true);
		}
		
	}

	
	/**
	 * Returns the fee of the first level in list order whose checkbox is checked, or 0. For
	 * example, levels 1 (fee 20) and 2 (fee 50) with senior checked give 50.
	 */
	private double getMemberReduction() {
		RateConfig config = UserLevelManager.getInstance().getMemberConfig();
		
		if (config == null) {
			return 0;
		}
		
		ArrayList<FeeLevel> levels = config.getLevels();
		
		if(levels == null){
			return 0;
		}
		
		
		
		for(int i = 0; i < levels.size(); i++){
			FeeLevel level = levels.get(i);
			
			if(level.getLevel() == 1){//Common Member
				if(commonMemberCheckBox != null && commonMemberCheckBox.isChecked()){
					return level.getFee();
				}
			}else if(level.getLevel() == 2){//Senior Member
				if(seniorMemberCheckBox != null && seniorMemberCheckBox.isChecked()){
					return level.getFee();
				}
			}
			
		}
		
		return 0;
	}
	
	/**
	 * Same search as getMemberReduction but returns the level itself; submitOrder uses it for the
	 * level number and fee.
	 */
	private FeeLevel getSelectedMember() {
		RateConfig config = UserLevelManager.getInstance().getMemberConfig();
		
		if (config == null) {
			return null;
		}
		
		ArrayList<FeeLevel> levels = config.getLevels();
		
		if(levels == null){
			return null;
		}
		
		
		for(int i = 0; i < levels.size(); i++){
			FeeLevel level = levels.get(i);
			
			if(level.getLevel() == 1){//Common Member
				if(commonMemberCheckBox != null && commonMemberCheckBox.isChecked()){
					return level;
				}
			}else if(level.getLevel() == 2){//Senior Member
				if(seniorMemberCheckBox != null && seniorMemberCheckBox.isChecked()){
					return level;
				}
			}
			
		}
		return null;
	}

}
