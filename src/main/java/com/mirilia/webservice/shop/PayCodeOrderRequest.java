/*
 * Offers two independent requests to the active server. GETPAYCODE fetches a payment code for a
 * card id and pay evidence, and GETORDERSHISTORY fetches the newest order for a uid. Both follow
 * the same path: build a common-head JSON command, dispatch status 10, post via HttpClient2, and
 * on success parse the reply into a ResponseData<String> and dispatch 100. They dispatch 401 when
 * parsing raises JSONException, and onStart2 and onFailure2 dispatch 404. The listener and log
 * name are inherited from BaseWebService as client and simpleName.
 */
package com.mirilia.webservice.shop;

import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.BaseWebService;
import com.mirilia.callback.RequestCallback;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付密码和最新订单Id
 *
 */
public class PayCodeOrderRequest extends BaseWebService {
	private static final String payCodeKey= "GETPAYCODE";
	private static final String orderHistoryKey = "GETORDERSHISTORY";
    /**
     * The callback is passed to BaseWebService, which exposes it as the client field used by every
     * dispatch below.
     */
    public PayCodeOrderRequest(RequestCallback client) {
		super(client);
	}
	/**
	 * 请求获取支付的密码
	 *
	 * @param userCreditId 用户饭卡Id
	 * @param payEvidence  支付凭证
	 * @return RequestId用于记录请求
	 */
    public int requestPayCode(final int requestId, String userCreditId, String payEvidence ) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(paramJsonObj);
            JSONObject commandObj = new JSONObject();
            paramJsonObj.put("Command", commandObj);
            JSONObject getPayCodeParamObj = new JSONObject();
			getPayCodeParamObj.put("UserCreaditId", userCreditId);
            getPayCodeParamObj.put("PayEvidence", payEvidence);
            // PayEvidenceType is always the literal fixed; only the card id and the evidence vary
            // per call.
            getPayCodeParamObj.put("PayEvidenceType", "fixed");
            commandObj.put(payCodeKey, getPayCodeParamObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		// Status 10 is dispatched before the post is issued, so the listener hears of the request
		// first.
		CallbackDispatcher.dispatch(10, requestId, null, client);
		// Only the requestId is logged here; neither the request body nor the response of this
		// call is written out.
		LogHelper.logInfo(simpleName, "getQRPayCode requestAll -> requestId " + requestId);
        return HttpClient2.post(DomainCache.getActiveDomain().getServerUrl()
                .toString(), paramJsonObj.toString(), new HttpCallback() {
            @Override
            public void onSuccess(String responseJson) {
                try {
                    ResponseData<String> resp = parsePayCode(responseJson);
                    CallbackDispatcher.dispatch(100, requestId, resp, client);
                } catch (JSONException e) {
                    e.printStackTrace();
                	CallbackDispatcher.dispatch(401, requestId, null, client);
                }
            }

            @Override
            public void onStart2() {
 				CallbackDispatcher.dispatch(404, requestId, null, client);
			}

			@Override
            public void onFailure2(Request request, IOException e) {
                CallbackDispatcher.dispatch(404, requestId, null, client);
            }
        });
    }

    /**
	 * 解析密码 返回{@link ResponseData}<{@link String}>
	 */
    private ResponseData<String> parsePayCode(String responseJson)
            throws JSONException {

        ResponseData<String> resp = new ResponseData<String>();
        JSONObject rootObj = new JSONObject(responseJson);
        JsonCommandBuilder.syncServerTime(rootObj);
        JSONObject getPayCodeResultObj = rootObj.getJSONObject(
                "Command").getJSONObject(payCodeKey);
        // Result and ErrorCode both default to 0 when absent, and the integer ErrorCode goes into
        // the tag. For example, a reply with Result 1 and a PayCode but no ErrorCode gives code 1,
        // tag 0 and the PayCode string as data. Without PayCode the data stays unset.
        resp.setCode(ProtocolParser.hasValue(
                getPayCodeResultObj, "Result") ? getPayCodeResultObj.getInt("Result") : 0);
		resp.setTag(ProtocolParser.hasValue(
				getPayCodeResultObj, "ErrorCode") ? getPayCodeResultObj.getInt("ErrorCode") : 0);
        if (ProtocolParser.hasValue(
                getPayCodeResultObj, "PayCode")) {
			resp.setData(getPayCodeResultObj.getString("PayCode"));
        }
        return resp;
    }
	/**
	 * 请求获取最新的订单号
	 *
	 * @param uid  Uid
	 * @param code 密码
	 * @return RequestId用于记录请求
	 */
    public int requestOrderHistory(final int requestId, int uid, String code) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(paramJsonObj);
            JSONObject commandObj = new JSONObject();
            paramJsonObj.put("Command", commandObj);

            // 设置获取订单号的参数
            JSONObject getOrderIdObj = new JSONObject();
			getOrderIdObj.put("Code", code);
            // Rows is fixed at 10 and Type at new_order. Time is the client clock in epoch
            // milliseconds, read when the request is built.
            getOrderIdObj.put("Rows", 10);
            getOrderIdObj.put("Uid", uid);
            getOrderIdObj.put("Type", "new_order");
            getOrderIdObj.put("Time", System.currentTimeMillis());
            commandObj.put(orderHistoryKey, getOrderIdObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		CallbackDispatcher.dispatch(10, requestId, null, client);
		LogHelper.logInfo(simpleName, "getQRPayCodeOrderId requestAll -> requestId " + requestId);
        return HttpClient2.post(DomainCache.getActiveDomain().getServerUrl()
                .toString(), paramJsonObj.toString(), new HttpCallback() {
            @Override
            public void onSuccess(String responseJson) {
                LogHelper.logInfo(simpleName, "getQRPayCodeOrderId responseJson -> " + responseJson);
                try {
                    ResponseData<String> resp = parseOrderHistory(responseJson);
                    CallbackDispatcher.dispatch(100, requestId,resp, client);
                } catch (JSONException e) {
                    e.printStackTrace();
                	CallbackDispatcher.dispatch(401, requestId, null, client);
                }
            }

			@Override
			public void onStart2() {
				CallbackDispatcher.dispatch(404, requestId, null, client);
			}

			@Override
            public void onFailure2(Request request, IOException e) {
				CallbackDispatcher.dispatch(404, requestId, null, client);
            }
        });
    }


    /**
	 * 解析订单Id 返回{@link ResponseData} <{@link String}>
	 */
    private ResponseData<String> parseOrderHistory(String responseJson)
            throws JSONException {

        ResponseData<String> resp = new ResponseData<String>();
        JSONObject rootObj = new JSONObject(responseJson);
        JsonCommandBuilder.syncServerTime(rootObj);
        JSONObject getOrderHistoryResultObj = rootObj.getJSONObject(
                "Command").getJSONObject(orderHistoryKey);
        // Result defaults to 0. OrderId becomes the data and the Code string becomes the tag, each
        // only when present.
        resp.setCode(ProtocolParser.hasValue(
                getOrderHistoryResultObj, "Result") ? getOrderHistoryResultObj.getInt("Result") : 0);
        if (ProtocolParser.hasValue(
                getOrderHistoryResultObj, "OrderId")) {
            resp.setData(getOrderHistoryResultObj.getString("OrderId"));
        } if (ProtocolParser.hasValue(
				getOrderHistoryResultObj, "Code")) {
			// This check is a separate if rather than an else, so Code is read whether or not
			// OrderId was found.
			resp.setTag(getOrderHistoryResultObj.getString("Code"));
		}
        return resp;
    }


}
