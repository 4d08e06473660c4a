/*
 * Builds JSON command requests for the active domain, posts them through HttpClient2 and parses
 * the replies into product discount data, membership settings, paid business ids and level
 * reduction data. init must run first, since it creates one reusable callback object per request
 * kind and the shared UserMoventData; every pull and query method returns early otherwise. Each
 * post stores its returned request id in a field, and the matching callback passes that id on when
 * it hands the response to CallbackDispatcher. Listeners registered through the setters are
 * notified from the callbacks' onSuccesful, and membership results are pushed into
 * UserLevelManager as a side effect of parsing.
 */
package com.mirilia.account;

import android.content.Context;
import android.text.TextUtils;

import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.MembershipBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.ShanHui;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DecimalUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton that keeps all request and response state in fields, so pulls of the same
 * kind share one callback object and one request id field.
 */
public class CustomerMovementManager {

    private static final String TAG = "NewOldCstmerMvmtMgr";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile CustomerMovementManager instance;

    public static CustomerMovementManager getInstance() {
        if (instance == null) {
            synchronized (CustomerMovementManager.class) {
                if (instance == null) {
                    instance = new CustomerMovementManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set once by init and never reset; every request method checks it before building anything.
     */
    private boolean initialized = false;

    private CustomerMovementManager() {
    }

    /**
     * Holds the application context rather than the caller's, so passing an activity does not keep
     * that activity alive.
     */
    private Context context;
    // controllers
    private OrderSimpleCallback orderSimpleCallback;
    private LevelReduceDataCallback levelReduceCallback;
    private TicketMovementCallback ticketMovementCallback;
    private ShanhuiListMovementCallback shanhuiListMovementCallback;
    private ProductMovementCallback productMovementCallback;
    /**
     * Each id field is overwritten by the latest post of its kind, and the callback reads the
     * field only when its reply arrives.
     */
    private int orderSimpleRequestId;
    private int levelReduceRequestId;
    private int ticketRequestId;
    private int shanhuiRequestId;
    private int productRequestId;
    /**
     * These command names are used both to build the request and to find the matching object under
     * Command in the reply, so changing one side alone breaks parsing.
     */
    private final String orderSimpleKey = "GETUSERORDERSIMPLE";
    private final String levelReduceKey = "GETUSERLEVELREDUCEDATA";
    /**
     * Shared result store: the response parsers write the paid business ids and the level
     * reduction entries into it.
     */
    private UserMoventData movementData;
    private ActionCallback actionCallback;
    private ShanhuiListCallback shanhuiListCallback;
    private GoodsCallback goodsCallback;
    private BusinessListCallback businessListCallback;

    /**
     * Notified after either the paid-business reply or the level-reduction reply has been parsed.
     */
    public interface ActionCallback {
        void onActionDone();
    }

    /**
     * Receives the full parsed list from pullBusinessAndShanhuiListMovent2.
     */
    public interface ShanhuiListCallback {
        void onShanhuiListReceived(ArrayList<UserMoventData.GoodsMoventData> goodsMoventData);
    }

    /**
     * Receives the first parsed item, or null, from pullBusinessAndTicketMovent2.
     */
    public interface GoodsCallback {
        void onGoodsReceived(UserMoventData.GoodsMoventData moventGoodsData);
    }

    /**
     * Receives the parsed list from pullTicketMoventWithSource or pullHotelMovent.
     */
    public interface BusinessListCallback {
        void onGoodsListReceived(ArrayList<UserMoventData.GoodsMoventData> products);
    }

    /**
     * A second call returns true without replacing the callbacks or movementData, so the first
     * context wins. A null context still marks the manager initialized and leaves context null.
     */
    public boolean init(Context context) {
        if (initialized) {
            return initialized;
        }
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        initialized = true;
        orderSimpleCallback = new OrderSimpleCallback();
        levelReduceCallback = new LevelReduceDataCallback();
        ticketMovementCallback = new TicketMovementCallback();
        shanhuiListMovementCallback = new ShanhuiListMovementCallback();
        productMovementCallback = new ProductMovementCallback();
        movementData = new UserMoventData();
        return initialized;
    }

    /**
     * 查询User信息
     */
    public void pullBusinessAndShanhuiListMovent2(String uid, List<ShanHui> pShanhuiList, Business pBusiness, boolean isFromCustomer) {
        // Sends one request holding GETSOMEPRODUCTSMOVENT for every list item and, when
        // isFromCustomer is true, GETUSERMEMBERCONFIG as well. The reply goes to
        // shanhuiListMovementCallback, which hands the parsed list to the ShanhuiListCallback.
        LogHelper.logDebug(TAG, "pullBusinessAndShanhuiListMovent()");
        if (!initialized) {
            LogHelper.logDebug(TAG, "pullBusinessAndShanhuiListMovent() not inited!!!");
            return;
        }

        if (pBusiness == null) {
            LogHelper.logDebug(TAG, "pullBusinessAndShanhuiListMovent() pBusiness == null");
            return;
        }
        String businessId = pBusiness.getBusinessId();
        JSONObject jsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(jsonObj);

            JSONObject commandObj = new JSONObject();
            jsonObj.put("Command", commandObj);

            JSONObject dataObj2 = new JSONObject();
            dataObj2.put("Uid", uid);
            JSONArray goodsInfoArr = new JSONArray();

            JSONObject goodInfo = null;
            ShanHui shanhui = null;
            // Adds one entry per list item, each tagged shanhui and bound to the same business.
            // When ValidationUtils reports the list empty, a single entry with goods_id "0" is
            // sent instead, so Products never holds an empty array.
            if (!ValidationUtils.isEmpty(pShanhuiList)) {
                for (int i = 0; i < pShanhuiList.size(); i++) {
                    shanhui = pShanhuiList.get(i);
                    goodInfo = new JSONObject();
                    // Prefixing with "" turns the id into text whatever type getId returns, so
                    // goods_id is always sent as a JSON string.
                    goodInfo.put("goods_id", "" + shanhui.getId());
                    goodInfo.put("goods_type", "shanhui");
                    goodInfo.put("business_id", businessId);
                    goodsInfoArr.put(goodInfo);
                }
            } else {
                goodInfo = new JSONObject();
                goodInfo.put("goods_id", "" + 0);
                goodInfo.put("goods_type", "shanhui");
                goodInfo.put("business_id", businessId);
                goodsInfoArr.put(goodInfo);
            }

            // Products is sent as the array's text, not as a nested array: for ids 5 and 7 the
            // value is one string holding two objects with goods_id "5" and "7".
            dataObj2.put("Products", goodsInfoArr.toString());
            dataObj2.put("Country", pBusiness.getCountry());
            dataObj2.put("City", pBusiness.getCity());

            commandObj.put("GETSOMEPRODUCTSMOVENT", dataObj2);

            // Putting the membership command into the same Command object lets one round trip
            // return both the product data and the member settings that the callback parses.
            if (isFromCustomer) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("Country", pBusiness.getCountry());
                commandObj.put("GETUSERMEMBERCONFIG", dataObj);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The returned id is kept so that the callback can pass it to the dispatcher together with
        // the parsed reply.
        shanhuiRequestId = HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), jsonObj.toString(), shanhuiListMovementCallback);
    }

    /**
     * Reuses the empty hooks of TicketMovementCallback, but keeps every returned item and notifies
     * ShanhuiListCallback instead of GoodsCallback.
     */
    private class ShanhuiListMovementCallback extends TicketMovementCallback {
        /**
         * The same list instance is handed to the listener every time and is cleared at the start
         * of the next parse, so a listener that keeps it sees it change.
         */
        ArrayList<UserMoventData.GoodsMoventData> shanhuiGoods = new ArrayList<>();

        @Override
        public void onSuccesful(int code, ResponseData<?> data) {
            if (shanhuiListCallback != null) {
                shanhuiListCallback.onShanhuiListReceived(shanhuiGoods);
            }
        }

        @Override
        public void onSuccess(String json) {
            LogHelper.logDebug(TAG, "QueryBusinessAndShanhuiListCallback : onResponse() " + json);
            // Parsing runs before the dispatch, so shanhuiGoods is already filled by the time
            // onSuccesful reads it.
            parseTicketResponse(json);

            ResponseData responseData = new ResponseData<>();
            responseData.setData(json);
            CallbackDispatcher.dispatch(100, shanhuiRequestId, responseData, this);
        }

        private void parseTicketResponse(String json) {
            LogHelper.logDebug(TAG, "onBusinessAndShanhuiListQuerySucc()");
            // Cleared first so that items from an earlier reply are dropped; if the reply cannot
            // be parsed, the listener gets an empty or partly filled list.
            shanhuiGoods.clear();
            try {
                JSONObject root = new JSONObject(json);
                JSONObject commandObj = root.optJSONObject("Command");
                JSONObject shotHuiObj = commandObj.optJSONObject("GETSOMEPRODUCTSMOVENT");
                JSONArray rsltsArr = shotHuiObj.optJSONArray("List");
                JSONObject resultObj = null;
                UserMoventData.GoodsMoventData goodsData;
                MembershipBean.RateConfig memberConfig = null;

                // Every element of List becomes one GoodsMoventData, kept in reply order.
                for (int i = 0; i < rsltsArr.length(); i++) {
                    goodsData = UserMoventData.GoodsMoventData.parseFromJsonObj(rsltsArr.getJSONObject(i));
                    shanhuiGoods.add(goodsData);
                }

                memberConfig = null;
                JSONObject memberJson;
                memberJson = commandObj.optJSONObject("GETUSERMEMBERCONFIG");
                // Member data is applied only when the reply carries GETUSERMEMBERCONFIG with
                // Result 1; otherwise UserLevelManager keeps its previous config and level.
                if (memberJson != null && memberJson.optInt("Result") == 1) {
                    resultObj = memberJson.optJSONObject("Config");
                    if (resultObj != null) {
                        memberConfig = MembershipBean.parseRateConfig(resultObj);
                    }
                    // Runs even when Config is missing, in which case the member config is set to
                    // null.
                    UserLevelManager.getInstance().setMemberConfig(memberConfig);

                    resultObj = memberJson.optJSONObject("Data");
                    if (resultObj != null) {
                        MembershipBean membershipBean = MembershipBean.fromJson(resultObj);
                        if (membershipBean != null) {
                            // The level is both set in memory and saved; a Data object that
                            // fromJson cannot turn into a bean leaves both untouched.
                            UserLevelManager.getInstance().setUserLevel(membershipBean);
                            UserLevelManager.getInstance().saveUserLevel(membershipBean);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 查询约定商家的 用户信息
     */
    public void pullBusinessAndTicketMovent2(String uid, String goodsId, String goodsType, Business pBusiness, boolean isFromCustomer) {
        // Same request as the list variant, but for one item whose id and type come from the
        // caller. The reply goes to ticketMovementCallback, which keeps only the first item.
        LogHelper.logDebug(TAG, "pullBusinessAndTicketMovent()");
        if (!initialized) {
            LogHelper.logDebug(TAG, "pullBusinessAndTicketMovent() not inited!!!");
            return;
        }
        if (pBusiness == null) {
            LogHelper.logDebug(TAG, "pullBusinessAndTicketMovent() pBusiness == null");
            return;
        }
        String businessId = pBusiness.getBusinessId();
        JSONObject jsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(jsonObj);

            JSONObject commandObj = new JSONObject();
            jsonObj.put("Command", commandObj);

            JSONObject dataObj2 = new JSONObject();
            dataObj2.put("Uid", uid);
            JSONArray goodsInfoArr = new JSONArray();

            JSONObject goodInfo = new JSONObject();
            goodInfo.put("goods_id", goodsId);
            goodInfo.put("goods_type", goodsType);
            goodInfo.put("business_id", businessId);
            goodsInfoArr.put(goodInfo);

            dataObj2.put("Products", goodsInfoArr.toString());
            dataObj2.put("Country", pBusiness.getCountry());
            dataObj2.put("City", pBusiness.getCity());

            commandObj.put("GETSOMEPRODUCTSMOVENT", dataObj2);

            if (isFromCustomer) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("Country", pBusiness.getCountry());
                commandObj.put("GETUSERMEMBERCONFIG", dataObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The returned id replaces any earlier one stored by this method.
        ticketRequestId = HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), jsonObj.toString(), ticketMovementCallback);
    }

    /**
     * Base callback for product replies: it keeps only the first item and passes it to
     * GoodsCallback. The network and parse error hooks are empty, so no listener is notified on
     * failure.
     */
    private class TicketMovementCallback extends HttpCallback implements RequestCallback {
        /**
         * Null when the last reply had no items or could not be parsed.
         */
        UserMoventData.GoodsMoventData ticketGoods;

        @Override
        public void onStart(int code) {
        }

        @Override
        public void onSuccesful(int code, ResponseData<?> data) {
            if (goodsCallback != null) {
                goodsCallback.onGoodsReceived(ticketGoods);
            }
        }

        @Override
        public void onSuccess(String response) {
            LogHelper.logDebug(TAG, "QueryBusinessAndTicketCallback : onResponse() " + response);
            parseTicketResponse(response);

            ResponseData responseData = new ResponseData<>();
            responseData.setData(response);
            // Every callback in this class passes the same code, 100, along with the id stored by
            // its latest post.
            CallbackDispatcher.dispatch(100, ticketRequestId, responseData, this);
        }

        @Override
        public void onStart2() {
        }

        @Override
        public void onFailure2(Request call, IOException e) {
        }

        @Override
        public void onNetErro(int code) {
        }

        @Override
        public void onDataParseErro(int code) {
        }

        private void parseTicketResponse(String json) {
            LogHelper.logDebug(TAG, "onBusinessAndTicketMoventQuerySucc()");
            try {
                // Reset before parsing so that a failed or empty reply leaves null rather than the
                // previous item.
                ticketGoods = null;
                JSONObject root = new JSONObject(json);
                JSONObject commandObj = root.optJSONObject("Command");
                JSONObject getSomeProds = commandObj.optJSONObject("GETSOMEPRODUCTSMOVENT");
                JSONArray rsltsArr = getSomeProds.optJSONArray("List");
                JSONObject resultObj = null;
                UserMoventData.GoodsMoventData goodsData;
                MembershipBean.RateConfig memberConfig = null;

                // Only element 0 is used; any further items in List are ignored.
                if (rsltsArr.length() > 0) {
                    goodsData = UserMoventData.GoodsMoventData.parseFromJsonObj(rsltsArr.getJSONObject(0));
                    ticketGoods = goodsData;
                }

                memberConfig = null;
                JSONObject memberJson;
                memberJson = commandObj.optJSONObject("GETUSERMEMBERCONFIG");
                if (memberJson != null && memberJson.optInt("Result") == 1) {
                    resultObj = memberJson.optJSONObject("Config");
                    if (resultObj != null) {
                        memberConfig = MembershipBean.parseRateConfig(resultObj);
                    }
                    UserLevelManager.getInstance().setMemberConfig(memberConfig);

                    resultObj = memberJson.optJSONObject("Data");
                    if (resultObj != null) {
                        MembershipBean membershipBean = MembershipBean.fromJson(resultObj);
                        if (membershipBean != null) {
                            UserLevelManager.getInstance().setUserLevel(membershipBean);
                            UserLevelManager.getInstance().saveUserLevel(membershipBean);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 查询指定商家商品的 用户信息
     */
    public void pullTicketMoventWithSource(String uid, String goodsId, String goodsType, String pBusiness, String country, String city, boolean isFromCustomer, String source) {
        // Variant that takes the business id and location as plain strings, plus an extra source
        // tag. The reply goes to productMovementCallback, so BusinessListCallback receives the
        // result as a list.
        if (!initialized) {
            LogHelper.logDebug(TAG, "pullBusinessAndTicketMovent() not inited!!!");
            return;
        }
        // An empty business id stops the request just as a null one does.
        if (null == pBusiness || pBusiness.isEmpty()) {
            LogHelper.logDebug(TAG, "pullBusinessAndTicketMovent() pBusiness == null");
            return;
        }
        String businessId = "" + pBusiness;
        JSONObject jsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(jsonObj);

            JSONObject commandObj = new JSONObject();
            jsonObj.put("Command", commandObj);

            JSONObject dataObj2 = new JSONObject();
            dataObj2.put("Uid", uid);
            JSONArray goodsInfoArr = new JSONArray();

            JSONObject goodInfo = new JSONObject();
            // Optional fields are left out of the entry rather than sent empty: with only business
            // "12" and source "app", the entry holds just business_id and source. source is
            // included whenever it is non-null, even if it is empty.
            if (null != goodsId && !goodsId.isEmpty()) {
                goodInfo.put("goods_id", goodsId);
            }
            if (null != goodsType && !goodsType.isEmpty()) {
                goodInfo.put("goods_type", goodsType);
            }
            goodInfo.put("business_id", businessId);
            if (null != source) {
                goodInfo.put("source", source);
            }
            goodsInfoArr.put(goodInfo);

            dataObj2.put("Products", goodsInfoArr.toString());
            // Country and City are omitted when null, while the membership command below takes
            // country as given.
            if (null != country) {
                dataObj2.put("Country", country);
            }
            if (null != city) {
                dataObj2.put("City", city);
            }

            commandObj.put("GETSOMEPRODUCTSMOVENT", dataObj2);

            if (isFromCustomer) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("Country", country);
                commandObj.put("GETUSERMEMBERCONFIG", dataObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Shares productRequestId and productMovementCallback with pullHotelMovent, so a later
        // call of either method replaces the stored id.
        productRequestId = HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), jsonObj.toString(), productMovementCallback);
    }

    /**
     * Requests data for a hotel by its id under the hotelid key. pCountry is sent under currency
     * in both commands, and the membership command is always included, with no isFromCustomer
     * switch. An empty id sends a Products value of [{}].
     */
    public void pullHotelMovent(String pProductId, String pCountry) {
        if (!initialized) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(jsonObj);

            JSONObject commandObj = new JSONObject();
            jsonObj.put("Command", commandObj);

            JSONObject dataObj2 = new JSONObject();
            JSONArray goodsInfoArr = new JSONArray();

            JSONObject goodInfo = new JSONObject();
            if (!TextUtils.isEmpty(pProductId)) {
                goodInfo.put("hotelid", pProductId);
            }

            goodsInfoArr.put(goodInfo);

            dataObj2.put("Products", goodsInfoArr.toString());
            dataObj2.put("currency", pCountry);

            commandObj.put("GETSOMEPRODUCTSMOVENT", dataObj2);

            JSONObject dataObj = new JSONObject();
            dataObj.put("currency", pCountry);
            commandObj.put("GETUSERMEMBERCONFIG", dataObj);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        productRequestId = HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), jsonObj.toString(), productMovementCallback);
    }

    /**
     * Collects every returned item for BusinessListCallback. Unlike the other two product
     * callbacks, it also clears the stored user level when the membership reply has no Data.
     */
    private class ProductMovementCallback extends TicketMovementCallback {

        ArrayList<UserMoventData.GoodsMoventData> products = new ArrayList<>();

        @Override
        public void onSuccesful(int code, ResponseData<?> data) {
            if (businessListCallback != null) {
                businessListCallback.onGoodsListReceived(products);
            }
        }

        @Override
        public void onSuccess(String json) {
            parseTicketResponse(json);
            ResponseData responseData = new ResponseData<>();
            responseData.setData(json);
            CallbackDispatcher.dispatch(100, productRequestId, responseData, this);
        }

        private void parseTicketResponse(String json) {
            LogHelper.logDebug(TAG, "onBusinessAndShanhuiListQuerySucc()");
            // Cleared first, so a reply without GETSOMEPRODUCTSMOVENT yields an empty list while
            // member data is still applied.
            products.clear();
            try {
                JSONObject root = new JSONObject(json);
                JSONObject commandObj = root.optJSONObject("Command");
                JSONObject shotHuiObj = commandObj.optJSONObject("GETSOMEPRODUCTSMOVENT");
                JSONArray rsltsArr = null;
                UserMoventData.GoodsMoventData goodsData;
                MembershipBean.RateConfig memberConfig = null;
                if (shotHuiObj != null) {
                    rsltsArr = shotHuiObj.optJSONArray("List");
                    for (int i = 0; i < rsltsArr.length(); i++) {
                        goodsData = UserMoventData.GoodsMoventData.parseFromJsonObj(rsltsArr.getJSONObject(i));
                        products.add(goodsData);
                    }
                }
                JSONObject memberJson;
                JSONObject resultObj = null;
                memberJson = commandObj.optJSONObject("GETUSERMEMBERCONFIG");
                if (memberJson != null && memberJson.optInt("Result") == 1) {
                    resultObj = memberJson.optJSONObject("Config");
                    if (resultObj != null) {
                        memberConfig = MembershipBean.parseRateConfig(resultObj);
                    }
                    UserLevelManager.getInstance().setMemberConfig(memberConfig);

                    resultObj = memberJson.optJSONObject("Data");
                    if (resultObj != null) {
                        MembershipBean membershipBean = MembershipBean.fromJson(resultObj);
                        if (membershipBean != null) {
                            UserLevelManager.getInstance().setUserLevel(membershipBean);
                            UserLevelManager.getInstance().saveUserLevel(membershipBean);
                        }
                    } else {
                        // When Result is 1 but Data is absent, the level is set to null both in
                        // memory and in storage.
                        UserLevelManager.getInstance().setUserLevel(null);
                        UserLevelManager.getInstance().saveUserLevel(null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends two separate requests, and each completion calls ActionCallback, so a listener can be
     * notified up to twice per refresh.
     */
    public void refreshUserMovent(String uid) {
        queryUserOrderSimple2(uid);
        queryUserLevelReduceData2(uid);
    }

    public void queryOrders(String uid) {
        queryUserOrderSimple2(uid);
    }

    /**
     * Asks for the businesses the user has paid at; an empty uid sends nothing. The reply fills
     * movementData.payedBusinessIdOfCurUser.
     */
    private void queryUserOrderSimple2(String uid) {
        LogHelper.logDebug(TAG, "queryUserOrderSimple()");
        if (!initialized) {
            LogHelper.logDebug(TAG, "queryUserOrderSimple() not inited!!!");
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            LogHelper.logDebug(TAG, "queryUserOrderSimple() pUid is empty!!!");
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(jsonObj);

            // commandObj
            JSONObject commandObj = new JSONObject();
            jsonObj.put("Command", commandObj);

            JSONObject dataObj = new JSONObject();
            dataObj.put("Uid", uid);
            commandObj.put(orderSimpleKey, dataObj);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        orderSimpleRequestId = HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), jsonObj.toString(), orderSimpleCallback);
    }

    /**
     * Parses the paid business ids into movementData and then notifies ActionCallback; the error
     * hooks are empty.
     */
    private class OrderSimpleCallback extends HttpCallback implements RequestCallback {
        @Override
        public void onSuccess(String json) {
            parseOrderSimpleResponse(json);

            ResponseData responseData = new ResponseData<>();
            responseData.setData(json);
            CallbackDispatcher.dispatch(100, orderSimpleRequestId, responseData, this);
        }

        @Override
        public void onStart2() {
        }

        @Override
        public void onFailure2(Request call, IOException e) {
        }

        @Override
        public void onStart(int code) {
        }

        @Override
        public void onSuccesful(int code, ResponseData<?> data) {
            if (actionCallback != null) {
                actionCallback.onActionDone();
            }
        }

        @Override
        public void onNetErro(int code) {
        }

        @Override
        public void onDataParseErro(int code) {
        }
    }

    /**
     * Reads Command.GETUSERORDERSIMPLE.Businessids. The list is cleared only after that path
     * resolves, so a reply missing any level throws first and keeps the old ids, while an empty
     * array leaves the list empty.
     */
    private void parseOrderSimpleResponse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.optJSONObject("Command").optJSONObject(orderSimpleKey).optJSONArray("Businessids");
            movementData.payedBusinessIdOfCurUser.clear();
            if (array.length() == 0) {
                return;
            } else {
                for (int i = 0; i < array.length(); i++) {
                    movementData.payedBusinessIdOfCurUser.add(array.getString(i));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the user's level reduction entries under GETUSERLEVELREDUCEDATA; an empty uid sends
     * nothing.
     */
    private void queryUserLevelReduceData2(String uid) {
        LogHelper.logDebug(TAG, "queryUserLevelReduceData()");
        if (!initialized) {
            LogHelper.logDebug(TAG, "queryUserLevelReduceData() not inited!!!");
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            LogHelper.logDebug(TAG, "queryUserLevelReduceData() pUid is empty !!!");
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(jsonObj);

            // commandObj
            JSONObject commandObj = new JSONObject();
            jsonObj.put("Command", commandObj);

            JSONObject dataObj = new JSONObject();
            dataObj.put("Uid", uid);
            commandObj.put(levelReduceKey, dataObj);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        levelReduceRequestId = HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), jsonObj.toString(), levelReduceCallback);
    }

    /**
     * Parses the level reduction entries into movementData, then notifies the same ActionCallback
     * used by the order query.
     */
    private class LevelReduceDataCallback extends HttpCallback implements RequestCallback {

        @Override
        public void onSuccess(String response) {
            LogHelper.logDebug(TAG, "UserLeveReduceDataCallback : onResponse() " + response);
            parseLevelReduceResponse(response);

            ResponseData responseData = new ResponseData<>();
            responseData.setData(response);
            CallbackDispatcher.dispatch(100, levelReduceRequestId, responseData, this);
        }

        @Override
        public void onStart2() {
        }

        @Override
        public void onFailure2(Request call, IOException e) {
        }

        @Override
        public void onStart(int code) {
        }

        @Override
        public void onSuccesful(int code, ResponseData<?> data) {
            if (actionCallback != null) {
                actionCallback.onActionDone();
            }
        }

        @Override
        public void onNetErro(int code) {
        }

        @Override
        public void onDataParseErro(int code) {
        }
    }

    /**
     * Hands Command.GETUSERLEVELREDUCEDATA.List to movementData, which stores the parsed entries;
     * a missing path throws and is only logged.
     */
    private void parseLevelReduceResponse(String json) {
        LogHelper.logDebug(TAG, "onUserLevelReduceDataQuerySucc()");
        try {

            JSONObject root = new JSONObject(json);
            JSONArray array = root.optJSONObject("Command").optJSONObject(levelReduceKey).optJSONArray("List");
            movementData.parseLeveMoventArrDataFromJSONArrObj(array);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 取得优惠显示文本
     */
    public String getMinusRuleDescription(Context context, UserMoventData.LevelMoventData pLevelData, String curSymbol) {
        // Picks one rule text by checking the fields in a fixed order: a non-zero per_full wins,
        // then full_money, then minus_money, and otherwise the not-available text is used.
        // Example: per_full "0", full_money "100", minus_money "10" and symbol "$" give the
        // full-amount text filled with "$10" and "$100". Amounts are inserted as the raw field
        // strings after the symbol.
        if (pLevelData == null || context == null)
            return "";

        // 满减+百分比模式
        if (DecimalUtils.parseFloatOrDefault(pLevelData.per_full, 0f) != 0f)
            return context.getString(R.string.movent_rule_minus_per_full, curSymbol + pLevelData.minus_money, curSymbol + pLevelData.full_money);
            // 等额模式
        else if (DecimalUtils.parseFloatOrDefault(pLevelData.full_money, 0f) != 0f)
            return context.getString(R.string.movent_rule_minus_full, curSymbol + pLevelData.minus_money, curSymbol + pLevelData.full_money);
            // 直接减免
        else if (DecimalUtils.parseFloatOrDefault(pLevelData.minus_money, 0f) != 0f)
            return context.getString(R.string.movent_rule_minus_immediately, curSymbol + pLevelData.minus_money);
            // N/A
        else
            return context.getString(R.string.movent_rule_minus_n_a);
    }

    /**
     * 取得最大优惠显示文本
     */
    public String getMaxMinusRuleDescription(Context context, UserMoventData.LevelMoventData pLevelData, String curSymbol) {
        // Returns text only when both max_minus_money and per_full parse as non-zero integers; in
        // every other case, including a null context or null data, the result is empty.
        if (pLevelData == null || context == null) {
            return "";
        }
        if (DecimalUtils.parseIntOrDefault(pLevelData.max_minus_money, 0) != 0 && DecimalUtils.parseIntOrDefault(pLevelData.per_full, 0) != 0) {
            return context.getString(R.string.movent_rule_max_minus, curSymbol + pLevelData.max_minus_money);
        }
        return "";
    }

    /**
     * Creates a store on demand if init has not run, so callers never get null.
     */
    public UserMoventData getMovementData() {
        if (null == movementData) {
            movementData = new UserMoventData();
        }
        return movementData;
    }

    /**
     * Clears the listener only if the given one is the registered one, so an old screen
     * unregistering cannot remove a newer screen's listener.
     */
    public void clearActionCallback(ActionCallback pActionCallback) {
        if (this.actionCallback == pActionCallback) {
            this.actionCallback = null;
        }
    }

    public void setActionCallback(ActionCallback pActionCallback) {
        this.actionCallback = pActionCallback;
    }

    /**
     * Unlike clearActionCallback, this clear method and the other two below remove whatever
     * listener is currently set.
     */
    public void clearShanhuiListCallback() {
        this.shanhuiListCallback = null;
    }

    public void setShanhuiListCallback(ShanhuiListCallback shanhuiListCallback) {
        this.shanhuiListCallback = shanhuiListCallback;
    }

    public void clearGoodsCallback() {
        this.goodsCallback = null;
    }

    public void setGoodsCallback(GoodsCallback goodsCallback) {
        this.goodsCallback = goodsCallback;
    }

    public void clearBusinessListCallback() {
        businessListCallback = null;
    }

    public void setBusinessListCallback(BusinessListCallback pBusinessListCallback) {
        this.businessListCallback = pBusinessListCallback;
    }

}
