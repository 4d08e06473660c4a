/*
 * Runs the checkout screen for mall goods. It takes the items passed in the launching intent and
 * shows them grouped by business. It then loads the shipping address, coupons, balance, share
 * discount, movent offers and member plans, works out the amount due, and submits the order.
 * onCreate starts up to four background requests; they report back as uiHandler message codes, and
 * the loading mask closes once requestCount reaches requestTotal. Checkbox, coupon, postage and
 * address changes lead back to updateTotal, which rebuilds payAmount from cartTotal in a fixed
 * order of discounts, fees and balance. Payment starts in checkAndPay and can end in submitOrder
 * on a worker thread, which posts the outcome to PaymentResultHandler. ssnHandler drives the
 * paylater opening flow by polling QueryStatusTask and routing on the returned SsnState.
 */
package com.mirilia.views.activity.mall;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.whatsapp.WhatsApp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.account.CardManager;
import com.mirilia.account.CustomerMovementManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.account.UserLevelManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.constant.SharedConstant;
import com.mirilia.database.MallDbUtil;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.handler.PayResultHandler;
import com.mirilia.handler.PaymentResultHandler;
import com.mirilia.holder.CardHolderBean;
import com.mirilia.holder.CardInfoBean;
import com.mirilia.holder.IdNameExtraBean;
import com.mirilia.holder.IdNameRemarkBean;
import com.mirilia.holder.ShopAddressHolder;
import com.mirilia.model.MembershipBean;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.common.CommonDataBean;
import com.mirilia.model.jsonentity.ContactInfo;
import com.mirilia.model.mall.AddressInfoReqBean;
import com.mirilia.model.mall.AddressInfoResBean;
import com.mirilia.model.mall.FeeModel;
import com.mirilia.model.mall.GetCartMutualAidReqBean;
import com.mirilia.model.mall.GetCartMutualAidResBean;
import com.mirilia.model.mall.ShopAddressBean;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.paylater.UserVeryfyInfoBean;
import com.mirilia.model.shop.RechargeAllInfo;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.receiver.CardReceiver;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.model.CartUtils;
import com.mirilia.utils.pay.PayRequests;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.view.ColorUtils;
import com.mirilia.utils.view.SDAvatarListLayout;
import com.mirilia.views.activity.LinkBankAccountActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.coupon.CouponDisplayUtils;
import com.mirilia.views.activity.coupon.CouponPriceHelper;
import com.mirilia.views.activity.ota.HotelOtaUtils;
import com.mirilia.views.activity.pay.credit.CreditCardAddActivity;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.pay.credit.CreditCardsActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdCheckActivity;
import com.mirilia.views.activity.paylater.ComfirmBankActivity;
import com.mirilia.views.activity.paylater.LinkBankAccountThreeActivity;
import com.mirilia.views.activity.paylater.PaylaterCalculatActivity;
import com.mirilia.views.activity.paylater.PaylaterDetailActivity;
import com.mirilia.views.activity.paylater.PaylaterLowActivity;
import com.mirilia.views.activity.paylater.PaylaterSSNCalculatActivity;
import com.mirilia.views.activity.shop.UseCouponListActivity;
import com.mirilia.views.adapters.mall.MallHeadAdapter;
import com.mirilia.views.adapters.mall.ShopCartAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog.EnoughBalanceDialog;
import com.mirilia.views.common.dialog.ExamineFailDialog;
import com.mirilia.views.common.dialog.LowPaylaterSuccessDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.dialog.NewPaylaterSuccessDialog;
import com.mirilia.views.common.dialog2.LoadingDialog;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.dialog2.PayLaterWaitDialog;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.PayLaterWebViewActivity;
import com.mirilia.views.web.mall.FeeQueryTask;
import com.mirilia.views.web.mall.SubmitAddressTask;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.coupon.CouponRequest;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.shop.RechargeService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task2.LoginTask;
import com.mirilia.webservice.task2.QueryStatusTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierActivity extends MangerActivity
        implements View.OnClickListener, PlatformActionListener, RequestCallback,
        PasswordManager.PasswordListener, ShopCartAdapter.OnCartChangedListener {

    /**
     * Bundle keys for the currency code and its display form, read in onCreate. When the cart is
     * non-empty, initLocation overwrites both with the first cart item's values.
     */
    private static final String CURRENCY_KEY = "Currency";
    private static final String SHOW_CURRENCY_KEY = "ShowCurrency";

    public static final String EMPTY_VALUE = "";
    public static final String TYPE_KEY = "type";
    /**
     * Static, so the list outlives this activity and is shared with hasShippingAddress and any
     * other class that reads it. loadShippingAddress replaces it from the local database. Pricing
     * and the order JSON use only element 0.
     */
    public static List<ShopAddressBean> shippingAddresses;  // 收货地址
    /**
     * Tax rate of the current address. It is set from the server reply and again from the first
     * local address, but calcTax reads the rate from the address object, not from this field.
     */
    public static double tax;
    public static String obtain;
    private static String TAG = CashierActivity.class.getSimpleName();
    /**
     * Set true when the server address was saved and reloaded, and false when addressMissingMsg
     * fires. It is static so other screens can reset it through setAddressLoaded.
     */
    public static boolean addressLoaded = false;

    private AppToolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Rows the adapter displays, filled in place by CartUtils.arrangeByBusiness. cartList is the
     * purchase list itself, and pricing and the order JSON read that list instead.
     */
    private List<ShopCartBean> cartItems;
    private ShopCartAdapter cartAdapter;

    private View emptyCartView;
    private TextView addressNameText; // 地址-用户名
    private TextView addressPhoneText; // 地址-手机号
    private TextView addressDetailText; // 地址-街道信息
    private TextView addressNoneText; // 地址为空-文本
    private LinearLayout addressLayout; //地址布局
    private LinearLayout addressContentLayout; // 地址

    private RelativeLayout totalLayout;
    private TextView settlementAmountText;
    private Button submitButton;

    private View discountLayout;
    private LinearLayout discountInfoLayout;

    private RelativeLayout couponLayout; // 可用优惠券
    private TextView couponInfoText; // 优惠券详细信息
    private TextView couponNumText; // 可用优惠券数量
    private TextView couponDiscountText; // 优惠券抵扣金额

    private TextView movingNaText;
    private LinearLayout movingLayout;
    private CheckBox movingCheckBox;
    /**
     * Latest movent offers delivered by MoventCallback. Only element 0 is used, and it is kept as
     * movingData.
     */
    private ArrayList<UserMoventData.GoodsMoventData> movingList;

    /**
     * Raw balance entries from BalanceCallback, handed to updateBalanceList when balanceLoadedMsg
     * runs.
     */
    private List<RechargeAllInfo.Banlace> balanceItems;

    /**
     * Current user id from the address book document. It is the uid in requests, the prefix of
     * order ids, and the key for card and evidence lookups.
     */
    private int addressBookId;

    private String userCity;
    private String userCountry;
    private String currency;
    private String showCurrency;

    private View balanceLine;

    /**
     * Replies are kept so later handler cases can read them. A non-null mutualAidResponse is also
     * the condition for the share button and shareMutualAid to do anything.
     */
    private BaseResponseBean<AddressInfoResBean> addressInfoResponse;
    private BaseResponseBean<GetCartMutualAidResBean> mutualAidResponse;

    private BalanceCallback balanceCallback;
    private MoventCallback moventCallback;

    private LinearLayout balanceBuyLayout;
    private TextView balanceBuyNaText;
    private TextView balanceBuyTipText;
    private CheckBox balanceCheckBox;
    private LinearLayout promoCodeLayout; //促销码layout
    private ImageButton shareButton; //分享按钮
    private ImageView shareUser1Image;
    private ImageView shareUser2Image;
    private ImageView shareUser3Image;
    private TextView sharePriceText;
    private LinearLayout memberLayout;
    private TextView commonMemberIpointText;
    private LinearLayout commonMemberIpointLayout;
    private TextView seniorMemberIpointText;
    private LinearLayout seniorMemberIpointLayout;
    private TextView commonMemberTitleText; // 普通会员
    private TextView commonMemberSubtitleText;
    private CheckBox commonMemberCheck;
    private TextView seniorMemberTitleText; //钻石会员
    private TextView seniorMemberSubtitleText;
    private CheckBox seniorMemberCheck;
    private TextView movingTitleText;
    private TextView movingRuleText;
    private TextView movingMaxMinusText;
    private SDAvatarListLayout friendAvatarLayout;
    private List<String> friendList;
    private MallHeadAdapter friendAdapter;
    private CardReceiver cardReceiver;
    private LinearLayout paylaterBuyLayout;
    private CheckBox paylaterBuyBalanceCheck;
    private ImageView paylaterBuyNowImage;
    private TextView openRuleText;
    /**
     * Payment method code, chosen in buildOrderJson from CardManager's selected index. It is
     * forced to 4 when fixed evidence is used and to 10 for paylater purchases, and it is logged
     * after a successful submit.
     */
    private int payWay;
    private TextView onlyNewYorkText; // 仅限纽约
    private TextView cashierOneText;
    private TextView cashierTwoText;
    private TextView cashierThreeText;
    private TextView ruleText;
    /**
     * Parsed postage reply, null until the shipping task succeeds. The submit button refuses to
     * continue while it is null, and getFee treats null as zero postage.
     */
    private FeeModel feeModel;
    private TextView payText;

    /**
     * Coupon applied by updateTotal. It is set from the coupon list screen, or picked
     * automatically when none is set or when its minimum price is no longer met by the running
     * total.
     */
    private UseCoupon selectedCoupon;
    /**
     * Member plan on offer, set in updateMemberPlanVisibility. Its level decides which ipoint
     * label updateTotal writes, and its fee is added to the total when membership is checked.
     */
    private MembershipBean.FeeLevel memberLevel;
    private UserMoventData.GoodsMoventData movingData;
    private CardBean cardBean;
    private List<UseCoupon> coupons; // 优惠券
    private List<UseCoupon> availableCoupons;
    private List<UseCoupon> unavailableCoupons;
    private List<RechargeAllInfo.Banlace> balances;
    private List<ShopCartBean> cartList;
    /**
     * Map shared with ShopCartAdapter and filled together with cartItems by
     * CartUtils.arrangeByBusiness, so the adapter sees changes without being rebuilt.
     */
    private Map<Integer, List<ShopCartBean>> groupedItems;

    /**
     * Built once from the uid and the current millisecond, in onResume or checkAndPay. The same id
     * is then reused for every pay attempt from this screen.
     */
    private String orderId;
    /**
     * Sum of goods_num times act_price over cartList before any discount. refreshCart and
     * onCartChanged recompute it, and updateTotal starts every calculation from it.
     */
    private double cartTotal; // 购物车总价
    /**
     * Total of the balance entries from HotelOtaUtils.totalChargePrice. updateBalanceView deducts
     * from it, and checkAndPay compares it with payAmount for balance purchases.
     */
    private double paylaterBalance;
    /**
     * Final figure from updateTotal: the payable amount clamped at zero, plus tips and service
     * charge. Pay dialogs, the 25 threshold, paylater limits and the order JSON all read it.
     */
    private double payAmount; // 应付款
    /**
     * Portion paid from the balance, set by updateBalanceView. It is zero when the balance is
     * unused and is subtracted from the payable in updateTotal.
     */
    private double balanceDeduction;

    private PaymentResultHandler paymentResultHandler;
    private LoadingDialog progressDialog;
    private PayLaterWaitDialog waitDialog;
    private LoadingDialog2 loadingDialog;
    private TextView payText2;
    private TextView payText3;
    private View addPromoView;
    private View paylaterBalanceLine;
    private RelativeLayout tipChangeLayout;
    private RelativeLayout tipsLayout;
    private RelativeLayout servicesChangeLayout;
    private TextView changeText;
    private TextView tipText;
    /**
     * Tips and service charge from the fee query reply. updateTotal adds them after clamping the
     * payable at zero, so they are charged even when discounts cover the goods.
     */
    private float tips;
    private float serviceCharge;
    private LoadingIndicator loadingIndicator;
    private LinearLayout loadingLayout; // loading
    private MessageDialog messageDialog;
    private PayResultHandler payResultHandler;

    /**
     * Request code for the coupon list screen; onActivityResult reads the chosen coupon under this
     * code.
     */
    private final int couponRequestCode = 2000;
    /**
     * buyType values from the launching intent. 1 means a member purchase, 2 a balance purchase
     * and 3 a paylater purchase. onCreate also gives 4 and 5 an enabled submit button.
     */
    private final int buyTypeBalance = 2;
    private final int buyTypePaylater = 3;
    private final int buyTypeMember = 1;
    public final int wechatPayRequestCode = 3000;
    private final int promoRequestCode = 6546546;
    /**
     * Message codes for uiHandler and paylaterHandler. Each must differ from the other codes
     * dispatched by the same handler, or two cases would merge.
     */
    private final int hideLoadingMsg = 12312;
    private final int showLoadingMsg = 123123;
    private final int requestDoneMsg = 23457829;
    private final int hideMaskMsg = 121312;
    private final int showMaskMsg = 1213123;
    private final int orderSuccessMsg = 2;
    private final int addressLoadedMsg = 3;
    private final int addressMissingMsg = 4;
    /**
     * Equals 1, so a mutual-aid server result of 1, which is posted directly as a uiHandler
     * message, lands here.
     */
    private final int friendsLoadedMsg = 1;
    private final int refreshPriceMsg = 7;
    private final int couponsLoadedMsg = 10;
    private final int movingLoadedMsg = 11;
    private final int balanceLoadedMsg = 12;
    /**
     * requestDoneMsg compares requestCount with this value. The address, coupon, balance and
     * mutual-aid callbacks each add one, and onStart2 callbacks add one as well as success and
     * failure callbacks.
     */
    private final int requestTotal = 4; // 请求全部完成后关闭遮罩层

    /**
     * Incremented in each network callback, just before requestDoneMsg is posted.
     */
    private int requestCount = 0;
    private LinearLayout commonMemberLayout = null;
    private LinearLayout seniorMemberLayout = null;
    /**
     * Reset at the start of checkAndPay and set when the no-password path is taken. buildOrderJson
     * then sends the stored fixed evidence with pay_way Wallet, and submitOrder passes the flag
     * into the member payment JSON.
     */
    private boolean useFixedEvidence = false;
    private boolean movingAvailable = false;
    private boolean memberPlanAvailable = false;
    private boolean hasBalanceList = false;
    private boolean hasCoupons = false;
    private boolean promoResultReceived = false;
    /**
     * State flags read by updateTotal and buildOrderJson. They are separate from the checkbox
     * states and are written through the synchronized setters near the end of the class.
     */
    private boolean memberChecked = false;
    private boolean moventChecked = false;
    private boolean balanceChecked = false;
    private boolean couponChecked = false;
    /**
     * Taken from the url field of the balance reply, defaulting to "1". updateBalanceView parses
     * it with Integer.parseInt to scale balance amounts for display, so a non-integer value throws
     * NumberFormatException there.
     */
    private String rateMultiplier = "1";
    private boolean cardsChanged = false;
    /**
     * Two-decimal format for the confirm-pay text; for example, 87.5 becomes "87.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * shareRate comes from roll_over, rollMoney is the cap from roll_money, and aidPrice is the
     * share discount last applied by updateTotal, which the order sends in cents.
     */
    private double shareRate = 0.0;
    private double aidPrice = 0.0;
    private double rollMoney = 0.0;
    /**
     * ipointRate comes from the member config. ipointAmount is total times that rate, shown as the
     * ipoint reward when membership is bought.
     */
    private double ipointRate = 0.0;
    private double ipointAmount = 0.0;
    private int buyType = 0; // 购买类型
    /**
     * Set when the user picks open in the paylater bottom dialog. While it is set, onCardEvent
     * runs the paylater LoginTask check instead of paying straight away.
     */
    private boolean openingPaylater = false;
    /**
     * Switch value from the address reply, read by onCardEvent and by the uiHandler case for
     * message 1002.
     */
    private String paylaterSwitchs = "";
    /**
     * buyMode and the fields below are passed to SubmitAddressTask and FeeQueryTask. buynow fills
     * goodsNum, goodsId and businessId from the single item; other modes send cartIds instead.
     */
    private String buyMode = "buynow"; // buycart / buynow
    private String shippingAddressId = ""; // 收货地址ID
    private String goodsNum = ""; // 商品数量
    private String businessId = ""; // 商家ID
    private String goodsId = ""; // 商品ID
    private String cartIds = ""; // 购物车IDs
    private float unusedFloat = 0.0F;
    /**
     * Mirrors whether the loading indicator is shown, kept in step by enableLoading and
     * disableLoading.
     */
    boolean loadingShown = false;

    private final int reloadingCompleteMsg = 300;
    private final int reloadingMsg = 1000;

    /**
     * Public verification state. paylaterHandler's message 100 routes on its ssn, plaid and
     * account states.
     */
    public UserVeryfyInfoBean userVerifyInfo = new UserVeryfyInfoBean();

    /**
     * Main-thread dispatcher for results of background work. Worker threads only set fields and
     * post codes here, and every view change for those results happens in this switch.
     */
    private ActivityWeakHandler uiHandler = new ActivityWeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case friendsLoadedMsg:
                    // Replaces the avatar list only when the reply has friends, so an empty reply
                    // keeps the old list. roll_over, when present, becomes shareRate and takes
                    // effect on the next price refresh.
                    if (mutualAidResponse != null) {
                        List<String> friends = mutualAidResponse.getCommand().getGETCARTMUTUALAID().getData()
                                .getFriends();
                        if (friends != null && friends.size() > 0) {
                            friendList.clear();
                            friendList.addAll(friends);
                            friendAdapter.notifyDataSetChanged();
                        }
                        if (!TextUtils.isEmpty(mutualAidResponse.getCommand().getGETCARTMUTUALAID().getData()
                                .getRoll_over())) {
                            shareRate = Double.parseDouble(mutualAidResponse.getCommand().getGETCARTMUTUALAID()
                                    .getData().getRoll_over());
                        }
                    }
                    break;
                case orderSuccessMsg:
                    // Reached after a successful order. Each purchased item is removed from the
                    // local cart database by goods id and item before the screen closes.
                    for (ShopCartBean bean : cartList) {
                        MallDbUtil.getInstance(CashierActivity.this).deleteCartItem(bean.getGoods_id(),
                                bean.getGoods_item());
                    }
                    onBackPressed();
                    break;
                case addressLoadedMsg:
                    // requestEcommerceAddress has already saved the address locally, so
                    // loadShippingAddress can read it back from the database.
                    addressLoaded = true;
                    loadShippingAddress();
                    break;
                case addressMissingMsg: {
                    // No usable address. The postage and fee queries still run with the current,
                    // possibly empty, shippingAddressId, and the map search screen opens with type
                    // 1 so the user can add one.
                    addressLoaded = false;
                    enableLoading();
                    new SubmitAddressTask(CashierActivity.this, shippingHandler, buyMode, shippingAddressId,
                            goodsNum, goodsId, businessId, cartIds).start();
                    new FeeQueryTask(CashierActivity.this, feeHandler, buyMode, shippingAddressId, goodsNum,
                            goodsId, businessId, cartIds).start();
                    Intent intent = new Intent(CashierActivity.this, MapSearchActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    break;
                }
                case refreshPriceMsg:
                    // Every price refresh funnels through this case. Repeated posts from listeners
                    // all end in updateTotal on the main thread with the current state flags.
                    updateTotal(CouponPriceHelper.isLoggedIn(), isMemberChecked(), isMoventChecked(),
                            isCouponChecked(), isBalanceChecked());
                    break;
                case couponsLoadedMsg:
                    // Splits the coupons, shows their sum on the label, and turns coupon use on
                    // when any exist. The refresh posted next then lets updateTotal pick the best
                    // coupon automatically.
                    updateCoupons();
                    updateCouponNum(hasCoupons, availableCoupons);
                    if (promoResultReceived) {
                    }
                    if (hasCoupons) {
                        setCouponChecked(true);
                    }
                    uiHandler.sendEmptyMessage(refreshPriceMsg);
                    break;
                case movingLoadedMsg:
                    // Runs when MoventCallback delivers the list. The member plan is checked here
                    // too. A member purchase whose isLoggedIn check is true gets its submit button
                    // enabled, and with no member plan but a movent offer the movent box starts
                    // checked.
                    updateMovingList(movingList);
                    updateMovingView(movingAvailable, movingData);
                    updateMemberPlan();
                    updateMemberPlanVisibility(memberPlanAvailable);
                    if (buyType == buyTypeMember && CouponPriceHelper.isLoggedIn()) {
                        submitButton.setEnabled(true);
                    }
                    if (!memberPlanAvailable && movingAvailable) {
                        movingCheckBox.setChecked(true);
                    }
                    break;
                case balanceLoadedMsg:
                    // payAmount here is whatever the last updateTotal produced. A positive balance
                    // auto-checks the box, and the box's listener then posts a price refresh that
                    // applies the deduction.
                    updateBalanceList(balanceItems);
                    updateBalanceView(payAmount, hasBalanceList);
                    if (paylaterBalance > 0.0) {
                        balanceCheckBox.setChecked(true);
                    }
                    break;
                // Posted after a successful address reply; the condition has no body, so the case
                // changes nothing.
                case 1002:
                    if (!CardManager.isPayLater() && buyType != buyTypePaylater && paylaterSwitchs.equals("")) {
                    }
                    break;
                // Lets worker threads show or hide the dialogs, since they must only be touched on
                // the main thread.
                case hideLoadingMsg:
                    progressDialog.dismiss();
                    break;
                case hideMaskMsg:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case showLoadingMsg:
                    progressDialog.show();
                    break;
                case showMaskMsg:
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                case requestDoneMsg:
                    // The mask closes only once requestCount reaches four. For example, address,
                    // coupon and balance done gives 3 and the mask stays; the mutual-aid reply
                    // brings it to 4. Later posts just send hideMaskMsg again.
                    if (requestCount >= requestTotal) {
                        uiHandler.sendEmptyMessage(hideMaskMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives replies to LoginTask runs started with "7". Every message dismisses the wait
     * dialog. what 0 pays with the current cardBean; what 1 means paylater was granted.
     */
    private Handler cardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            waitDialog.dismiss();

            switch (msg.what) {
                case 0:
                    onCardSelected(cardBean);
                    break;
                case 1: {
                    Intent intent = new Intent();
                    // Two broadcasts announce the card change and the end of the paylater flow.
                    // The first action is also the one this activity's CardReceiver is registered
                    // for in setListeners.
                    intent.setAction("com.mirilia.card");
                    sendBroadcast(intent);

                    Intent intent2 = new Intent();
                    intent2.setAction("patlater_finish");
                    sendBroadcast(intent2);
                    // Marks the user as a paylater user and stores the granted Quota through
                    // setPayCountryCode. Later checks parse that value back as the spending limit;
                    // for example, Quota "300" lets a payAmount of 280 through.
                    CardManager.setPayLater(true);
                    CardManager.setSourceType(1);
                    JSONObject obj = (JSONObject) msg.obj;
                    String Quota = obj.optString("Quota");
                    int Special = obj.optInt("Special", 0);
                    CardManager.setPayCountryCode(Quota);
                    // uiHandler has no case for 1003, so the message falls to default.
                    uiHandler.sendEmptyMessage(1003);

                    // Special 0 shows the plain success dialog. Any other value shows the limit
                    // dialog, which also displays Max.
                    if (Special == 0) {
                        showRollMoneyDialog(Quota);
                        break;
                    }
                    String Max = obj.optString("Max");
                    showRollMoneyLimitDialog(Quota, Max);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * what 0 dismisses the wait dialog, shows the server's message and continues to payment. what
     * 1 schedules a status poll on ssnHandler 15 seconds later.
     */
    private Handler paylaterCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    waitDialog.dismiss();
                    JSONObject obj = (JSONObject) msg.obj;
                    ToastUtils.showToast(CashierActivity.this, obj.optString("Message"));
                    checkAndPay();
                    break;
                }
                case 1:
                    ssnHandler.sendEmptyMessageDelayed(1001, 15000L);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the reply to the LoginTask "1" run started in examineFailDialog, and toggles
     * progressDialog for the reloading codes.
     */
    private Handler paylaterHandler = new Handler() { //paylater
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    progressDialog.dismiss();
                    // ssn_state 0 opens the paylater confirm web page. Otherwise plaid_state 5
                    // opens bank linking when account_state is 0, or bank confirmation with the
                    // account number. Any other plaid_state above 1 opens the calculation screen,
                    // and lower states only dismiss the progress dialog.
                    if (userVerifyInfo.getSsn_state() == 0) {
                        PayLaterWebViewActivity.startActivity(CashierActivity.this,
                                "https://e.mall.example/web_app.php?m=App&a=payLaterConfirm", "Paylater");
                        break;
                    }
                    if (userVerifyInfo.getPlaid_state() == 5) { //link bank
                        if (userVerifyInfo.getAccount_state() == 0) {
                            Intent intent = new Intent(CashierActivity.this, LinkBankAccountThreeActivity.class);
                            startActivity(intent);
                            break;
                        }
                        Intent intent = new Intent(CashierActivity.this, ComfirmBankActivity.class);
                        intent.putExtra("account", userVerifyInfo.getAccount_number());
                        startActivity(intent);
                        break;
                    }
                    if (userVerifyInfo.getPlaid_state() > 1) {
                        Intent intent = new Intent(CashierActivity.this, PaylaterCalculatActivity.class);
                        intent.putExtra("plaid_state", userVerifyInfo.getPlaid_state());
                        startActivity(intent);
                    }
                    break;
                case reloadingCompleteMsg:
                    progressDialog.dismiss();
                    break;
                case reloadingMsg:
                    progressDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Drives the paylater opening flow. what 1001 runs QueryStatusTask and re-posts itself every
     * 15000 ms, so polling goes on until a branch removes pending 1001 messages. what 0 and 1
     * carry the status JSON.
     */
    private Handler ssnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    waitDialog.dismiss();
                    JSONObject data = (JSONObject) msg.obj;
                    // SsnState defaults to 100 when missing, so only an explicit 0 opens bank
                    // linking. cardsChanged records that cards already existed at that point.
                    if (data != null && data.optInt("SsnState", 100) == 0) {
                        if (CardManager.getInstance().getCards() != null
                                && CardManager.getInstance().getCards().size() > 0) {
                            cardsChanged = true;
                        }
                        Intent intent = new Intent(CashierActivity.this, LinkBankAccountActivity.class);
                        intent.putExtra("isCashier", 1);
                        startActivity(intent);
                    }
                    break;
                }
                case 1: {
                    JSONObject data = (JSONObject) msg.obj;
                    // Routes on SsnState. setGoToPaylater("3") is set before any branch, so every
                    // state carries that value forward.
                    int ssnState = data.optInt("SsnState");
                    data.optString("");
                    String creditCardId = data.optString("CreditCardId");
                    CSConstants.setGoToPaylater("3");

                    switch (ssnState) {
                        // States 0, 1, 3 and 4 stop polling and send the user to link a bank
                        // account, flagged as coming from the cashier.
                        case 0:
                        case 1:
                        case 3:
                        case 4: {
                            waitDialog.dismiss();
                            ssnHandler.removeMessages(1001);
                            CSConstants.setGoToPaylater("3");
                            Intent intent = new Intent(CashierActivity.this, LinkBankAccountActivity.class);
                            intent.putExtra("isCashier", 1);
                            startActivity(intent);
                            break;
                        }
                        // States 2, 6, 21 and 61 leave the pending 1001 poll in place, so polling
                        // continues. A CreditCardId of "0" leads to card selection when cards
                        // exist, to adding a card when no payment password exists, and to the
                        // password check otherwise.
                        case 2:
                        case 6:
                        case 21:
                        case 61:
                            waitDialog.dismiss();
                            if (creditCardId.equals("0")) {
                                if (CardManager.getInstance().getCards() != null
                                        && CardManager.getInstance().getCards().size() > 0) {
                                    Intent intent2 = new Intent(CashierActivity.this, CreditCardsActivity.class);
                                    intent2.putExtra("paylater", 1);
                                    intent2.putExtra("isCashier", 1);
                                    startActivity(intent2);
                                    break;
                                }
                                // No payment password yet, so the add-card screen opens for result
                                // with request code 131413.
                                if (!CardManager.getInstance().hasPassword()) {
                                    Intent cardIntent = new Intent(CashierActivity.this, CreditCardAddActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(CreditCardAddActivity.KEY_INTENT_FROM, CreditCardAddActivity.GG_ADD_FIRST);
                                    cardIntent.putExtra("add_card_source", "1");
                                    cardIntent.putExtra("paylater", 1);
                                    cardIntent.putExtra("isCashier", 1);
                                    cardIntent.putExtras(bundle);
                                    startActivityForResult(cardIntent, 131413);
                                    break;
                                }
                                Intent intentPwd = new Intent(CashierActivity.this, PayPwdCheckActivity.class);
                                intentPwd.putExtra(PayPwdCheckActivity.EXTRA_ACTION_TYPE, PayPwdCheckActivity.ACTION_ADD_CARD_PAYLATER);
                                intentPwd.putExtra("add_card_source", "1");
                                intentPwd.putExtra("paylater", 1);
                                intentPwd.putExtra("isCashier", 1);
                                startActivity(intentPwd);
                                break;
                            }
                            // A real card id runs LoginTask "7" with that id, and its reply goes
                            // to cardHandler. State 61 also opens the low-limit screen.
                            new LoginTask(CashierActivity.this, cardHandler, "7", creditCardId).start();
                            if (ssnState == 61) {
                                Intent intent2 = new Intent(CashierActivity.this, PaylaterLowActivity.class);
                                intent2.putExtra("isCashier", 1);
                                startActivity(intent2);
                            }
                            break;
                        // State 5 stops polling and shows the examine-fail dialog, whose OK button
                        // re-checks paylater and continues to payment.
                        case 5:
                            ssnHandler.removeMessages(1001);
                            waitDialog.dismiss();
                            if (CardManager.getInstance().getCards() != null
                                    && CardManager.getInstance().getCards().size() > 0) {
                                cardsChanged = true;
                            }
                            examineFailDialog();
                            break;
                        // State 7 grants paylater exactly as cardHandler's what 1 does, but
                        // without the two broadcasts.
                        case 7: {
                            waitDialog.dismiss();
                            ssnHandler.removeMessages(1001);
                            CardManager.setPayLater(true);
                            CardManager.setSourceType(1);
                            String Quota = data.optString("Quota");
                            int Special = data.optInt("Special", 0);
                            CardManager.setPayCountryCode(Quota);
                            if (Special == 0) {
                                showRollMoneyDialog(Quota);
                                break;
                            }
                            String Max = data.optString("Max");
                            showRollMoneyLimitDialog(Quota, Max);
                            break;
                        }
                        // State 62 stops polling and opens the SSN calculation screen with
                        // ssn_state 2 and the stored card bean.
                        case 62: {
                            ssnHandler.removeMessages(1001);
                            waitDialog.dismiss();
                            Intent intent2 = new Intent(CashierActivity.this, PaylaterSSNCalculatActivity.class);
                            intent2.putExtra("ssn_state", 2);
                            intent2.putExtra("isCashier", 1);
                            intent2.putExtra("bean", CSConstants.getCardBean());
                            startActivity(intent2);
                            break;
                        }
                        // Any other state leaves the poll running, so the next QueryStatusTask
                        // fires after 15 seconds.
                        default:
                            break;
                    }
                    break;
                }
                case 1001: { // 轮询paylater状态
                    // Each poll creates a new QueryStatusTask. The next poll is scheduled whatever
                    // the reply is.
                    new QueryStatusTask(CashierActivity.this, ssnHandler).start();
                    ssnHandler.sendEmptyMessageDelayed(1001, 15000L);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the FeeQueryTask reply. Only what 1 is processed, and it updates tips, service
     * charge and their rows.
     */
    private Handler feeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Only JSONException is caught here. Float.parseFloat throws
                        // NumberFormatException for text that is not a number, and optJSONObject
                        // returns null when data is absent.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        tips = Float.parseFloat(jsonObject.optJSONObject("data").optString("tips"));
                        serviceCharge = Float.parseFloat(jsonObject.optJSONObject("data").optString("serviceCharge"));
                        // When both values are zero, the whole block is hidden and updateTotal is
                        // skipped. Otherwise each row shows only when its value is non-zero; for
                        // example, tips 2.5 and charge 0 shows "$2.5" alone.
                        if (tips == 0 && serviceCharge == 0) {
                            tipChangeLayout.setVisibility(View.GONE);
                            break;
                        }
                        tipChangeLayout.setVisibility(View.VISIBLE);
                        if (tips == 0) {
                            tipsLayout.setVisibility(View.GONE);
                        } else {
                            tipsLayout.setVisibility(View.VISIBLE);
                            tipText.setText("$" + tips);
                        }
                        if (serviceCharge == 0) {
                            servicesChangeLayout.setVisibility(View.GONE);
                        } else {
                            servicesChangeLayout.setVisibility(View.VISIBLE);
                            changeText.setText("$" + serviceCharge);
                        }

                        updateTotal(CouponPriceHelper.isLoggedIn(), isMemberChecked(),
                                isMoventChecked(), isCouponChecked(), isBalanceChecked()); // 更新金额
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the SubmitAddressTask reply. The loading overlay from enableLoading is removed for
     * every message, whatever its code.
     */
    private Handler shippingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            disableLoading();
            switch (msg.what) {
                case 0:
                    // On failure it stays silent while there is no address yet and shows a toast
                    // otherwise.
                    if (shippingAddresses == null || shippingAddresses.size() <= 0) {
                        return;
                    }
                    ToastUtils.showToast(getApplicationContext(), "Failed to get shipping,Please try again later.");
                    break;
                case 1:
                    // Copies each business's mail_fee onto the items whose business_id matches,
                    // compared as strings, so id 12 matches "12". Items without a match keep their
                    // previous postage. Pricing still uses feeModel.getFee() for the total fee.
                    feeModel = new Gson().fromJson(msg.obj.toString(), new TypeToken<FeeModel>() {
                    }.getType());
                    for (int j = 0; j < feeModel.getData().size(); j++) {
                        for (int i = 0; i < cartList.size(); i++) {
                            if (feeModel.getData().get(j).getBusiness_id().equals("" + cartList.get(i).getBusiness_id())) {
                                cartList.get(i).setTotalPostage(feeModel.getData().get(j).getMail_fee());
                            }
                        }
                    }

                    if (null != cartAdapter) {
                        cartAdapter.notifyDataSetChanged();
                    }
                    updateTotal(CouponPriceHelper.isLoggedIn(), isMemberChecked(),
                            isMoventChecked(), isCouponChecked(), isBalanceChecked());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only for a non-null, non-empty static address list, which makes it usable before this
     * activity exists.
     */
    public static boolean hasShippingAddress() {
        if (null == shippingAddresses || shippingAddresses.size() == 0) {
            return false;
        }
        return true;
    }

    public static void setAddressLoaded(boolean loaded) {
        addressLoaded = loaded;
    }

    /**
     * The clickable overlay absorbs taps while postage is being queried. shippingHandler releases
     * it through disableLoading.
     */
    public void enableLoading() {
        loadingShown = true;
        loadingIndicator.show();
        loadingLayout.setClickable(true);
    }

    public void disableLoading() {
        loadingShown = false;
        loadingIndicator.hide();
        loadingLayout.setClickable(false);
    }

    /**
     * Reads the intent extras first, then builds the views, then location and cart, then
     * listeners, and only then starts the requests, because their callbacks touch views and
     * registered listeners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_cashier);
        EventBus.getDefault().register(this);
        cardReceiver = new CardReceiver();

        // The bundle is expected to hold the "list" and a "buyType" string. A missing buyType
        // leaves buyMode null, and buyMode.equals then throws NullPointerException.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            /* 从上一界面获取商品信息 */
            currency = bundle.getString(CURRENCY_KEY);
            showCurrency = bundle.getString(SHOW_CURRENCY_KEY);
            cartList = (List<ShopCartBean>) bundle.getSerializable("list");
            buyType = bundle.getInt("type", 0);
            buyMode = bundle.getString("buyType"); //buycart or buynow
            // buynow takes the single item's fields. Other modes join every cart_id with commas;
            // for example, ids 5, 9 and 12 become "5,9,12" with no trailing comma.
            if (buyMode.equals("buynow")) { //单个
                goodsNum = "" + cartList.get(0).getGoods_num();
                goodsId = cartList.get(0).getGoods_id();
                businessId = "" + cartList.get(0).getBusiness_id();
            } else { //多个
                for (int i = 0; i < cartList.size(); i++) {
                    if (i == cartList.size() - 1) {
                        cartIds += cartList.get(i).getCart_id();
                    } else {
                        cartIds += cartList.get(i).getCart_id() + ",";
                    }
                }
            }
        }

        // isShopCart 1 logs empty goods parameters. Otherwise the first item's id, name and
        // selection are logged, which needs a non-empty cartList.
        if (getIntent().getIntExtra("isShopCart", 0) == 1) {//购物车
            AnalyticsLogger.logGoodsParam(this, "", "", "");
        } else {
            AnalyticsLogger.logGoodsParam(this, cartList.get(0).getGoods_id(), cartList.get(0).getGoods_name(), cartList.get(0).getSelection());
        }

        groupedItems = new HashMap<>();
        addressBookId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        // Must run before initLocation, because refreshCart inside it uses cartAdapter and the
        // layout views.
        initViews();

        // Stays up until requestDoneMsg counts four callbacks, or until the empty-cart branch
        // below closes it.
        loadingDialog.show();

        // Any non-zero buy type starts with submit disabled until its condition is met. Types 4
        // and 5 and paylater re-enable it. Member, balance and address logic may change the state
        // again later.
        if (buyType != 0) {
            submitButton.setEnabled(false);
        }

        if (buyType == 4 || buyType == 5) {
            submitButton.setEnabled(true);
        }

        if (buyType == buyTypePaylater) { //paylater
            paylaterBuyLayout.setVisibility(View.VISIBLE);
            submitButton.setEnabled(true);
        }

        initLocation(); // 初始化定位
        setListeners(); // 初始化监听器
        // The address request starts before the empty check. Coupons, balance and mutual aid are
        // requested only for a non-empty cart.
        requestEcommerceAddress(); //请求收货地址

        if (cartList == null || cartList.size() == 0) {
            emptyCartView.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
            return;
        }

        // Also asks CustomerMovementManager for movent offers for the first item.
        sendPurchaseTrack();

        requestCouponList();
        requestBalanceList();
        requestMutualAid(userCountry);
    }

    private void initViews() {
        changeText = (TextView) findViewById(R.id.change_text);
        tipText = (TextView) findViewById(R.id.tip_text);
        tipChangeLayout = (RelativeLayout) findViewById(R.id.tip_change_layout);
        tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        servicesChangeLayout = (RelativeLayout) findViewById(R.id.services_change_layout);
        payText2 = (TextView) findViewById(R.id.pay_tv2);
        payText3 = (TextView) findViewById(R.id.pay_tv3);
        payText = (TextView) findViewById(R.id.pay_tv);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "FuturaStd-Book.otf");
        payText2.setTypeface(typeface1);
        payText3.setTypeface(typeface1);
        payText.setTypeface(typeface);

        loadingIndicator = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        paylaterBalanceLine = findViewById(R.id.paylater_banlance_line);
        addPromoView = findViewById(R.id.add_promo_view);

        ruleText = (TextView) findViewById(R.id.rule_tv);
        // The spans are laid over ruleText's own layout text at fixed character offsets, so that
        // string must keep its wording.
        linkTermsText(ruleText, ruleText.getText().toString());
        cashierOneText = (TextView) findViewById(R.id.cashier_one_tv);
        cashierTwoText = (TextView) findViewById(R.id.cashier_two_tv);
        cashierThreeText = (TextView) findViewById(R.id.cashier_three_tv);
        Typeface typeface11 = Typeface.createFromAsset(getAssets(), "roboto-medium.ttf");
        cashierOneText.setTypeface(typeface11);
        cashierTwoText.setTypeface(typeface11);
        cashierThreeText.setTypeface(typeface11);

        onlyNewYorkText = (TextView) findViewById(R.id.only_new_york_tv); // new-york
        openRuleText = (TextView) findViewById(R.id.open_rule_tv); // 协议
        paylaterBuyNowImage = (ImageView) findViewById(R.id.paylater_buy_now_iv);
        // Plays the animated drawable through Glide as a GIF, caching the source bytes on disk.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.paylater_open_buynow))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(paylaterBuyNowImage);
        // linkAgreementText's offsets are counted against this exact string. Changing the wording
        // means recounting them.
        String paylaterText2 = "By checking I have read and agreed to the PayLater Purchase\nPayment Agreement and PayLater Terms of Service.";
        // 协议超链接
        linkAgreementText(openRuleText, paylaterText2);

        paylaterBuyLayout = (LinearLayout) findViewById(R.id.paylater_buy_lyt); // paylater
        paylaterBuyBalanceCheck = (CheckBox) findViewById(R.id.paylater_buy_balance_chk);
        balanceLine = findViewById(R.id.banlance_line);

        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_mall_cashier);

        // loadingDialog masks the initial requests, progressDialog covers payment steps, and
        // waitDialog covers paylater checks.
        loadingDialog = new LoadingDialog2(this);
        progressDialog = new LoadingDialog(this); // loading
        waitDialog = new PayLaterWaitDialog(this); // paylater

        addressLayout = (LinearLayout) findViewById(R.id.ic_adapter_mall_shop_cart_addr);
        addressContentLayout = (LinearLayout) addressLayout.findViewById(R.id.layout_adapter_mall_shop_cart_address);
        addressNameText = (TextView) addressLayout.findViewById(R.id.tv_adapter_mall_shopping_cart_address_username);
        addressPhoneText = (TextView) addressLayout.findViewById(R.id.tv_adapter_mall_shopping_cart_address_phone);
        addressDetailText = (TextView) addressLayout.findViewById(R.id.tv_adapter_mall_shopping_cart_address_detail);
        addressNoneText = (TextView) addressLayout.findViewById(R.id.tv_adapter_mall_shopping_cart_address_none);

        emptyCartView = findViewById(R.id.layout_mall_ay_shop_cart_none);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_activity_mall_cashier);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter keeps references to cartItems and groupedItems, which CartUtils later fills
        // in place. With change animations off, item updates after price changes skip the
        // crossfade.
        cartItems = new ArrayList<>();
        cartAdapter = new ShopCartAdapter(cartItems, groupedItems);
        cartAdapter.setHasStableIds(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(cartAdapter);

        promoCodeLayout = (LinearLayout) findViewById(R.id.layout_mall_shop_cart_promo_code); //促销码layout
        shareButton = (ImageButton) findViewById(R.id.iv_btn_mall_shop_cart_share); //分享按钮
        shareUser1Image = (ImageView) findViewById(R.id.iv_mall_shop_cart_user_1);
        shareUser2Image = (ImageView) findViewById(R.id.iv_mall_shop_cart_user_2);
        shareUser3Image = (ImageView) findViewById(R.id.iv_mall_shop_cart_user_3);
        sharePriceText = (TextView) findViewById(R.id.tv_mall_shop_cart_share_price);

        discountLayout = findViewById(R.id.layout_ay_mall_shop_cart_discount);
        discountInfoLayout = (LinearLayout) findViewById(R.id.layout_activity_mall_cashier_discount_information);
        totalLayout = (RelativeLayout) findViewById(R.id.layout_activity_mall_cashier_total); // 支付金额layout
        settlementAmountText = (TextView) findViewById(R.id.tv_activity_mall_cashier_settlement_amount);
        submitButton = (Button) findViewById(R.id.btn_activity_mall_cashier_btn_submit);

        /* 慧赚 */
        movingLayout = (LinearLayout) findViewById(R.id.movent_buy_lyt);
        movingCheckBox = (CheckBox) findViewById(R.id.movent_buy_movent_chk);
        movingTitleText = (TextView) findViewById(R.id.movent_buy_movent_title);
        movingRuleText = (TextView) findViewById(R.id.movent_buy_movent_rule);
        movingMaxMinusText = (TextView) findViewById(R.id.movent_buy_movent_rule_max_minus);
        movingNaText = (TextView) findViewById(R.id.movent_buy_movent_n_a);

        /* 会员 */
        memberLayout = (LinearLayout) findViewById(R.id.lay_member);
        commonMemberIpointLayout = (LinearLayout) findViewById(R.id.lay_commom_member_ipoint);
        commonMemberIpointText = (TextView) findViewById(R.id.tv_mall_shopcart_commom_member_ipoint);
        seniorMemberIpointLayout = (LinearLayout) findViewById(R.id.lay_senior_member_ipoint);
        seniorMemberIpointText = (TextView) findViewById(R.id.tv_mall_shopcart_senior_member_ipoint);
        commonMemberSubtitleText = (TextView) findViewById(R.id.subtitle_common_member);
        commonMemberCheck = (CheckBox) findViewById(R.id.commom_member);
        commonMemberLayout = (LinearLayout) findViewById(R.id.lay_commom_member);
        commonMemberTitleText = (TextView) findViewById(R.id.title_common_member);

        seniorMemberLayout = (LinearLayout) findViewById(R.id.lay_senior_member);
        seniorMemberCheck = (CheckBox) findViewById(R.id.senior_member);
        seniorMemberTitleText = (TextView) findViewById(R.id.title_senior_member);
        seniorMemberSubtitleText = (TextView) findViewById(R.id.subtitle_senior_member);

        /* 余额 */
        balanceBuyNaText = (TextView) findViewById(R.id.balance_buy_balance_n_a);
        balanceBuyTipText = (TextView) findViewById(R.id.balance_buy_balance_tip);
        balanceBuyLayout = (LinearLayout) findViewById(R.id.balance_buy_lyt);
        balanceCheckBox = (CheckBox) findViewById(R.id.balance_buy_balance_chk);

        /* 优惠券 */
        couponNumText = (TextView) findViewById(R.id.tv_coupon_num);
        couponInfoText = (TextView) findViewById(R.id.tv_coupon_info);
        couponDiscountText = (TextView) findViewById(R.id.tv_coupon_discount);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon); //优惠券

        /* 分享 */
        friendAvatarLayout = (SDAvatarListLayout) findViewById(R.id.view_mall_cashier_head);
        // Friend avatars shown in a horizontal list backed by friendList, which the
        // friendsLoadedMsg case refills.
        RecyclerView rchead = (RecyclerView) findViewById(R.id.rc_mall_cashier_head);
        friendList = new ArrayList<>();
        friendAdapter = new MallHeadAdapter(friendList);
        rchead.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rchead.setAdapter(friendAdapter);
    }

    // 协议链接
    private void linkAgreementText(TextView richText, String text) {
        // Makes two clickable ranges for the fixed agreement sentence. Range 0 runs from 42 to 77
        // and covers "PayLater Purchase\nPayment Agreement". Range 1 starts at 82, the second
        // "PayLater", and runs to the end.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        for (int i = 0; i < 2; i++) {
            AgreementSpan overflowSpan = new AgreementSpan(i);
            if (i == 0) {
                spannableStringBuilder.setSpan(overflowSpan, 42, 77, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.setSpan(overflowSpan, 82, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // LinkMovementMethod lets the TextView deliver taps to the ClickableSpans; without it, the
        // spans would draw but never fire.
        richText.setMovementMethod(LinkMovementMethod.getInstance());
        richText.setText(spannableStringBuilder);
    }

    private void linkTermsText(TextView richText, String text) {
        // Same scheme for ruleText, with ranges 42 to 54 and 59 to the end. setSpan throws
        // IndexOutOfBoundsException if the text is shorter than either bound.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        for (int i = 0; i < 2; i++) {
            TermsSpan overflowSpan = new TermsSpan(i);
            if (i == 0) {
                spannableStringBuilder.setSpan(overflowSpan, 42, 54, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.setSpan(overflowSpan, 59, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        richText.setMovementMethod(LinkMovementMethod.getInstance());
        richText.setText(spannableStringBuilder);
    }

    private void initLocation() {
        // Location sources are tried in order: the user location, then the cached city and
        // country, then GPS, then "none". For the user location, the province is used as the
        // country.
        if (LocationConstant.sUserLocation != null) { //优先城市
            userCity = LocationConstant.sUserLocation.getCity();
            userCountry = LocationConstant.sUserLocation.getProvince();
        } else if (!TextUtils.isEmpty(SharedPrefs.getString2(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY))) { //本地缓存信息
            userCity = SharedPrefs.getString2(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY);
            userCountry = SharedPrefs.getString2(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
        } else if (LocationConstant.sGpsLocation != null) { //GPS定位信息
            userCity = LocationConstant.sGpsLocation.getCity();
            userCountry = LocationConstant.sGpsLocation.getCountry();
        } else {
            // The placeholder "none" is passed on to the balance and mutual-aid requests as the
            // country.
            userCity = "none";
            userCountry = "none";
        }
        if (!TextUtils.isEmpty(userCountry)) {
            if (userCountry.equals("") || userCountry.equals("")) {
                userCountry = "China";
            }
        }

        // Refreshes the cart, then takes the currency pair from the first item. This overrides the
        // values from the intent extras.
        if (cartList != null) {
            refreshCart();  //刷新
            ShopCartBean cart = getFirstCartItem();
            if (cart != null) { //货币本地化
                showCurrency = cart.getShow_currency();
                currency = cart.getCurrency();
            }
        }
    }

    /**
     * refresh cart view
     */
    private void refreshCart() {
        // Sorts by business, rebuilds the adapter's rows and groups in place, and recomputes
        // cartTotal when rows exist.
        cartList = CartUtils.sortByBusiness(cartList);
        CartUtils.arrangeByBusiness(cartItems, groupedItems, cartList);
        cartAdapter.notifyDataSetChanged();

        // An empty arrangement hides the discount and total blocks and shows the empty view.
        // cartTotal keeps its previous value.
        if (cartItems.size() == 0) {
            discountLayout.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
            emptyCartView.setVisibility(View.VISIBLE);
        } else {
            cartTotal = sumCartTotal(cartList);
        }
    }

    /**
     * get cart total amount
     */
    private double sumCartTotal(List<ShopCartBean> list) {
        // For example, 2 at 9.99 plus 1 at 5.00 gives 24.98. act_price is a float, so each product
        // carries float rounding into the double sum.
        double sum = 0.0;
        for (ShopCartBean item : list) {
            float act_price = item.getAct_price();
            sum += item.getGoods_num() * act_price;
        }
        return sum;
    }

    /**
     * Updates only the movent label and the moventChecked flag. The amount actually subtracted is
     * worked out by CouponPriceHelper in updateTotal after the refresh posted at the end.
     */
    private void updateMovingDiscount(boolean isChecked) {
        if (isChecked) { //选中状态
            // Below the full_money threshold, or with no offer, the box is unchecked. Because the
            // box was checked on this path, its listener runs this method again with false.
            if (movingData == null || cartTotal < Double.parseDouble(movingData.full_money)) { // 不满足条件
                movingCheckBox.setChecked(false);
            } else {
                setMoventChecked(true);
                if (!TextUtils.isEmpty(movingData.per_full)) {
                    // per_full 0 shows the flat minus_money. Otherwise the discount is repeated
                    // once per full step, rounded down, and capped by a positive max_minus_money.
                    if (Integer.parseInt(movingData.per_full) == 0) {
                        movingNaText.setText("-" + showCurrency + movingData.minus_money);
                        movingNaText
                                .setTextColor(ColorUtils.getColorCompat(this, R.color.c_txt_fa394e));
                    } else {
                        // For example, cartTotal 250, full_money 100 and minus_money 10 give
                        // floor(2.5) × 10 = 20. A max_minus_money of 15 caps it at 15, while 0 or
                        // empty means no cap.
                        double minusMoneySum = DecimalUtils.divideWithRounding(cartTotal,
                                Double.parseDouble(movingData.full_money), 0, BigDecimal.ROUND_DOWN)
                                * Double.parseDouble(movingData.minus_money);
                        if (!TextUtils.isEmpty(movingData.max_minus_money)
                                && !(Double.parseDouble(movingData.max_minus_money) <= 0)
                                && minusMoneySum > Double.parseDouble(movingData.max_minus_money)) {
                            minusMoneySum = Double.parseDouble(movingData.max_minus_money);
                        }
                        movingNaText.setText("-" + showCurrency + minusMoneySum);
                        movingNaText.setTextColor(
                                ColorUtils.getColorCompat(this, R.color.c_txt_fa394e));
                    }
                }
            }
        } else { //未选状态
            setMoventChecked(false);
            movingNaText.setText("");
            movingNaText.setTextColor(ColorUtils.getColorCompat(this, R.color.c_txt_969696));
        }
        uiHandler.sendEmptyMessage(refreshPriceMsg); // 价格更新
    }

    /**
     * Called from the paylater balance checkbox, so checking it directly enables submit and
     * unchecking disables it.
     */
    private void setBalanceBuyEnabled(boolean isChecked) {
        submitButton.setEnabled(isChecked);
    }

    /**
     * 钻石会员
     */
    private void updateSeniorMember(boolean isChecked) {
        // For member purchases, the member box gates submit. Checking membership also enables and
        // checks the movent box; unchecking clears and disables it and shows the n/a text.
        setMemberChecked(isChecked);
        if (buyType == buyTypeMember) {//年费会员
            submitButton.setEnabled(isChecked);
        }

        if (isChecked) {
            movingCheckBox.setEnabled(true);
            movingCheckBox.setChecked(true);
        } else {
            if (movingCheckBox.isChecked()) {
                movingCheckBox.setChecked(false);
            }
            movingCheckBox.setEnabled(false);
            movingNaText.setText(getString(R.string.movent_rule_minus_n_a));
        }

        uiHandler.sendEmptyMessage(refreshPriceMsg);
    }

    /**
     * 年费会员
     */
    private void updateCommonMember(boolean isChecked) {
        // Same rules as updateSeniorMember, driven by the common member checkbox.
        setMemberChecked(isChecked);
        if (buyType == buyTypeMember) {//年费会员
            submitButton.setEnabled(isChecked);
        }

        if (isChecked) {
            movingCheckBox.setEnabled(true);
            movingCheckBox.setChecked(true);
        } else {
            if (movingCheckBox.isChecked()) {
                movingCheckBox.setChecked(false);
            }
            movingCheckBox.setEnabled(false);
            movingNaText.setText(getString(R.string.movent_rule_minus_n_a));
        }

        uiHandler.sendEmptyMessage(refreshPriceMsg);
    }

    private void updateBalanceBuy(boolean isChecked) {
        // For balance purchases, checking the box enables submit here. updateTotal then disables
        // it again while the balance leaves anything payable.
        setBalanceChecked(isChecked);
        if (buyType == buyTypeBalance) {//余额
            submitButton.setEnabled(isChecked);
        }
        uiHandler.sendEmptyMessage(refreshPriceMsg); // 更新价格
    }

    private void setListeners() {
        // Back in the toolbar acts like the system back. The right and title clicks do nothing.
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });
        movingCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateMovingDiscount(isChecked);
                    }
                });

        balanceCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateBalanceBuy(isChecked);
                    }
                });

        commonMemberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateCommonMember(b);
            }
        });
        seniorMemberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSeniorMember(b);
            }
        });

        couponLayout.setOnClickListener(new View.OnClickListener() { //优惠券列表页
            @Override
            public void onClick(View v) {
                // The layout is visible only after coupons arrive, by which point updateCoupons
                // has set both lists. The current selection is passed so the list can mark it.
                UseCouponListActivity.start(CashierActivity.this, (ArrayList<UseCoupon>) availableCoupons, (ArrayList<UseCoupon>) unavailableCoupons, selectedCoupon, couponRequestCode);
            }
        });
        paylaterBuyBalanceCheck.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setBalanceBuyEnabled(isChecked);
                    }
                });

        shareButton.setOnClickListener(this);
        promoCodeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        cartAdapter.setListener(this);

        addressLayout.setOnClickListener(this);
        balanceBuyLayout.setOnClickListener(this);

        // Registers the movent callback and the password listener with their singletons. onDestroy
        // clears both, so the managers do not keep calling a destroyed screen.
        moventCallback = new MoventCallback(this);
        CustomerMovementManager.getInstance().setBusinessListCallback(moventCallback);
        PasswordManager.getInstance().addListener(this);

        // Registered with the inner broadcast permission, so only senders holding it reach the
        // receiver. It is unregistered in onPause when finishing, or else in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        this.registerReceiver(cardReceiver, filter, com.mirilia.constant.ManifestConstant.PERMISSION_INNER_BROADCAST, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates the order id only when none exists, so returning from pay screens keeps the same
        // id.
        if (TextUtils.isEmpty(orderId)) {
            orderId = buildOrderId(addressBookId);
        }
    }

    private void requestEcommerceAddress() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. With no product source, no request is sent and
                // requestCount is not increased for it, so closing the mask depends on the other
                // callbacks reaching four.
                final String productSource = getProductSource();
                if (!StringUtils.isEmpty(productSource)) {
                    BaseRequestBean baseRequestBean = new BaseRequestBean();
                    String[] commandOrder = new String[1];
                    // Request envelope: commandOrder names the single command, and commandNum is
                    // that array's length, 1 here.
                    commandOrder[0] = "GETECOMMERCEADDR";
                    baseRequestBean.setCommandOrder(commandOrder);
                    baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
                    AddressInfoReqBean addressInfoReqBean = new AddressInfoReqBean();
                    baseRequestBean.setCommand(addressInfoReqBean);

                    AddressInfoReqBean.GetEcommerceAddr getEcommerceAddr = ((AddressInfoReqBean) baseRequestBean.getCommand()).new GetEcommerceAddr();
                    getEcommerceAddr.setSource(productSource);
                    addressInfoReqBean.setGETECOMMERCEADDR(getEcommerceAddr);
                    Gson gson = new Gson();
                    final String json = gson.toJson(baseRequestBean);

                    HttpClient2.postWithContext(CashierActivity.this, DomainCache.getActiveDomain().getEcommerceUrl().toString(),
                            json, new HttpCallback() {

                                @Override
                                public void onSuccess(String result) {
                                    // Counted before parsing, so a reply that later fails to parse
                                    // still counts toward closing the mask.
                                    requestCount++;
                                    uiHandler.sendEmptyMessage(requestDoneMsg);
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<BaseResponseBean<AddressInfoResBean>>() {
                                    }.getType();
                                    addressInfoResponse = gson.fromJson(result, type);
                                    // Server time is stored only when positive, so a missing
                                    // unixTime does not reset TimestampHolder.
                                    if (addressInfoResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(addressInfoResponse.getUnixTime());
                                    }
                                    AddressInfoResBean addressInfoResBean = addressInfoResponse
                                            .getCommand();
                                    // Only result 1 is handled. Any other result leaves the cached
                                    // address untouched and posts nothing further.
                                    if (addressInfoResBean.getGETECOMMERCEADDR() != null && addressInfoResBean.getGETECOMMERCEADDR().getResult() == 1) {
                                        if (addressInfoResBean.getGETECOMMERCEADDR().getData() != null) {
                                            paylaterSwitchs = addressInfoResBean.getGETECOMMERCEADDR().getData().getSwitchs();
                                        }
                                        uiHandler.sendEmptyMessage(1002);
                                        // A reply without data, or with address_id and uid both 0,
                                        // counts as no address. The locally cached address for
                                        // this source is deleted before the missing-address flow
                                        // runs.
                                        if (addressInfoResBean.getGETECOMMERCEADDR().getResult() == 1 && addressInfoResBean.getGETECOMMERCEADDR().getData() == null) {
                                            MallDbUtil.getInstance(CashierActivity.this).deleteAddress(AddressBookDoc.getInstance().getCurrentUid(), productSource);
                                            uiHandler.sendEmptyMessage(addressMissingMsg);
                                        } else if (addressInfoResBean.getGETECOMMERCEADDR().getResult() == 1 && addressInfoResBean.getGETECOMMERCEADDR().getData().getAddress_id() == 0 && addressInfoResBean.getGETECOMMERCEADDR().getData().getUid() == 0) {
                                            MallDbUtil.getInstance(CashierActivity.this).deleteAddress(AddressBookDoc.getInstance().getCurrentUid(), productSource);
                                            uiHandler.sendEmptyMessage(addressMissingMsg);
                                        } else if (addressInfoResBean.getGETECOMMERCEADDR().getData() != null) {
                                            tax = addressInfoResBean.getGETECOMMERCEADDR().getData().getTax();
                                            obtain = addressInfoResBean.getGETECOMMERCEADDR().getData().getObtain();
                                            // An address without a name is treated as missing and
                                            // is not saved.
                                            if (TextUtils.isEmpty(addressInfoResBean.getGETECOMMERCEADDR().getData().getName())) {
                                                uiHandler.sendEmptyMessage(addressMissingMsg);
                                            } else {
                                                // Keeps the source in step both ways. An empty
                                                // source in the reply is filled from the stored
                                                // ProductSource, and a non-empty one is stored for
                                                // getProductSource and loadShippingAddress.
                                                if (TextUtils.isEmpty(addressInfoResBean.getGETECOMMERCEADDR().getData()
                                                        .getSource())) {
                                                    addressInfoResBean.getGETECOMMERCEADDR().getData()
                                                            .setSource(""
                                                                    + SharedPrefs.getStringFromFile(
                                                                            CashierActivity.this,
                                                                            "ProductSource", "", "App_Mall"));
                                                } else {
                                                    SharedPrefs.putStringToFile(CashierActivity.this,
                                                            "ProductSource",
                                                            ""
                                                                    + addressInfoResBean
                                                                            .getGETECOMMERCEADDR().getData()
                                                                            .getSource(),
                                                            "App_Mall");
                                                }

                                                // Saved under the current uid, then reloaded from
                                                // the database by addressLoadedMsg, so the screen
                                                // always displays the stored copy.
                                                MallDbUtil.getInstance(CashierActivity.this).saveAddress(AddressBookDoc.getInstance().getCurrentUid(), addressInfoResBean.getGETECOMMERCEADDR().getData());
                                                uiHandler.sendEmptyMessage(addressLoadedMsg);
                                            }
                                        } else {
                                            uiHandler.sendEmptyMessage(addressMissingMsg);
                                        }
                                    }
                                }

                                @Override
                                public void onStart2() {
                                    // This callback also adds to requestCount, alongside success
                                    // and failure.
                                    requestCount++;
                                    uiHandler.sendEmptyMessage(requestDoneMsg);
                                    LogHelper.logTrace("onNetErro");
                                }

                                @Override
                                public void onFailure2(Request request, IOException e) {
                                    requestCount++;
                                    uiHandler.sendEmptyMessage(requestDoneMsg);
                                    LogHelper.logTrace(request.toString() + "" + e.getMessage());
                                }
                            });
                }
            }
        });
    }

    /**
     * 发送购买追踪
     */
    private void sendPurchaseTrack() {
        // Needs a first cart item. Location comes from the user location when set, otherwise from
        // the last cached city and country.
        ShopCartBean shopCartBean = getFirstCartItem();
        if (shopCartBean != null) {
            String countryName;
            String cityName;
            if (LocationConstant.sUserLocation == null) {
                countryName = SharedPrefs.getString2(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
                cityName = SharedPrefs.getString2(this, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY);
            } else {
                countryName = LocationConstant.sUserLocation.getProvince();
                cityName = LocationConstant.sUserLocation.getCity();
            }
            // Country is normalized the same way as in initLocation before being sent with the
            // first item's goods, business and source.
            String country = !TextUtils.isEmpty(countryName) && (countryName.equals("") || countryName.equals(""))
                    ? "China" : countryName;

            // MoventCallback, registered in setListeners, is where this manager delivers goods
            // lists to the screen.
            CustomerMovementManager.getInstance().pullTicketMoventWithSource("" + addressBookId,
                    shopCartBean.getGoods_id(), "",
                    "" + shopCartBean.getBusiness_id(), country, cityName, true,
                    shopCartBean.getSource());
        }
    }

    /**
     * This activity is the RequestCallback. Results come back through onSuccesful, onNetErro and
     * onDataParseErro, and the list is requested again after a promo code is entered.
     */
    private void requestCouponList() {  //请求优惠券列表
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                new CouponRequest(CashierActivity.this).requestCoupons(addressBookId, "", 100, "", 1, "use");
            }
        });
    }

    private void requestBalanceList() {  //请求余额列表
        // A new callback is made on each call, holding the activity weakly. Its results update
        // rateMultiplier and balanceItems.
        balanceCallback = new BalanceCallback(this);
        new RechargeService(balanceCallback).getAllBalanceByCountry(1, userCountry);
    }

    /**
     * 分享折扣
     */
    private void requestMutualAid(String country) {
        // The request body is built on the calling thread, and only the HTTP post runs on the pool
        // thread.
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        String[] commandOrder = new String[1];
        commandOrder[0] = "GETCARTMUTUALAID";
        baseRequestBean.setCommandOrder(commandOrder);
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);

        baseRequestBean.setCommand(new GetCartMutualAidReqBean());
        GetCartMutualAidReqBean.GetCartMutualAid cartMutualAid = ((GetCartMutualAidReqBean) baseRequestBean.getCommand()).new GetCartMutualAid();
        cartMutualAid.setCountry(country);
        ((GetCartMutualAidReqBean) baseRequestBean.getCommand()).setGETCARTMUTUALAID(cartMutualAid);
        Gson gson = new Gson();
        final String json = gson.toJson(baseRequestBean);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(DomainCache.getActiveDomain().getEcommerceUrl().toString(), json, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogHelper.logSafely("" + result);
                        requestCount++;
                        uiHandler.sendEmptyMessage(requestDoneMsg);
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponseBean<GetCartMutualAidResBean>>() {
                            }.getType();
                            mutualAidResponse = gson.fromJson(result, type);
                            TimestampHolder.setTimestamp(mutualAidResponse.getUnixTime());
                            // roll_money is parsed before the result is posted. A missing or
                            // non-numeric value goes to the catch, which posts 0, and uiHandler
                            // ignores 0.
                            rollMoney = Double.parseDouble(mutualAidResponse.getCommand().getGETCARTMUTUALAID().getData().getRoll_money()); //分享折扣金额
                            // The server's result code itself is posted as the message code. A
                            // result of 1 runs the friendsLoadedMsg case.
                            uiHandler.sendEmptyMessage(mutualAidResponse.getCommand().getGETCARTMUTUALAID().getResult());
                        } catch (Exception e) {
                            uiHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        requestCount++;
                        uiHandler.sendEmptyMessage(requestDoneMsg);
                        uiHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        requestCount++;
                        uiHandler.sendEmptyMessage(requestDoneMsg);
                        uiHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * submit order to server
     */
    private void submitOrder() {
        // Runs on a worker thread and blocks on ProducerWebService. It reports only through
        // handler messages.
        ContactInfo contact = null;
        try {
            // The member payment JSON is built only when membership is checked. It carries the
            // card's customer id, the member level, payAmount, balanceDeduction and the
            // fixed-evidence flag.
            JSONObject memberJson = isMemberChecked()
                    ? HotelOtaUtils.buildPaymentJsonWithEvidence(this,
                    null != cardBean ? cardBean.getCustomerId() : "",
                    memberLevel, payAmount, balanceDeduction, useFixedEvidence) : null;
            String cancelNotifyUrl = null;
            String successNotifyUrl = null;
            contact = ProducerWebService.addUserMember(buildOrderJson(), memberJson,
                    String.valueOf(AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid()),
                    cancelNotifyUrl, null, getApplicationContext());
            // The progress dialog is hidden as soon as the call returns, before the outcome is
            // inspected.
            this.uiHandler.sendEmptyMessage(hideLoadingMsg);

            // A count of 1 means success. The contact name goes to PaymentResultHandler as what 1,
            // and orderSuccessMsg clears the local cart and leaves the screen.
            if (contact != null && contact.getCount() == 1) {
                if (cartList != null && cartList.size() > 0) {
                    double cartTotal = 0;
                    for (int index = 0; index < cartList.size(); index++) {
                        cartTotal += (double) cartList.get(index).getAct_price();
                    }
                    AnalyticsLogger.logPayMethod(this, orderId, payWay);
                }

                Message msg = getPayHandler().obtainMessage();
                msg.what = 1;
                msg.obj = contact.getName();
                getPayHandler().sendMessage(msg);
                uiHandler.sendEmptyMessage(orderSuccessMsg);
            } else {
                // On failure, the handler gets the contact's count with its email, or -1 when
                // there is no contact. An exception sends the count, or 10 when no contact was
                // returned.
                Message msg = getPayHandler().obtainMessage();
                if (contact != null) {
                    msg.what = contact.getCount();
                    msg.obj = contact.getEmail();
                } else {
                    msg.what = -1;
                }
                getPayHandler().sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = getPayHandler().obtainMessage();
            if (null != contact) {
                msg.what = contact.getCount();
            } else {
                msg.what = 10;
            }
            getPayHandler().sendMessage(msg);
            uiHandler.sendEmptyMessage(hideLoadingMsg);
        }
    }

    private void updateMovingList(ArrayList<UserMoventData.GoodsMoventData> movets) {
        // A null or empty list hides the movent block. Otherwise only the first offer is kept, as
        // movingData.
        if (null == movets || movets.size() == 0) {
            movingLayout.setVisibility(View.GONE);
            movingAvailable = false;
        } else {
            movingLayout.setVisibility(View.VISIBLE);
            movingAvailable = true;
            movingData = movets.get(0);
        }
    }

    private void updateCoupons() {
        // With no coupons the row hides. Otherwise the coupons are split by cartTotal into
        // available and not-yet-applicable lists for the list screen.
        hasCoupons = coupons != null && coupons.size() > 0;
        if (!hasCoupons) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            availableCoupons = CouponDisplayUtils.filterAvailableCoupons(cartTotal, coupons, showCurrency, currency);
            unavailableCoupons = CouponDisplayUtils.filterApplicable(cartTotal, coupons, showCurrency, currency);
        }
    }

    private void updateBalanceList(List<RechargeAllInfo.Banlace> balanceList) {
        // A null list and an empty list are treated the same. A non-empty list sets balances and
        // paylaterBalance, and the balance block shows.
        if (null == balanceList) {
            hasBalanceList = false;
            balanceBuyLayout.setVisibility(View.GONE);
            balanceLine.setVisibility(View.GONE);
            addPromoView.setVisibility(View.GONE);
            paylaterBalanceLine.setVisibility(View.GONE);
        } else if (balanceList.size() > 0) {
            balanceBuyLayout.setVisibility(View.VISIBLE);
            hasBalanceList = true;
            balances = balanceList;
            paylaterBalance = HotelOtaUtils.totalChargePrice(balanceList);
        } else {
            hasBalanceList = false;
            balanceBuyLayout.setVisibility(View.GONE);
            balanceLine.setVisibility(View.GONE);
            addPromoView.setVisibility(View.GONE);
            paylaterBalanceLine.setVisibility(View.GONE);
        }
    }

    private void updateMemberPlan() { //钻石会员&&普通会员
        // The plan is available only with a config, a currency equal to the cart's currency
        // ignoring case, and at least one fee level. ipointRate is updated only when the config
        // gives one.
        MembershipBean.RateConfig rateConfig = UserLevelManager.getInstance().getMemberConfig();
        if (rateConfig == null) {
            memberPlanAvailable = false;
            return;
        }

        String memberCurrency = rateConfig.getCurrency();
        if (memberCurrency == null || !memberCurrency.equalsIgnoreCase(currency)) {
            memberPlanAvailable = false;
            return;
        }

        ArrayList<MembershipBean.FeeLevel> levels = rateConfig.getLevels();
        if (levels == null || levels.size() <= 0) {
            memberPlanAvailable = false;
            return;
        }
        if (!TextUtils.isEmpty(rateConfig.getIpointRate())) {
            ipointRate = Double.parseDouble(rateConfig.getIpointRate());
        }
        memberPlanAvailable = true;
    }

    private void updateMovingView(boolean valid, UserMoventData.GoodsMoventData movent) {
        // Resets the box to unchecked; if it was checked, its listener posts a refresh. The box is
        // enabled only when cartTotal reaches full_money; for example, 80 against 100 shows the
        // n/a text.
        if (!valid || movent == null) {
            return;
        }

        movingTitleText.setText(movent.title);
        movingRuleText.setText(CustomerMovementManager.getInstance()
                .getMinusRuleDescription(this, movent, showCurrency));
        movingMaxMinusText.setText(CustomerMovementManager.getInstance()
                .getMaxMinusRuleDescription(this, movent, showCurrency));
        movingCheckBox.setChecked(false);
        movingLayout.setVisibility(View.VISIBLE);

        if (cartTotal >= Double.parseDouble(movent.full_money)) {
            movingCheckBox.setEnabled(true);
            movingNaText.setVisibility(View.VISIBLE);
            movingNaText.setText("-" + showCurrency + movent.minus_money);
        } else {
            movingCheckBox.setEnabled(false);
            movingNaText.setVisibility(View.VISIBLE);
            movingNaText.setText(getString(R.string.movent_rule_minus_n_a));
        }
    }

    private void updateBalanceView(double amount, boolean checked) {
        // Works out balanceDeduction for the given payable amount. amount is the payable after
        // postage and tax, and checked means a balance list exists.
        double remain = 0.0;
        if (!checked) {
            balanceDeduction = 0;
        } else {
            if (isBalanceChecked()) {

                // For example, balance 30 on payable 50 deducts all 30. Balance 30 on payable 20
                // leaves remain 10 and deducts 20, which is exactly the payable.
                if (amount - paylaterBalance >= 0) {
                    balanceDeduction = paylaterBalance;
                } else {
                    remain = paylaterBalance - amount;
                    balanceDeduction = paylaterBalance - remain; //抵扣金额
                }

                // Display values are scaled by rateMultiplier. A deduction of 20 with multiplier
                // 100 shows "-2000", and the remainder is truncated to int.
                balanceBuyNaText.setText(
                        "-" + Math.round(balanceDeduction * Integer.parseInt(rateMultiplier)));

                balanceBuyTipText.setText(String.format(
                    getResources().getString(R.string.pay_coupon_money_left),
                    "" + (int) (remain * Integer.parseInt(rateMultiplier))
                ));
            } else {
                // A balance list exists but the box is off. Nothing is deducted and the label
                // shows the whole balance, scaled.
                balanceDeduction = 0;
                balanceBuyNaText.setText("");

                balanceBuyTipText.setText(String.format(
                    getResources().getString(R.string.pay_coupon_money_left),
                    "" + (int) (paylaterBalance * Integer.parseInt(rateMultiplier))
                ));
            }
        }
    }

    private void updateCouponNum(boolean hasCoupons, List<UseCoupon> coupons) {
        // Shows the summed coupon prices with the display currency, and only when coupons exist.
        if (hasCoupons) {
            couponNumText.setText(String.format(getResources().getString(R.string.pay_coupon_money_left_new), showCurrency + CouponDisplayUtils.sumPrices(coupons)));
        }
    }

    private void updateCouponView(UseCoupon useCoupon) {
        // A null coupon shows the count label and clears coupon use. A chosen coupon shows its
        // discount and minimum, using its own currency, or "$" when that is empty.
        if (!hasCoupons) {
            setCouponChecked(false);
        } else {
            if (null == useCoupon) {
                couponNumText.setVisibility(View.VISIBLE);
                couponDiscountText.setVisibility(View.GONE);
                couponInfoText.setVisibility(View.GONE);
                setCouponChecked(false);
            } else {
                // 使用优惠券
                setCouponChecked(true);

                couponNumText.setVisibility(View.GONE);
                couponDiscountText.setVisibility(View.VISIBLE);
                couponInfoText.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(useCoupon.getCurrency())) {
                    couponDiscountText.setText(String.format(getResources().getString(R.string.coupon_use_discount), useCoupon.getCurrency() + String.valueOf(useCoupon.getPrice())));
                    couponInfoText.setText(String.format(getResources().getString(R.string.coupon_use_case3), useCoupon.getCurrency() + String.valueOf(useCoupon.getPrice()), useCoupon.getCurrency() + String.valueOf(useCoupon.getMin_use_price())));
                } else {
                    couponDiscountText.setText(String.format(getResources().getString(R.string.coupon_use_discount), "$" + String.valueOf(useCoupon.getPrice())));
                    couponInfoText.setText(String.format(getResources().getString(R.string.coupon_use_case3), "$" + String.valueOf(useCoupon.getPrice()), "$" + String.valueOf(useCoupon.getMin_use_price())));
                }
                couponLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateMemberPlanVisibility(boolean available) {
        // Shown only when a plan is available and CouponPriceHelper.isLoggedIn() is false, the
        // value updateTotal receives as alreadyMember.
        if (available && !CouponPriceHelper.isLoggedIn()) {
            memberLayout.setVisibility(View.VISIBLE);

            ArrayList<MembershipBean.FeeLevel> levels = UserLevelManager.getInstance().getMemberConfig()
                    .getLevels();
            boolean f1 = false;
            boolean f2 = false;
            // memberLevel ends up as the last entry with level 1 or 2 in list order. f1 and f2
            // record which levels were seen.
            for (int i = 0; i < levels.size(); i++) {
                MembershipBean.FeeLevel feeLevel = levels.get(i);
                if (feeLevel.getLevel() == 1) { //普通会员
                    this.memberLevel = feeLevel;
                    f1 = true;
                } else if (feeLevel.getLevel() == 2) { //钻石会员
                    this.memberLevel = feeLevel;
                    f2 = true;
                }
            }
            // Level 1 takes priority for which block is shown. Pre-checking a member box also
            // checks movent through its listener.
            if (f1) { // 普通会员
                commonMemberCheck.setChecked(true);
                movingCheckBox.setChecked(true);
                commonMemberTitleText.setText(memberLevel.getTitle());
                commonMemberSubtitleText.setText(memberLevel.getText());
                commonMemberLayout.setVisibility(View.VISIBLE);
            } else if (f2) {//钻石会员
                seniorMemberCheck.setChecked(true);
                movingCheckBox.setChecked(true);
                seniorMemberTitleText.setText(memberLevel.getTitle());
                seniorMemberSubtitleText.setText(memberLevel.getText());
                seniorMemberLayout.setVisibility(View.VISIBLE);
            } else {
                memberLayout.setVisibility(View.GONE);
            }
        } else {
            memberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新总金额
     *
     * @param alreadyMember  已是年费会员
     * @param memberChecked  选中会员
     * @param moventChecked  选中慧赚
     * @param couponChecked  使用优惠券
     * @param balanceChecked 使用余额
     */
    private synchronized void updateTotal(boolean alreadyMember, boolean memberChecked,
            boolean moventChecked, boolean couponChecked, boolean balanceChecked) {
        // Starts from cartTotal, then applies movent, coupon and share discounts, adds the member
        // fee, postage and tax, deducts the balance, clamps at zero and adds tips and service
        // charge. For example, 100 with a 10-off coupon (min 50) gives 90. Share rate 0.05 capped
        // at rollMoney 3 gives 87. Postage 5 gives 92. Tips 2 makes payAmount 94.
        double total = cartTotal; //购物车总金额

        if (movingData != null && !TextUtils.isEmpty(movingData.full_money) && !TextUtils
                .isEmpty(movingData.minus_money)) {
            if (total >= Double.parseDouble(movingData.full_money)) { // 符合
                movingCheckBox.setEnabled(true);
            }

            // If the total no longer meets full_money, the box is unchecked and disabled and the
            // method returns early. payAmount and the label keep their old values until the box's
            // listener posts another refresh.
            if (moventChecked) {
                if (!(total >= Double.parseDouble(movingData.full_money))) {
                    movingCheckBox.setChecked(false);
                    movingCheckBox.setEnabled(false);
                    return;
                }
                total = CouponPriceHelper
                        .getPriceAfterDiscount(total, true, balanceCheckBox.isChecked(), balances, movingData);
            }
        }

        // The coupon lists are recomputed against the total after movent. A missing selection, or
        // one whose minimum is no longer met, is replaced by the best available coupon.
        if (couponChecked) { //优惠券
            availableCoupons = CouponDisplayUtils.filterAvailableCoupons(total, coupons, showCurrency, currency);
            unavailableCoupons = CouponDisplayUtils.filterApplicable(total, coupons, showCurrency, currency);

            if (selectedCoupon == null) {
                selectedCoupon = CouponDisplayUtils.pickBestCoupon(availableCoupons, total);
            } else if (!CouponDisplayUtils.isMinPriceMet(total, selectedCoupon)) { //重新选择
                selectedCoupon = CouponDisplayUtils.pickBestCoupon(availableCoupons, total);
            }
            if (selectedCoupon != null) {
                // The coupon is applied only while the running total meets its minimum; for
                // example, a 10-off coupon with minimum 50 is skipped at 45.
                if (total >= selectedCoupon.getMin_use_price()) {
                    total = DecimalUtils.subtract4(total, selectedCoupon.getPrice());
                    updateCouponView(selectedCoupon);
                }
            } else {
                availableCoupons = CouponDisplayUtils
                    .filterAvailableCoupons(total, coupons, showCurrency, currency);
                unavailableCoupons = CouponDisplayUtils.filterApplicable(total, coupons, showCurrency, currency);
                updateCouponView(selectedCoupon);
                updateCouponNum(hasCoupons, coupons);
            }

        } else if (coupons != null && coupons.size() > 0) { //优惠券数量
            if (hasCoupons) {
                availableCoupons = CouponDisplayUtils.filterAvailableCoupons(
                        total, coupons, showCurrency, currency);
                unavailableCoupons = CouponDisplayUtils
                        .filterApplicable(total, coupons, showCurrency, currency);
            }
            couponInfoText.setVisibility(View.GONE);
            couponDiscountText.setVisibility(View.GONE);
            couponNumText.setVisibility(View.VISIBLE);
            couponNumText.setText(String.format(
                    getResources().getString(R.string.pay_coupon_money_left_new),
                    showCurrency
                            + CouponDisplayUtils.getPriceByCurrency(coupons, showCurrency, currency)));
        }

        // The share discount is the total times shareRate, capped at rollMoney. For example, 90 ×
        // 0.05 = 4.5, capped to 3 when rollMoney is 3. aidPrice is kept for the order JSON.
        if (shareRate > 0) { // 分享折扣金额
            aidPrice = DecimalUtils.multiply4(total, shareRate);
            if (aidPrice > rollMoney) {
                aidPrice = rollMoney;
            }
            sharePriceText.setText("-" + showCurrency + aidPrice);
            total = DecimalUtils.subtract4(total, aidPrice);
        }

        //年费会员
        if (!alreadyMember && memberChecked) {
            LogHelper.logInfo("", total + "-" + ipointRate);
            ipointAmount = DecimalUtils.multiply4(total, ipointRate);
            if (memberLevel.getLevel() == 1) { //普通会员
                commonMemberIpointText.setText(showCurrency + ipointAmount);
            } else { // 钻石会员
                seniorMemberIpointText.setText(showCurrency + ipointAmount);
            }
            total = DecimalUtils.add4(total, memberLevel.getFee());
        } else if (memberPlanAvailable && memberLevel != null) {
            if (memberLevel.getLevel() == 1) {//普通会员
                commonMemberIpointText.setText(showCurrency + "0");
            } else {
                seniorMemberIpointText.setText(showCurrency + "0");
            }
        }
        // Postage from feeModel and calcTax's per-item tax are added after all discounts, so
        // discounts never reduce them.
        double payable = DecimalUtils.add4(total, getFee() + calcTax()); // 加邮费和税
        // Both branches refresh balanceDeduction, but only a checked balance subtracts it. For a
        // balance purchase, submit stays enabled only when the balance covers everything.
        if (balanceChecked) {
            updateBalanceView(payable, hasBalanceList);
            payable = DecimalUtils.subtract4(payable, balanceDeduction);
            if (buyType == buyTypeBalance) {
                if (payable > 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        } else {
            updateBalanceView(payable, hasBalanceList);
        }
        // Clamped so a deduction larger than the payable cannot produce a negative charge.
        double payment = payable < 0 ? 0.00 : payable;
        payAmount = payment + tips + serviceCharge;

        // The size and color spans use fixed offsets 6 to 7 and 0 to 6 into the confirm_pay
        // string, so they depend on that resource's layout.
        SpannableString pay = new SpannableString(
            String.format(getString(R.string.confirm_pay), showCurrency,
                priceFormat.format(payAmount)));
        pay.setSpan(new AbsoluteSizeSpan(ScreenUtils.toPx(this, 10.0F)), 6, 7,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pay.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        settlementAmountText.setText(pay);
    }

    /**
     * Ignores null or empty lists, so removing the last item keeps the previous total. Otherwise
     * the total is recomputed and a price refresh is posted.
     */
    @Override
    public void onCartChanged(List<ShopCartBean> carts) {//刷新价格
        if (carts == null || carts.size() == 0) {
            return;
        }
        cartTotal = sumCartTotal(carts);
        uiHandler.sendEmptyMessage(refreshPriceMsg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_activity_mall_cashier_btn_submit: // 支付

                // Submit requires a first address with a first name and a postage reply; each
                // missing piece stops it with a toast.
                if (null == shippingAddresses || shippingAddresses.size() == 0) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.str_mall_unselect_mailing_address),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (null == shippingAddresses.get(0).getFirst_name() || shippingAddresses.get(0).getFirst_name().equals("")) {
                        Toast.makeText(getApplicationContext(), "Consignee Name Format Error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (null == feeModel) {
                    ToastUtils.showToast(getApplicationContext(), "Failed to get shipping,Please try again later.");
                    return;
                }
                AnalyticsLogger
                        .logPayLater(this, CardManager.isPayLater() ? "there is no paylater ads" : "");
                // Paylater users and amounts up to 25 go straight to checkAndPay. For example, 25
                // pays directly, while 25.01 offers opening paylater first.
                if (CardManager.isPayLater()) { // paylater user
                    checkAndPay();
                } else {
                    if (payAmount <= 25) {
                        checkAndPay();
                    } else {
                        showPaylaterOpenDialog();
                    }
                }

                break;
            case R.id.ic_adapter_mall_shop_cart_addr: // address

                // With no address the map search opens to add one. Otherwise the address list
                // opens.
                if (shippingAddresses == null || shippingAddresses.size() <= 0) {
                    Intent intent = new Intent(this, MapSearchActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, MapListActivity.class));
                }
                break;
            case R.id.iv_btn_mall_shop_cart_share:
                // Sharing needs the mutual-aid reply, because the share text and link come from
                // it.
                if (mutualAidResponse != null) {
                    startActivityForResult(new Intent(this, ShareMenuDialogActivity.class), 5776724);
                }

                break;
            case R.id.layout_mall_shop_cart_promo_code: //促销Code
                // Entering a promo code leads to a coupon reload in onActivityResult.
                PromoCodeActivity.start(this, promoRequestCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                // Result of the pay dialog. The user may switch payment type, may return a newly
                // added card, or may return a password string to verify.
                case 2: // 支付弹框返回
                    if (data != null) {
                        boolean selectPay = data.getBooleanExtra("to_select_pay_type", false);
                        if (selectPay) {
                            boolean toWechatPay = data.getBooleanExtra("toWechatPay", false);
                            if (toWechatPay) {
                                Intent notifyIntent = new Intent();
                                notifyIntent.putExtra("paytype", 5);
                                // The wechat shortcut reuses the 1413 branch by calling this
                                // method again with paytype 5.
                                onActivityResult(1413, RESULT_OK, notifyIntent);
                                break;
                            }

                            // Opens the payment type picker with these static flags set. onDestroy
                            // resets them to false.
                            SelectPaymentDialogActivity.setCardsUnrestricted(true);
                            SelectPaymentDialogActivity.setUsRegionPayEnabled(true);

                            SelectPaymentDialogActivity
                                    .startPayment(this, 1413, showCurrency, currency,
                                            payAmount, false, new int[0],
                                            false, isMemberChecked(),
                                            CardManager.getInstance()
                                                    .getDefaultCard(this, "" + addressBookId),
                                            "temporary", false);
                            break;
                        }
                        CardBean newCard = (CardBean) data
                                .getSerializableExtra("newCardAdded");
                        // A newly added card skips the password check and submits at once through
                        // onPwdVerifiedSucc.
                        if (newCard != null) { //新卡
                            uiHandler.sendEmptyMessage(showLoadingMsg);
                            onPwdVerifiedSucc(null);
                            break;
                        }
                        // The string is verified by PasswordManager with temporary evidence. Its
                        // answer arrives through this activity's PasswordListener methods.
                        String passwordOrId = data.getStringExtra("");
                        if (!TextUtils.isEmpty(passwordOrId)) {
                            uiHandler.sendEmptyMessage(showLoadingMsg);
                            PasswordManager.getInstance()
                                    .setPassword(passwordOrId, "pay", "temporary", 1);
                        }
                    }
                    break;
                case 3: { //选择地址成功
                    ShopAddressBean shopAddressBean = (ShopAddressBean) data.getExtras()
                            .getSerializable("addrBean");
                    // The chosen address bean is read, but the display is rebuilt from the
                    // database by loadShippingAddress. The extras must be present, or
                    // getSerializable is called on null.
                    loadShippingAddress();
                    break;
                }
                case 1413: { //返回选择支付type
                    // paytype defaults to 1 and is stored as the selected index, which
                    // buildOrderJson later reads as payWay.
                    int paytype = data.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(paytype);
                    if (paytype == 5) { //wechat
                        // The PayResultHandler is reused across attempts, with only its pay type
                        // switched.
                        if (payResultHandler == null) {
                            payResultHandler = new PayResultHandler(this,
                                    PayResultHandler.PAY_TYPE_WECHAT);
                        } else {
                            payResultHandler.setPayType(PayResultHandler.PAY_TYPE_WECHAT);
                        }
                        String productName = cartList != null && cartList.size() > 0
                                ? cartList.get(0).getGoods_name() : "";
                        PayRequests.wechatPay(this, payResultHandler, orderId, "" + payAmount,
                                productName, 10);
                        break;
                    }
                    if (paytype == 2) { //ali
                        if (payResultHandler == null) {
                            payResultHandler = new PayResultHandler(this,
                                    PayResultHandler.PAY_TYPE_ALIPAY);
                        } else {
                            payResultHandler.setPayType(PayResultHandler.PAY_TYPE_ALIPAY);
                        }

                        PayRequests.aliPay(this, payResultHandler, orderId, "" + payAmount, "test");
                        break;
                    }
                    if (paytype == 10) { //paylater
                        // Paylater continues only when the stored limit covers payAmount and the
                        // source type is 1 or 3. Otherwise nothing happens.
                        float fixLimitPayLater = Float.parseFloat(
                                CardManager.getPayCountryCode() == null ? "0"
                                        : CardManager.getPayCountryCode());
                        if (CardManager.isPayLater() && fixLimitPayLater >= payAmount && CardManager.getSourceType() == 1 || CardManager.isPayLater() && fixLimitPayLater >= payAmount && CardManager.getSourceType() == 3) {
                            PayDialogActivity.startPayDialogWithFlags(this, 2,
                                    showCurrency, currency, payAmount, 10,
                                    null, isMemberChecked(), false);
                        }
                        break;
                    }
                    // Any other type reopens the pay dialog with the chosen type and the default
                    // card.
                    PayDialogActivity
                            .startPayDialogWithFlags(this, 2, showCurrency, currency,
                                    payAmount, paytype,
                                    CardManager.getInstance()
                                            .getDefaultCard(this, "" + addressBookId),
                                    isMemberChecked(), false);
                    break;
                }
                case couponRequestCode: {
                    // A null coupon turns coupon use off. A chosen coupon turns it on, and the
                    // refresh then applies it.
                    selectedCoupon = (UseCoupon) data.getExtras().getSerializable("useCoupon");
                    if (null == selectedCoupon) {
                        setCouponChecked(false);
                    } else {
                        setCouponChecked(true);
                    }
                    uiHandler.sendEmptyMessage(refreshPriceMsg);
                    break;
                }
                case wechatPayRequestCode: //wechat
                    if (null != data) {
                        Message msg = getPayHandler().obtainMessage();
                        // Status "2" counts as paid. The order id goes to the pay handler as
                        // success and the cart is cleared; any other status shows a failure toast.
                        if (data.getStringExtra("status").equals("2")) {
                            msg.what = 1;
                            msg.obj = data.getStringExtra("orderid");
                            getPayHandler().sendMessage(msg);
                            uiHandler.sendEmptyMessage(orderSuccessMsg);
                            break;
                        }
                        ToastUtils.showToast(this, "Payment fail");
                    }
                    break;
                case 5776724: // 分享平台选择
                    // The picker's index chooses the share platform by its SDK name; indexes
                    // outside 0 to 3 do nothing.
                    switch (data.getIntExtra("ShareIndex", 0)) {
                        case 0:
                            shareMutualAid(Wechat.NAME);
                            break;
                        case 1:
                            shareMutualAid(Facebook.NAME);
                            break;
                        case 2:
                            shareMutualAid(WhatsApp.NAME);
                            break;
                        case 3:
                            shareMutualAid(Line.NAME);
                            break;
                        default:
                            break;
                    }
                    break;
                case promoRequestCode: //优惠码
                    // A promo code may add coupons, so the list is fetched again and
                    // couponsLoadedMsg re-applies the best one.
                    promoResultReceived = true;
                    requestCouponList();
                    break;
                case 72652948:
                    // After the share result dialog, the share button is clicked again to reopen
                    // the platform picker.
                    shareButton.performClick();
                    break;
                default:
                    break;
            }
        }
    }

    private void shareMutualAid(String shareName) {
        // The text is the reply's txt followed by its url. This activity is the share callback, so
        // onComplete opens the result dialog.
        if (mutualAidResponse != null) {
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            if (null != shareName) {
                oks.setPlatform(shareName);
            }
            oks.setTitle(getString(R.string.str_cashier_mutual_aid));
            oks.setText(mutualAidResponse.getCommand().getGETCARTMUTUALAID().getData().getTxt() + mutualAidResponse
                    .getCommand().getGETCARTMUTUALAID().getData().getUrl());
            oks.setUrl(mutualAidResponse.getCommand().getGETCARTMUTUALAID().getData().getUrl());
            oks.setCallback(this);
            oks.show(this);
        }
    }

    // 优惠券列表
    @Override
    public void onStart(int requestCode) {
    }

    /**
     * Coupon request failures still count toward requestTotal, so the mask can close without
     * coupons.
     */
    @Override
    public void onNetErro(int requestCode) {
        requestCount++;
        uiHandler.sendEmptyMessage(requestDoneMsg);
    }

    @Override
    public void onDataParseErro(int requestCode) {
        requestCount++;
        uiHandler.sendEmptyMessage(requestDoneMsg);
    }

    /**
     * The payload is assumed to be a List of UseCoupon. The coupons are stored before
     * couponsLoadedMsg is posted to process them on the main thread.
     */
    @Override
    public void onSuccesful(int requestCode, ResponseData<?> responseBean) {
        requestCount++;
        uiHandler.sendEmptyMessage(requestDoneMsg);
        coupons = (List<UseCoupon>) responseBean.getData(); //优惠券
        uiHandler.sendEmptyMessage(couponsLoadedMsg);
    }

    private void updateAddressVisibility() {
        // The block hides only when both the first item's source and the stored ProductSource are
        // empty. It expects shippingAddresses to have been assigned by loadShippingAddress.
        String wxSource = getFirstSource();
        if (StringUtils.isEmpty(wxSource) ? StringUtils
                .isEmpty(SharedPrefs.getStringFromFile(this, "ProductSource", "", "App_Mall"))
                : StringUtils.isEmpty(wxSource)) {
            addressLayout.setVisibility(View.GONE);
        } else {
            if (shippingAddresses.size() == 0) {
                addressLayout.setVisibility(View.VISIBLE);
                addressNoneText.setVisibility(View.VISIBLE);
                addressContentLayout.setVisibility(View.GONE);
            } else {
                addressLayout.setVisibility(View.VISIBLE);
                addressContentLayout.setVisibility(View.VISIBLE);
                addressNoneText.setVisibility(View.GONE);
            }
        }
    }

    private String getProductSource() {
        // The first item's source wins. The stored ProductSource is the fallback.
        String source = getFirstSource();
        if (StringUtils.isEmpty(source)) {
            source = SharedPrefs.getStringFromFile(this, "ProductSource", "", "App_Mall");
        }
        return source;
    }

    private PaymentResultHandler getPayHandler() {
        // Created lazily and shared. checkAndPay clears it so each payment attempt gets a fresh
        // handler.
        if (paymentResultHandler == null) {
            paymentResultHandler = new PaymentResultHandler(this, "ecommerce");
        }

        return paymentResultHandler;
    }

    private String buildOrderId(long uid) {
        // The uid followed by the current milliseconds; for example, uid 7 and millis 123456 give
        // "7123456".
        StringBuilder sb = new StringBuilder();
        sb.append(uid);
        long time = System.currentTimeMillis();
        sb.append(time);
        return sb.toString();
    }

    private double getNoPasswordPays() { //无密金额
        // The no-password limit comes from the first item's no_password_pays. An empty cart gives
        // 0, and non-numeric text throws NumberFormatException.
        if (cartList == null || cartList.size() == 0) {
            return 0;
        } else {
            return Double.parseDouble(cartList.get(0).getNo_password_pays());
        }
    }

    private ShopCartBean getFirstCartItem() {
        if (cartList == null || cartList.size() == 0) {
            return null;
        } else {
            return cartList.get(0);
        }
    }

    private String getFirstSource() {
        String source = "";
        if (cartList != null && cartList.size() != 0) {
            ShopCartBean first = getFirstCartItem();
            source = first == null ? "" : first.getSource();
        }

        return source;
    }

    // 组装JSON 构建购买数据
    public JSONArray buildOrderJson() {
        // Builds a one-element array describing the order, with money in cents. It returns null
        // when the cart is empty, and an empty array if anything throws before the order is added.
        ShopCartBean cart = getFirstCartItem();
        if (cart == null) {
            return null;
        }
        int uid = AppApplication.getInstance(this.getApplicationContext()).getAddressBookDoc()
                .getCurrentUid();
        float fee = getFee(); // 邮费
        double tax = calcTax(); // 税

        double memberFee = 0d; // 年费
        // The member fee counts only when membership is checked and a level exists.
        if (isMemberChecked() && null != memberLevel) {
            memberFee = memberLevel.getFee();
        }

        JSONArray result = new JSONArray();
        try {
            double actualPay = 0d;
            double actualDeduction = 0d;

            // The member fee is paid first out of payAmount. For example, payAmount 120 with fee
            // 20 sends pay_money 100 and the full balance deduction. payAmount 15 with fee 20 pays
            // 0 and takes the missing 5 off the balance deduction.
            if (this.payAmount >= memberFee) {
                actualPay = this.payAmount - memberFee;
                actualDeduction = balanceDeduction;
            } else {
                actualDeduction = balanceDeduction - (memberFee - this.payAmount);
            }

            JSONObject order = new JSONObject();
            order.put("Uid", uid);
            order.put("order_id", orderId);
            // sale_price is cartTotal in cents. reduce_price is what remains after subtracting
            // payment and balance from goods, postage, tax, tips and charge, and act_price is
            // their difference. For example, 100 goods plus 5 postage, paid 95, gives 10000, 1000
            // and 9000.
            int salePrice = (int) Math.round(cartTotal * 100);
            int realSalePrice = (int) Math.round(
                (cartTotal + fee + tax + tips + serviceCharge - actualPay - actualDeduction)
                    * 100);
            int diffPrice = salePrice - realSalePrice;
            LogHelper.logInfo("",
                    diffPrice + "-" + ipointRate);
            order.put("sale_price", salePrice + "");
            order.put("reduce_price", realSalePrice + "");
            order.put("act_price", diffPrice + "");
            order.put("pay_money", (int) Math.round((actualPay) * 100) + "");
            order.put("balance_price", (int) Math.round(actualDeduction * 100) + "");
            order.put("aid_price", Math.round(aidPrice * 100));
            order.put("tips", tips);
            order.put("service_charge", serviceCharge); // 服务费价格
            // Payment method and evidence: fixed evidence forces Wallet. Types 2 and 5 use
            // temporary evidence when present, else fixed; other types use temporary.
            payWay = CardManager.getInstance().getSelectedIndex();
            if (useFixedEvidence) { //免密支付
                order.put("pay_evidence_type", "fixed");
                String evidence = PasswordService.loadFixedEvidence(this, "" + uid);
                order.put("pay_evidence", evidence + "");
                CardBean defaultCard = CardManager.getInstance().getDefaultCard(this, "" + uid);
                if (null != defaultCard) {
                    String customId = defaultCard.getCustomerId();
                    if (!StringUtils.isEmpty(customId)) {
                        order.put("customer_id", defaultCard.getCustomerId());
                    }
                }

                payWay = 4;
            } else { //其他支付方式
                if (payWay == 2 || payWay == 5) { //支付宝&微信
                    if (TextUtils.isEmpty(PasswordService.getTemporaryEvidence())) {
                        String evidence = PasswordService.loadFixedEvidence(this, "" + addressBookId);
                        order.put("pay_evidence_type", "fixed");
                        order.put("pay_evidence", evidence + "");
                    } else {
                        order.put("pay_evidence_type", "temporary");
                        String evidence = PasswordService.getTemporaryEvidence();
                        order.put("pay_evidence", evidence + "");
                    }
                } else {
                    order.put("pay_evidence_type", "temporary");
                    String evidence = PasswordService.getTemporaryEvidence();
                    order.put("pay_evidence", evidence + "");
                }
            }

            // Paylater purchases always send Paylater, whatever was selected.
            if (buyType == buyTypePaylater) { //paylater
                payWay = 10;
            }

            // Codes map to pay_way names: 1 UnionPay, 4 Wallet, 2 Alipay, 5 Winxin, 10 Paylater.
            // Any other code sends no pay_way.
            if (payWay == 1) {
                order.put("pay_way", "UnionPay");
                CardBean defaultCard = CardManager.getInstance().getDefaultCard(this, "" + uid);

                if (null != defaultCard) {
                    String customId = defaultCard.getCustomerId();
                    if (!StringUtils.isEmpty(customId)) {
                        order.put("customer_id", defaultCard.getCustomerId());
                    }
                }
            } else if (payWay == 4) {
                order.put("pay_way", "Wallet");
            } else if (payWay == 2) { // 支付宝
                order.put("pay_way", "Alipay");
            } else if (payWay == 5) { //wechat
                order.put("pay_way", "Winxin");
            } else if (payWay == 10) { //paylater
                order.put("pay_way", "Paylater");
            }

            // Uses the first address; onClick has already checked that one exists.
            order.put("address_id", shippingAddresses.get(0).getAddress_id());
            order.put("", Math.round(100.0F * fee) + "");
            order.put("", (int) Math.round(100.0 * tax) + "");

            // The movent id is sent only while the box is actually checked.
            if (movingData != null && !TextUtils.isEmpty(movingData.id)) { // 慧赚
                if (movingCheckBox != null && movingCheckBox.isChecked()) {
                    order.put("movent_id", movingData.id);
                }
            }
            order.put("currency", showCurrency);
            order.put("business_id", cart.getBusiness_id());
            order.put("ratecode", currency);
            // The coupon price is rounded half-up to two decimals, together with its id.
            if (selectedCoupon != null) {
                order.put("plat_coupon_price",
                        DecimalUtils.roundHalfUp(selectedCoupon.getPrice(), 2));
                order.put("plat_coupon_id", selectedCoupon.getId());
            }

            order.put("pf_type", "");

            JSONObject detail = new JSONObject();
            JSONArray cartItems = new JSONArray();
            detail.put("Goods", cartItems);
            order.put("type", "ecommerce");
            order.put("Detail", detail);
            // One entry per cart item, with total_price in cents. An item string that is not valid
            // JSON is logged and the entry is sent without "item".
            for (ShopCartBean cartItem : cartList) {
                JSONObject goodItem = new JSONObject();
                goodItem.put("goods_id", cartItem.getGoods_id());
                goodItem.put("goods_name", cartItem.getGoods_name());
                goodItem.put("type", "ecommerce");
                goodItem.put("source", cartItem.getSource());
                goodItem.put("goods_num", cartItem.getGoods_num());
                goodItem.put("total_price", AppUtils.roundTwoDecimals(cartItem.getGoods_num() * cartItem.getAct_price()) * 100.0);

                try {
                    JSONObject item = new JSONObject(cartItem.getItem());
                    goodItem.put("item", item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goodItem.put("business_id", cartItem.getBusiness_id());
                cartItems.put(goodItem);
            }
            result.put(order);
            // 日志中不输出支付凭证
            JSONObject loggedOrder = new JSONObject(order.toString());
            loggedOrder.remove("pay_evidence");
            LogHelper.logSafely(loggedOrder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void showErrorDialog(String message) {
        // Skips the dialog when the activity is finishing, since a dialog cannot attach to a
        // closing window.
        if (isFinishing()) {
            return;
        }
        final ConfirmDialog2 f = new ConfirmDialog2(this, getResources().getString(R.string.error_message), message, true, false);
        f.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.dismiss();
            }
        });
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult payEvidenceResult) {
        // The paylater limit is the stored Quota parsed as a float, with null read as "0". For
        // example, Quota "300" rejects a payAmount of 320 for source type 1, and any other source
        // type is rejected as suspended.
        float fixLimitPayLater = Float.parseFloat(CardManager.getPayCountryCode() == null ? "0" : CardManager.getPayCountryCode());

        if (buyType == buyTypePaylater) {
            if (CardManager.getSourceType() == 1) {
                if (payAmount > fixLimitPayLater) {
                    progressDialog.dismiss();
                    messageDialog = new MessageDialog(this, "Payment Failed", "Insufficient balance in paylater.");
                    return;
                }
            } else {
                progressDialog.dismiss();
                messageDialog = new MessageDialog(this, "Payment Failed", "Paylater suspended for overdue bills.");
                return;
            }
        }

        getPayHandler(); // 支付结果在主线程处理
        // submitOrder blocks on the network, so it runs on a pool thread; it reports back only
        // through handlers.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) { // 线程池会复用已退出循环的线程
                    Looper.prepare();
                }
                submitOrder();
                Looper.myLooper().quit(); // 提交完即结束本线程的循环，线程回到线程池
                Looper.loop();
            }
        });
    }

    @Override
    public void onError(String errorMessage) {
        showErrorDialog(errorMessage);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult payEvidenceResult) {
        // Hides the progress dialog. When a result is present, it picks a dialog from the error
        // count.
        uiHandler.sendEmptyMessage(hideLoadingMsg);
        if (payEvidenceResult != null) {
            showDialogByCode(payEvidenceResult.errorNum);
        }
    }

    private void showDialogByCode(int numberOfFailures) {
        // Five attempts are allowed. For example, 3 failures leave 2 chances, and the dialog
        // offers try again, which clicks submit, or forgotten password. At 5 or more, close
        // finishes the screen.
        int chance = 5 - numberOfFailures;
        if (chance > 0) { //剩余次数
            String message = String.format(getString(R.string.wrong_payment_password_1), Integer.valueOf(chance));
            final ConfirmDialog2 f = new ConfirmDialog2(this, "", message, false, true);

            f.setCancelButton(getString(R.string.try_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    f.dismiss();
                    submitButton.performClick();
                }
            });

            f.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    f.dismiss();
                    if (CardManager.getInstance().getCards() != null
                            && CardManager.getInstance().getCards().size() > 0) {
                        cardsChanged = true;
                    }

                    Intent intent2 = new Intent(CashierActivity.this,
                            CreditCardForgetActivity.class);
                    intent2.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                    intent2.putExtra("payEvidenceType", "temporary");
                    CashierActivity.this.startActivity(intent2);
                    overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
                }
            });
            f.setCancelable(false);
            f.setCanceledOnTouchOutside(false);
            return;
        }
        String message = getString(R.string.wrong_payment_password_2);
        final ConfirmDialog2 f = new ConfirmDialog2(this, "", message, false, true);

        f.setCancelButton(getString(R.string.close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.dismiss();
                finish();
            }
        });

        f.setOkButton(getString(R.string.forget_payment_password), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.dismiss();
                Intent intent2 = new Intent(CashierActivity.this,
                        CreditCardForgetActivity.class);
                intent2.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
                intent2.putExtra("payEvidenceType", "temporary");
                CashierActivity.this.startActivity(intent2);
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }
        });
        f.setDismissable(false, false);
    }

    private void showMinimumPaymentDialog() {
        // Shown when payAmount is positive but below the first item's minimum; the only action is
        // to dismiss it.
        final ConfirmDialog2 f = new ConfirmDialog2(this, "",
                getResources().getString(R.string.shanhui_minimumpayment), true,
                false);
        f.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f.dismiss();
            }
        });
    }

    private void onCardSelected(CardBean cardBean2) {
        // Any selected card is paid as selected index 1, through the same path as a verified
        // password.
        uiHandler.sendEmptyMessage(showLoadingMsg);
        CardManager.getInstance().setSelectedIndex(1);
        onPwdVerifiedSucc(null);
    }

    private void loadShippingAddress() {
        // Reads addresses for this uid and the stored source, shows the first one, applies its tax
        // and id, starts the postage and fee queries, and refreshes price and visibility.
        shippingAddresses = MallDbUtil.getInstance(this)
                .getAddressList("" + addressBookId,
                        SharedPrefs.getStringFromFile(this, "ProductSource", "", "App_Mall"));
        if (shippingAddresses != null && shippingAddresses.size() > 0) {
            if (shippingAddresses.get(0).getFirst_name() != null && !shippingAddresses.get(0)
                    .getFirst_name().equals("")) {
                addressNameText.setText(shippingAddresses.get(0).getFirst_name() + " " + shippingAddresses.get(0).getLast_name());
            } else {
                addressNameText.setText(shippingAddresses.get(0).getName());
            }

            boolean flag = false;
            // Outside the city "New York", any item with restriction 1 blocks submit and shows a
            // notice. Otherwise submit is enabled, which overrides the buy type's initial state.
            if (!shippingAddresses.get(0).getCity().equals("New York")) {
                for (int i = 0; i < cartList.size(); i++) {
                    if (cartList.get(i).getRestriction() == 1) {
                        onlyNewYorkText.setText(
                                cartList.get(i).getBusiness_name() + " is not available in your current location.");
                        onlyNewYorkText.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(false);
                        flag = true;
                        break;
                    }
                }
            }
            if (!flag) {
                onlyNewYorkText.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            }
            addressPhoneText.setText("" + StringUtils.maskPhone(shippingAddresses.get(0).getPhone()));
            addressDetailText.setText("" + shippingAddresses.get(0).getAddr());
            tax = shippingAddresses.get(0).getTax();
            obtain = shippingAddresses.get(0).getObtain();
            shippingAddressId = "" + shippingAddresses.get(0).getAddress_id();
        }
        // Both tasks run even when no address was loaded, with the previous or empty address id.
        // Their replies arrive on shippingHandler and feeHandler.
        enableLoading();
        //计算运费
        new SubmitAddressTask(this, shippingHandler, buyMode, shippingAddressId, goodsNum, goodsId,
                businessId, cartIds).start();
        new FeeQueryTask(this, feeHandler, buyMode, shippingAddressId, goodsNum, goodsId,
                businessId, cartIds).start();
        if (null != cartAdapter) {
            cartAdapter.notifyDataSetChanged();
        }
        updateTotal(CouponPriceHelper.isLoggedIn(), isMemberChecked(), isMoventChecked(),
                isCouponChecked(), isBalanceChecked());
        updateAddressVisibility();
    }

    private double calcTax() {
        // Tax is worked out per item and rounded to cents before summing. For example, 2 at 20.00
        // with rate 0.08875 gives round(355)/100 = 3.55. Without an address or with rate 0, the
        // tax is 0.
        double taxFees = 0.0;
        if (cartAdapter != null && !ValidationUtils.isEmpty(cartList)) {
            if (null == shippingAddresses || shippingAddresses.size() == 0) {
                return taxFees;
            }

            if (shippingAddresses.get(0).getTax() == 0) {
                return taxFees;
            }

            for (ShopCartBean shopCartBean : cartList) {
                Float price = shopCartBean.getAct_price();
                int number = shopCartBean.getGoods_num();
                double tax = shippingAddresses.get(0).getTax();
                taxFees += Math.round(price * number * tax * 100) / 100.0;
            }
        }
        return taxFees;
    }

    private float getSelectedGoodsTotal() {
        // Goods total over the adapter's current groups, computed by CartUtils. It is 0 when the
        // adapter or cart is missing.
        if (null == cartAdapter || ValidationUtils.isEmpty(cartList)) {
            return 0;
        }
        return (float) CartUtils.totalPriceOfGroups(cartAdapter.getGroupedItems());
    }

    /**
     * get order fee total
     */
    private float getFee() {
        // Postage total from the fee reply, or 0 before any reply arrives.
        return feeModel != null ? feeModel.getFee() : 0.0f;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        startActivityForResult(new Intent(this, MutualAidResultDialogActivity.class), 72652948);
        if (platform.getName().equals(Facebook.NAME)) {

        } else if (platform.getName().equals(WhatsApp.NAME)) {

        } else if (platform.getName().equals(Line.NAME)) {

        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (platform.getName().equals(Facebook.NAME)) {

        } else if (platform.getName().equals(WhatsApp.NAME)) {

        } else if (platform.getName().equals(Line.NAME)) {

        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (platform.getName().equals(Facebook.NAME)) {

        } else if (platform.getName().equals(WhatsApp.NAME)) {

        } else if (platform.getName().equals(Line.NAME)) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.isFinishing()) {
            this.unregisterReceiver(cardReceiver);
            cardReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectPaymentDialogActivity.setCardsUnrestricted(false);
        SelectPaymentDialogActivity.setUsRegionPayEnabled(false);
        CustomerMovementManager.getInstance().clearBusinessListCallback();
        PasswordManager.getInstance().removeListener(this);

        EventBus.getDefault().unregister(this);

        if (cardReceiver != null) {
            this.unregisterReceiver(cardReceiver);
            cardReceiver = null;
        }
    }

    public boolean isBalanceChecked() {
        return balanceChecked;
    }

    /**
     * The setters lock the same monitor as updateTotal, so a flag change waits while a recompute
     * is running. The getters read without the lock.
     */
    public synchronized void setBalanceChecked(boolean balanceChecked) {
        this.balanceChecked = balanceChecked;
    }

    public boolean isCouponChecked() {
        return couponChecked;
    }

    public synchronized void setCouponChecked(boolean couponChecked) {
        this.couponChecked = couponChecked;
    }

    public boolean isMoventChecked() {
        return moventChecked;
    }

    public synchronized void setMoventChecked(boolean moventChecked) {
        this.moventChecked = moventChecked;
    }

    public boolean isMemberChecked() {
        return memberChecked;
    }

    public synchronized void setMemberChecked(boolean memberChecked) {
        this.memberChecked = memberChecked;
    }

    /**
     * Alipay outcome codes: 9000 submits the order on a pool thread, 1 passes the result to
     * PayRequests, and 6001, 0 and -5 close the progress dialog with a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliEvent(IdNameRemarkBean isMain) {
        switch (isMain.getId()) {
            case -5:
                progressDialog.dismiss();
                ToastUtils.showToast(this, "error");
                break;
            case 0:
                progressDialog.dismiss();
                ToastUtils.showToast(this, "system error");
                break;
            case 1:
                PayRequests.attachHandler(this, payResultHandler, isMain.getName());
                break;
            case 6001:
                progressDialog.dismiss();
                ToastUtils.showToast(this, "cancel");
                break;
            case 9000:
                uiHandler.sendEmptyMessage(showLoadingMsg);
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        submitOrder();
                    }
                });
                ToastUtils.showToast(this, "success");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechartEvent(IdNameExtraBean isMain) {
        switch (isMain.getId()) {
            case -2: {
                progressDialog.dismiss();
                ToastUtils.showToast(this, "");
                String errorMsg2 = "errCode::" + isMain.getId() + " Msg::" + isMain.getName();
                ToastUtils.showToastStub(this, errorMsg2);
                break;
            }
            case -1: {
                progressDialog.dismiss();
                ToastUtils.showToast(this, "");
                String errorMsg = "errCode::" + isMain.getId() + " Msg::" + isMain.getName();
                ToastUtils.showToastStub(this, errorMsg);
                break;
            }
            case 0:
                progressDialog.dismiss();
                ToastUtils.showToast(this, "");
                break;
            case 1:
                PayRequests.handleCommonData(this, (CommonDataBean) isMain.getExtra());
                break;
            case 10: {
                uiHandler.sendEmptyMessage(showLoadingMsg);
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        submitOrder();
                    }
                });
                String errorMsg3 = "errCode::" + isMain.getId() + " Msg::" + isMain.getName();
                ToastUtils.showToastStub(this, errorMsg3);
                break;
            }
            case 123:
                progressDialog.dismiss();
                ToastUtils.showToast(this, isMain.getName());
                break;
            default: {
                String errorMsg4 = "errCode::" + isMain.getId() + " Msg::" + isMain.getName();
                ToastUtils.showToastStub(this, errorMsg4);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardEvent(CardHolderBean t) {
        this.cardBean = t.getCard();
        if (t.getCard() != null) {
            if (openingPaylater && paylaterSwitchs.equals("")) {
                waitDialog.show();
                new LoginTask(this, cardHandler, "7", cardBean.getId()).start();
            } else {
                onCardSelected(t.getCard());
            }
        }
    }

    private void checkAndPay() { //付款
        // Starts each attempt fresh, with a new pay handler and no fixed evidence. It then checks
        // the minimum, the order id and the buy-type rules before choosing how to pay.
        paymentResultHandler = null;
        useFixedEvidence = false;
        getPayHandler();
        // A positive amount below the first item's min_act_pay_money stops here. Zero is let
        // through, so a fully discounted order can still be submitted.
        if (payAmount > 0
            && payAmount < Double.parseDouble(getFirstCartItem().getMin_act_pay_money())) {
            showMinimumPaymentDialog();
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            orderId = buildOrderId(addressBookId);
        }
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Member purchases need the member box checked. Balance purchases need the balance box
        // checked and a balance at least equal to payAmount.
        if (buyType == buyTypeMember && !CouponPriceHelper.isLoggedIn()) { //年费
            if (!memberChecked) {
                ToastUtils.showToast(this,
                        getString(R.string.str_mall_need_to_buy_member));
                return;
            }
        } else if (buyType == buyTypeBalance) { //余额
            if (!isBalanceChecked()) {
                ToastUtils.showToast(this, getString(R.string.str_mall_need_to_use_points));
                return;
            }
            if (paylaterBalance < payAmount) {
                ToastUtils.showToast(this, getString(R.string.balance_not_enough));
                return;
            }
        }
        if (null != cartList && cartList.size() > 0) {
            double cartTotal = 0.00;
            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<String> nums = new ArrayList<>();
            List<String> prices = new ArrayList<>();
            for (int i = 0; i < cartList.size(); i++) {
                cartTotal += (double) cartList.get(i).getAct_price();
                ids.add(cartList.get(i).getGoods_id());
                names.add(cartList.get(i).getGoods_name());
                nums.add("" + cartList.get(i).getGoods_num());
                prices.add("" + cartList.get(i).getAct_price());
            }
        }
        // The no-password path needs stored fixed evidence, at least one card, a non-paylater
        // purchase, and payAmount plus balanceDeduction within the first item's no-password limit.
        // For example, 30 plus 10 against a limit of 50 submits directly.
        if (!TextUtils
                .isEmpty(PasswordService.loadFixedEvidence(this, "" + addressBookId))
                && CardManager.getInstance().getCards() != null
                && CardManager.getInstance().getCards().size() > 0
                && payAmount + balanceDeduction <= getNoPasswordPays() && buyType != buyTypePaylater)
        { // 免密支付
            useFixedEvidence = true;
            uiHandler.sendEmptyMessage(showLoadingMsg);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    submitOrder();
                }
            });
        } else {
            float fixLimitPayLater = Float.parseFloat(
                    CardManager.getPayCountryCode() == null ? "0"
                            : CardManager.getPayCountryCode());
            // Paylater purchases need source type 1 or 3. The pay dialog then opens with type 10
            // and the product-type flag.
            if (buyType == buyTypePaylater) {
                if (CardManager.getSourceType() != 1 && CardManager.getSourceType() != 3) {
                    messageDialog = new MessageDialog(this, "Payment Failed",
                            "Paylater suspended for overdue bills.");
                } else {
                    PayDialogActivity
                            .startPayDialogWithProductType(this, 2, showCurrency,
                                    currency, payAmount, 10, null,
                                    isMemberChecked(), false, true);
                }
            } else if (CardManager.isPayLater() && payAmount >= 25
                    && fixLimitPayLater >= payAmount
                    && userCountry.equals("United States")
                    && CardManager.getSourceType() == 1
                    && CardManager.getInstance().getCards() != null
                    && CardManager.getInstance().getCards().size() > 0)
            {
                // Paylater users in "United States" with a card, source type 1 and a limit
                // covering at least 25 get the paylater pay dialog. The next branch is the same
                // for source type 3.
                PayDialogActivity.startPayDialogWithFlags(this, 2, showCurrency,
                        currency, payAmount, 10, null,
                        isMemberChecked(), false);
            } else if (CardManager.isPayLater() && payAmount >= 25
                    && fixLimitPayLater >= payAmount
                    && userCountry.equals("United States")
                    && CardManager.getSourceType() == 3
                    && CardManager.getInstance().getCards() != null
                    && CardManager.getInstance().getCards().size() > 0)
            {
                PayDialogActivity.startPayDialogWithFlags(this, 2, showCurrency,
                        currency, payAmount, 10, null,
                        isMemberChecked(), false);
            } else {
                // Every other case opens the pay dialog with type 4 and the member flag set to
                // true.
                PayDialogActivity.startPayDialogWithFlags(this, 2, showCurrency,
                        currency, payAmount, 4, null, true,
                        false);
            }
        }
    }

    private void showRollMoneyDialog(String quota) {
        // The quota is shown as a whole number, truncated, so "350.75" shows as 350. OK pays again
        // only if the quota covers payAmount; otherwise it shows the insufficient-limit dialog.
        AnalyticsLogger.logRawEvent(this, 3005);
        final int money = (int) Double.parseDouble(quota);
        final NewPaylaterSuccessDialog dialog = new NewPaylaterSuccessDialog(this,
                "" + money);
        if (!isFinishing()) {
            dialog.show();
            dialog.setOkButton("", kankan.wheel.R.color.white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Double.parseDouble(quota) >= payAmount) {
                        submitButton.performClick();
                    } else {
                        showPaymentCancelDialog();
                    }

                    dialog.dismiss();
                }
            });
            dialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void showRollMoneyLimitDialog(String quota, String max) {
        // Same as showRollMoneyDialog, but the dialog also shows the Max value and has no
        // analytics event.
        final int money = (int) Double.parseDouble(quota);
        final LowPaylaterSuccessDialog dialog = new LowPaylaterSuccessDialog(this,
                "" + money, max);
        if (!isFinishing()) {
            dialog.show();
            dialog.setOkButton("", R.color.background, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Double.parseDouble(quota) >= payAmount) {
                        submitButton.performClick();
                    } else {
                        showPaymentCancelDialog();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void examineFailDialog() {
        // OK re-runs the paylater check through LoginTask "1", whose reply goes to
        // paylaterHandler, and continues to payment at the same time.
        final ExamineFailDialog dialog = new ExamineFailDialog(this);

        if (!isFinishing()) {
            dialog.show();
            dialog.setOkButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new LoginTask(CashierActivity.this, paylaterHandler, "1", "").start(); //重新校验paylater
                    checkAndPay();
                    dialog.dismiss();
                }
            });
            dialog.setDismissButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void showPaymentCancelDialog() {
        // OK falls back to the normal payment flow through checkAndPay.
        final EnoughBalanceDialog dialog = new EnoughBalanceDialog(this); //额度不足
        if (!isFinishing()) {
            dialog.show();
            dialog.setOkButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndPay();
                    dialog.dismiss();
                }
            });
            dialog.setDismissButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Address change event; only id 1 reloads the address and postage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reflashMap(ShopAddressHolder holder) {
        if (holder.getId() == 1) {
            loadShippingAddress();
        }
    }

    /**
     * Card review event: id 5 shows the examine-fail dialog, and any other id opens the low-limit
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void examineFail(CardInfoBean cardBean) {
        if (cardBean.getId() == 5) { //逾期
            examineFailDialog();
        } else {
            Intent intent2 = new Intent(this, PaylaterLowActivity.class);
            intent2.putExtra("isCashier", 1);
            startActivity(intent2);
        }
    }

    private void showPaylaterOpenDialog() {
        // Bottom sheet offered to non-paylater users paying over 25. Open starts the status check
        // on ssnHandler and sets openingPaylater; thank you pays normally with the flag cleared.
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View layout = View.inflate(this, R.layout.dialog_paylater_open, null);
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(-1, -2);
        dialog.show();
        layout.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.open_paylater_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                waitDialog.show();
                openingPaylater = true;
                new QueryStatusTask(CashierActivity.this, ssnHandler).start();
            }
        });
        layout.findViewById(R.id.thank_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openingPaylater = false;
                checkAndPay();
            }
        });
    }

    // 慧赚
    private class MoventCallback implements CustomerMovementManager.BusinessListCallback {
        /**
         * Holds the activity weakly and drops results once it is gone. Otherwise it stores the
         * goods list and posts movingLoadedMsg for main-thread processing.
         */
        WeakReference<CashierActivity> activityRef;

        public MoventCallback(CashierActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGoodsListReceived(ArrayList<UserMoventData.GoodsMoventData> goods) {
            if (activityRef.get() != null) {
                movingList = goods;
                uiHandler.sendEmptyMessage(movingLoadedMsg);
            }
        }
    }

    // 余额
    private class BalanceCallback implements RequestCallback {

        /**
         * Holds the activity weakly. Every outcome except onStart adds to requestCount, and
         * success also stores the multiplier and balance list before posting balanceLoadedMsg.
         */
        private WeakReference<CashierActivity> activityRef;

        private BalanceCallback(CashierActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(int code) {
        }

        @Override
        public void onNetErro(int code) {
            requestCount++;
            uiHandler.sendEmptyMessage(requestDoneMsg);
        }

        @Override
        public void onDataParseErro(int code) {
            requestCount++;
            uiHandler.sendEmptyMessage(requestDoneMsg);
        }

        @Override
        public void onSuccesful(int code, ResponseData<?> data) {
            if (activityRef.get() != null) {
                requestCount++;
                uiHandler.sendEmptyMessage(requestDoneMsg);
                // The multiplier travels in the reply's url field and defaults to "1" when absent.
                rateMultiplier = data.getUrl() == null ? "1" : data.getUrl();
                balanceItems = (List<RechargeAllInfo.Banlace>) data.getData();
                uiHandler.sendEmptyMessage(balanceLoadedMsg);
            }
        }
    }

    /**
     * Index 0 opens the terms of use and index 1 opens the return and refund policy. The link is
     * drawn underlined.
     */
    class TermsSpan extends ClickableSpan { //点击跳转

        private int index;

        public TermsSpan(int index) {
            this.index = index;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor(""));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (index == 0) {
                PaylaterDetailActivity.launch(CashierActivity.this, "http://e.mall.example/web_app.php?m=App&a=use_terms_app", "Term of Use");
            } else {
                PaylaterDetailActivity.launch(CashierActivity.this,
                    "http://e.mall.example/web_app.php?m=App&a=refund_policy_app",
                    "Return & Refund Policy");
            }
        }
    }

    /**
     * Index 0 opens the purchase payment agreement and index 1 the terms of service. The link is
     * drawn underlined on a white background.
     */
    class AgreementSpan extends ClickableSpan { //点击跳转-协议

        private int index;

        public AgreementSpan(int index) {
            this.index = index;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor(""));
            ds.setUnderlineText(true);
            ds.bgColor = Color.WHITE;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (index == 0) {
                PaylaterDetailActivity.launch(CashierActivity.this,
                    "https://e.mall.example/web_app.php?m=App&a=newpayment_agreement_app",
                    "Purchase Payment Agreement");
            } else {
                PaylaterDetailActivity.launch(CashierActivity.this,
                    "https://e.mall.example/web_app.php?m=App&a=newterms_service_app",
                    "Terms of Service");
            }
        }
    }
}
