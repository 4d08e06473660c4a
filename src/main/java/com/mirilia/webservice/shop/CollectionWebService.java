/*
 * Builds a GETNEWTRANSFERPAY request for a merchant's transfer records and posts it through
 * HttpClient2 with the inherited client. The anonymous ResponseParser hands the raw reply to
 * parseCollectionOrderInfos, which turns it into a ResponseData holding a list of CollectionInfo.
 */
package com.mirilia.webservice.shop;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.callback.ResponseParser;
import com.mirilia.model.pay.CollectionInfo;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.BaseWebService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *收款WebService类
 */
public class CollectionWebService extends BaseWebService {

    private final static String GET_NEW_TRANSFER_PAY = "GETNEWTRANSFERPAY"; //获取商户的转账记录，新

    public CollectionWebService(RequestCallback callback) {
        super(callback);
    }

    /**
     *  获取商户转账记录(新)
     */
    public int requestCollectionOrderInfos(int requestType, int pageindex, String lastAlterDate) {
        // command stays null if building the param throws, and that null is then logged and handed
        // to the post unchanged.
        JSONObject command = null;
        try {
            JSONObject param = new JSONObject();
            // lastAlterDate is sent under the key Code and pageindex under Uid, and
            // writeCommandFromMap nests them under the command name.
            param.put("Code", lastAlterDate);
            param.put("Uid", pageindex);
            Map<String, Object> requestCommandMap = new HashMap<>();
            requestCommandMap.put(GET_NEW_TRANSFER_PAY, param);
            command = JsonCommandBuilder.writeCommandFromMap(requestCommandMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogHelper.logInfo(simpleName, "getCollectionOrderInfos requestAll -> " + command);

        return HttpClient2.post(requestType, command, client, new ResponseParser() {
            @Override
            public ResponseData<List<CollectionInfo>> setUrl(String responseCommand) throws JSONException {
                return parseCollectionOrderInfos(responseCommand);
            }
        });
    }

    /**
     *   解析商户转账记录(新)
     */
    private ResponseData<List<CollectionInfo>> parseCollectionOrderInfos(String responseCommand) throws JSONException {
        ResponseData<List<CollectionInfo>> requestData = new ResponseData<>();
        JSONObject responseCommandJO = JsonCommandBuilder.getCommandObject(responseCommand, GET_NEW_TRANSFER_PAY);
        // optInt and optString fall back to 0 and an empty string when Result or Code is missing,
        // so an incomplete reply yields code 0 rather than an exception.
        requestData.setCode(responseCommandJO.optInt("Result"));
        requestData.setMessage(responseCommandJO.optString("Code"));
        JSONArray transferListJA = responseCommandJO.optJSONArray("TransferList");
        // A missing or empty TransferList leaves data unset rather than setting an empty list;
        // otherwise Gson maps the array text onto CollectionInfo objects through the TypeToken's
        // generic list type.
        if (transferListJA != null && transferListJA.length() > 0) {
            Type type = new TypeToken<List<CollectionInfo>>() {
            }.getType();
            requestData.setData(new Gson().fromJson(transferListJA.toString(), type));
        }
        return requestData;
    }

}
