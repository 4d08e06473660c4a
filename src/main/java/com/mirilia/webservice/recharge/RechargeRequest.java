/*
 * Sends an ADDUSERMEMBER command that records a membership payment for a user and turns the reply
 * into a MembershipBean, which it reports through CallbackDispatcher to the client held by
 * BaseWebService. startRecharge validates its inputs, converts the three amounts to integer
 * hundredths, dispatches status 10 and posts. The HttpCallback parses the reply with
 * parseRechargeResult and dispatches 100 with the data, 401 if parsing throws, or 404 on a
 * transport failure.
 */
package com.mirilia.webservice.recharge;

import com.mirilia.account.PasswordManager;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.MembershipBean;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.BaseWebService;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequest extends BaseWebService {
    public RechargeRequest(RequestCallback client) {
        super(client);
    }

    public int startRecharge(final String payway, final String payid, final int user_id, final String country, final int level, final String language, final double fee, final double pay_money, final double balance_price, final int requestCode) {
        // A missing or empty payway or payid, a non-positive user_id, or a missing or empty
        // country returns 0 at once, with no dispatch and no post.
        if (null == payway || payway.isEmpty() || null == payid || payid.isEmpty())
            return 0;
        if (user_id <= 0 || null == country || country.isEmpty())
            return 0;

        // amounts are sent multiplied by 100
        final int i_fee = (int) Math.round(fee * 100.f);
        // Each amount is rounded, not truncated, after scaling, so pay_money 9.99 becomes 999 even
        // if 9.99 * 100 lands just below 999; the long from Math.round is then narrowed to int.
        final int i_pay_money = (int) Math.round(pay_money * 100.f);
        final int i_balance_price = (int) Math.round(balance_price * 100.f);

        JSONObject requestJson = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(requestJson);

            JSONObject commandObj = new JSONObject();
            requestJson.put("Command", commandObj);

            // Numeric values such as uid, fee, level and the amounts go out as strings built by
            // concatenation, so uid 42 is sent as "42".
            JSONObject objAdd = new JSONObject();
            objAdd.put("uid", "" + user_id);
            objAdd.put("fee", "" + i_fee);
            objAdd.put("country", country);
            objAdd.put("level", "" + level);
            objAdd.put("language", "" + language);
            objAdd.put("pay_money", "" + i_pay_money);
            objAdd.put("balance_price", "" + i_balance_price);
            objAdd.put("pay_evidence_type", "temporary");
            objAdd.put("pay_evidence", "" + PasswordManager.getInstance().getEncryptKey());
            objAdd.put("customer_id", payid);
            objAdd.put("pay_way", payway);
            commandObj.put("ADDUSERMEMBER", objAdd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallbackDispatcher.dispatch(10, requestCode, null, client);

        // Past validation, the return value is whatever HttpClient2.post returns; the reply is
        // handled asynchronously below.
        return HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), requestJson.toString(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String value) {
                        LogHelper.logInfo(simpleName, "startRecharge responseJson -> " + value);
                        try {
                            ResponseData<MembershipBean> responseData = parseRechargeResult(value);
                            CallbackDispatcher.dispatch(100, requestCode, responseData, client);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CallbackDispatcher.dispatch(401, requestCode, null, client);
                        }
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        CallbackDispatcher.dispatch(404, requestCode, null, client);
                    }

                    @Override
                    public void onStart2() {
                        CallbackDispatcher.dispatch(404, requestCode, null, client);
                    }
                }
        );
    }

    /**
     * Builds a MembershipBean for every reply that parses: Result becomes the response code (0
     * when absent) and ErrorCode (0 when absent) is stored as the bean's plan name. For example,
     * Result 0 with ErrorCode 5 yields code 0 and plan name "5".
     */
    private ResponseData<MembershipBean> parseRechargeResult(String json) throws JSONException {
        LogHelper.logInfo(simpleName, "parseRechargeResult - " + json);
        ResponseData<MembershipBean> responseData = new ResponseData<>();

        JSONObject entireJsonObject = new JSONObject(json);
        JsonCommandBuilder.syncServerTime(entireJsonObject);
        JSONObject commandObject = entireJsonObject.getJSONObject("Command");
        // A missing Command or ADDUSERMEMBER object throws JSONException, which the success
        // callback turns into status 401.
        JSONObject prefeObject = commandObject.getJSONObject("ADDUSERMEMBER");
        int result = 0;
        if (ProtocolParser.hasValue(prefeObject, "Result")) {
            result = prefeObject.getInt("Result");
        }
        responseData.setCode(result);

        int err_code = prefeObject.optInt("ErrorCode", 0);
        MembershipBean info = new MembershipBean();
        info.setPlanName("" + err_code);
        // When Result is 1 and Data is an object, the bean is replaced by MembershipBean.fromJson,
        // so the ErrorCode plan name is lost; without Data it survives.
        if (result == 1) {
            JSONObject dataObj = prefeObject.optJSONObject("Data");
            if (null != dataObj) {
                info = MembershipBean.fromJson(dataObj);
            }

            // IsShowConfig, false when absent, is applied to whichever bean is current, and only
            // when Result is 1.
            boolean show = prefeObject.optBoolean("IsShowConfig", false);
            info.setActive(show);
        }
        responseData.setData(info);
        return responseData;
    }

}
