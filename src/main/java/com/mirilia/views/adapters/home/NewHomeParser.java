/*
 * Turns the server's home-page JSON response into an ordered list of KeyValue sections, one for
 * each module in the response's "List" array whose type is recognised. parseNewHome walks that
 * array once and dispatches on the case-insensitive "type" string. It builds two things side by
 * side: the returned list, and a MainBusiness object that receives the same lists and beans
 * through its setters. Each module's id and position are also recorded in a map attached to
 * MainBusiness. Once the whole response has parsed without an exception, the raw response text is
 * passed to SharedPrefs.
 */
package com.mirilia.views.adapters.home;

import android.content.Context;

import com.mirilia.callback.ResponseData;
import com.mirilia.model.KeyValue;
import com.mirilia.model.mall.CategoriesBean;
import com.mirilia.model.mall.FlashSalesBean;
import com.mirilia.model.mall.FlashSalesInfoBean;
import com.mirilia.model.mall.PoundShopBean;
import com.mirilia.model.mall.PoundShopInfoBean;
import com.mirilia.model.mall.ProductInfoBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.webservice.ProducerWebService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeParser {
    /**
     * Key under "Command" whose object holds the home payload. getJSONObject is case-sensitive and
     * throws JSONException if the key is absent, so this must match the response's key exactly.
     */
    private static final String NEW_HOME_COMMAND = "GETNEWHOME";

    /**
     * Returns the sections in the order of the response's "List" array, skipping modules whose
     * type matches no branch. Required keys read with getJSONObject, getJSONArray, getString or
     * getInt throw JSONException and abort the whole parse. optString and optInt instead fall back
     * to an empty string or zero. An element that is not an object where one is expected raises
     * ClassCastException at the casts below. context is used only for the final SharedPrefs call.
     */
    public static List<KeyValue> parseNewHome(Context context, String result) throws JSONException {
        List<KeyValue> mainBusinessList = new ArrayList<>();
        ResponseData responseData = new ResponseData<>();
        // mainBusiness collects the same parsed data as the returned list, stored by setter rather
        // than by position.
        MainBusiness mainBusiness = new MainBusiness();

        JSONObject jsonObject = new JSONObject(result);
        // Server time is synced from the top-level object before any payload is read, so the sync
        // happens even when the later parse fails.
        JsonCommandBuilder.syncServerTime(jsonObject);
        JSONObject detail = jsonObject.getJSONObject("Command").getJSONObject(NEW_HOME_COMMAND);

        LogHelper.logSafely(detail.toString());

        // SearchType defaults to 0 when ProtocolParser.hasValue does not accept the field.
        mainBusiness.setSearch_type(ProtocolParser.hasValue(detail, "SearchType") ? detail.getInt("SearchType") : 0);

        // Holds, for each module type, its "id" under type+"_id" and its index in "List" under
        // type+"_pos". Example: a "charge" module at index 2 with id "7" yields "charge_id"→"7"
        // and "charge_pos"→"2". A repeated type overwrites the earlier values, and LinkedHashMap
        // keeps the key's first insertion position. The map is attached before the loop fills it,
        // so mainBusiness sees every entry.
        Map<String, String> modelID_pos = new LinkedHashMap<>();
        mainBusiness.setModelID_Pos(modelID_pos);
        ArrayList<MainBusiness.ModelTypeBean> modelTypeList = new ArrayList<>();
        mainBusiness.setModelTypeList(modelTypeList);

        // "List" is required. Each of its elements must also carry string values for "id" and
        // "info", or getString throws and the parse stops.
        JSONArray list = detail.getJSONArray("List");
        for (int i = 0; i < list.length(); i++) {
            JSONObject listDetail = list.getJSONObject(i);
            String type = listDetail.optString("type");
            String subtype = listDetail.optString("subtype");

            // Added for every module, recognised or not. modelTypeList therefore stays
            // index-aligned with "List", while the returned list does not. ModelTypeBean is an
            // inner class of MainBusiness, hence the qualified mainBusiness.new.
            modelTypeList.add(mainBusiness.new ModelTypeBean(type, subtype));

            String id = listDetail.getString("id");
            modelID_pos.put(type + "_id", id);
            // The position counts every module in "List", including ones no branch handles. It can
            // therefore differ from the index of the same section in the returned list.
            modelID_pos.put(type + "_pos", "" + i);
            String info = listDetail.getString("info");

            // "info" holds either a single object or an array of objects
            JSONArray array = new JSONArray();
            // An object is wrapped as a one-element array and text starting with "[" is parsed as
            // an array. Anything else, including text with leading whitespace, leaves the array
            // empty. The branch below then loops zero times, and the list-building types still add
            // a section holding an empty list.
            if (info.startsWith("{")) {
                array = new JSONArray();
                array.put(new JSONObject(info));
            } else if (info.startsWith("["))
                array = new JSONArray(info);

            // Each comparison uses equalsIgnoreCase, so "New_Banner" selects this branch too. Only
            // the first matching branch runs for a module.
            if ("new_banner".equalsIgnoreCase(type)) {
                ArrayList<MainBusiness.Banner> bannerList = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject detai = array.getJSONObject(j);
                    MainBusiness.Banner banner = new MainBusiness.Banner();

                    // A field is copied only when ProtocolParser.hasValue accepts it; otherwise
                    // the Banner keeps whatever value it was constructed with.
                    if (ProtocolParser.hasValue(detai, "PicNames"))
                        banner.setPicNames(detai.getString("PicNames"));
                    if (ProtocolParser.hasValue(detai, "Name"))
                        banner.setName(detai.getString("Name"));
                    if (ProtocolParser.hasValue(detai, "Action"))
                        banner.setAction(detai.getString("Action"));
                    if (ProtocolParser.hasValue(detai, "ActionType"))
                        banner.setActionType(detai.getString("ActionType"));
                    if (ProtocolParser.hasValue(detai, "Param"))
                        banner.setParam(detai.getString("Param"));

                    bannerList.add(banner);
                }
                mainBusiness.setBannerList(bannerList);
                // The same bannerList instance is given to both mainBusiness and the returned
                // section, so a change through one is visible through the other.
                mainBusinessList.add(new KeyValue(type, subtype, bannerList));
            } else if ("new_mini_square_entrance".equalsIgnoreCase(type)) {
                ArrayList<MainBusiness.BusinessEntrance> businessEntranceList = new ArrayList<>();

                LogHelper.logInfo("new_mini_square_entrance", array.toString());

                for (int j = 0; j < array.length(); j++) {
                    // The cast assumes every element of info is an object; a nested array or a
                    // primitive raises ClassCastException.
                    JSONObject jo = (JSONObject) array.get(j);
                    MainBusiness.BusinessEntrance businessEntrance = new MainBusiness.BusinessEntrance();

                    // Name and Txt both go to setName, and Txt is read second, so when both are
                    // present the Txt value is kept. In the same way, PfType is read after Val and
                    // replaces it.
                    if (ProtocolParser.hasValue(jo, "Name"))
                        businessEntrance.setName(jo.getString("Name"));
                    if (ProtocolParser.hasValue(jo, "Txt"))
                        businessEntrance.setName(jo.getString("Txt"));
                    if (ProtocolParser.hasValue(jo, "PicNames"))
                        businessEntrance.setPicNames(jo.getString("PicNames"));
                    if (ProtocolParser.hasValue(jo, "Param"))
                        businessEntrance.setParam(jo.getString("Param"));
                    if (ProtocolParser.hasValue(jo, "Val"))
                        businessEntrance.setPfType(jo.getString("Val"));
                    if (ProtocolParser.hasValue(jo, "PfType"))
                        businessEntrance.setPfType(jo.getString("PfType"));
                    if (ProtocolParser.hasValue(jo, "MainType"))
                        businessEntrance.setMainType(jo.getString("MainType"));

                    businessEntranceList.add(businessEntrance);

                }
                mainBusiness.setBusinessEntranceList(businessEntranceList);
                mainBusinessList.add(new KeyValue(type, subtype, businessEntranceList));
            } else if ("charge".equalsIgnoreCase(type)) {
                // Every element writes into a single Recharge, so when several elements carry
                // PicNames the last one read sets the picture.
                MainBusiness.Recharge recharge = new MainBusiness.Recharge();

                LogHelper.logInfo("recharge", array.toString());

                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    if (ProtocolParser.hasValue(jo, "PicNames"))
                        recharge.setPicName(jo.getString("PicNames"));
                }
                mainBusiness.setRecharge(recharge);
                mainBusinessList.add(new KeyValue(type, subtype, recharge));
            } else if ("dishes_recommend".equalsIgnoreCase(type)) {

                // Parsed field for field like new_mini_square_entrance, with the same
                // Txt-over-Name and PfType-over-Val order. The list is stored through
                // setCaipuEntranceList instead.
                ArrayList<MainBusiness.BusinessEntrance> businessEntranceList = new ArrayList<>();

                LogHelper.logInfo("dishes_recommend", array.toString());

                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    MainBusiness.BusinessEntrance businessEntrance = new MainBusiness.BusinessEntrance();

                    if (ProtocolParser.hasValue(jo, "Name"))
                        businessEntrance.setName(jo.getString("Name"));
                    if (ProtocolParser.hasValue(jo, "Txt"))
                        businessEntrance.setName(jo.getString("Txt"));
                    if (ProtocolParser.hasValue(jo, "PicNames"))
                        businessEntrance.setPicNames(jo.getString("PicNames"));
                    if (ProtocolParser.hasValue(jo, "Param"))
                        businessEntrance.setParam(jo.getString("Param"));
                    if (ProtocolParser.hasValue(jo, "Val"))
                        businessEntrance.setPfType(jo.getString("Val"));
                    if (ProtocolParser.hasValue(jo, "PfType"))
                        businessEntrance.setPfType(jo.getString("PfType"));
                    if (ProtocolParser.hasValue(jo, "MainType"))
                        businessEntrance.setMainType(jo.getString("MainType"));

                    businessEntranceList.add(businessEntrance);
                }
                mainBusiness.setCaipuEntranceList(businessEntranceList);
                mainBusinessList.add(new KeyValue(type, subtype, businessEntranceList));
            } else if ("business_circle".equalsIgnoreCase(type)) {
                ArrayList<MainBusiness.BusinessCircle> businessCircleList = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    MainBusiness.BusinessCircle businessCircle = new MainBusiness.BusinessCircle();

                    if (ProtocolParser.hasValue(jo, "Name"))
                        businessCircle.setName(jo.getString("Name"));
                    if (ProtocolParser.hasValue(jo, "PicNames"))
                        businessCircle.setPicNames(jo.getString("PicNames"));
                    // Distance and coordinates are kept as the strings that arrive, with no
                    // numeric parsing here.
                    if (ProtocolParser.hasValue(jo, "ShowDistance"))
                        businessCircle.setShowDistance(jo.getString("ShowDistance"));
                    if (ProtocolParser.hasValue(jo, "Lat"))
                        businessCircle.setLat(jo.getString("Lat"));
                    if (ProtocolParser.hasValue(jo, "Lng"))
                        businessCircle.setLng(jo.getString("Lng"));

                    businessCircleList.add(businessCircle);

                }
                mainBusiness.setBusinessCircleList(businessCircleList);
                mainBusinessList.add(new KeyValue(type, subtype, businessCircleList));
            } else if ("ranking_recommend".equalsIgnoreCase(type)) {

                ArrayList<MainBusiness.Ranking> rankingList = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    MainBusiness.Ranking ranking = new MainBusiness.Ranking();

                    if (ProtocolParser.hasValue(jo, "Txt"))
                        ranking.setTxt(jo.getString("Txt"));
                    if (ProtocolParser.hasValue(jo, "PicNames"))
                        ranking.setPicNames(jo.getString("PicNames"));
                    // TopPic is stored through setTopPicNames, separately from PicNames.
                    if (ProtocolParser.hasValue(jo, "TopPic"))
                        ranking.setTopPicNames(jo.getString("TopPic"));
                    if (ProtocolParser.hasValue(jo, "Param"))
                        ranking.setParam(jo.getString("Param"));

                    rankingList.add(ranking);

                }
                mainBusiness.setRankList(rankingList);
                mainBusinessList.add(new KeyValue(type, subtype, rankingList));
            } else if ("all_hotel".equalsIgnoreCase(type) || "hk_hotel".equalsIgnoreCase(type)) {
                ArrayList<MainBusiness.AllHotel> allHotelList = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    MainBusiness.AllHotel allHotel = new MainBusiness.AllHotel();

                    if (ProtocolParser.hasValue(jo, "hotelid"))
                        allHotel.setHotelid(jo.getString("hotelid"));
                    if (ProtocolParser.hasValue(jo, "picnames"))
                        allHotel.setPicnames(jo.getString("picnames"));
                    if (ProtocolParser.hasValue(jo, "namechn"))
                        allHotel.setNamechn(jo.getString("namechn"));
                    if (ProtocolParser.hasValue(jo, "nameeng"))
                        allHotel.setNameeng(jo.getString("nameeng"));
                    if (ProtocolParser.hasValue(jo, "country_name"))
                        allHotel.setCountry_name(jo.getString("country_name"));
                    if (ProtocolParser.hasValue(jo, "city_name"))
                        allHotel.setCity_name(jo.getString("city_name"));
                    if (ProtocolParser.hasValue(jo, "star"))
                        allHotel.setStar(jo.getString("star"));
                    if (ProtocolParser.hasValue(jo, "min_price"))
                        allHotel.setMin_price(jo.getString("min_price"));
                    if (ProtocolParser.hasValue(jo, "currency"))
                        allHotel.setCurrency(jo.getString("currency"));
                    allHotelList.add(allHotel);
                }
                // type has already matched one of the two names, so exactly one of these inner
                // branches runs.
                if ("all_hotel".equalsIgnoreCase(type)) {
                    mainBusiness.setAllHotelList(allHotelList);
                    mainBusinessList.add(new KeyValue(type, subtype, allHotelList));
                } else if ("hk_hotel".equalsIgnoreCase(type)) {
                    mainBusiness.setLocalHotelList(allHotelList);
                    mainBusinessList.add(new KeyValue(type, subtype, allHotelList));
                }
            } else if ("new_busineess_recommend".equalsIgnoreCase(type)) {
                // Reuses AllHotel for recommendation items. MutableId maps to the hotel id and
                // MainPic to the picture. Name fills both the namechn and nameeng fields, and Type
                // is copied as well.
                ArrayList<MainBusiness.AllHotel> allHotelList = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    MainBusiness.AllHotel allHotel = new MainBusiness.AllHotel();

                    if (ProtocolParser.hasValue(jo, "MutableId"))
                        allHotel.setHotelid(jo.getString("MutableId"));
                    if (ProtocolParser.hasValue(jo, "MainPic"))
                        allHotel.setPicnames(jo.getString("MainPic"));
                    if (ProtocolParser.hasValue(jo, "Name"))
                        allHotel.setNamechn(jo.getString("Name"));
                    if (ProtocolParser.hasValue(jo, "Name"))
                        allHotel.setNameeng(jo.getString("Name"));
                    if (ProtocolParser.hasValue(jo, "Type"))
                        allHotel.setType(jo.getString("Type"));
                    allHotelList.add(allHotel);
                }
                mainBusiness.setTuijianlList(allHotelList);
                mainBusinessList.add(new KeyValue(type, subtype, allHotelList));
            } else if ("all_city".equalsIgnoreCase(type)) {
                ArrayList<MainBusiness.AllCity> allCityList = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    MainBusiness.AllCity allCity = new MainBusiness.AllCity();

                    // Each city field is optional and copied only when hasValue accepts it.
                    if (ProtocolParser.hasValue(jo, "cityid")) allCity.setCityid(jo.getString("cityid"));
                    if (ProtocolParser.hasValue(jo, "city"))
                        allCity.setCity(jo.getString("city"));
                    if (ProtocolParser.hasValue(jo, "picnames"))
                        allCity.setPicnames(jo.getString("picnames"));
                    if (ProtocolParser.hasValue(jo, "countryid"))
                        allCity.setCountryid(jo.getString("countryid"));
                    allCityList.add(allCity);
                }
                mainBusiness.setAllCityList(allCityList);
                mainBusinessList.add(new KeyValue(type, subtype, allCityList));
            } else if ("hk_business".equalsIgnoreCase(type)) {
                ArrayList<Business> businessList = new ArrayList<>();
                // Unlike the other branches, each element is parsed inside its own try/catch. An
                // item that ProducerWebService.parseBusiness throws on is skipped after its stack
                // trace is printed, and the remaining items are kept.
                for (int j = 0; j < array.length(); j++) {
                    try {
                        businessList.add(ProducerWebService.parseBusiness(array.getJSONObject(j)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mainBusiness.setBusinessList(businessList);
                mainBusinessList.add(new KeyValue(type, subtype, businessList));
            } else if ("ec_group".equalsIgnoreCase(type)) {
                ProductInfoBean productInfoBean = new ProductInfoBean();
                List<CategoriesBean> data;
                // When several elements carry "data" or "url", the last one read sets the bean's
                // value. Each category needs both "name" and "source", or getString throws and
                // ends the whole parse.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    if (ProtocolParser.hasValue(jo, "data")) {
                        JSONArray jsonArray = jo.getJSONArray("data");
                        data = new ArrayList<>();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(k);
                            CategoriesBean categoriesBean = new CategoriesBean();
                            categoriesBean.setName(jsonObject1.getString("name"));
                            categoriesBean.setSource(jsonObject1.getString("source"));
                            data.add(categoriesBean);
                        }
                        productInfoBean.setData(data);
                    }
                    if (ProtocolParser.hasValue(jo, "url")) {
                        productInfoBean.setUrl(jo.getString("url"));
                    }
                }
                mainBusiness.setProductInfoBean(productInfoBean);
                mainBusinessList.add(new KeyValue(type, subtype, productInfoBean));
            }
            else if ("ec_flash_sale".equalsIgnoreCase(type)) {
                FlashSalesInfoBean flashSalesInfoBean = new FlashSalesInfoBean();
                // stm and etm are read from the module entry itself, not from info. A missing
                // value (optString gives "") or a non-numeric one makes Long.parseLong throw
                // NumberFormatException. That exception is unchecked and escapes the method.
                flashSalesInfoBean.setStm(Long.parseLong(listDetail.optString("stm")));
                flashSalesInfoBean.setEtm(Long.parseLong(listDetail.optString("etm")));
                flashSalesInfoBean.setType(type);
                flashSalesInfoBean.setSubtype(subtype);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    if (ProtocolParser.hasValue(jo, "goods")) {
                        JSONArray jsonArray = jo.getJSONArray("goods");
                        List<FlashSalesBean> data = new ArrayList<>();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(k);
                            FlashSalesBean flashSalesBean = new FlashSalesBean();
                            // Within each goods item only "num" is required, via getInt. act_price
                            // falls back to "0.00", and the other fields fall back to an empty
                            // string or zero.
                            flashSalesBean.setTitle(jsonObject1.optString("title"));
                            flashSalesBean.setAct_price(jsonObject1.optString("act_price", "0.00"));
                            flashSalesBean.setGoods_id(jsonObject1.optString("goods_id"));
                            flashSalesBean.setMain_pic(jsonObject1.optString("main_pic"));
                            flashSalesBean.setNum(jsonObject1.getInt("num"));
                            flashSalesBean.setSales_num(jsonObject1.optInt("sales_num"));
                            flashSalesBean.setSource(jsonObject1.optString("source"));
                            flashSalesBean.setShow_currency(jsonObject1.optString("show_currency"));
                            data.add(flashSalesBean);
                        }
                        flashSalesInfoBean.setGoods(data);
                    }
                    // The module title comes from the info element, while the goods titles come
                    // from the items inside "goods".
                    if (ProtocolParser.hasValue(jo, "title")) {
                        flashSalesInfoBean.setTitle(jo.optString("title"));
                    }
                }
                mainBusiness.setFlashSalesInfoBean(flashSalesInfoBean);
                mainBusinessList.add(new KeyValue(type, subtype, flashSalesInfoBean));
            }
            else if ("ec_offers".equalsIgnoreCase(type)) {
                PoundShopInfoBean poundShopInfoBean = new PoundShopInfoBean();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    // Each entry of "goods" is a category holding its own nested "goods" array.
                    // That array is read with getJSONArray, so a category without it throws
                    // JSONException.
                    if (ProtocolParser.hasValue(jo, "goods")) {
                        JSONArray jsonArray = jo.getJSONArray("goods");
                        List<PoundShopBean> data = new ArrayList<>();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(k);
                            PoundShopBean categoriesBean = new PoundShopBean();
                            categoriesBean.setTitle(jsonObject1.optString("title"));
                            categoriesBean.setSubtitle(jsonObject1.optString("subtitle"));
                            // Each category starts with an empty list, and the loop below appends
                            // its items through getGoods().
                            categoriesBean.setGoods(new ArrayList<>());
                            JSONArray goods = jsonObject1.getJSONArray("goods");
                            for (int l = 0; l < goods.length(); l++) {
                                JSONObject goodsJs = (JSONObject) goods.get(l);
                                // Goods is an inner class of PoundShopBean, so each item is
                                // created through its category instance. requireNonNull on the
                                // freshly constructed category always passes.
                                PoundShopBean.Goods good = Objects.requireNonNull(categoriesBean).new Goods();
                                good.setGoods_id(goodsJs.optString("goods_id"));
                                good.setMain_pic(goodsJs.optString("main_pic"));
                                good.setSource(goodsJs.optString("source"));
                                categoriesBean.getGoods().add(good);
                            }

                            data.add(categoriesBean);
                        }
                        poundShopInfoBean.setGoods(data);
                    }
                    if (ProtocolParser.hasValue(jo, "title")) {
                        poundShopInfoBean.setTitle(jo.optString("title"));
                    }
                    mainBusiness.setEc_offers(poundShopInfoBean);
                    mainBusinessList.add(new KeyValue(type, subtype, poundShopInfoBean));
                }
            }
            else if ("ec_offers_act".equalsIgnoreCase(type)) {
                // Parsed exactly like ec_offers, including the nested category and item arrays.
                // The bean is stored through setEc_offers_act instead.
                PoundShopInfoBean poundShopInfoBean = new PoundShopInfoBean();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jo = (JSONObject) array.get(j);
                    if (ProtocolParser.hasValue(jo, "goods")) {
                        JSONArray jsonArray = jo.getJSONArray("goods");
                        List<PoundShopBean> data = new ArrayList<>();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(k);
                            PoundShopBean categoriesBean = new PoundShopBean();
                            categoriesBean.setTitle(jsonObject1.optString("title"));
                            categoriesBean.setSubtitle(jsonObject1.optString("subtitle"));
                            categoriesBean.setGoods(new ArrayList<>());
                            JSONArray goods = jsonObject1.getJSONArray("goods");
                            for (int l = 0; l < goods.length(); l++) {
                                JSONObject goodsJs = (JSONObject) goods.get(l);
                                PoundShopBean.Goods good = Objects.requireNonNull(categoriesBean).new Goods();
                                good.setGoods_id(goodsJs.optString("goods_id"));
                                good.setMain_pic(goodsJs.optString("main_pic"));
                                good.setSource(goodsJs.optString("source"));
                                categoriesBean.getGoods().add(good);
                            }

                            data.add(categoriesBean);
                        }
                        poundShopInfoBean.setGoods(data);
                    }
                    if (ProtocolParser.hasValue(jo, "title")) {
                        poundShopInfoBean.setTitle(jo.optString("title"));
                    }

                    mainBusiness.setEc_offers_act(poundShopInfoBean);
                    mainBusinessList.add(new KeyValue(type, subtype, poundShopInfoBean));
                }
            }
        }


        // Reached only when no exception has left the loop. The raw response text is therefore
        // passed to SharedPrefs.putStringToFile, with "home_all" and "App_Mall", only after a
        // complete parse.
        SharedPrefs.putStringToFile(context, "home_all", result, "App_Mall");

        responseData.setData(mainBusiness);
        return mainBusinessList;
    }
}
