/*
 * Fetches a business ranking from the active server by building a GETBUSINESSTOPDATA command with
 * Rows, Param and Code, posting it through HttpClient2, and reporting progress to the
 * RequestCallback through CallbackDispatcher under the caller's requestId. Status 10 is dispatched
 * before the post. The success callback parses the reply into a list of Business and dispatches
 * 100, or dispatches 401 if parsing throws. Both onStart2 and onFailure2 dispatch 404.
 */
package com.mirilia.webservice.shop;

import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.ProducerWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行
 *
 */
public class BusinessTopRequest {
    private final String tag = BusinessTopRequest.class.getSimpleName();
    /**
     * Names the outgoing command and is also the key used to find the result object in the reply,
     * so both uses must stay in step.
     */
    private final String businessTopKey = "GETBUSINESSTOPDATA";
    private RequestCallback listener;//请求的监听器

    public BusinessTopRequest(RequestCallback listener) {
        this.listener = listener;
    }

    /**
     * 请求排行数据
     * @param Rows 行数
     * @param Code 排行代码
     * @return RequestId用于记录请求
     */
    public int requestBusinessTop(int Rows,String Param, String Code,final int requestId) {
        // The envelope is the common head plus Command → {GETBUSINESSTOPDATA: {Rows, Param,
        // Code}}. A JSONException here is only printed, and whatever was built up to that point is
        // still posted.
        JSONObject paramJsonObj = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(paramJsonObj);
            JSONObject commandObj = new JSONObject();
            paramJsonObj.put("Command", commandObj);
            JSONObject getQROfflinePayCodeParamObj = new JSONObject();
			getQROfflinePayCodeParamObj.put("Rows", Rows);
			getQROfflinePayCodeParamObj.put("Param", Param);
            getQROfflinePayCodeParamObj.put("Code", Code);
            commandObj.put(businessTopKey, getQROfflinePayCodeParamObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener receives status 10 before the post is issued.
        CallbackDispatcher.dispatch(10, requestId, null, listener);
        LogHelper.logInfo(tag, "requestAll -> " + paramJsonObj.toString());
        // Returns the int that HttpClient2.post yields. The callbacks below run later, and each
        // reports against the requestId captured from the argument.
        return HttpClient2.post(DomainCache.getActiveDomain().getServerUrl().toString(), paramJsonObj.toString(), new HttpCallback() {

            @Override
            public void onSuccess(String responseJson) {
                LogHelper.logInfo(tag, "responseJson -> " + responseJson);
                try {
                    ResponseData<List<Business>> listResponseData = parseBusinessTop(responseJson);
                    CallbackDispatcher.dispatch(100, requestId,listResponseData, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch(401, requestId, null, listener);
                }
            }

            @Override
            public void onStart2() {
                CallbackDispatcher.dispatch(404, requestId, null, listener);
            }

            @Override
            public void onFailure2(Request request, IOException e) {
                CallbackDispatcher.dispatch(404, requestId,null , listener);
            }
        });
    }
    private ResponseData<List<Business>> parseBusinessTop(String responseJson)throws Exception {
        ResponseData<List<Business>> resp = new ResponseData<>();
        JSONObject rootObj = new JSONObject(responseJson);
        JsonCommandBuilder.syncServerTime(rootObj);

        JSONObject result = rootObj.getJSONObject("Command").getJSONObject(businessTopKey);
        // Result defaults to 0 when it is absent. The Code text becomes the tag, and the tag is
        // empty when Code is absent.
        int code = 0;
        if (ProtocolParser.hasValue(result, "Result")) {
            code = result.getInt("Result");
        }
        resp.setCode(code);
        String msg = "";
        if (ProtocolParser.hasValue(result, "Code")) {
            msg = result.getString("Code");
        }
        resp.setTag(msg);
        // The list is built only when Result is 1 and BusinessList is non-empty; otherwise setData
        // is never called. For example, Result 1 with three entries yields a three-element list,
        // each entry built by ProducerWebService.parseBusiness. Result 0 leaves the data unset
        // whatever the array holds.
        if (code == 1) {
            if (ProtocolParser.hasValue(result, "BusinessList")) {
                JSONArray array = result.getJSONArray("BusinessList");
                if (array != null && array.length() > 0) {
                    List<Business> businessList = new ArrayList<Business>();
                    resp.setData(businessList);
                    for (int i = 0; i < array.length(); i++) {
                        businessList.add(ProducerWebService.parseBusiness(array.getJSONObject(i)));
                    }
                }
            }
        }
        return resp;
    }

}
