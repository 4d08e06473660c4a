/*
 * Sends the shop bookmark requests (add, list, cancel) as one JSON command wrapped in the common
 * head, and reports progress and results to the RequestCallback given at construction. Each public
 * method follows the same steps: build the request, dispatch status 10 with null data, log the
 * body, and post to the active domain's API URL. The HttpCallback then parses the reply and
 * dispatches 100 with the parsed ResponseData, or 401 when parsing throws. onStart2 and onFailure2
 * dispatch 404. The caller's requestId is echoed in every dispatch, and the method returns the id
 * produced by HttpClient2.post.
 */
package com.mirilia.webservice.shop;

import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.BaseWebService;
import com.mirilia.webservice.ProducerWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state of its own; each call builds its request and anonymous callback from
 * scratch, so calls for different requestIds can overlap.
 */
public class BookmarkService extends BaseWebService {

    /**
     * Each of these strings is used twice: as the key under Command in the request, and as the key
     * read back from the response's Command object. Changing one affects both sides of the
     * exchange.
     */
    private static final String bookmarkCommand = "BOOKMARKBUSINESSSHOP";
    private static final String bookmarkListCommand = "GERUSERBOOKMARKBUSINESSSHOPLIST";
    private static final String cancelBookmarkCommand = "CANCLEBOOKMARKBUSINESSSHOP";

    public BookmarkService(RequestCallback client) {
        super(client);
    }

    /**
     * 收藏商铺
     */
    public int addBookmark(String businessId, int userId, final int requestId) {

        // make request json
        JSONObject requestParam = new JSONObject();
        // If any put throws JSONException, the stack trace is printed and the method carries on.
        // The request is then posted with whatever was built before the failure.
        try {
            JsonCommandBuilder.putCommonHead(requestParam);

            JSONObject command = new JSONObject();
            requestParam.put("Command", command);

            JSONObject paramObj = new JSONObject();
            paramObj.put("BusinessId", businessId);
            // Uid goes out as a string, so userId 42 is sent as "42". BusinessId is passed through
            // unchanged.
            paramObj.put("Uid", userId + "");
            command.put(bookmarkCommand, paramObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Status 10 is dispatched with null data before the HTTP call is made, so it always
        // reaches the client ahead of any response status for this requestId.
        CallbackDispatcher.dispatch(10,
                requestId, null, client);

        LogHelper.logInfo(simpleName, "requestAll -> "
                + requestParam.toString());

        // The endpoint is looked up on every call, so a change of active domain takes effect from
        // the next request.
        String url = DomainCache.getActiveDomain().getApiUrl().toString();
        int httpRequestId = HttpClient2.post(url, requestParam.toString(),
                new HttpCallback() {

                    @Override
                    public void onSuccess(String responseJson) {

                        LogHelper.logInfo(simpleName,
                                "responseJson -> " + responseJson);

                        try {
                            // Any exception from parsing lands in the catch below and becomes
                            // status 401 with null data. This includes malformed JSON and a
                            // missing Command or command key.
                            ResponseData<String> data = parseCommandResult(
                                    responseJson, bookmarkCommand);
                            CallbackDispatcher.dispatch(
                                    100,
                                    requestId, data, client);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CallbackDispatcher.dispatch(
                                    401, requestId, null,
                                    client);
                        }
                    }

                    // onStart2 sends the same 404 with null data as onFailure2.
                    @Override
                    public void onStart2() {
                        CallbackDispatcher.dispatch(
                                404,
                                requestId, null, client);
                    }

                    @Override
                    public void onFailure2(Request call, IOException exception) {
                        // The IOException is not forwarded; the client only receives 404 and the
                        // requestId.
                        CallbackDispatcher.dispatch(
                                404,
                                requestId, null, client);
                    }

                });

        // This is the id returned by HttpClient2.post; the requestId argument is what the
        // callbacks carry instead.
        return httpRequestId;
    }

    /**
     * 收藏列表
     */
    public int getBookmarkList(int userId, int page, String countryCode,
                               final int requestId) {

        // make request json
        JSONObject requestParam = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(requestParam);

            JSONObject command = new JSONObject();
            requestParam.put("Command", command);

            JSONObject paramObj = new JSONObject();
            paramObj.put("Uid", userId + "");
            // The page argument is sent under the Rows key as a JSON number, unlike Uid, which is
            // sent as a string.
            paramObj.put("Rows", page);
            paramObj.put("Code", countryCode);
            command.put(bookmarkListCommand, paramObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallbackDispatcher.dispatch(10,
                requestId, null, client);

        LogHelper.logInfo(simpleName, "requestAll -> "
                + requestParam.toString());

        String url = DomainCache.getActiveDomain().getApiUrl().toString();
        int httpRequestId = HttpClient2.post(url, requestParam.toString(),
                new HttpCallback() {

                    @Override
                    public void onSuccess(String responseJson) {

                        LogHelper.logInfo(simpleName,
                                "responseJson -> " + responseJson);

                        try {
                            ResponseData<List<Business>> data = parseBookmarkList(responseJson);
                            CallbackDispatcher.dispatch(
                                    100,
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
     * 取消收藏商铺
     */
    public int cancelBookmark(String businessIds, int userId,
                              final int requestId) {

        // make request json
        JSONObject requestParam = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(requestParam);

            JSONObject command = new JSONObject();
            requestParam.put("Command", command);

            JSONObject paramObj = new JSONObject();
            // BusinessIds is sent as the single string given; this method neither splits nor joins
            // ids.
            paramObj.put("BusinessIds", businessIds);
            paramObj.put("Uid", userId + "");
            command.put(cancelBookmarkCommand, paramObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallbackDispatcher.dispatch(10,
                requestId, null, client);

        LogHelper.logInfo(simpleName, "requestAll -> "
                + requestParam.toString());

        String url = DomainCache.getActiveDomain().getApiUrl().toString();
        int httpRequestId = HttpClient2.post(url, requestParam.toString(),
                new HttpCallback() {

                    @Override
                    public void onSuccess(String responseJson) {

                        LogHelper.logInfo(simpleName,
                                "responseJson -> " + responseJson);

                        try {
                            // Cancel replies use the same Result/Msg layout as add replies, so
                            // parseCommandResult is reused with the cancel command key.
                            ResponseData<String> data = parseCommandResult(
                                    responseJson, cancelBookmarkCommand);
                            CallbackDispatcher.dispatch(
                                    100,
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
     * Server time is synced from the whole reply, then Command.<commandName> is read. The code
     * defaults to 0 when Result is absent. Msg becomes the data string, and data is left unset
     * when Msg is absent. For example, Result 1 with Msg "ok" gives code 1 and data "ok".
     */
    private ResponseData<String> parseCommandResult(String responseJson,
                                                    String commandName) throws JSONException {

        ResponseData<String> data = new ResponseData<String>();

        // The JSONObject constructor throws JSONException on malformed text, which onSuccess turns
        // into status 401.
        JSONObject responseObj = new JSONObject(responseJson);

        // sync server time
        JsonCommandBuilder.syncServerTime(responseObj);

        JSONObject command = responseObj.getJSONObject("Command");
        JSONObject commandObj = command.getJSONObject(commandName);

        int resultCode = 0;

        if (ProtocolParser.hasValue(commandObj, "Result")) {
            resultCode = commandObj.getInt("Result");
        }
        data.setCode(resultCode);

        if (ProtocolParser.hasValue(commandObj, "Msg")) {
            data.setData(commandObj.getString("Msg"));
        }
        return data;
    }

    /**
     * Reads Command.GERUSERBOOKMARKBUSINESSSHOPLIST from the reply. The Result field becomes the
     * code, defaulting to 0, and the Code field becomes the message, defaulting to "".
     */
    private ResponseData<List<Business>> parseBookmarkList(String responseJson)
            throws Exception {

        ResponseData<List<Business>> data = new ResponseData<List<Business>>();

        JSONObject responseObj = new JSONObject(responseJson);

        // sync server time
        JsonCommandBuilder.syncServerTime(responseObj);

        JSONObject command = responseObj.getJSONObject("Command");
        JSONObject commandObj = command.getJSONObject(bookmarkListCommand);

        int resultCode = 0;

        if (ProtocolParser.hasValue(commandObj, "Result")) {
            resultCode = commandObj.getInt("Result");
        }
        data.setCode(resultCode);

        // The response's Code value is stored as the message, not as the numeric code.
        if (ProtocolParser.hasValue(commandObj, "Code")) {
            data.setMessage(commandObj.getString("Code"));
        } else {
            data.setMessage("");
        }

        // A list is attached only when Result is 1 and List is a non-empty array. For any other
        // code, a missing List or an empty List, the data is left unset rather than set to an
        // empty list.
        if (resultCode == 1) {
            if (ProtocolParser.hasValue(commandObj, "List")) {
                JSONArray array = commandObj.getJSONArray("List");
                if (array != null && array.length() > 0) {
                    List<Business> temp = new ArrayList<Business>();
                    data.setData(temp);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Every entry is parsed by ProducerWebService.parseBusiness. An exception
                        // there aborts the whole list, and onSuccess reports 401.
                        Business business = ProducerWebService.parseBusiness(obj);
                        temp.add(business);
                    }
                }
            }
        }
        return data;
    }
}
