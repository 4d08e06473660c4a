/*
 * Posts a GETUSERCOLLECTCOUPON command for a user to the active domain and reports the outcome
 * straight to a RequestCallback. requestCoupons builds the common head and parameters and posts
 * with an OkHttp Callback. On a successful reply it parses Result and CouponList into a
 * ResponseData passed to onSuccesful. Parse exceptions go to onDataParseErro, and transport
 * failures or unsuccessful responses go to onNetErro. Each callback carries the caller's
 * requestCode so that one listener can tell requests apart.
 */
package com.mirilia.webservice.coupon;

import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.api.HttpClient2;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponRequest {
    private final String tag = "CouponPresenter";
    private RequestCallback listener;

    public CouponRequest(RequestCallback listener){
        this.listener = listener;
    }

    /**
     * Uid, Rows and Code are always sent, while PfType and Type are added only when
     * StringUtils.isEmpty is false for them.
     */
    public void requestCoupons(int uid, String pfType, int rows, String code, final int requestCode, String type){
        try {
            JSONObject requestJson = new JSONObject();
            JsonCommandBuilder.putCommonHead(requestJson);
            JSONObject jsonCommand = new JSONObject();
            requestJson.put("Command", jsonCommand);
            JSONObject parms = new JSONObject();
            parms.put("Uid", uid);
            if (!StringUtils.isEmpty(pfType)) {
                parms.put("PfType", pfType);
            }
            if (!StringUtils.isEmpty(type)) {
                parms.put("Type", type);
            }
            parms.put("Rows", rows);
            parms.put("Code", code);
            jsonCommand.put("GETUSERCOLLECTCOUPON", parms);
            HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl()
                            .toString(),
                    requestJson.toString(), new Callback() {

                        @Override
                        public void onFailure(Call arg0, IOException e) {
                            e.printStackTrace();
                            listener.onNetErro(requestCode);
                        }

                        @Override
                        public void onResponse(Call arg0, Response arg1) throws IOException {
                            // The body is read and logged before the arg1.isSuccessful() check, so it is
                            // logged for both outcomes.
                            String value = arg1.body().string();
                            LogHelper.logSafely(value);
                            if (arg1.isSuccessful()) {
                                try {
                                    ResponseData responseData = new ResponseData<>();
                                    JSONObject entireJsonObject = new JSONObject(value);
                                    JsonCommandBuilder.syncServerTime(entireJsonObject);
                                    JSONObject commandObject = entireJsonObject
                                            .getJSONObject("Command");

                                    JSONObject couponObjet = commandObject
                                            .getJSONObject("GETUSERCOLLECTCOUPON");

                                    // Result defaults to 0 when absent; unlike the city parsers,
                                    // the coupon list is attached whatever Result is.
                                    int result = 0;
                                    if (ProtocolParser.hasValue(couponObjet, "Result")) {
                                        result = couponObjet.getInt("Result");
                                    }
                                    responseData.setCode(result);

                                    // Starts as an empty list so setData always receives a list,
                                    // for example an empty one when CouponList is missing.
                                    List couponBeans = new ArrayList<>();
                                    if (ProtocolParser.hasValue(couponObjet, "CouponList")) {
                                        JSONArray array = couponObjet.getJSONArray("CouponList");
                                        couponBeans = JsonCommandBuilder.parseUseCoupons(array);
                                    }
                                    responseData.setData(couponBeans);

                                    // onSuccesful is called for any reply that parses, including
                                    // Result values other than 1, so the listener must check the
                                    // code itself.
                                    listener.onSuccesful(requestCode, responseData);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.onDataParseErro(requestCode);
                                }
                            } else {
                                // A response failing arg1.isSuccessful() is reported the same way as a
                                // transport failure.
                                listener.onNetErro(requestCode);
                            }
                        }
                    });
        } catch (JSONException e) {
            // Reached only if building the body fails; the post is inside the try, so nothing is
            // sent and the listener gets no callback.
            e.printStackTrace();
        }
    }
}
