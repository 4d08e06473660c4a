/*
 * Builds and posts two city lookup commands to the active domain's base URL and turns the replies
 * into lists of UserLocationBean, which it delivers through CallbackDispatcher. requestHotCities
 * and requestSearchCities each wrap their parameters in the common head plus a Command object
 * keyed by a command name. Each then dispatches status 10 to the listener and posts. The anonymous
 * HttpCallback parses the reply with the matching parse method and dispatches 100 with the data,
 * or 401 if parsing throws. Both parsers read the entry under the same key the request used and
 * hand each CityList element to parseCity.
 */
package com.mirilia.webservice.city;

import com.mirilia.api.HttpClient2;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.location.UserLocationBean;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySearchRequest {
    private final String tag = CitySearchRequest.class.getSimpleName();

    /**
     * Receives every CallbackDispatcher call made by both request methods; it is stored as given,
     * so a null here is passed straight to the dispatcher.
     */
    private RequestCallback listener;
    /**
     * Command key for the search request; parseSearchCities reads the reply under this same key,
     * so both must change together, while the hot-city request uses its own literal key in both
     * places.
     */
    private final String command = "GETBUSINESSSEARCHCITY";

    public CitySearchRequest(RequestCallback listener) {
        this.listener = listener;
    }

    /**
     * 获取热门城市
     */
    public int requestHotCities(final int rows, final String code, final int requestCode) {
        // The body is the common head plus Command -> GETBUSINESSHOTCITY -> {Rows, Code}; for rows
        // 10 and code "x" the command part is {"GETBUSINESSHOTCITY":{"Rows":10,"Code":"x"}}.
        JSONObject requestJson = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(requestJson);
            JSONObject jsonCommand = new JSONObject();
            requestJson.put("Command", jsonCommand);
            JSONObject parms = new JSONObject();
            parms.put("Rows", rows);
            parms.put("Code", code);
            jsonCommand.put("GETBUSINESSHOTCITY", parms);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Status 10 reaches the listener before the post is issued, so it comes before any outcome
        // of this request.
        CallbackDispatcher.dispatch(10, requestCode, null, listener);
        LogHelper.logInfo(tag, "requestAll -> " + requestJson.toString());
        LogHelper.logInfo(tag, "requestAll -> " + DomainCache.getActiveDomain().getBaseUrl().toString());
        // Returns whatever HttpClient2.post returns for this call; the reply is handled
        // asynchronously in the callback below.
        return HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), requestJson.toString(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String value) {
                        LogHelper.logInfo(tag, "responseJson -> " + value);
                        try {
                            // Any exception from parsing, such as a missing Command or
                            // GETBUSINESSHOTCITY object, lands in the catch and is reported as 401
                            // instead of 100.
                            ResponseData<List<UserLocationBean>> responseData = parseHotCities(value);
                            CallbackDispatcher.dispatch(100, requestCode, responseData, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CallbackDispatcher.dispatch(401, requestCode, null, listener);
                        }
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        // Transport failures reach the listener as 404 with no data.
                        CallbackDispatcher.dispatch(404, requestCode, null, listener);
                    }

                    @Override
                    public void onStart2() {
                        CallbackDispatcher.dispatch(404, requestCode, null, listener);
                    }
                }
        );

    }

    /**
     * 搜索城市
     */
    public int requestSearchCities(final String city, final int rows, final String code, final int requestCode) {
        // Same envelope as the hot-city request, with an extra City field and the command key
        // taken from the command field.
        JSONObject requestJson = new JSONObject();
        try {
            JsonCommandBuilder.putCommonHead(requestJson);
            JSONObject jsonCommand = new JSONObject();
            requestJson.put("Command", jsonCommand);
            JSONObject parms = new JSONObject();
            parms.put("Rows", rows);
            parms.put("Code", code);
            parms.put("City", city);
            jsonCommand.put(command, parms);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallbackDispatcher.dispatch(10, requestCode, null, listener);
        LogHelper.logInfo(tag, "requestAll -> " + requestJson.toString());
        // Unlike requestHotCities, only the body is logged here, not the target URL.
        return HttpClient2.post(DomainCache.getActiveDomain().getBaseUrl().toString(), requestJson.toString(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String value) {
                        LogHelper.logInfo(tag, "responseJson -> " + value);
                        try {
                            ResponseData<List<UserLocationBean>> responseData = parseSearchCities(value);
                            CallbackDispatcher.dispatch(100, requestCode, responseData, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CallbackDispatcher.dispatch(401, requestCode, null, listener);
                        }
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        CallbackDispatcher.dispatch(404, requestCode, null, listener);
                    }

                    @Override
                    public void onStart2() {
                        CallbackDispatcher.dispatch(404, requestCode, null, listener);
                    }
                }
        );
    }

    /**
     * Parses a hot-city reply: Result becomes the response code (0 when absent) and the Code
     * string becomes the message. A city list is attached only when Result is 1 and CityList is
     * present and non-empty; otherwise setData is never called.
     */
    private ResponseData<List<UserLocationBean>> parseHotCities(String json) throws Exception {
        ResponseData<List<UserLocationBean>> responseData = new ResponseData<>();
        JSONObject entireJsonObject = new JSONObject(json);
        // Runs before the Command object is read, so the server time is synced even when the rest
        // of the reply then fails to parse.
        JsonCommandBuilder.syncServerTime(entireJsonObject);
        JSONObject commandObject = entireJsonObject.getJSONObject("Command");
        JSONObject cityObject = commandObject.getJSONObject("GETBUSINESSHOTCITY");
        int result = 0;
        // ProtocolParser.hasValue guards each optional field, so an absent Result leaves result at
        // 0, which the check below treats as no data.
        if (ProtocolParser.hasValue(cityObject, "Result")) {
            result = cityObject.getInt("Result");
        }
        responseData.setCode(result);
        String message = "";
        if (ProtocolParser.hasValue(cityObject, "Code")) {
            message = cityObject.getString("Code");
        }
        responseData.setMessage(message);

        // Only Result 1 yields data; for example Result 0 with a populated CityList still returns
        // no list.
        if(result == 1){
            if(ProtocolParser.hasValue(cityObject, "CityList")){
                JSONArray jsonArray = cityObject.getJSONArray("CityList");
                if( jsonArray != null && jsonArray.length()>0){
                    List<UserLocationBean> locations = new ArrayList<>();
                    // The list is attached before it is filled, so responseData holds the same
                    // list the loop appends to.
                    responseData.setData(locations);
                    for (int i=0; i< jsonArray.length(); i++){
                        // getJSONObject throws if an element is not an object, which aborts the
                        // whole parse rather than skipping that one city.
                        UserLocationBean locationBean = parseCity(jsonArray.getJSONObject(i));
                        locations.add(locationBean);
                    }
                }
            }
        }
        return responseData;
    }

    /**
     * Same steps as parseHotCities, except that the reply is read under the command field's key.
     */
    private ResponseData<List<UserLocationBean>> parseSearchCities(String json) throws Exception {
        ResponseData<List<UserLocationBean>> responseData = new ResponseData<>();
        JSONObject entireJsonObject = new JSONObject(json);
        JsonCommandBuilder.syncServerTime(entireJsonObject);
        JSONObject commandObject = entireJsonObject.getJSONObject("Command");
        JSONObject cityObject = commandObject.getJSONObject(command);
        int result = 0;
        if (ProtocolParser.hasValue(cityObject, "Result")) {
            result = cityObject.getInt("Result");
        }
        responseData.setCode(result);
        String message = "";
        if (ProtocolParser.hasValue(cityObject, "Code")) {
            message = cityObject.getString("Code");
        }
        responseData.setMessage(message);

        if(result == 1){
            if(ProtocolParser.hasValue(cityObject, "CityList")){
                JSONArray jsonArray = cityObject.getJSONArray("CityList");
                if( jsonArray != null && jsonArray.length()>0){
                    List<UserLocationBean> locations = new ArrayList<>();
                    responseData.setData(locations);
                    for (int i=0; i< jsonArray.length(); i++){
                        UserLocationBean locationBean = parseCity(jsonArray.getJSONObject(i));
                        locations.add(locationBean);
                    }
                }
            }
        }
        return responseData;
    }

    /**
     * Copies the server's city fields onto UserLocationBean setters whose names differ: CityEn to
     * address, CountryEn to province, ShowCityShortName to city, ShowCityLongName to district,
     * Picname to postcode, and Lat and Lng to latitude and longitude as strings. Any key that
     * hasValue rejects leaves that property at the bean's default.
     */
    private UserLocationBean parseCity(JSONObject cityObject) throws JSONException {
        UserLocationBean locationBean = new UserLocationBean();
        if(ProtocolParser.hasValue(cityObject, "CityEn")){
            locationBean.setAddress(cityObject.getString("CityEn"));
        }
        if(ProtocolParser.hasValue(cityObject, "CountryEn")){
            locationBean.setProvince(cityObject.getString("CountryEn"));
        }
        if(ProtocolParser.hasValue(cityObject, "ShowCityShortName")){
            locationBean.setCity(cityObject.getString("ShowCityShortName"));
        }
        if(ProtocolParser.hasValue(cityObject, "ShowCityLongName")){
            locationBean.setDistrict(cityObject.getString("ShowCityLongName"));
        }
        if(ProtocolParser.hasValue(cityObject, "Picname")){
            locationBean.setPostcode(cityObject.getString("Picname"));
        }
        if(ProtocolParser.hasValue(cityObject, "Lat")){
            locationBean.setLatitude(cityObject.getString("Lat"));
        }
        if(ProtocolParser.hasValue(cityObject, "Lng")){
            locationBean.setLongitude(cityObject.getString("Lng"));
        }
        return locationBean;
    }
}
