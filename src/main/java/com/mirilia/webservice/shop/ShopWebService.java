/*
 * Sends three shop requests (coupon detail, flash sale and search suggestions), each as a JSON
 * envelope made of the common head plus a Command object keyed by the request name, posted to the
 * active domain's base URL through HttpClient2. Each reply goes to a matching private parser,
 * which syncs server time, descends into Command and the same request name, reads the result code
 * and fills ResponseData only when that code equals 1. Results return through the one
 * RequestCallback given at construction. The coupon path calls it directly, while the other two go
 * through CallbackDispatcher with numeric codes, and every callback echoes the caller's
 * requestType so replies can be told apart.
 */
package com.mirilia.webservice.shop;

import android.content.Context;

import com.google.gson.Gson;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.Flash_sale;
import com.mirilia.model.shop.SearchKey;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.ProducerWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopWebService {
    /**
     * Log tag used by every method in this class.
     */
    private final static String TAG = "BusiTickerDetaiPresenter";
    private final static String GET_BUSINESS_COUPON_INFO = "GETBUSINESSCOUPONINFO";//获取商家优惠券信息
    private static final String GET_FLASH_SALE = "GETFLASHSALE";
    private static final String DIMENSIONAL_GET_EXPAND_BUSINESS = "DIMENSIONALGETEXPANDBUSINESS";

    /**
     * Receives every result; it is set once in the constructor and read inside the network
     * callbacks, so it must be non-null by the time a reply arrives.
     */
    private RequestCallback callback;

    public ShopWebService(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     *获取商家优惠券信息
     */
    public void requestBusinessCoupon(int couponId, final int requestType) {
        // If building throws a JSONException, the exception is only printed and whatever envelope
        // was filled so far is still posted.
        String params = buildCouponInfoRequest(couponId);
        LogHelper.logInfo(TAG, "getTickerDetaiFromNet json:" + params);

        HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onNetErro(requestType);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read once, before the success check, so it is logged even for
                // non-2xx replies; string() consumes it and it cannot be read again.
                String responseBody = response.body().string();
                LogHelper.logInfo(TAG, "code: " + code + "\nresponseBody = " + responseBody);
                // A non-2xx reply goes to onNetErro just like a transport failure. A 2xx reply
                // whose body fails to parse, including a missing key that makes getJSONObject or
                // getInt throw, goes to onDataParseErro. Otherwise the data is delivered whatever
                // its result code.
                if(response.isSuccessful()) {
                    try {
                        ResponseData<Business> data = parseCouponInfo(responseBody);
                        callback.onSuccesful(requestType, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onDataParseErro(requestType);
                    }
                }else {
                    callback.onNetErro(requestType);
                }
            }
        });
    }

    /**
     * Produces the head fields from putCommonHead plus Command: {GETBUSINESSCOUPONINFO: {CouponId:
     * couponId}}.
     */
    private String buildCouponInfoRequest(int couponId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(jsonObject);

            JSONObject command = new JSONObject();
            jsonObject.put("Command",command);

            JSONObject data = new JSONObject();
            data.put("CouponId", couponId);

            command.put(GET_BUSINESS_COUPON_INFO, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Throws on malformed JSON or on a missing Command, request-name object or result key; callers
     * turn any such exception into a parse-error callback.
     */
    private ResponseData<Business> parseCouponInfo(String responseBody) throws Exception {
        ResponseData<Business> requestData = new ResponseData<>();
        JSONObject jsonObject = new JSONObject(responseBody);
        JsonCommandBuilder.syncServerTime(jsonObject);

        JSONObject command = jsonObject.getJSONObject("Command");
        JSONObject responseCommandJO = command.getJSONObject(GET_BUSINESS_COUPON_INFO);

        //1.返回结果
        int result = responseCommandJO.getInt("result");
        // This reply's code is read from the lowercase key result, unlike the Result key used by
        // the other parsers, and getInt throws if it is absent.
        requestData.setCode(result);

        //2.该商家的详细信息
        if (result == 1) {
            // Only result 1 carries a List object. Any other code returns a ResponseData with just
            // the code set, and a null from parseBusiness likewise leaves data unset.
            JSONObject businessJO = responseCommandJO.getJSONObject("List");
            LogHelper.logInfo(TAG, "parseDetail businessJO = " + businessJO.toString());
            Business business = ProducerWebService.parseBusiness(businessJO);
            if (business != null) {
                requestData.setData(business);
            }
        }

        return requestData;
    }

    /**
     * Walks the envelope the same way as parseCouponInfo but reads Result, and for result 1 maps
     * the Data object onto Flash_sale with Gson.
     */
    private ResponseData<Flash_sale> parseFlashSale(String responseBody) throws Exception {
        ResponseData<Flash_sale> requestData = new ResponseData<>();
        JSONObject jsonObject = new JSONObject(responseBody);
        JsonCommandBuilder.syncServerTime(jsonObject);

        JSONObject command = jsonObject.getJSONObject("Command");
        JSONObject responseCommandJO = command.getJSONObject(GET_FLASH_SALE);

        //1.返回结果
        int result = responseCommandJO.getInt("Result");
        requestData.setCode(result);

        //2.限时抢购详情
        if (result == 1) {
            JSONObject businessJO = responseCommandJO.getJSONObject("Data");
            LogHelper.logInfo(TAG, "parseDetail businessJO = " + businessJO.toString());
            Flash_sale flash_sale = new Flash_sale();
            Gson gson = new Gson();
            if (flash_sale!=null){
                Flash_sale fs = gson.fromJson(businessJO.toString(), Flash_sale.class);
                requestData.setData(fs);
            }
        }

        return requestData;
    }

    /**
     * 请求限时抢购列表
     */
    public void requestFlashSale(int pageIndex, String cityId, final int requestType) {

        String params = buildFlashSaleRequest(cityId);
        LogHelper.logInfo(TAG, "getLimitBuyListFromNet json:" + params);
        // Transport failure and non-2xx replies both dispatch 404, and a parse exception
        // dispatches 401, each with null data. A parsed reply dispatches 100 with the data
        // whatever its result code.
        HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                CallbackDispatcher.dispatch(404, requestType, null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                LogHelper.logInfo(TAG, "responseBody = " + responseBody);
                if (response.isSuccessful()) {
                    try {
                        ResponseData<Flash_sale> data = parseFlashSale(responseBody);
                        CallbackDispatcher.dispatch(100, requestType, data, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CallbackDispatcher.dispatch(401, requestType, null, callback);
                    }
                } else {
                    CallbackDispatcher.dispatch(404, requestType, null, callback);
                }
            }
        });
    }

    private String buildFlashSaleRequest(String cityId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(jsonObject);

            JSONObject command = new JSONObject();
            jsonObject.put("Command",command);

            JSONObject data = new JSONObject();
            // cityId is sent under Param, and an empty string is substituted whenever
            // StringUtils.isEmpty reports it empty.
            data.put("Param",StringUtils.isEmpty(cityId)?"":cityId);

            command.put(GET_FLASH_SALE, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 商家列表搜索建议下拉框的数据请求
     */
    public int requestSearchKeyThinkings(final Context context, String search_content, String city_id, final int requestType) {
        // Unlike the other two request methods, this one builds the envelope inline and stops on a
        // JSONException: it dispatches 401 and returns -1 without posting anything.
        String params;
        try {
            JSONObject jsonObject = new JSONObject();
            JsonCommandBuilder.putCommonHead(jsonObject);

            JSONObject command = new JSONObject();
            jsonObject.put("Command",command);

            JSONObject data = new JSONObject();
            // An empty search word or city leaves its key out altogether instead of sending an
            // empty value.
            if (!StringUtils.isEmpty(search_content))
                data.put("SearchWord", search_content);
            if (!StringUtils.isEmpty(city_id))
                data.put("Area", city_id);

            command.put(DIMENSIONAL_GET_EXPAND_BUSINESS, data);

            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallbackDispatcher.dispatch(401, requestType, null, callback);
            return -1;
        }

        LogHelper.logInfo(TAG, "findShopSearchKeyThinkings json:" + params);
        // Each HttpCallback hook maps to a dispatch code: 10 on onPrepare, 100 with parsed data on
        // success, 401 when parsing fails, 404 on onStart2 and onFailure2, and 505 on onFinish.
        // The int from HttpClient2.post is returned to the caller.
        return HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), params, new HttpCallback() {
            @Override
            public void onPrepare() {
                CallbackDispatcher.dispatch(10, requestType, null, callback);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    ResponseData<List<SearchKey>> baseResponse = parseSearchKeys(context, responseBody);
                    CallbackDispatcher.dispatch(100, requestType, baseResponse, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch(401, requestType, null, callback);
                }
            }

            @Override
            public void onStart2() {
                CallbackDispatcher.dispatch(404, requestType, null, callback);
            }

            @Override
            public void onFailure2(Request request, IOException e) {
                e.printStackTrace();
                CallbackDispatcher.dispatch(404, requestType, null, callback);
            }

            @Override
            public void onFinish() {
                CallbackDispatcher.dispatch(505, requestType, null, callback);
            }
        });
    }

    /**
     * Flattens the reply into one list of grouped rows for a suggestion dropdown. Each group
     * contributes a header row with tag 1 and a localized title, followed by one row per entry
     * with a group tag: district 2, street 3, landmark 4, building 5, dish 6, business 7. The
     * groups always appear in that fixed order.
     */
    private ResponseData<List<SearchKey>> parseSearchKeys(Context context, String responseBody) throws Exception {
        ResponseData<List<SearchKey>> requestData = new ResponseData<>();
        JSONObject jsonObject = new JSONObject(responseBody);
        JsonCommandBuilder.syncServerTime(jsonObject);

        JSONObject command = jsonObject.getJSONObject("Command");
        JSONObject responseCommandJO = command.getJSONObject(DIMENSIONAL_GET_EXPAND_BUSINESS);

        //1.返回结果
        int result = ProtocolParser.hasValue(responseCommandJO, "Result") ? responseCommandJO.getInt("Result") : 0;
        // A missing Result counts as 0, so the list is never attached and only the code is
        // returned.
        requestData.setCode(result);

        if (result == 1) {
            // The list is attached before it is filled, so a result of 1 with no non-empty group
            // yields an empty list rather than null.
            List<SearchKey> searchKeys = new ArrayList<>();
            requestData.setData(searchKeys);

            //tag 1 为分组标题，其余为各分组的条目
            //区
            if (ProtocolParser.hasValue(responseCommandJO, "CircleList")) {
                // For CircleList [A, B] and an empty StreetList, the rows so far are (1, district
                // title), (2, A), (2, B); an absent or empty array adds no header.
                JSONArray jsonArray = responseCommandJO.getJSONArray("CircleList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    SearchKey<String> searchKey = new SearchKey<>();
                    searchKey.setTag(1);
                    searchKey.setT(context.getResources().getString(R.string.search_district));
                    searchKeys.add(searchKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SearchKey<String> _searchKey = new SearchKey<>();
                        _searchKey.setTag(2);
                        _searchKey.setT(jsonArray.getString(i));
                        searchKeys.add(_searchKey);
                    }
                }
            }

            //街道
            if (ProtocolParser.hasValue(responseCommandJO, "StreetList")) {
                JSONArray jsonArray = responseCommandJO.getJSONArray("StreetList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    SearchKey<String> searchKey = new SearchKey<>();
                    searchKey.setTag(1);
                    searchKey.setT(context.getResources().getString(R.string.search_street));
                    searchKeys.add(searchKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SearchKey<String> _searchKey = new SearchKey<>();
                        _searchKey.setTag(3);
                        _searchKey.setT(jsonArray.getString(i));
                        searchKeys.add(_searchKey);
                    }
                }
            }

            //地标
            if (ProtocolParser.hasValue(responseCommandJO, "LandmarkList")) {
                JSONArray jsonArray = responseCommandJO.getJSONArray("LandmarkList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    SearchKey<String> searchKey = new SearchKey<>();
                    searchKey.setTag(1);
                    searchKey.setT(context.getResources().getString(R.string.search_landmark));
                    searchKeys.add(searchKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SearchKey<String> _searchKey = new SearchKey<>();
                        _searchKey.setTag(4);
                        _searchKey.setT(jsonArray.getString(i));
                        searchKeys.add(_searchKey);
                    }
                }
            }

            //建筑
            if (ProtocolParser.hasValue(responseCommandJO, "BuildingList")) {
                JSONArray jsonArray = responseCommandJO.getJSONArray("BuildingList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    SearchKey<String> searchKey = new SearchKey<>();
                    searchKey.setTag(1);
                    searchKey.setT(context.getResources().getString(R.string.search_building));
                    searchKeys.add(searchKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SearchKey<String> _searchKey = new SearchKey<>();
                        _searchKey.setTag(5);
                        _searchKey.setT(jsonArray.getString(i));
                        searchKeys.add(_searchKey);
                    }
                }
            }

            //菜品
            if (ProtocolParser.hasValue(responseCommandJO, "DishesList")) {
                JSONArray jsonArray = responseCommandJO.getJSONArray("DishesList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    SearchKey<String> searchKey = new SearchKey<>();
                    searchKey.setTag(1);
                    searchKey.setT(context.getResources().getString(R.string.search_cuisine));
                    searchKeys.add(searchKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SearchKey<String> _searchKey = new SearchKey<>();
                        _searchKey.setTag(6);
                        _searchKey.setT(jsonArray.getString(i));
                        searchKeys.add(_searchKey);
                    }
                }
            }

            //商家
            if (ProtocolParser.hasValue(responseCommandJO, "BusinessList")) {
                // Business rows differ from the others: each element is a JSON object parsed by
                // ProducerWebService.parseBusiness and stored as a SearchKey<Business>. The list
                // therefore mixes String and Business payloads, and readers must check the tag
                // before casting.
                JSONArray jsonArray = responseCommandJO.getJSONArray("BusinessList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    SearchKey<String> searchKey = new SearchKey<>();
                    searchKey.setTag(1);
                    searchKey.setT(context.getResources().getString(R.string.search_restaurant));
                    searchKeys.add(searchKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SearchKey<Business> _searchKey = new SearchKey<>();
                        _searchKey.setTag(7);
                        Business business = ProducerWebService.parseBusiness(jsonArray.getJSONObject(i));
                        _searchKey.setT(business);
                        searchKeys.add(_searchKey);
                    }
                }
            }
        }

        // Any JSON access failure above aborts the whole parse and discards the groups already
        // built, because the exception reaches the catch in onSuccess, which dispatches 401.
        return requestData;
    }
}
