/*
 * Drives the recharge flow against the active API domain: the product, balance and open-country
 * snapshot, balances by country or currency, starting a recharge, and the recharge history. Every
 * public method wraps one or more named commands in the common head. It dispatches status 10,
 * posts, and on reply hands the text to a matching private parser. The parsed ResponseData is
 * dispatched with 100; a parse exception becomes 401, and onStart2 and onFailure2 become 404. The
 * parsers share the same checks: they sync server time from the reply, then read Command.<name>
 * and act on content only when its Result is 1. The history parser also stores the returned page
 * in SharedPrefs.
 */
package com.mirilia.webservice.shop;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.RechargeAllInfo;
import com.mirilia.model.shop.RechargeHistoryItem;
import com.mirilia.model.shop.RechargeResult;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.webservice.BaseWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RequestCallback passed in is the only receiver of dispatches. The requestId given to each
 * method ties those dispatches back to the call.
 */
public class RechargeService extends BaseWebService {

    /**
     * These keys name the commands both in requests and in the Command object of replies. Some
     * methods use the equal string literals instead of the constants.
     */
    private static final String productInfoCommand = "GETCHARGEPRODUCTINFO";
    private static final String chargeBalanceCommand = "USERCHARGEBALANCE";
    private static final String chargeRecordCommand = "GETUSERCHARGERECORD";
    private static final String userBalanceCommand = "GETUSERCHARGEBALANCE";
    private static final String openCountryCommand = "GETCHARGEOPENCOUNTRY";

    public RechargeService(RequestCallback client) {
        super(client);
    }

    /**
     * 这里一次请求包含多条command
     */
    public int getRechargeAllInfo(final int requestId, String country) {

        // make request json
        JSONObject requestParam = new JSONObject();
        // Three commands travel in one request, and parseRechargeAllInfo expects all three back in
        // one reply. Adding or removing one here must be matched there.
        try {
            JsonCommandBuilder.putCommonHead(requestParam);

            JSONObject command = new JSONObject();
            requestParam.put("Command", command);

            //productInfoCommand param
            JSONObject paramObj = new JSONObject();
            paramObj.put("Country", country);
            command.put(productInfoCommand, paramObj);

            //balanceCommand param
            JSONObject balanceParam = new JSONObject();
            balanceParam.put("Country", country);
            balanceParam.put("Original", "1");
            // Original is sent as the string "1". The open-country command below is sent with an
            // empty string as its value, since it takes no parameters.
            command.put(userBalanceCommand, balanceParam);
            //openCountry param
            command.put(openCountryCommand, "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Dispatched before posting, so status 10 always precedes any response status for this
        // requestId.
        CallbackDispatcher.dispatch(10,
                requestId, null, client);

        LogHelper.logInfo(simpleName, "getRechargeAllInfo requestAll -> "
                + requestParam.toString());

        String url = DomainCache.getActiveDomain().getApiUrl().toString();
        int httpRequestId = HttpClient2.post(url, requestParam.toString(),
                new HttpCallback() {

                    @Override
                    public void onSuccess(String responseJson) {

                        LogHelper.logInfo(simpleName,
                                "getRechargeAllInfo responseJson -> " + responseJson);

                        try {
                            // parseRechargeAllInfo throws if any of the three command objects is
                            // missing, and that is reported as 401 even when the other two parsed.
                            ResponseData<RechargeAllInfo> data = parseRechargeAllInfo(responseJson);
                            CallbackDispatcher.dispatch(100,
                                    requestId, data, client);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CallbackDispatcher.dispatch(
                                    401, requestId, null,
                                    client);
                        }
                    }

                    @Override
                    public void onStart2() {

                        CallbackDispatcher.dispatch(
                                404,
                                requestId, null, client);
                    }

                    @Override
                    public void onFailure2(Request call, IOException exception) {

                        CallbackDispatcher.dispatch(
                                404,
                                requestId, null, client);
                    }

                });

        return httpRequestId;

    }

    /**
     * 获取所有余额 By CountryCode
     */
    public int getAllBalanceByCountry(final int requestId, String countryCode) {

        // An empty or null country code returns 0 at once. Nothing is dispatched and no request is
        // made, so the client receives no status for this requestId.
        if (TextUtils.isEmpty(countryCode)) {
            LogHelper.logError(simpleName,
                    "requestBalance() country is empty");
            return 0;

        } else {

            // make request json
            JSONObject requestParam = new JSONObject();
            try {
                JsonCommandBuilder.putCommonHead(requestParam);

                JSONObject command = new JSONObject();
                requestParam.put("Command", command);

                JSONObject paramObj = new JSONObject();
                paramObj.put("Country", countryCode);

                // The same command as getAllBalanceByCurrency, told apart only by the parameter
                // key. Here it is Country; there it is lowercase currency.
                command.put("GETUSERALLCHARGEBALANCE", paramObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            CallbackDispatcher.dispatch(10,
                    requestId, null, client);

            String url = DomainCache.getActiveDomain().getApiUrl().toString();
            int httpRequestId = HttpClient2.post(url, requestParam.toString(),
                    new HttpCallback() {

                        @Override
                        public void onSuccess(String responseJson) {

                            try {
                                // Both balance lookups share parseAllBalanceResponse, so they get
                                // the same list-shaped result.
                                ResponseData<List<RechargeAllInfo.Banlace>> data = parseAllBalanceResponse(responseJson);
                                CallbackDispatcher.dispatch(100,
                                        requestId, data, client
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                                CallbackDispatcher.dispatch(
                                        401, requestId, null,
                                        client);
                            }
                        }

                        @Override
                        public void onStart2() {

                            CallbackDispatcher.dispatch(
                                    404,
                                    requestId, null, client);
                        }

                        @Override
                        public void onFailure2(Request call,
                                              IOException exception) {

                            CallbackDispatcher.dispatch(
                                    404,
                                    requestId, null, client);
                        }

                    });

            return httpRequestId;
        }
    }

    /**
     * 获取所有余额 By Currency Code
     */
    public int getAllBalanceByCurrency(final int requestId,String currencyCode) {

        // An empty or null currency code returns 0 without any dispatch or request, like the
        // country variant.
        if (TextUtils.isEmpty(currencyCode)) {
            LogHelper.logError(simpleName,
                    "requestBalance() currency is empty");
            return 0;

        } else {

            // make request json
            JSONObject requestParam = new JSONObject();
            try {
                JsonCommandBuilder.putCommonHead(requestParam);

                JSONObject command = new JSONObject();
                requestParam.put("Command", command);

                JSONObject paramObj = new JSONObject();
                // The key is lowercase currency, unlike the capitalised keys used elsewhere; the
                // server receives it exactly as written.
                paramObj.put("currency",currencyCode);

                command.put("GETUSERALLCHARGEBALANCE", paramObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            CallbackDispatcher.dispatch(10,
                    requestId, null, client);

            String url = DomainCache.getActiveDomain().getApiUrl().toString();
            int httpRequestId = HttpClient2.post(url, requestParam.toString(),
                    new HttpCallback() {

                        @Override
                        public void onSuccess(String responseJson) {

                            try {
                                ResponseData<List<RechargeAllInfo.Banlace>> data = parseAllBalanceResponse(responseJson);
                                CallbackDispatcher.dispatch(100,
                                        requestId, data, client
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                                CallbackDispatcher.dispatch(
                                        401, requestId, null,
                                        client);
                            }
                        }

                        @Override
                        public void onStart2() {

                            CallbackDispatcher.dispatch(
                                    404,
                                    requestId, null, client);
                        }

                        @Override
                        public void onFailure2(Request call,
                                              IOException exception) {

                            CallbackDispatcher.dispatch(
                                    404,
                                    requestId, null, client);
                        }

                    });

            return httpRequestId;
        }
    }

    /**
     * 发起充值
     * @param productId   产品ID
     * @param payWay      充值方式
     * @param productType 产品类别
     * @param actPrice 实际价格
     * @param giftPrice 赠送价格
     * @param chargePrice 充值价格
     * @param cardId 充值卡ID
     * @param token 交易Token
     * @param CustomerId  用户ID
     */
    public int startRecharge(final int requestId, String productId, String payWay,
                             String productType, double actPrice, double giftPrice,
                             double chargePrice, String cardId, String token,
                             String CustomerId, String ci, String PayEvidenceType,
                             String PayEvidence) {

        // Every argument is copied into one USERCHARGEBALANCE command. A null String argument
        // leaves its key out of the request, because JSONObject.put removes a key whose value is
        // null.
        JSONObject requestParam = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(requestParam);

            JSONObject command = new JSONObject();
            requestParam.put("Command", command);

            JSONObject paramObj = new JSONObject();
            paramObj.put("ProductId",productId);
            paramObj.put("PayWay",payWay);
            paramObj.put("ProductType",productType);
            // The three prices are put as JSON numbers. A NaN or infinite value makes put throw
            // JSONException, which is caught below, and the request is then sent without the
            // remaining fields.
            paramObj.put("ActPrice",actPrice);
            paramObj.put("GiftPrice",giftPrice);
            paramObj.put("ChargePrice",chargePrice);
            paramObj.put("CardId",cardId);
            paramObj.put("Token",token);
            paramObj.put("CustomerId",CustomerId);
            paramObj.put("Ci",ci);
            paramObj.put("PayEvidence",PayEvidence);
            paramObj.put("PayEvidenceType",PayEvidenceType);

            // This literal equals chargeBalanceCommand, which parseRechargeResult uses to find the
            // reply.
            command.put("USERCHARGEBALANCE", paramObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallbackDispatcher.dispatch(10, requestId,
                null, client);

        // the request carries payment token and evidence, so its body is not logged
        LogHelper.logInfo(simpleName, "startRecharge requestAll");

        String url = DomainCache.getActiveDomain().getApiUrl().toString();
        int httpRequestId = HttpClient2.post(url, requestParam.toString(),
                new HttpCallback() {

                    @Override
                    public void onSuccess(String responseJson) {

                        LogHelper.logInfo(simpleName,
                                "startRecharge responseJson -> " + responseJson);

                        try {
                            // The dispatched data always holds a RechargeResult carrying the
                            // ErrorCode, even when the Result code is not 1.
                            ResponseData<RechargeResult> data = parseRechargeResult(responseJson);
                            CallbackDispatcher.dispatch(100,
                                    requestId, data, client
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            CallbackDispatcher.dispatch(
                                    401, requestId, null,
                                    client);
                        }
                    }

                    @Override
                    public void onStart2() {

                        CallbackDispatcher.dispatch(
                                404,
                                requestId, null, client);
                    }

                    @Override
                    public void onFailure2(Request call,
                                          IOException exception) {

                        CallbackDispatcher.dispatch(
                                404,
                                requestId, null, client);
                    }

                });

        return httpRequestId;

    }

    /**
     * 获取充值记录
     */
    public int getRechargeRecords(final int requestId,String Country,int Page) {

        // Page is sent as a JSON number alongside the Country string.
        JSONObject requestParam = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(requestParam);

            JSONObject command = new JSONObject();
            requestParam.put("Command", command);

            JSONObject paramObj = new JSONObject();
            paramObj.put("Country",Country);
            paramObj.put("Page",Page);
            command.put(chargeRecordCommand, paramObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallbackDispatcher.dispatch(10, requestId,
                null, client);

        String url = DomainCache.getActiveDomain().getApiUrl().toString();
        int httpRequestId = HttpClient2.post(url, requestParam.toString(),
                new HttpCallback() {

                    @Override
                    public void onSuccess(String responseJson) {

                        try {
                            LogHelper.logDebug("hahahahhahaha",responseJson);
                            // Besides building the list, parsing this reply writes the returned
                            // page to SharedPrefs as a side effect.
                            ResponseData<List<RechargeHistoryItem>> data = parseRechargeHistory(responseJson);
                            CallbackDispatcher.dispatch(100,
                                    requestId, data, client
                            );

                        } catch (Exception e) {
                            e.printStackTrace();
                            CallbackDispatcher.dispatch(
                                    401, requestId, null,
                                    client);
                        }
                    }

                    @Override
                    public void onStart2() {

                        CallbackDispatcher.dispatch(
                                404,
                                requestId, null, client);
                    }

                    @Override
                    public void onFailure2(Request call,
                                          IOException exception) {

                        CallbackDispatcher.dispatch(
                                404,
                                requestId, null, client);
                    }

                });

        return httpRequestId;

    }
    /**
     * The RechargeAllInfo is attached before parsing. Balance, country list and product list are
     * each filled from their own command object. The ResponseData code itself is never set here.
     */
    private ResponseData<RechargeAllInfo> parseRechargeAllInfo(String responseJson)
            throws JSONException {

        ResponseData<RechargeAllInfo> data = new ResponseData<RechargeAllInfo>();
        RechargeAllInfo all = new RechargeAllInfo();
        data.setData(all);

        JSONObject responseObj = new JSONObject(responseJson);

        // sync server time
        JsonCommandBuilder.syncServerTime(responseObj);

        JSONObject command = responseObj.getJSONObject("Command");

        //banlance
        JSONObject nameObj = command.getJSONObject(userBalanceCommand);
        // parseBalance returns an empty Banlace rather than null when Result is not 1 or Balance
        // is absent.
        all.setBanlace(parseBalance(nameObj));

        //parse country
        JSONObject countryObj = command.getJSONObject("GETCHARGEOPENCOUNTRY");
        // The country and product sub-parsers likewise fall back to empty lists when their Result
        // is not 1.
        all.setCountryList(parseCountries(countryObj));

        //products
        JSONObject productObj = command.getJSONObject("GETCHARGEPRODUCTINFO");
        all.setProductList(parseProducts(productObj));

        return data;
    }

    /**
     * Reads only the GETUSERCHARGEBALANCE command and returns its Banlace without setting a code.
     */
    private ResponseData<RechargeAllInfo.Banlace> parseBalanceResponse(String responseJson)
            throws JSONException {

        ResponseData<RechargeAllInfo.Banlace> data = new ResponseData<RechargeAllInfo.Banlace>();

        JSONObject responseObj = new JSONObject(responseJson);
        // sync server time
        JsonCommandBuilder.syncServerTime(responseObj);

        JSONObject command = responseObj.getJSONObject("Command");
        JSONObject balanceObj = command.getJSONObject(userBalanceCommand);
        RechargeAllInfo.Banlace balaceInfo = parseBalance(balanceObj);
        data.setData(balaceInfo);
        return data;
    }

    /**
     * 解析余额
     *
     * @throws JSONException
     */
    private RechargeAllInfo.Banlace parseBalance(JSONObject obj)
            throws JSONException {

        LogHelper.logInfo(simpleName, "parseBanlace - " + obj.toString());

        // This empty instance is what is returned unless Result is 1 and Balance is present. In
        // that case a Gson-built Banlace replaces it.
        RechargeAllInfo.Banlace data = new RechargeAllInfo.Banlace();

        if (ProtocolParser.hasValue(obj, "Result")) {
            int result = obj.getInt("Result");
            if (result == 1) {

                if (ProtocolParser.hasValue(obj, "Balance")) {

                    JSONObject balance = obj.getJSONObject("Balance");

                    Gson gson = new Gson();
                    // Gson maps the Balance object's keys onto Banlace fields by name; keys
                    // without a matching field are ignored.
                    RechargeAllInfo.Banlace banlace = gson.fromJson(balance.toString(), RechargeAllInfo.Banlace.class);
                    data = banlace;
                }
            }
        }
        return data;
    }

    /**
     * 获取余额
     * @throws JSONException
     */
    private ResponseData<List<RechargeAllInfo.Banlace>> parseAllBalanceResponse(String responseJson)
            throws JSONException {

        // The ipoint_rate value is carried in the ResponseData url field. optString yields "" when
        // the key is absent.
        ResponseData<List<RechargeAllInfo.Banlace>> data = new ResponseData<List<RechargeAllInfo.Banlace>>();

        JSONObject responseObj = new JSONObject(responseJson);
        // sync server time
        JsonCommandBuilder.syncServerTime(responseObj);

        JSONObject command = responseObj.getJSONObject("Command");

        if (ProtocolParser.hasValue(command, "GETUSERALLCHARGEBALANCE")){
              JSONObject object = command.getJSONObject("GETUSERALLCHARGEBALANCE");
              String ipoint_rate = object.optString("ipoint_rate");
            data.setUrl(ipoint_rate);
        }
        // This reads the same command object again, outside the check above. If the key is
        // missing, getJSONObject throws, and onSuccess turns that into 401.
        List<RechargeAllInfo.Banlace> banlaceInfo = parseBalanceList(command.getJSONObject("GETUSERALLCHARGEBALANCE"));
        data.setData(banlaceInfo);
        return data;
    }


    /**
     * 解析余额
     * @return List<Banlace>
     * @throws JSONException
     */
    private List<RechargeAllInfo.Banlace> parseBalanceList(JSONObject obj)
            throws JSONException {

        List<RechargeAllInfo.Banlace> data = new ArrayList<RechargeAllInfo.Banlace>();

        // A missing Result, a Result other than 1, or a missing Balance all yield an empty list,
        // never null.
        if (ProtocolParser.hasValue(obj, "Result")) {
            int result = obj.getInt("Result");
            if (result == 1) {

                if (ProtocolParser.hasValue(obj, "Balance")) {

                    JSONArray array = obj.getJSONArray("Balance");

                    Gson gson = new Gson();
                    for (int i = 0; i < array.length(); i++){
                        // Each array element is turned back into text and mapped to a Banlace by
                        // Gson. Elements that Gson maps to null, such as JSON null, are skipped.
                        RechargeAllInfo.Banlace banlace = gson.fromJson(array.get(i).toString(), RechargeAllInfo.Banlace.class);
                        if (banlace != null) {
                            data.add(banlace);
                        }
                    }
                }
            }
        }else {
            data = new ArrayList<RechargeAllInfo.Banlace>();
        }
        return data;
    }


    /**
     * 解析获取国家列表  "GETCHARGEOPENCOUNTRY" command
     * @throws JSONException
     */
    private List<String> parseCountries(JSONObject obj)
            throws JSONException {

        LogHelper.logInfo(simpleName, "parseCountrys - " + obj.toString());

        List<String> data = new ArrayList<>();

        // Countrys is read as a JSON array of strings through a TypeToken. When Result is not 1 or
        // Countrys is absent, the initial empty list is returned.
        if (ProtocolParser.hasValue(obj, "Result")) {
            int result = obj.getInt("Result");
            if (result == 1) {

                if (ProtocolParser.hasValue(obj, "Countrys")) {
                    JSONArray array = obj.getJSONArray("Countrys");
                    Gson gson = new Gson();
                    List<String> temp =  gson.fromJson(array.toString(), new TypeToken<List<String>>() {
                    }.getType());
                    data = temp;
                    LogHelper.logInfo(simpleName, "parseCountrys - countrys " + !ValidationUtils.isEmpty(data));
                }
            }
        }
        return data;
    }


    /**
     * 解析获取充值列表 RechargeProduct  "GETCHARGEPRODUCTINFO" command
     * @throws JSONException
     */
    private List<RechargeAllInfo.RechargeProduct> parseProducts(JSONObject obj)
            throws JSONException {

        LogHelper.logInfo(simpleName, "parseProducts - " + obj.toString());

        List<RechargeAllInfo.RechargeProduct> data = new ArrayList<>();

        // ProductList is mapped by Gson into RechargeProduct objects. Without Result 1 and a
        // ProductList, the empty list is returned.
        if (ProtocolParser.hasValue(obj, "Result")) {
            int result = obj.getInt("Result");
            if (result == 1) {

                if (ProtocolParser.hasValue(obj, "ProductList")) {
                    JSONArray array = obj.getJSONArray("ProductList");
                    Gson gson = new Gson();
                    List<RechargeAllInfo.RechargeProduct> temp =  gson.fromJson(array.toString(), new TypeToken<List<RechargeAllInfo.RechargeProduct>>() {
                    }.getType());
                    data = temp;
                    LogHelper.logInfo(simpleName, "parseProducts - products " + !ValidationUtils.isEmpty(data));
                }
            }
        }
        return data;
    }

    /**
     *  "USERCHARGEBALANCE" 充值结果返回
     */
    private ResponseData<RechargeResult> parseRechargeResult(String responseJson)
            throws JSONException {

        // The whole reply, including the Product details, is written to the info log.
        LogHelper.logInfo(simpleName, "parseRechargeResult - " + responseJson);

        ResponseData<RechargeResult> data = new ResponseData<RechargeResult>();

        JSONObject responseObj = new JSONObject(responseJson);

        // sync server time
        JsonCommandBuilder.syncServerTime(responseObj);

        JSONObject command = responseObj.getJSONObject("Command");
        JSONObject balanceObj = command.getJSONObject(chargeBalanceCommand);

        int resultCode = 0;

        if (ProtocolParser.hasValue(balanceObj, "Result")) {
          resultCode = balanceObj.getInt("Result");
        }
        data.setCode(resultCode);


        // ErrorCode defaults to 0 when absent, and it is copied into the result whatever the
        // Result code is.
        int errorCode = balanceObj.optInt("ErrorCode",0);

        RechargeResult result = new RechargeResult();
        result.setErrorCode(errorCode);

        //resultCode == 1 充值成功
        if (resultCode == 1){
            // Product details are read only on Result 1 with a Product object present. Each field
            // comes through optString, so a missing key becomes "".
            JSONObject productObj = balanceObj.optJSONObject("Product");

            if (productObj != null){
                String payment_price = productObj.optString("payment_price");
                result.setPayment_price(payment_price);

                String charge_price = productObj.optString("charge_price");
                result.setCharge_price(charge_price);

                String status = productObj.optString("status");
                result.setStatus(status);

                String datetime = productObj.optString("time");
                result.setTime(datetime);

                String title = productObj.optString("title");
                result.setTitle(title);
            }
        }


        data.setData(result);

        return data;
    }

    /**
     * "GETUSERCHARGERECORD" 获取充值记录
     */
    private ResponseData<List<RechargeHistoryItem>> parseRechargeHistory(
            String responseJson) throws JSONException {

        ResponseData<List<RechargeHistoryItem>> data = new ResponseData<List<RechargeHistoryItem>>();

        JSONObject responseObj = new JSONObject(responseJson);

        // sync server time
        JsonCommandBuilder.syncServerTime(responseObj);

        JSONObject command = responseObj.getJSONObject("Command");
        JSONObject balanceObj = command.getJSONObject(chargeRecordCommand);

        int resultCode = 0;

        if (ProtocolParser.hasValue(balanceObj, "Result")) {
            resultCode = balanceObj.getInt("Result");
        }

        // On Result 1 the returned Page, if present, is saved under GETUSERCHARGERECORD_PAGE, and
        // ipoint_rate goes into the url field.
        if (resultCode == 1){
            if (ProtocolParser.hasValue(balanceObj, "Page")) {
                SharedPrefs.putInt(AppApplication.getInstance().getApplicationContext(),
                        "GETUSERCHARGERECORD_PAGE",balanceObj.getInt("Page"));
            }

            if (ProtocolParser.hasValue(balanceObj, "ipoint_rate")) {
                String ipoint_rate = balanceObj.optString("ipoint_rate");
                data.setUrl(ipoint_rate);
            }
        }else {
            // Any Result other than 1, including an absent Result read as 0, resets the stored
            // page to 0.
            SharedPrefs.putInt(AppApplication.getInstance().getApplicationContext(),
                    "GETUSERCHARGERECORD_PAGE",0);
        }
        data.setCode(resultCode);

        // DealList is parsed whenever present, independent of the Result code. Without it, the
        // data stays unset.
        if (ProtocolParser.hasValue(balanceObj, "DealList")) {
            JSONArray array = balanceObj.getJSONArray("DealList");
            Gson gson = new Gson();
            List<RechargeHistoryItem> list = gson.fromJson(array.toString(), new TypeToken<List<RechargeHistoryItem>>() {
            }.getType());
            data.setData(list);

            LogHelper.logInfo(simpleName,
                    "parseRechargeAllHistory - list "
                            + !ValidationUtils.isEmpty(list));
        }
        return data;
    }

}
