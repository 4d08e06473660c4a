/*
 * Wraps the transfer commands sent to the server: send, receive, refund, list wallet countries,
 * and fetch a transfer's detail. Each public method maps one command key to its parameters and
 * builds the request with JsonCommandBuilder.writeCommandFromMap. It logs the request and passes
 * it to HttpClient2.sendCommand with the caller's cmdCode, the inherited client and a
 * ResponseParser, then returns sendCommand's value unchanged. Each parser uses getCommandObject to
 * pull the same command key out of the reply and fills a ResponseData. Most parsers put "Result"
 * in the code and "ErrorCode" in the data.
 */
package com.mirilia.webservice.shop;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.callback.ResponseParser;
import com.mirilia.model.common.Country;
import com.mirilia.model.message.MsgTransferDetail;
import com.mirilia.model.shop.TransferRequest;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.BaseWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferWebService extends BaseWebService {

    /**
     * Transfer kinds as int codes; the string constants below list the matching names in the same
     * order.
     */
    public static final int TYPE_FACE_TO_FACE = 0;//当面转
    public static final int TYPE_POINT_TO_POINT = 1;//点对点
    public static final int TYPE_WALLET = 2;//钱包
    public static final int TYPE_BANK_CARD = 3;//银行卡

    public static final String FACE_TO_FACE_NAME = "facetoface";
    public static final String POINT_TO_POINT_NAME = "pointtopoint";
    public static final String WALLET_NAME = "wallet";
    public static final String BANK_CARD_NAME = "bank_card";

    /**
     * Same command string as in WalletWebService; here it is sent alone, there together with the
     * wallet info command.
     */
    private static final String COMMAND_GET_WALLET_OPEN_COUNTRY = "GETWALLETOPENCOUNTRY";

    /**
     * Each command key is used both to build the request and, in the matching parser, to find the
     * reply object, so the two must stay the same constant.
     */
    private static final String COMMAND_USER_TRANSFER_RECEIVE = "USERTANSFERRECEIVE";
    private static final String COMMAND_USER_TRANSFER_SEND = "USERTANSFERSEND";
    private static final String COMMAND_USER_REFUND_TRANSFER = "USERREFUNDTRANSFER";

    private static final String COMMAND_GET_TRANSFER_DETAIL = "GETTRANSFERDETAIL";

    public TransferWebService(RequestCallback listener) {
        super(listener);
    }

    /**
     * @desc 转账
     */
    public int transfer(int cmdCode, @NonNull TransferRequest bean) {
        // The bean is serialized by Gson and reparsed into a JSONObject so it can sit in the
        // command map. The request's field names therefore follow TransferRequest's Gson
        // serialization. On JSONException, command stays null and is still passed to sendCommand.
        JSONObject command = null;
        try {

            Map<String, Object> commandParamsMap = new HashMap<>();
            Gson gson = new Gson();
            String str = gson.toJson(bean);
            JSONObject json = new JSONObject(str);

            commandParamsMap.put(COMMAND_USER_TRANSFER_SEND, json);

            command = JsonCommandBuilder.writeCommandFromMap(commandParamsMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogHelper.logInfo(simpleName, "transferAccount requestAll -> " + command);

        // The parser runs on the reply text and returns its ResponseData to sendCommand; this
        // method returns sendCommand's int as is.
        return HttpClient2.sendCommand(cmdCode, command, client, new ResponseParser<Integer>() {
            @Override
            public ResponseData<Integer> setUrl(String result) throws JSONException {
                return parseTransferResult(result);
            }
        });

    }

    /**
     * 获取转账结果
     *
     * @param result
     * @return ResponseData
     * @throws JSONException
     */
    private ResponseData<Integer> parseTransferResult(String result) throws JSONException {
        // Besides code and error code, this parser keeps the reply's "message" as the tag.
        JSONObject obj = JsonCommandBuilder.getCommandObject(result, COMMAND_USER_TRANSFER_SEND);
        ResponseData<Integer> responseData = new ResponseData<>();

        // optInt gives 0 when the key is missing or not numeric, so a reply without "Result"
        // yields code 0.
        int resultCode = obj.optInt("Result");
        int errorCode = obj.optInt("ErrorCode");

        responseData.setCode(resultCode);
        responseData.setData(errorCode);

        // opt returns null when "message" is absent, unlike the refund parser's optString, which
        // gives an empty string.
        responseData.setTag(obj.opt("message"));

        return responseData;
    }

    /**
     * 确认收款
     *
     * @param cmdCode
     * @param chargeId 订单号
     * @return
     */
    public int receiveTransfer(int cmdCode, @NonNull String chargeId) {
        // The charge id is the only parameter and is sent as "ChargeId".
        JSONObject command = null;
        try {
            Map<String, Object> commandParamsMap = new HashMap<>();
            JSONObject dataJson = new JSONObject();
            dataJson.put("ChargeId", chargeId);

            commandParamsMap.put(COMMAND_USER_TRANSFER_RECEIVE, dataJson);
            command = JsonCommandBuilder.writeCommandFromMap(commandParamsMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.logInfo(simpleName, "transferReceive requestAll -> " + command);

        return HttpClient2.sendCommand(cmdCode, command, client, new ResponseParser<Integer>() {
            @Override
            public ResponseData<Integer> setUrl(String result) throws JSONException {
                return parseReceiveResult(result);
            }
        });
    }

    /**
     * 解析确认收款结果
     *
     * @param result
     * @return ResponseData
     * @throws JSONException
     */
    private ResponseData<Integer> parseReceiveResult(String result) throws JSONException {
        // Only the code and the error code are kept here; no message tag is set.
        JSONObject obj = JsonCommandBuilder.getCommandObject(result, COMMAND_USER_TRANSFER_RECEIVE);

        ResponseData<Integer> responseData = new ResponseData<>();

        int resultCode = obj.optInt("Result");
        int errorCode = obj.optInt("ErrorCode");

        responseData.setCode(resultCode);
        responseData.setData(errorCode);

        return responseData;
    }

    /**
     * 退款
     *
     * @param cmdCode
     * @param chargeId 订单号
     * @return
     */
    public int refundTransfer(int cmdCode, @NonNull String chargeId) {
        // Builds the same ChargeId payload as receiveTransfer, but under the refund command key.
        JSONObject command = null;
        try {
            Map<String, Object> commandParamsMap = new HashMap<>();
            JSONObject dataJson = new JSONObject();
            dataJson.put("ChargeId", chargeId);

            commandParamsMap.put(COMMAND_USER_REFUND_TRANSFER, dataJson);
            command = JsonCommandBuilder.writeCommandFromMap(commandParamsMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.logInfo(simpleName, "refundRransfer requestAll -> " + command);

        return HttpClient2.sendCommand(cmdCode, command, client, new ResponseParser<Integer>() {
            @Override
            public ResponseData<Integer> setUrl(String result) throws JSONException {
                return parseRefundResult(result);
            }
        });
    }

    /**
     * 解析退钱结果
     *
     * @param result
     * @return ResponseData
     * @throws JSONException
     */
    private ResponseData<Integer> parseRefundResult(String result) throws JSONException {
        JSONObject obj = JsonCommandBuilder.getCommandObject(result, COMMAND_USER_REFUND_TRANSFER);

        ResponseData<Integer> responseData = new ResponseData<>();

        int resultCode = obj.optInt("Result");
        int errorCode = obj.optInt("ErrorCode");
        // The refund reply carries its text under "Msg", read with optString so it is never null.
        String message = obj.optString("Msg");

        responseData.setCode(resultCode);
        responseData.setData(errorCode);
        responseData.setTag(message);

        return responseData;
    }

    /**
     * 获取支持钱包的国家列表
     *
     * @param cmdCode
     * @return
     */
    public int getCountryList(int cmdCode) {
        // The country command takes no parameters, so its value in the map is an empty string.
        JSONObject command = null;
        try {
            Map<String, Object> commandParamsMap = new HashMap<>();
            commandParamsMap.put(COMMAND_GET_WALLET_OPEN_COUNTRY, "");

            command = JsonCommandBuilder.writeCommandFromMap(commandParamsMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogHelper.logInfo(simpleName, "getCountryList requestAll -> " + command);

        return HttpClient2.sendCommand(cmdCode, command, client, new ResponseParser<List<Country>>() {
            @Override
            public ResponseData<List<Country>> setUrl(String result) throws JSONException {
                return parseCountryList(result);
            }
        });
    }

    /**
     * 解析国家列表
     *
     * @param result
     * @return ResponseData
     * @throws JSONException
     */
    private ResponseData<List<Country>> parseCountryList(String result) throws JSONException {

        ResponseData<List<Country>> responseData = new ResponseData<>();

        // The reply's command object is looked up by the same key that was sent.
        JSONObject obj = JsonCommandBuilder.getCommandObject(result, COMMAND_GET_WALLET_OPEN_COUNTRY);
        int resultCode = obj.optInt("Result");
        responseData.setCode(resultCode);

        // Only Result 1 leads to country parsing; any other code is returned with null data.
        if (resultCode == 1) {

            // Result 1 without a usable "Countrys" value also returns null data.
            if (!ProtocolParser.hasValue(obj, "Countrys")) {
                return responseData;
            }
            JSONArray jsonArray = obj.getJSONArray("Countrys");

            // The list is created only when the array has entries. For example, Result 1 with
            // "Countrys": [] gives code 1 and null data, the same as a missing key.
            if (jsonArray != null && jsonArray.length() > 0) {

                List<Country> list = new ArrayList<>();
                // The list is attached before it is filled, so the data refers to the list built
                // by the loop.
                responseData.setData(list);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // 解析country
                    Country c = Country.parseFromJsonObj(jsonObject);
                    // Each entry is turned into a Country by Country.parseFromJsonObj, and the
                    // array's order is kept.
                    list.add(c);
                }
            }
        }

        return responseData;
    }


    /**
     * 获取该笔额订单状态详细信息
     *
     * @param cmdCode   通信序号
     * @param chargeId 订单号
     *
     * @return
     */
    public int getTransferDetail(int cmdCode, String chargeId) {

        JSONObject command = null;

        JSONObject dataJson = new JSONObject();

        try {
            // The charge id is the only request field, as in receive and refund.
            dataJson.put("ChargeId", chargeId);
            Map<String, Object> commandParamsMap = new HashMap<>();
            commandParamsMap.put(COMMAND_GET_TRANSFER_DETAIL, dataJson);
            command = JsonCommandBuilder.writeCommandFromMap(commandParamsMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.logInfo(simpleName, "getTransferDetail requestAll -> " + command);

        // The reply is turned into a MsgTransferDetail by parseTransferDetail.
        return HttpClient2.sendCommand(cmdCode, command, client, new ResponseParser<MsgTransferDetail>() {
            @Override
            public ResponseData<MsgTransferDetail> setUrl(String result) throws JSONException {
                return parseTransferDetail(result);
            }
        });
    }

    /**
     * 解析查询结果
     * @param result
     * @return ResponseData
     * @throws JSONException
     */
    private ResponseData<MsgTransferDetail> parseTransferDetail(String result) throws JSONException {
        ResponseData<MsgTransferDetail> responseData = new ResponseData<>();
        // Despite its name, this variable holds the reply's command object, not a name.
        JSONObject commandName = JsonCommandBuilder.getCommandObject(result, COMMAND_GET_TRANSFER_DETAIL);

        // The code is set whether or not a transfer object follows.
        responseData.setCode(commandName.optInt("Result"));

        // optJSONObject returns null when "Transfer" is missing or not an object, and the data
        // then stays null.
        JSONObject transferJson = commandName.optJSONObject("Transfer");

        if (null != transferJson) {
            Gson gson = new Gson();
            // Gson maps the Transfer object's keys onto MsgTransferDetail's fields by their
            // serialized names.
            MsgTransferDetail detail = gson.fromJson(transferJson.toString(), MsgTransferDetail.class);
            responseData.setData(detail);
        }

        return responseData;
    }
}
