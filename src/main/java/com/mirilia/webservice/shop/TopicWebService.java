/*
 * Builds a JSON request whose "Command" object holds one entry keyed by the constructor's command
 * name. It posts that request to the active domain's API URL and reports the outcome to the stored
 * RequestCallback through CallbackDispatcher. On a successful HTTP status, parseTopic turns the
 * reply's Command → commandName → "list" object into a Topic with its TopicBusiness entries. A
 * network failure or a non-success status reaches the listener with no data. The command name and
 * listener are fixed at construction and shared by the request and the parser, so the reply must
 * echo the same command key.
 */
package com.mirilia.webservice.shop;

import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.MainBusiness.Topic;
import com.mirilia.model.shop.MainBusiness.Topic.TopicBusiness;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 获取热门话题
 */

public class TopicWebService {
    private final String TAG = "TopicPresenter";
    /**
     * Key under "Command" in both the outgoing request and the reply; parseTopic looks the reply
     * up by this same value.
     */
    private String commandName;
    private RequestCallback listener;

    public TopicWebService(RequestCallback listener, String commandName) {
        this.commandName = commandName;
        this.listener = listener;
    }

    /**
     * HttpClient2.postJson takes an okhttp3 Callback, so the outcome reaches the listener from
     * onFailure or onResponse rather than being returned here.
     */
    public void getTop(String param) {
        JSONObject json = new JSONObject();
        JSONObject commandJson = null;
        try {
            // Common header fields are written onto the root object first; the command object sits
            // beside them under "Command".
            JsonCommandBuilder.putCommonHead(json);
            commandJson = new JSONObject();
            json.put("Command", commandJson);

            JSONObject getParam = new JSONObject();
            // Param is sent as an empty string whenever StringUtils.isEmpty reports the input
            // empty, otherwise as given, so the key is present in both cases.
            getParam.put("Param", StringUtils.isEmpty(param) ? "" : param);
            commandJson.put(commandName, getParam);
        } catch (Exception e) {
        }
        // Any exception while building is swallowed above, so whatever part of the JSON was
        // already built is still sent.
        String result = json.toString();
        LogHelper.logInfo(TAG, "getTop json:" + result);
        // The active domain is looked up on every call, so a domain switch affects the next
        // request.
        HttpClient2.postJson(DomainCache.getActiveDomain().getApiUrl().toString(), result, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is reported with the same code, 404, and null data as a
                // non-success HTTP status.
                CallbackDispatcher.dispatch(404, 9, null, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, so it is logged for both
                // successful and failed responses.
                String responseBody = response.body().string();
                LogHelper.logInfo(TAG, "responseBody = " + responseBody);
                if (response.isSuccessful()) {
                    try {
                        // parseTopic catches JSONException itself, so a reply missing keys still
                        // arrives here with code 100 and no data; this catch takes other runtime
                        // errors, such as ClassCastException when "list" or an array entry is not
                        // an object, and reports 401.
                        CallbackDispatcher.dispatch(100, 9, parseTopic(responseBody), listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CallbackDispatcher.dispatch(401, 9, null, listener);
                    }
                } else {
                    CallbackDispatcher.dispatch(404, 9, null, listener);
                }
            }
        });
    }

    /**
     * Walks Command → commandName → "list" and copies each optional string field only when
     * ProtocolParser.hasValue approves it. "TopicBusiness" is required, and any JSONException
     * leaves the returned ResponseData without data instead of propagating.
     */
    public ResponseData<Topic> parseTopic(String result) {
        ResponseData<Topic> responseData = new ResponseData<>();
        try {
            JSONObject json = null;
            json = new JSONObject(result);
            // Server time is synced from the root before any other key is read, so it is updated
            // even if later parsing fails.
            JsonCommandBuilder.syncServerTime(json);
            JSONObject dataJson = json.getJSONObject("Command");
            JSONObject commandJson = dataJson.getJSONObject(commandName);
            Object objRec = commandJson.get("list");
            JSONObject objListJs = (JSONObject) objRec;
            Topic topic = new Topic();
            if (ProtocolParser.hasValue(objListJs, "Name")) {
                topic.setName(objListJs.getString("Name"));
            }
            if (ProtocolParser.hasValue(objListJs, "PicNames")) {
                topic.setPicNames(objListJs.getString("PicNames"));
            }
            if (ProtocolParser.hasValue(objListJs, "Description")) {
                topic.setDescription(objListJs.getString("Description"));
            }

            // The list is attached to the topic before it is filled, so the entries added in the
            // loop below land in the topic's own list.
            ArrayList<TopicBusiness> topicBusinessArrayList = new ArrayList<>();
            topic.setTopicBusinessList(topicBusinessArrayList);
            // getJSONArray throws when "TopicBusiness" is absent. The catch below then drops the
            // whole topic, even though its name, pictures and description were already set.
            JSONArray topicBusiness = objListJs.getJSONArray("TopicBusiness");
            // Absent business fields keep their TopicBusiness defaults, and an empty array gives a
            // topic with an empty list.
            for (int j = 0; j < topicBusiness.length(); j++) {
                JSONObject business = (JSONObject) topicBusiness.get(j);
                TopicBusiness topicBusinessTemp = new TopicBusiness();
                if (ProtocolParser.hasValue(business, "Name")) {
                    topicBusinessTemp.setName(business.getString("Name"));
                }
                if (ProtocolParser.hasValue(business, "ShareUrl")) {
                    topicBusinessTemp.setShareUrl(business.getString("ShareUrl"));
                }
                if (ProtocolParser.hasValue(business, "MainPic")) {
                    topicBusinessTemp.setMainPic(business.getString("MainPic"));
                }
                if (ProtocolParser.hasValue(business, "PicNames")) {
                    topicBusinessTemp.setPicNames(business.getString("PicNames"));
                }
                if (ProtocolParser.hasValue(business, "Star")) {
                    topicBusinessTemp.setStar(business.getString("Star"));
                }
                if (ProtocolParser.hasValue(business, "Price")) {
                    topicBusinessTemp.setPrice(business.getString("Price"));
                }
                if (ProtocolParser.hasValue(business, "PriceRange")) {
                    topicBusinessTemp.setPriceRange(business.getString("PriceRange"));
                }
                if (ProtocolParser.hasValue(business, "BusinessId")) {
                    topicBusinessTemp.setBusinessId(business.getString("BusinessId"));
                }
                if (ProtocolParser.hasValue(business, "Tag")) {
                    topicBusinessTemp.setTag(business.getString("Tag"));
                }
                if (ProtocolParser.hasValue(business, "FeedNum")) {
                    topicBusinessTemp.setFeedNum(business.getString("FeedNum"));
                }
                if (ProtocolParser.hasValue(business, "Lat")) {
                    topicBusinessTemp.setLat(business.getString("Lat"));
                }
                if (ProtocolParser.hasValue(business, "Lng")) {
                    topicBusinessTemp.setLng(business.getString("Lng"));
                }
                topicBusinessArrayList.add(topicBusinessTemp);
            }

            // Data is set only once every step has succeeded, so callers see either a complete
            // Topic or none.
            responseData.setData(topic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseData;
    }
}
