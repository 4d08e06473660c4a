/*
 * Asks the active server for invitation events by sending a GETINVITATIONEVENT command. When a
 * location is known, the command carries Country and City from LocationConstant.sGpsLocation. The
 * command is posted through HttpClient2, and the outcome is relayed to the RequestCallback via
 * CallbackDispatcher under the caller's requestId. Reply parsing is delegated to
 * InvitationEventParser, and no status is dispatched before the post.
 */
package com.mirilia.webservice.shop;

import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.shop.InvitationEvent;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.invitation.InvitationEventParser;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationEventRequest {
	private final String tag = InvitationEventRequest.class.getSimpleName();
	private RequestCallback listener;//请求的监听器

	/**
	 * 请求活动邀请事件
	 * */
	public InvitationEventRequest(RequestCallback listener){
		this.listener = listener;
	}
	/**
	 * 请求活动邀请事件
	 *
	 * */
	public int requestInvitationEvents(final int requestId) {
		JSONObject paramJsonObj = new JSONObject();
		try {
			JsonCommandBuilder.putCommonHead(paramJsonObj);
			JSONObject commandObj = new JSONObject();
			paramJsonObj.put("Command", commandObj);
			JSONObject getQROfflinePayCodeParamObj = new JSONObject();
			// With no location the command object is sent empty, so the server receives neither
			// Country nor City.
			if (LocationConstant.sGpsLocation != null) { // 添加用户所在位置
				getQROfflinePayCodeParamObj.put("Country",
						LocationConstant.sGpsLocation.getCountry());
				getQROfflinePayCodeParamObj.put("City",
						LocationConstant.sGpsLocation.getCity());
			}
			commandObj.put("GETINVITATIONEVENT", getQROfflinePayCodeParamObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogHelper.logInfo(tag, "requestAll -> " + paramJsonObj.toString());
		return HttpClient2.post(DomainCache.getActiveDomain().getServerUrl()
						.toString(), paramJsonObj.toString(), new HttpCallback() {

			@Override
			public void onSuccess(String responseJson) {
				LogHelper.logInfo(tag, "responseJson -> " + responseJson);
				// Any exception from InvitationEventParser.parse becomes status 401 with null
				// data. Otherwise the parsed ResponseData is delivered with status 100.
				try {
					ResponseData<InvitationEvent> invitationEvent = InvitationEventParser
							.parse(responseJson);
					CallbackDispatcher.dispatch(100, requestId, invitationEvent, listener);
				} catch (Exception e) {
					e.printStackTrace();
					CallbackDispatcher.dispatch(401, requestId, null, listener);
				}
			}

			@Override
			public void onStart2() {
				LogHelper.logInfo(tag, "onNetErro");
				CallbackDispatcher.dispatch(404, requestId, null, listener);
			}

			@Override
			public void onFailure2(Request request, IOException e) {
				LogHelper.logInfo(tag, "onFailure");
				CallbackDispatcher.dispatch(404, requestId, null,listener);
			}
		});
	}
}
