/*
 * Loads the home screen data and turns the server reply into one MainBusiness model. loadHomeData
 * posts a GETNEWHOME command to the active domain's API URL. On a successful HTTP reply,
 * parseHomeData walks the Command.GETNEWHOME object and its List array, choosing a branch by each
 * entry's type to fill banners, entrances, hotels, cities, shops and goods sections. Results reach
 * the RequestCallback given to the constructor through CallbackDispatcher. Parsing also writes
 * preferences as it goes: Module app-wide, and ProductSource, flash sale times and the raw reply
 * (home_all) in the App_Mall file. ProductSource is cleared before each request, and later List
 * entries may overwrite it.
 */
package com.mirilia.webservice.home;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.CallbackDispatcher;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.holder.IdNameCode;
import com.mirilia.model.mall.CategoriesBean;
import com.mirilia.model.mall.FlashSalesBean;
import com.mirilia.model.mall.HomeQuestionBean;
import com.mirilia.model.mall.LikeBean;
import com.mirilia.model.mall.NewFlashSalesInfoBean;
import com.mirilia.model.mall.PoundShopBean;
import com.mirilia.model.mall.PoundShopInfoBean;
import com.mirilia.model.mall.ProductInfoBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.GoodsBean;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.webservice.ProducerWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's callback and a Context. The Context is used for every preference write here
 * except Module, which goes through AppApplication.getInstance() instead.
 */
public class HomePresenter {
    private static final String TAG = "HomePresenter";
    /**
     * The same key names the command in the request and locates the reply object under Command in
     * parseHomeData, so both uses must stay in step.
     */
    private static final String NEW_HOME_COMMAND="GETNEWHOME";//首页

    private Context context;

    private RequestCallback callback;
    /**
     * Both references are kept for the presenter's lifetime. The callback receives every outcome
     * of loadHomeData, whether parsed data or a failure code.
     */
    public HomePresenter(RequestCallback callback, Context context){
        this.context = context;
        this.callback= callback;
    }

    /**
     * Builds the request, posts it, and routes the reply. The result comes back asynchronously
     * through the OkHttp Callback below, never as a return value. A successful parse dispatches
     * code 100 with the data. A parse exception dispatches 401, and a network failure or non-2xx
     * status dispatches 404; in those failure cases the data is null. Every dispatch passes 9 as
     * its second argument.
     */
    public void loadHomeData() {

        // Clears ProductSource before each request, so a value left by an earlier load does not
        // survive a reply whose sections set none. The parse branches below may write it again.
        SharedPrefs.putStringToFile(context,"ProductSource","","App_Mall");

        JSONObject json = new JSONObject();
        try {
            // The request body becomes the common head fields plus {"Command": {"GETNEWHOME":
            // {}}}. The inner command object is empty because this command sends no parameters.
            JsonCommandBuilder.putCommonHead(json);
            JSONObject command = new JSONObject();
            json.put("Command", command);
            command.put(NEW_HOME_COMMAND, new JSONObject());
        } catch (Exception e) {

        }

        // Serialised once here. The same string is posted and is not changed afterwards.
        String param = json.toString();
        // Logs the target URL, which is read again from DomainCache for the post below.
        LogHelper.logTrace(DomainCache.getActiveDomain().getApiUrl().toString());

        // The reply is handled only inside this Callback. Nothing in this method waits for it.
        HttpClient2.post(
                DomainCache.getActiveDomain().getApiUrl().toString(),
                param, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogHelper.logInfo(TAG, "OkHttpCallBackUtil.HTTP_NETERRO");
                        // A transport failure gives the same 404 dispatch as a non-2xx HTTP
                        // status, so the callback cannot tell the two apart.
                        CallbackDispatcher.dispatch(404, 9, null, callback);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // 获取返回的数据
                        String jsonStr = response.body().string();

                        // The body is read and logged before the status check, so replies with
                        // error statuses are logged too. An OkHttp body can be read only once, so
                        // jsonStr is the only copy.
                        LogHelper.logSafely(jsonStr);
                        // 解析数据
                        if (response.isSuccessful()) {
                            // Only 2xx statuses reach the parser. Any exception thrown while
                            // parsing or saving preferences is turned into the 401 dispatch below.
                            try {
                                ResponseData<MainBusiness> businessResponseData = parseHomeData(jsonStr);
                                // An empty string is written when top_url is absent, so an
                                // IpointUrl saved by an earlier load is overwritten rather than
                                // kept.
                                if(! TextUtils.isEmpty(businessResponseData.getData().getTopUrl())) {
                                    SharedPrefs.putString(context, "IpointUrl", businessResponseData.getData().getTopUrl());
                                }else{
                                    SharedPrefs.putString(context, "IpointUrl", "");
                                }
                                // These three ints come from fields set in parseHomeData.
                                // referflag and rechargeCount default to 0 there when the reply
                                // lacks them.
                                SharedPrefs.putInt(context, "MallShopCardFlashTime", businessResponseData.getData().getCartFlashtime());
                                SharedPrefs.putInt(context, "FloatShareSwitch",businessResponseData.getData().getReferflag());
                                SharedPrefs.putInt(context, "RechargeSwitch", businessResponseData.getData().getRechargeCount());

                                // Reached only after parseHomeData returns and every preference
                                // write above has finished.
                                CallbackDispatcher.dispatch(100, 9, businessResponseData, callback);
                            } catch (Exception e) {
                                e.printStackTrace();

                                LogHelper.logInfo(TAG, "OkHttpCallBackUtil.HTTP_DATAERRO");
                                // Covers malformed JSON, missing required keys, and failed casts
                                // to JSONObject. Preferences that parseHomeData already wrote
                                // before it failed (Module, ProductSource, flash sale times) are
                                // kept.
                                CallbackDispatcher.dispatch(401, 9, null, callback);
                            }
                        }else{
                            LogHelper.logInfo(TAG, "OkHttpCallBackUtil.HTTP_NETERRO");
                            CallbackDispatcher.dispatch(404, 9, null, callback);
                        }

                    }


                });
    }
    // 主页数据的解析
    public ResponseData<MainBusiness> parseHomeData(String jsonStr) throws JSONException {
        // Parses the full reply into a MainBusiness wrapped in ResponseData. Missing optional keys
        // are skipped through ProtocolParser.hasValue. Required keys are read with getString,
        // getJSONObject or getJSONArray, which throw JSONException, and that aborts the whole
        // parse. loadHomeData catches that exception.
        LogHelper.logInfo("主页数据",jsonStr);
        // The data is attached only at the end. A parse that throws never returns a half-filled
        // responseData.
        ResponseData<MainBusiness> responseData = new ResponseData<>();
        MainBusiness mainBusiness = new MainBusiness();

        JSONObject json = new JSONObject(jsonStr);

        // Module is read from the top level of the reply, not from the command. When the key is
        // absent, "2" is stored.
        if(ProtocolParser.hasValue(json,"Module")){
            SharedPrefs.putString(AppApplication.getInstance(),"Module", json.optString("Module"));
        }else{
            SharedPrefs.putString(AppApplication.getInstance(),"Module","2");
        }

        // Called on the whole reply before the command object is extracted.
        JsonCommandBuilder.syncServerTime(json);

        // Throws if either Command or GETNEWHOME is missing, which fails the whole parse.
        JSONObject command = json.getJSONObject("Command").getJSONObject(NEW_HOME_COMMAND);

        LogHelper.logSafely(command.toString());

        // evaluation is mapped by Gson straight into a list of HomeQuestionBean. If the array is
        // absent or empty, setQuestion is never called.
        JSONArray evaluation = command.optJSONArray("evaluation");
        if(evaluation != null && evaluation.length()>0){
            Gson gson = new Gson();
            mainBusiness.setQuestion(gson.fromJson(evaluation.toString(), new TypeToken<List<HomeQuestionBean>>(){}.getType()));


        }

        // Stays 0 unless SearchType is present. getInt throws on a value it cannot read as a
        // number, which aborts the parse.
        int search_type = 0;
        if (ProtocolParser.hasValue(command, "SearchType")) {
            search_type = command.getInt("SearchType");
            LogHelper.logDebug(TAG, "SearchType = " + search_type);
        }
        if (ProtocolParser.hasValue(command, "top_url")) {
            mainBusiness.setTopUrl(command.optString("top_url"));
        }

        if(ProtocolParser.hasValue(command, "cartFlashtime")){
            mainBusiness.setCartFlashtime(command.optInt("cartFlashtime"));
        }


        // Missing flags are set to 0 explicitly, so loadHomeData always has a value to store for
        // FloatShareSwitch and RechargeSwitch.
        if (ProtocolParser.hasValue(command, "referflag")) {
            mainBusiness.setReferflag(command.optInt("referflag"));
        }else{
            mainBusiness.setReferflag(0);
        }

        if (ProtocolParser.hasValue(command, "rechargeCount")) {
            mainBusiness.setRechargeCount(command.optInt("rechargeCount"));
        }else{
            mainBusiness.setRechargeCount(0);
        }

        mainBusiness.setSearch_type(search_type);

        // Records each List entry's id and index by type. Entries [{type:"charge",id:"3"},
        // {type:"new_banner",id:"7"}] give charge_id=3, charge_pos=0, new_banner_id=7,
        // new_banner_pos=1. A repeated type overwrites its values but keeps its first insertion
        // slot.
        Map<String, String> modelID_Pos=new LinkedHashMap<String, String>();
        mainBusiness.setModelID_Pos(modelID_Pos);

        // One ModelTypeBean per List entry, in List order, including types that no branch below
        // handles.
        ArrayList<MainBusiness.ModelTypeBean> modelTypeBeanList = new ArrayList<>();
        mainBusiness.setModelTypeList(modelTypeBeanList);

        // Required. A reply without List throws here.
        JSONArray array = command.getJSONArray("List");

        // Each entry is routed by a case-insensitive type match. Unknown types still add their map
        // keys and their ModelTypeBean.
        for (int i = 0; i < array.length(); i++) {
            {
                JSONObject entryJSONObj = array.getJSONObject(i);
                String type = entryJSONObj.optString("type");
                String subType = entryJSONObj.optString("subtype");
                // id is required, so any entry without it aborts the whole parse, whatever its
                // type.
                String id = entryJSONObj.getString("id");

                modelID_Pos.put(type+"_id", id);
                modelID_Pos.put(type+"_pos", "" + i);

                // Read for every entry, but used only by the ec_offers branch.
                String remark = entryJSONObj.optString("remark");

                // Inner-class instance, created through the enclosing mainBusiness object.
                MainBusiness.ModelTypeBean modelTypeBean = mainBusiness.new ModelTypeBean(type, subType);
                modelTypeBeanList.add(modelTypeBean);
                // getString returns a nested object or array as its JSON text. That is why the
                // prefix checks below work on the raw string.
                String infoStr = entryJSONObj.getString("info");

                // info 需要兼容两种格式：单个对象或数组
                JSONArray infoArray = new JSONArray();
                // Wraps a single object as a one-element array, so {"Name":"a"} becomes
                // [{"Name":"a"}]. Text that starts with neither brace stays an empty array. Loops
                // then run zero times, but branches that call get(0) throw.
                if (infoStr.startsWith("{")) {
                    infoArray = new JSONArray();
                    infoArray.put(new JSONObject(infoStr));
                } else if (infoStr.startsWith("[")) {
                    infoArray = new JSONArray(infoStr);
                }

                //轮播
                if ("new_banner".equalsIgnoreCase(type) ) {

                    // A new list is set for each new_banner entry, so when the type repeats, only
                    // the last entry's banners remain.
                    ArrayList<MainBusiness.Banner> bannerList = new ArrayList<>();
                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject banner = infoArray.getJSONObject(j);
                        MainBusiness.Banner bannerMap = new MainBusiness.Banner();
                        // subtype comes from the List entry, not from the banner item. Every item
                        // in one entry shares it. The other branches below do the same.
                        bannerMap.setSubtype(entryJSONObj.optString("subtype"));
                        bannerMap.setId(banner.optString("id"));
                        bannerMap.setSpecialTxt(banner.optString("SpecialTxt"));
                        if (ProtocolParser.hasValue(banner, "PicNames")) {
                            bannerMap.setPicNames(banner.getString("PicNames"));
                        }
                        if (ProtocolParser.hasValue(banner, "Name")) {
                            bannerMap.setName(banner.getString("Name"));
                        }

                        if (ProtocolParser.hasValue(banner, "Action")) {
                            bannerMap.setAction(banner.getString("Action"));
                        }
                        if (ProtocolParser.hasValue(banner, "ActionType")) {
                            bannerMap.setActionType(banner.getString("ActionType"));
                        }
                        if (ProtocolParser.hasValue(banner, "Param")) {
                            bannerMap.setParam(banner.getString("Param"));
                        }
                        if (ProtocolParser.hasValue(banner, "Values")) {
                            bannerMap.setValues(banner.optString("Values"));
                        }
                        bannerList.add(bannerMap);
                    }

                    mainBusiness.setBannerList(bannerList);
                } else if ("new_mini_square_entrance".equalsIgnoreCase(type)) {

                    // The list is attached before it is filled. A later entry of the same type
                    // replaces it.
                    ArrayList<MainBusiness.BusinessEntrance> businessEntranceList = new ArrayList<>();
                    mainBusiness.setBusinessEntranceList(businessEntranceList);

                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject item = (JSONObject) infoArray.get(j);
                        MainBusiness.BusinessEntrance businessEntrance = new MainBusiness.BusinessEntrance();
                        businessEntrance.setSubtype(entryJSONObj.optString("subtype"));

                        if (ProtocolParser.hasValue(item, "Name")) {
                            businessEntrance.setName(item.optString("Name"));
                        }
                        // Txt is applied after Name, so when both are present the entrance name is
                        // Txt.
                        if (ProtocolParser.hasValue(item, "Txt")) {
                            businessEntrance.setName(item.optString("Txt"));
                        }
                        if (ProtocolParser.hasValue(item, "PicNames")) {
                            businessEntrance.setPicNames(item.optString("PicNames"));
                        }
                        if (ProtocolParser.hasValue(item, "Param")) {
                            businessEntrance.setParam(item.optString("Param"));
                        }
                        // Val and PfType both fill pfType. PfType is set second, so it wins when
                        // both are present.
                        if (ProtocolParser.hasValue(item, "Val")) {
                            businessEntrance.setPfType(item.optString("Val"));
                        }
                        if (ProtocolParser.hasValue(item, "PfType")) {
                            businessEntrance.setPfType(item.optString("PfType"));
                        }
                        if (ProtocolParser.hasValue(item, "MainType")) {
                            businessEntrance.setMainType(item.optString("MainType"));
                        }
                        // source and url are read only for this entrance type. The
                        // dishes_recommend branch does not read them.
                        if (ProtocolParser.hasValue(item, "source")) {
                            businessEntrance.setSource(item.optString("source"));
                        }
                        if (ProtocolParser.hasValue(item, "url")) {
                            businessEntrance.setUrl(item.optString("url"));
                        }
                        businessEntranceList.add(businessEntrance);
                    }
                } else if ("charge".equalsIgnoreCase(type)) {
                    // A repeated charge entry replaces the Recharge object. Within one entry, each
                    // info item overwrites picName, so the last item with PicNames wins.
                    MainBusiness.Recharge recharge=new MainBusiness.Recharge();
                    recharge.setSubtype(entryJSONObj.optString("subtype"));
                    mainBusiness.setRecharge(recharge);//充值入口
                    LogHelper.logInfo("recharge",infoArray.toString());

                    for (int j = 0; j < infoArray.length(); j++) {
                        //充值入口
                        JSONObject item = (JSONObject) infoArray.get(j);

                        if (ProtocolParser.hasValue(item, "PicNames")) {
                            recharge.setPicName(item.getString("PicNames"));
                        }



                    }
                } else if ("dishes_recommend".equalsIgnoreCase(type)) {
                    //菜谱推荐入口

                    ArrayList<MainBusiness.BusinessEntrance> businessEntranceList = new ArrayList<>();
                    // Same entrance mapping as new_mini_square_entrance, including Txt over Name
                    // and PfType over Val. It stores into a separate list and reads without source
                    // and url.
                    mainBusiness.setCaipuEntranceList(businessEntranceList);

                    LogHelper.logInfo("dishes_recommend",infoArray.toString());
                    for (int j = 0; j < infoArray.length(); j++) {
                        JSONObject item = (JSONObject) infoArray.get(j);


                        MainBusiness.BusinessEntrance businessEntrance = new MainBusiness.BusinessEntrance();
                        businessEntrance.setSubtype(entryJSONObj.optString("subtype"));

                        if (ProtocolParser.hasValue(item, "Name")) {
                            businessEntrance.setName(item.getString("Name"));
                        }
                        if (ProtocolParser.hasValue(item, "Txt")) {
                            businessEntrance.setName(item.getString("Txt"));
                        }
                        if (ProtocolParser.hasValue(item, "PicNames")) {
                            businessEntrance.setPicNames(item.getString("PicNames"));
                        }
                        if (ProtocolParser.hasValue(item, "Param")) {
                            businessEntrance.setParam(item.getString("Param"));
                        }
                        if (ProtocolParser.hasValue(item, "Val")) {
                            businessEntrance.setPfType(item.getString("Val"));
                        }
                        if (ProtocolParser.hasValue(item, "PfType")) {
                            businessEntrance.setPfType(item.getString("PfType"));
                        }
                        if (ProtocolParser.hasValue(item, "MainType")) {
                            businessEntrance.setMainType(item.getString("MainType"));
                        }

                        businessEntranceList.add(businessEntrance);
                    }
                } else if ("business_circle".equalsIgnoreCase(type)) {
                    //附近商圈


                    ArrayList<MainBusiness.BusinessCircle> businessCircleList = new ArrayList<>();
                    // One BusinessCircle per info item. Lat and Lng are kept as strings, exactly
                    // as sent.
                    mainBusiness.setBusinessCircleList(businessCircleList);

                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject item = (JSONObject) infoArray.get(j);

                        MainBusiness.BusinessCircle businessCircle = new MainBusiness.BusinessCircle();
                     businessCircle.setSubtype(entryJSONObj.optString("subtype"));

                        if (ProtocolParser.hasValue(item, "Name")) {
                            businessCircle.setName(item.getString("Name"));
                        }
                        if (ProtocolParser.hasValue(item, "PicNames")) {
                            businessCircle.setPicNames(item.getString("PicNames"));
                        }
                        if (ProtocolParser.hasValue(item, "ShowDistance")) {
                            businessCircle.setShowDistance(item.getString("ShowDistance"));
                        }
                        if (ProtocolParser.hasValue(item, "Lat")) {
                            businessCircle.setLat(item.getString("Lat"));
                        }
                        if (ProtocolParser.hasValue(item, "Lng")) {
                            businessCircle.setLng(item.getString("Lng"));
                        }

                        businessCircleList.add(businessCircle);
                    }
                }  else if ("ranking_recommend".equalsIgnoreCase(type)) {
                    //Top榜单
                    ArrayList<MainBusiness.Ranking> rankList = new ArrayList<>();
                    // TopPic is stored as topPicNames, next to PicNames. A repeated ranking entry
                    // replaces the list.
                    mainBusiness.setRankList(rankList);

                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject item = (JSONObject) infoArray.get(j);

                        MainBusiness.Ranking ranking = new MainBusiness.Ranking();
                        ranking.setSubtype(entryJSONObj.optString("subtype"));

                        if (ProtocolParser.hasValue(item, "Txt")) {
                            ranking.setTxt(item.getString("Txt"));
                        }
                        if (ProtocolParser.hasValue(item, "PicNames")) {
                            ranking.setPicNames(item.getString("PicNames"));
                        }
                        if (ProtocolParser.hasValue(item, "TopPic")) {
                            ranking.setTopPicNames(item.getString("TopPic"));
                        }
                        if (ProtocolParser.hasValue(item, "Param")) {
                            ranking.setParam(item.getString("Param"));
                        }
                        rankList.add(ranking);
                    }
                }
                else if ("all_hotel".equalsIgnoreCase(type)||"hk_hotel".equalsIgnoreCase(type)) {

                    // One branch serves both hotel types. The list is built first and stored by
                    // type at the end, so all_hotel and hk_hotel keep separate lists.
                    ArrayList<MainBusiness.AllHotel> allHotelList = new ArrayList<>();
                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject item = (JSONObject) infoArray.get(j);
                        MainBusiness.AllHotel allHotel = new MainBusiness.AllHotel();
                        allHotel.setSubtype(entryJSONObj.optString("subtype"));

                        if (ProtocolParser.hasValue(item, "hotelid")) {
                            allHotel.setHotelid(item.getString("hotelid"));
                        }
                        if (ProtocolParser.hasValue(item, "picnames")) {
                            allHotel.setPicnames(item.getString("picnames"));
                        }

                        if (ProtocolParser.hasValue(item, "namechn")) {
                            allHotel.setNamechn(item.getString("namechn"));
                        }
                        if (ProtocolParser.hasValue(item, "nameeng")) {
                            allHotel.setNameeng(item.getString("nameeng"));
                        }
                        if (ProtocolParser.hasValue(item, "country_name")) {
                            allHotel.setCountry_name(item.getString("country_name"));
                        }
                        if (ProtocolParser.hasValue(item, "city_name")) {
                            allHotel.setCity_name(item.getString("city_name"));
                        }
                        if (ProtocolParser.hasValue(item, "star")) {
                            allHotel.setStar(item.getString("star"));
                        }
                        if (ProtocolParser.hasValue(item, "min_price")) {
                            allHotel.setMin_price(item.getString("min_price"));
                        }

                        if (ProtocolParser.hasValue(item, "currency")) {
                            allHotel.setCurrency(item.getString("currency"));
                        }
                        allHotelList.add(allHotel);
                    }

                    if("all_hotel".equalsIgnoreCase(type)){
                        mainBusiness.setAllHotelList(allHotelList);
                    }else if("hk_hotel".equalsIgnoreCase(type)){
                        mainBusiness.setLocalHotelList(allHotelList);
                    }
                }

                else if ("new_busineess_recommend".equalsIgnoreCase(type)) {
                    //旅人推荐
                    ArrayList<MainBusiness.AllHotel> tuijianList = new ArrayList<>();
                    // Reuses AllHotel for recommendations. MutableId goes to hotelid, MainPic to
                    // picnames, and Name fills both namechn and nameeng. Type is read only here.
                    mainBusiness.setTuijianlList(tuijianList);

                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject item = (JSONObject) infoArray.get(j);

                        MainBusiness.AllHotel allHotel = new MainBusiness.AllHotel();

                        allHotel.setSubtype(entryJSONObj.optString("subtype"));
                        if (ProtocolParser.hasValue(item, "MutableId")) {
                            allHotel.setHotelid(item.getString("MutableId"));
                        }
                        if (ProtocolParser.hasValue(item, "MainPic")) {
                            allHotel.setPicnames(item.getString("MainPic"));
                        }
                        if (ProtocolParser.hasValue(item, "Name")) {
                            allHotel.setNamechn(item.getString("Name"));
                        }
                        if (ProtocolParser.hasValue(item, "Name")) {
                            allHotel.setNameeng(item.getString("Name"));
                        }
                        if (ProtocolParser.hasValue(item, "Type")) {
                            allHotel.setType(item.getString("Type"));
                        }
                        tuijianList.add(allHotel);
                    }
                } else if ("all_city".equalsIgnoreCase(type)) {


                    ArrayList<MainBusiness.AllCity> allCityList = new ArrayList<>();
                    // One AllCity per info item. The ids are kept as strings.
                    mainBusiness.setAllCityList(allCityList);

                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject item = (JSONObject) infoArray.get(j);
                        MainBusiness.AllCity allCity = new MainBusiness.AllCity();
                        allCity.setSubtype(entryJSONObj.optString("subtype"));

                        if (ProtocolParser.hasValue(item, "cityid")) {
                            allCity.setCityid(item.getString("cityid"));
                        }
                        if (ProtocolParser.hasValue(item, "city")) {
                            allCity.setCity(item.getString("city"));
                        }
                        if (ProtocolParser.hasValue(item, "picnames")) {
                            allCity.setPicnames(item.getString("picnames"));
                        }

                        if (ProtocolParser.hasValue(item, "countryid")) {
                            allCity.setCountryid(item.getString("countryid"));
                        }
                        allCityList.add(allCity);
                    }
                }

                else if ("hk_business".equalsIgnoreCase(type)) {
                    //精选好店

                    ArrayList<Business> businessList = new ArrayList<>();
                    mainBusiness.setBusinessList(businessList);

                    for (int j = 0; j < infoArray.length(); j++) {
                        try{
                            // Each business is parsed inside its own try, so a failing item is
                            // skipped and the rest of the list and the home parse go on.
                            Business business = ProducerWebService.parseBusiness(infoArray.getJSONObject(j));
                            business.setSubtype(entryJSONObj.optString("subtype"));
                            businessList.add(business);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } else if ("ec_group".equalsIgnoreCase(type)) {
                    //分类

                    ProductInfoBean productInfoBean = new ProductInfoBean();
                    // Each ec_group entry replaces the ProductInfoBean. Inside it, the data and
                    // url of later info items overwrite those of earlier ones.
                    mainBusiness.setProductInfoBean(productInfoBean);

                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject item = (JSONObject) infoArray.get(j);
                        if (ProtocolParser.hasValue(item, "data")) {
                            JSONArray data = item.getJSONArray("data");
                            List<CategoriesBean> categoriesBeanList = new ArrayList<>();
                            for (int a = 0; a < data.length(); a++) {

                                JSONObject dataItem = (JSONObject) data.get(a);

                                CategoriesBean categoriesBean = new CategoriesBean();
                                categoriesBean.setSubtype(entryJSONObj.optString("subtype"));
                                // name and source are required for every category. One category
                                // missing either one aborts the whole home parse.
                                categoriesBean.setName(dataItem.getString("name"));
                                categoriesBean.setSource(dataItem.getString("source"));
                                categoriesBeanList.add(categoriesBean);

                            }
                            productInfoBean.setData(categoriesBeanList);
                        }
                        if (ProtocolParser.hasValue(item, "url")) {
                            productInfoBean.setUrl(item.getString("url"));
                        }

                    }

                    // Example: categories [{name:"A", source:"X"}] store ProductSource "X" and
                    // post an IdNameCode event. An empty first source writes nothing and posts
                    // nothing.
                    if(productInfoBean!=null&&productInfoBean.getData()!=null && productInfoBean.getData().size()>0 && !TextUtils.isEmpty(productInfoBean.getData().get(0).getSource())){
                        SharedPrefs.putStringToFile(context,"ProductSource",productInfoBean.getData().get(0).getSource(),"App_Mall");
                        // This branch is the only place in the parse that posts this event.
                        EventBus.getDefault().post(new IdNameCode());

                    }
                }

                else if ("new_limit_sale".equalsIgnoreCase(type)) {
                    //限时特卖

                    NewFlashSalesInfoBean newFlashSalesInfoBean = new NewFlashSalesInfoBean();
                    mainBusiness.setNewFlashSalesInfoBean(newFlashSalesInfoBean);

                    // stm, etm, start_hour and end_hour are read from the List entry itself and
                    // are required. They are saved before the goods are parsed, so they stay even
                    // if a later step throws.
                    SharedPrefs.putStringToFile(context,"FlashSalesStm",entryJSONObj.getString("stm"),"App_Mall");
                    SharedPrefs.putStringToFile(context,"FlashSalesEtm",entryJSONObj.getString("etm"),"App_Mall");

                    SharedPrefs.putStringToFile(context,"FlashSalesStartHour",entryJSONObj.getString("start_hour"),"App_Mall");
                    SharedPrefs.putStringToFile(context,"FlashSalesEndHour",entryJSONObj.getString("end_hour"),"App_Mall");

                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject infoObject = (JSONObject) infoArray.get(j);


                        if (ProtocolParser.hasValue(infoObject, "goods")) {
                            JSONArray goodsArray = infoObject.getJSONArray("goods");
                            List<FlashSalesBean> goodsBeanList = new ArrayList<>();
                            for (int a = 0; a < goodsArray.length(); a++) {

                                JSONObject item = (JSONObject) goodsArray.get(a);
                                FlashSalesBean flashSalesBean = new FlashSalesBean();
                                flashSalesBean.setTitle(item.optString("title"));
                                // Both prices fall back to "0.00" when the key is missing. Other
                                // fields fall back to optString's empty string.
                                flashSalesBean.setAct_price(item.optString("act_price","0.00"));
                                flashSalesBean.setOrg_price_d(item.optString("org_price","0.00"));
                                flashSalesBean.setGoods_id(item.optString("goods_id"));
                                flashSalesBean.setMain_pic(item.optString("main_pic"));
                                flashSalesBean.setSource(item.optString("source"));
                                flashSalesBean.setSubtype(entryJSONObj.optString("subtype"));
                                flashSalesBean.setShow_currency(item.optString("show_currency"));
                                goodsBeanList.add(flashSalesBean);
                            }
                            // Each info item that has goods replaces the goods list, so the last
                            // such item wins.
                            newFlashSalesInfoBean.setGoods(goodsBeanList);
                        }
                        if (ProtocolParser.hasValue(infoObject, "PicNames")) {
                            newFlashSalesInfoBean.setPicNames(infoObject.optString("PicNames"));
                        }
                        if (ProtocolParser.hasValue(infoObject, "TextColor")) {
                            newFlashSalesInfoBean.setTextColor(infoObject.optString("TextColor"));
                        }

                        if (ProtocolParser.hasValue(infoObject, "BackgroundColor")) {
                            newFlashSalesInfoBean.setBackgroundColor(infoObject.optString("BackgroundColor","#ffffff"));
                        }
                    }

                    // Takes ProductSource from the first flash sale good, but only when that
                    // good's source is not empty.
                    if(newFlashSalesInfoBean!=null&&newFlashSalesInfoBean.getGoods()!=null && newFlashSalesInfoBean.getGoods().size()>0 && !TextUtils.isEmpty(newFlashSalesInfoBean.getGoods().get(0).getSource())){
                        SharedPrefs.putStringToFile(context,"ProductSource",newFlashSalesInfoBean.getGoods().get(0).getSource(),"App_Mall");
                    }
                }else if ("paylater_banner".equalsIgnoreCase(type)) {

                   // Only the first info item is read. An empty info array throws here and aborts
                   // the parse.
                   mainBusiness.setPaylaterBanner( ((JSONObject) infoArray.get(0)).optString("PicNames"));

                }else if ("section_sale".equalsIgnoreCase(type)) {
                    //首页商品列表
                    if( mainBusiness.getSlideMenuList()==null){
                        // Created lazily, so each section_sale entry appends one slideMenu, in
                        // List order, instead of replacing earlier ones.
                        mainBusiness.setSlideMenuList(new ArrayList<>());
                    }
                    MainBusiness.slideMenu slideMenu = new MainBusiness.slideMenu();

                    // Only the first info item is used. Action, ActionType and title are required,
                    // so a missing one aborts the parse.
                    JSONObject infoObject = (JSONObject) infoArray.get(0);

                    slideMenu.setAction(infoObject.getString("Action"));
                    slideMenu.setActionType(infoObject.getString("ActionType"));
                    slideMenu.setTitle(infoObject.getString("title"));
                    slideMenu.setGoods(new ArrayList<>());

                    if (ProtocolParser.hasValue(infoObject, "goods")) {
                        JSONArray goodsArray = infoObject.getJSONArray("goods");

                        for (int a = 0; a < goodsArray.length(); a++) {

                            JSONObject item = (JSONObject) goodsArray.get(a);
                            GoodsBean goodsBean = new GoodsBean();
                            // Every goods field uses optString, so missing keys give empty strings
                            // instead of failing.
                            goodsBean.setAct_price(item.optString("act_price"));
                            goodsBean.setGoods_id(item.optString("goods_id"));
                            goodsBean.setMain_pic(item.optString("main_pic"));
                            goodsBean.setOrg_price(item.optString("org_price"));
                            goodsBean.setSubtype(entryJSONObj.optString("subtype"));
                            goodsBean.setShow_currency(item.optString("show_currency"));
                            goodsBean.setSource(item.optString("source"));
                            goodsBean.setTitle(item.optString("title"));//商品标题
                            goodsBean.setCut_price(item.optString("cut_price"));//划线价
                            slideMenu.getGoods().add(goodsBean);

                        }
                    }



                    mainBusiness.getSlideMenuList().add(slideMenu);
                }else if ("middle_banner".equalsIgnoreCase(type)) {

                   // Also appended per entry, like section_sale. Each field is read with
                   // optString, so an entry with missing keys still adds a banner with blank
                   // fields.
                   if( mainBusiness.getMiddleBannerList()==null){
                       mainBusiness.setMiddleBannerList(new ArrayList<>());
                   }
                    MainBusiness.MiddleBanner middleBanner= new  MainBusiness.MiddleBanner();
                    JSONObject infoObject = (JSONObject) infoArray.get(0);

                    middleBanner.setAction(infoObject.optString("Action"));
                    middleBanner.setActionType(infoObject.optString("ActionType"));
                    middleBanner.setId(infoObject.optString("id"));
                    middleBanner.setName(infoObject.optString("Name"));
                    middleBanner.setPicNames(infoObject.optString("PicNames"));
                    middleBanner.setSpecialTxt(infoObject.optString("SpecialTxt"));
                    middleBanner.setSpecs(infoObject.optString("Specs"))   ;
                    middleBanner.setValues(infoObject.optString("Values"));
                    middleBanner.setTitle(infoObject.optString("title"));
                    mainBusiness.getMiddleBannerList().add(middleBanner);


                }else if ("ec_offers".equalsIgnoreCase(type)) {
                    //今日特惠


                    if( mainBusiness.getPoundShopInfoBeanList()==null){
                        // ec_offers entries accumulate as well: each entry adds one
                        // PoundShopInfoBean at the end of the branch.
                        mainBusiness.setPoundShopInfoBeanList(new ArrayList<>());
                    }

                    PoundShopInfoBean poundShopInfoBean = new PoundShopInfoBean();


                    for (int j = 0; j < infoArray.length(); j++) {
                        JSONObject infoObject = (JSONObject) infoArray.get(j);


                        if (ProtocolParser.hasValue(infoObject, "goods")) {
                            JSONArray goodsArray = infoObject.getJSONArray("goods");
                            List<PoundShopBean> goodsBeanList = new ArrayList<>();
                            for (int a = 0; a < goodsArray.length(); a++) {

                                JSONObject item = (JSONObject) goodsArray.get(a);
                                PoundShopBean poundShopBean = new PoundShopBean();
                                poundShopBean.setSubtype(entryJSONObj.optString("subtype"));
                                poundShopBean.setTitle(item.optString("title"));
                                poundShopBean.setSubtitle(item.optString("subtitle"));
                                poundShopBean.setGoods(new ArrayList<>());
                                // Every shop item must carry its own goods array. getJSONArray
                                // throws if it is absent.
                                JSONArray goods = item.getJSONArray("goods");
                                for (int b = 0; b < goods.length(); b++) {
                                    JSONObject goodsItem = (JSONObject) goods.get(b);
                                    // Goods is an inner class, so each instance is created through
                                    // the poundShopBean it belongs to.
                                    PoundShopBean.Goods goodsBean=  Objects.requireNonNull(poundShopBean).new Goods();
                                    goodsBean.setGoods_id(goodsItem.optString("goods_id"));
                                    goodsBean.setMain_pic(goodsItem.optString("main_pic"));
                                    goodsBean.setSource(goodsItem.optString("source"));
                                    poundShopBean.getGoods().add(goodsBean);
                                }
                                goodsBeanList.add(poundShopBean);
                            }
                            poundShopInfoBean.setGoods(goodsBeanList);
                            // remark comes from the List entry and is stored only when this info
                            // item has goods.
                            poundShopInfoBean.setRemark(remark);
                        }
                        if (ProtocolParser.hasValue(infoObject, "title")) {
                            poundShopInfoBean.setTitle(infoObject.optString("title"));
                        }

                    }
                    // ProductSource is taken only when the first shop item holds at least one
                    // goods entry.
                    if (poundShopInfoBean != null && poundShopInfoBean.getGoods() != null && poundShopInfoBean.getGoods().size() > 0 && !poundShopInfoBean.getGoods().get(0).getGoods().isEmpty() && !TextUtils.isEmpty(poundShopInfoBean.getGoods().get(0).getGoods().get(0).getSource())) {
                        SharedPrefs.putStringToFile(context,"ProductSource",poundShopInfoBean.getGoods().get(0).getGoods().get(0).getSource(),"App_Mall");
                    }
                    // Appended even when no goods were found, so the list can hold a bean with
                    // null goods.
                    mainBusiness.getPoundShopInfoBeanList().add((poundShopInfoBean));

                } else if ("ec_offers_act".equalsIgnoreCase(type)) {
                    //限时特卖
                    PoundShopInfoBean poundShopInfoBean = new PoundShopInfoBean();
                    // Unlike ec_offers, this branch sets a single bean, so a repeated
                    // ec_offers_act entry replaces the earlier one. remark is not stored here.
                    mainBusiness.setEc_offers_act(poundShopInfoBean);

                    for (int j = 0; j < infoArray.length(); j++) {
                        JSONObject infoObject = (JSONObject) infoArray.get(j);


                        if (ProtocolParser.hasValue(infoObject, "goods")) {
                            JSONArray goodsArray = infoObject.getJSONArray("goods");
                            List<PoundShopBean> goodsBeanList = new ArrayList<>();
                            for (int a = 0; a < goodsArray.length(); a++) {

                                JSONObject item = (JSONObject) goodsArray.get(a);
                                PoundShopBean poundShopBean = new PoundShopBean();
                                poundShopBean.setSubtype(entryJSONObj.optString("subtype"));
                                poundShopBean.setTitle(item.optString("title"));
                                poundShopBean.setSubtitle(item.optString("subtitle"));
                                poundShopBean.setGoods(new ArrayList<>());
                                JSONArray goods = item.getJSONArray("goods");
                                for (int b = 0; b < goods.length(); b++) {
                                    JSONObject goodsItem = (JSONObject) goods.get(b);

                                    PoundShopBean.Goods    goodsBean=  Objects.requireNonNull(poundShopBean).new Goods();
                                    goodsBean.setGoods_id(goodsItem.optString("goods_id"));
                                    goodsBean.setMain_pic(goodsItem.optString("main_pic"));
                                    goodsBean.setSource(goodsItem.optString("source"));
                                    poundShopBean.getGoods().add(goodsBean);
                                }
                                goodsBeanList.add(poundShopBean);
                            }
                            poundShopInfoBean.setGoods(goodsBeanList);
                        }
                        if (ProtocolParser.hasValue(infoObject, "title")) {
                            poundShopInfoBean.setTitle(infoObject.optString("title"));
                        }

                    }
                    // As with ec_offers, ProductSource is taken only when the first shop item
                    // has at least one goods entry.
                    if (poundShopInfoBean != null && poundShopInfoBean.getGoods() != null && poundShopInfoBean.getGoods().size() > 0 && !poundShopInfoBean.getGoods().get(0).getGoods().isEmpty() && !TextUtils.isEmpty(poundShopInfoBean.getGoods().get(0).getGoods().get(0).getSource())) {
                        SharedPrefs.putStringToFile(context,"ProductSource",poundShopInfoBean.getGoods().get(0).getGoods().get(0).getSource(),"App_Mall");
                    }


                } else if ("ec_popular_offers".equalsIgnoreCase(type)) {
                    //人气推荐
                    List<LikeBean> likeBeanList = new ArrayList<>();


                    // One LikeBean per info item. Each info object is itself a product, with no
                    // nested goods array.
                    for (int j = 0; j < infoArray.length(); j++) {

                        JSONObject infoObject = (JSONObject) infoArray.get(j);
                        LikeBean likeBean = new LikeBean();
                        likeBean.setSubtype(entryJSONObj.optString("subtype"));

                        likeBean.setGoods_id(infoObject.optString("goods_id"));
                        likeBean.setAct_price(infoObject.optString("act_price"));
                        likeBean.setMain_pic(infoObject.optString("main_pic"));
                        likeBean.setShow_currency(infoObject.optString("show_currency"));
                        likeBean.setTitle(infoObject.optString("title"));//商品标题
                        likeBean.setSource(infoObject.optString("source"));
                        likeBean.setOrg_price(infoObject.optString("org_price"));//商品价格
                        // optInt returns 0 when org_pic is missing or not numeric.
                        likeBean.setOrg_pic(infoObject.optInt("org_pic"));
                        likeBeanList.add(likeBean);
                    }

                    mainBusiness.setLikeBeanList(likeBeanList);

                    if (likeBeanList != null && likeBeanList.size()>0 ){


                        // The first product's org_pic is stored as MallHomeImageLoadOrg even when
                        // its source is empty. ProductSource is written only when the source is
                        // not empty.
                        SharedPrefs.putIntToFile(context,"MallHomeImageLoadOrg",likeBeanList.get(0).getOrg_pic(),"App_Mall");
                        if(!TextUtils.isEmpty(likeBeanList.get(0).getSource())) {
                            SharedPrefs.putStringToFile(context,"ProductSource",likeBeanList.get(0).getSource(),"App_Mall");
                        }
                    }
                }

            }

        }
        // The raw reply is cached only after every List entry has parsed. A reply that throws
        // earlier is never stored here.
        SharedPrefs.putStringToFile(context,"home_all",jsonStr,"App_Mall");
        // mainBusiness always carries the default fields set above, even when List is empty.
        responseData.setData(mainBusiness);
        return responseData;
    }
}
