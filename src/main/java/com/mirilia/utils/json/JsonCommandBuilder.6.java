package com.mirilia.utils.json;

import android.text.TextUtils;

import com.mirilia.account.PasswordManager;
import com.mirilia.model.ota.UserInfoBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.model.shop.OrderGoods;
import com.mirilia.model.shop.UseCoupon;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.ProducerWebService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn server JSON into shop models and build request bodies. Every builder
 * calls addHeaders first, then fills a "Command" object whose keys are command names and whose
 * values are those commands' parameters.
 */
public class JsonCommandBuilder {

    public static final String PROTOCOL_KEY = "Protocol";
    public static final String COMMAND_NUM_KEY = "CommandNum";
    public static final String CMD_NUM_KEY = "cmdnum";
    public static final String SYSTEM_KEY = "System";
    public static final String SESSION_ID_KEY = "SessionId";
    public static final String PACKAGE_NAME_KEY = "PackageName";
    public static final String KIND_S = "s";

    public static final String GET_MY_FEED_LIST = "GETMYFEEDLIST";

    /**
     * Maps one order object onto an Order. A setter runs only when ProtocolParser.hasValue accepts
     * the key, so absent keys leave the Order's own defaults. A malformed "Coupon" or "Goods"
     * array, or a wrongly typed top-level goods field, throws JSONException out of this method.
     * Errors inside a coupon's "coupon" or a goods item's "goods_detail" are caught per item.
     */
    public static Order parseOrder(JSONObject mJSON) throws JSONException {

        Order order = new Order();

        if (ProtocolParser.hasValue(mJSON, "logistics")) {
            order.setLogistics(mJSON.optString("logistics"));
        }

        if (ProtocolParser.hasValue(mJSON, "order_id")){
            order.setOrder_number(mJSON.optString("order_id"));
        }

        if (ProtocolParser.hasValue(mJSON, "currency")){
            order.setCurrency(mJSON.optString("currency"));
        }

        if (ProtocolParser.hasValue(mJSON, "pay_way")) {
            order.setPay_way(mJSON.optString("pay_way"));
        }

        // optDouble returns NaN instead of throwing when the value is not numeric, so
        // "act_price":"abc" stores NaN. optInt and optLong return 0 in the same case.
        if (ProtocolParser.hasValue(mJSON, "act_price")) {
            order.setAct_price(mJSON.optDouble("act_price"));
        }

        if (ProtocolParser.hasValue(mJSON, "sale_price")) {
            order.setSale_price(mJSON.optDouble("sale_price"));
        }

        if (ProtocolParser.hasValue(mJSON, "plat_coupon_price")) {
            order.setPlat_coupon_price(mJSON.optDouble("plat_coupon_price"));
        }

        if (ProtocolParser.hasValue(mJSON, "order_status")) {
            order.setOrder_state(mJSON.optInt("order_status"));
        }

        if (ProtocolParser.hasValue(mJSON, "order_status_des")) {
            order.setOrder_status_des(mJSON.optString("order_status_des"));
        }

        if (ProtocolParser.hasValue(mJSON, "order_time")) {
            order.setOrder_date(mJSON.optLong("order_time"));
        }

        if (ProtocolParser.hasValue(mJSON, "business_id")) {
            order.setBusiness_id(mJSON.optInt("business_id"));
        }
        if (ProtocolParser.hasValue(mJSON, "Credit_last4")) {
            order.setCredit_last4(mJSON.optString("Credit_last4"));
        }
        if (ProtocolParser.hasValue(mJSON, "shanhui_id")) {
            order.setShanhui_id(mJSON.optInt("shanhui_id"));
        }

        if (ProtocolParser.hasValue(mJSON, "type")) {
            order.setType(mJSON.optString("type"));
        }

        if (ProtocolParser.hasValue(mJSON, "reduce_price")) {
            order.setReduce_price(mJSON.optDouble("reduce_price"));
        }


        // The Business is attached before any of its fields are read, so the order carries one
        // whenever this key passes hasValue, however much of it gets filled.
        if (ProtocolParser.hasValue(mJSON, "Business")) {
            Business business = new Business();
            order.setBusiness(business);
            // If "Business" is not an object, the exception is only printed and jsonBusiness stays
            // null for the checks below.
            JSONObject jsonBusiness = null;
            try {
                jsonBusiness = mJSON.getJSONObject("Business");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Lng")) {
                business.setLng(jsonBusiness.optString("Lng"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Lat")) {
                business.setLat(jsonBusiness.optString("Lat"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Name")) {
                business.setName(jsonBusiness.optString("Name"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Location")) {
                business.setLocation(jsonBusiness.optString("Location"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Ranking")) {
                business.setRank(jsonBusiness.optString("Ranking"));
            }
            // Unlike the order prices above, a non-numeric min_pay_money becomes 0 rather than
            // NaN.
            if (ProtocolParser.hasValue(jsonBusiness, "min_pay_money")) {
                business.setMin_pay_money(jsonBusiness.optDouble("min_pay_money", 0));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "TagBusinessArea")) {
                business.setTagBusinessArea(jsonBusiness.optString("TagBusinessArea"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "TagMovent")) {
                business.setTagMovent(jsonBusiness.optString("TagMovent"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Tag")) {
                business.setTag(jsonBusiness.optString("Tag"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "PfType")) {
                business.setPfType(jsonBusiness.optString("PfType"));
            }

            if (ProtocolParser.hasValue(jsonBusiness, "currency_unit")) {
                business.setCurrency_unit(jsonBusiness.optString("currency_unit"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "currency_symbols")) {
                business.setCurrency_symbols(jsonBusiness.optString("currency_symbols"));
            }

            if (ProtocolParser.hasValue(jsonBusiness, "Country")) {
                business.setCountry(jsonBusiness.optString("Country"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "City")) {
                business.setCity(jsonBusiness.optString("City"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "BusinessId")) {
                business.setBusinessId(jsonBusiness.optString("BusinessId"));
            }
            // "BusinessId" and "business_id" fill the same field. The snake_case key is read
            // second, so it wins when both are present.
            if (ProtocolParser.hasValue(jsonBusiness, "business_id")) {
                business.setBusinessId(jsonBusiness.optString("business_id"));
            }
            // Read after "Name", so it overwrites that value when both spellings are present.
            if (ProtocolParser.hasValue(jsonBusiness, "name")) {
                business.setName(jsonBusiness.optString("name"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "ShareUrl")) {
                business.setShareUrl(jsonBusiness.optString("ShareUrl"));
            }
            if (ProtocolParser.hasValue(jsonBusiness, "Tel")) {
                business.setTel(jsonBusiness.optString("Tel"));
            }
        }

        if (ProtocolParser.hasValue(mJSON, "Coupon")) {

            // getJSONArray throws if "Coupon" is not an array, and that exception leaves this
            // method. The list is attached before it is filled, so an empty array still gives the
            // order an empty, non-null coupon list.
            JSONArray jsonArrayCoupon = mJSON.getJSONArray("Coupon");
            List<CouponOrder> couponList = new ArrayList<>();
            order.setCouponList(couponList);
            if (jsonArrayCoupon != null && jsonArrayCoupon.length()>0) {
                for(int i=0;i<jsonArrayCoupon.length();i++) {
                    JSONObject object = jsonArrayCoupon.getJSONObject(i);
                    CouponOrder couponOrder = new CouponOrder();
                    // The coupon is added before its fields are set, so one whose nested "coupon"
                    // fails to parse stays in the list without a ticket.
                    couponList.add(couponOrder);

                    if (ProtocolParser.hasValue(object, "stm")) {
                        couponOrder.setStm(object.optDouble("stm"));
                    }

                    if (ProtocolParser.hasValue(object, "etm")) {
                        couponOrder.setEtm(object.optDouble("etm"));
                    }
                    if (ProtocolParser.hasValue(object, "use_time")) {
                        couponOrder.setUse_time(object.optDouble("use_time"));
                    }
                    if (ProtocolParser.hasValue(object, "coupon_code")) {
                        couponOrder.setCoupon_code(object.optString("coupon_code"));
                    }
                    if (ProtocolParser.hasValue(object, "act_price")) {
                        couponOrder.setAct_price(object.optInt("act_price"));
                    }
                    if (ProtocolParser.hasValue(object, "status")) {
                        couponOrder.setStatus(object.optInt("status"));
                    }
                    if (ProtocolParser.hasValue(object, "refund_apply")) {
                        couponOrder.setRefund_apply(object.optLong("refund_apply"));
                    }
                    if (ProtocolParser.hasValue(object, "refund_review")) {
                        couponOrder.setRefund_review(object.optLong("refund_review"));
                    }
                    try {
                        // "coupon" holds a JSON object encoded as a string, hence the second
                        // parse. A failure is printed and skipped so the remaining coupons are
                        // still read.
                        if (ProtocolParser.hasValue(object, "coupon")) {
                            couponOrder.setCoupon(ProducerWebService.parseBusinessTicket(new JSONObject(object.getString("coupon"))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (ProtocolParser.hasValue(mJSON, "Goods")) {
            // getJSONArray throws if "Goods" is not an array. goodsList is set on the order even
            // when the array is empty.
            JSONArray jsonArrayGoods = mJSON.getJSONArray("Goods");
            List<OrderGoods> goodsList = new ArrayList<>();
            if (jsonArrayGoods != null && jsonArrayGoods.length() >0) {
                for (int i = 0; i < jsonArrayGoods.length(); i++) {
                    JSONObject object = jsonArrayGoods.getJSONObject(i);
                    OrderGoods goods = new OrderGoods();

                    // These typed getters throw on a wrong type and sit outside the try below. One
                    // malformed field therefore fails the whole parseOrder call, not just this
                    // item.
                    if (ProtocolParser.hasValue(object, "goods_id")) {
                        goods.setGoods_id(object.getString("goods_id"));
                    }
                    if (ProtocolParser.hasValue(object, "note")) {
                        LogHelper.logInfo("order_note", object.getString("note"));
                        goods.setNote(object.getString("note"));
                    }
                    if (ProtocolParser.hasValue(object, "goods_name")) {
                        goods.setGoods_name(object.getString("goods_name"));
                    }
                    if (ProtocolParser.hasValue(object, "Description")) {
                        goods.setGoods_describle(object.getString("Description"));
                    }
                    if (ProtocolParser.hasValue(object, "goods_num")) {
                        goods.setGoods_num(object.getInt("goods_num"));
                    }
                    if (ProtocolParser.hasValue(object, "type")) {
                        goods.setType(object.getString("type"));
                    }
                    if (ProtocolParser.hasValue(object, "total_price")) {
                        goods.setTotal_price(object.getDouble("total_price"));
                    }

                    // Top-level "picnames" is comma-separated, e.g. "a.jpg,b.jpg" gives two
                    // entries. split drops trailing empty parts, so "a.jpg," gives one. An empty
                    // string leaves picnames unset.
                    if (ProtocolParser.hasValue(object, "picnames")) {
                        String picname = object.getString("picnames");
                        if (!StringUtils.isEmpty(picname)) {
                            String[] pics = picname.split(",");
                            if (pics != null) {
                                goods.setPicnames(Arrays.asList(pics));
                            }
                        }
                    }

                    try {
                        if (ProtocolParser.hasValue(object, "goods_detail")) {
                            // "goods_detail" holds a JSON object encoded as a string. If anything
                            // in this block throws, the fields set before the failure are kept and
                            // the item is still added.
                            JSONObject detail = new JSONObject(object.optString("goods_detail"));

                            if (ProtocolParser.hasValue(detail, "pictures")) {
                                String picture = detail.optString("pictures");
                                if (!TextUtils.isEmpty(picture)) {
                                    // Only the first picture is kept, so "p1.jpg,p2.jpg" stores
                                    // "p1.jpg".
                                    goods.setPictures(picture.split(",")[0]);
                                }
                            }

                            // This value is appended whole as one entry, not split on commas. It
                            // goes after any entries taken from the top-level "picnames".
                            if (ProtocolParser.hasValue(detail, "picnames")) {
                                String picname = detail.optString("picnames");
                                if (!TextUtils.isEmpty(picname)) {
                                    if (goods.getPicnames() == null) {
                                        List<String> pics = new ArrayList<String>();
                                        pics.add(picname);
                                        goods.setPicnames(pics);
                                    } else {
                                        goods.getPicnames().add(picname);
                                    }
                                }
                            }

                            if (ProtocolParser.hasValue(detail, "main_pic")) {
                                String main_pic = detail.optString("main_pic");
                                if (!TextUtils.isEmpty(main_pic)) {
                                    goods.setMain_pic(main_pic);
                                }
                            }

                            // Dashes become slashes, e.g. "2015-10-01" is stored as "2015/10/01".
                            // Values without a dash are stored unchanged.
                            if (ProtocolParser.hasValue(detail, "use_date")) {
                                String use_date = detail.getString("use_date");
                                if (!StringUtils.isEmpty(use_date) && use_date.contains("-")) {
                                    goods.setInt_date(use_date.replace("-", "/"));
                                } else {
                                    goods.setInt_date(use_date);
                                }
                            }

                            // checkin writes the same field as use_date and runs after it, so it
                            // wins when both are present.
                            if (ProtocolParser.hasValue(detail, "checkin")) {//酒店类订单入住日期格式为2015-10-01
                                String checkin = detail.optString("checkin");
                                if (!StringUtils.isEmpty(checkin) && checkin.contains("-")) {
                                    goods.setInt_date(checkin.replace("-", "/"));
                                } else {
                                    goods.setInt_date("" + checkin);
                                }
                            }

                            if (ProtocolParser.hasValue(detail, "checkout")) {//酒店类订单离开日期格式为2015-10-01
                                String checkout = detail.getString("checkout");
                                if (!StringUtils.isEmpty(checkout) && checkout.contains("-")) {
                                    goods.setOut_date(checkout.replace("-", "/"));
                                } else {
                                    goods.setOut_date("" + checkout);
                                }
                            }

                            // "user_info" holds a JSON array encoded as a string. Missing person
                            // fields become empty strings through optString. peopleList is set
                            // only when the array has at least one entry.
                            if (ProtocolParser.hasValue(detail, "user_info")) {
                                JSONArray jsonarray = new JSONArray(detail.optString("user_info"));
                                if (jsonarray != null && jsonarray.length() > 0) {
                                    List<UserInfoBean> peopleList = new ArrayList<UserInfoBean>();
                                    JSONObject childObj = null;
                                    for (int j = 0; j < jsonarray.length(); j++) {
                                        childObj = jsonarray.getJSONObject(j);
                                        if (childObj != null) {
                                            UserInfoBean userInfo = new UserInfoBean();
                                            userInfo.setNation(childObj.optString("nation"));
                                            userInfo.setEmail(childObj.optString("email"));
                                            userInfo.setTel(childObj.optString("tel"));
                                            userInfo.setFirst_name(childObj.optString("first_name"));
                                            userInfo.setLast_name(childObj.optString("last_name"));
                                            peopleList.add(userInfo);
                                        }
                                    }
                                    goods.setPeopleList(peopleList);
                                }
                            }

                        }
                    } catch (Exception e){
                        // Only the message is logged, and the goods item is still added below.
                        LogHelper.logCrash(e.getMessage());
                    }
                    goodsList.add(goods);
                }
            }
            order.setGoodsList(goodsList);
        }

        return order;
    }

    /**
     * Null or empty input yields an empty list, never null. One malformed element throws and
     * discards the whole list.
     */
    public static List<UseCoupon> parseUseCoupons(JSONArray mJSON) throws JSONException {
        List<UseCoupon> couponsList = new ArrayList<UseCoupon>();
        if (mJSON != null && mJSON.length() > 0){
            for (int i=0;i<mJSON.length();i++){
                couponsList.add(parseUseCoupon(mJSON.getJSONObject(i)));
            }
        }
        return couponsList;
    }

    /**
     * Unlike the order parser, these typed getters throw JSONException when a present value cannot
     * be coerced, e.g. "price":"abc".
     */
    public static UseCoupon parseUseCoupon(JSONObject mJSON) throws JSONException {
        UseCoupon uc =new UseCoupon();
        if (ProtocolParser.hasValue(mJSON, "id")) {
            uc.setId(mJSON.getInt("id"));
        }
        if (ProtocolParser.hasValue(mJSON, "uid")) {
            uc.setUid(mJSON.getString("uid"));
        }
        if (ProtocolParser.hasValue(mJSON, "title")) {
            uc.setTitle(mJSON.getString("title"));
        }
        if (ProtocolParser.hasValue(mJSON, "stm")) {
            uc.setStm(mJSON.getInt("stm"));
        }
        if (ProtocolParser.hasValue(mJSON, "etm")) {
            uc.setEtm(mJSON.getInt("etm"));
        }
        if (ProtocolParser.hasValue(mJSON, "status")) {
            uc.setStatus(mJSON.getInt("status"));
        }
        if (ProtocolParser.hasValue(mJSON, "currency")) {
            uc.setCurrency(mJSON.getString("currency"));
        }
        if (ProtocolParser.hasValue(mJSON, "currency_unit")) {
            uc.setCurrency_unit(mJSON.getString("currency_unit"));
        }
        if (ProtocolParser.hasValue(mJSON, "country")) {
            uc.setCountry(mJSON.getString("country"));
        }
        if (ProtocolParser.hasValue(mJSON, "city")) {
            uc.setCity(mJSON.getString("city"));
        }
        if (ProtocolParser.hasValue(mJSON, "price")) {
            uc.setPrice(mJSON.getDouble("price"));
        }
        if (ProtocolParser.hasValue(mJSON, "min_use_price")) {
            uc.setMin_use_price(mJSON.getDouble("min_use_price"));
        }
        if (ProtocolParser.hasValue(mJSON, "limit_goods_type")) {
            uc.setLimit_goods_type(mJSON.getString("limit_goods_type"));
        }
        if (ProtocolParser.hasValue(mJSON, "limit_business_type")) {
            uc.setLimit_business_type(mJSON.getString("limit_business_type"));
        }
        if (ProtocolParser.hasValue(mJSON, "to_users")) {
            uc.setTo_users(mJSON.getString("to_users"));
        }
        if (ProtocolParser.hasValue(mJSON, "limit_business_type_des")) {
            uc.setLimit_business_type_des(mJSON.getString("limit_business_type_des"));
        }

        return uc;

    }


    /**
     * 解析订单状态
     */
    public static String parseUpdateOrderStatus(String jSONString) throws JSONException {
        // Returns order_id only when Command.UPDATEORSERSTATUS.Result is 1. Any other result, or a
        // missing order_id, yields an empty string. A missing Command or UPDATEORSERSTATUS object
        // throws JSONException.
        LogHelper.logInfo("JsonParse", "getMyOrder mJSON" + jSONString);
        JSONObject alljSON = new JSONObject(jSONString);
        // This runs before the result check, so it also happens for failed updates.
        syncServerTime(alljSON);


        String order_id = "";
        JSONObject cmdObject = alljSON.getJSONObject("Command");
        JSONObject resultObject = cmdObject.getJSONObject("UPDATEORSERSTATUS");
        if (1 == resultObject.getInt("Result")) {
            if (ProtocolParser.hasValue(resultObject, "order_id")) {
                order_id = resultObject.getString("order_id");
            }
        }
        return order_id;
    }



    /**
     * add goodsInfoCommand and exchangeRateCommand
     */
    public static String goodsInfoCommand(String code, String feedId, int rows) {
        // GETGOODSINFO and GETEXCHANGERATE go out in one request; the exchange-rate command takes
        // an empty parameter object. As in every builder here, a JSONException is only printed and
        // the partly built object is still returned. A null code or feedId drops that key, because
        // JSONObject.put removes the mapping for a null value.
        JSONObject goodsCommandJson = new JSONObject();
        try {
            addHeaders(goodsCommandJson);

            JSONObject truCommandJson = new JSONObject();
            goodsCommandJson.put("Command", truCommandJson);

            JSONObject goodsInfoJson = new JSONObject();
            goodsInfoJson.put("Code", code);
            goodsInfoJson.put("FeedId", feedId);
            goodsInfoJson.put("Rows", rows);

            truCommandJson.put("GETGOODSINFO", goodsInfoJson);
            truCommandJson.put("GETEXCHANGERATE", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return goodsCommandJson.toString();
    }
    public static String exchangeRateCommand() { //获取汇率
        JSONObject exchangeRateCommandJson = new JSONObject();
        try {
            addHeaders(exchangeRateCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            exchangeRateCommandJson.put("Command", trueCommandJson);

            trueCommandJson.put("GETEXCHANGERATE", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return exchangeRateCommandJson.toString();
    }


    /**
     * add orders
     */
    public static String addOrdersCommand(String code, int rows, JSONObject order) {
        // The single order is wrapped in a one-element "order" array.
        JSONObject addOrdersJson = new JSONObject();

        try {
            addHeaders(addOrdersJson);

            JSONObject trueCommandJson = new JSONObject();
            addOrdersJson.put("Command", trueCommandJson);
            JSONObject addOrdersTrueJson = new JSONObject();

            addOrdersTrueJson.put("Code", code);
            addOrdersTrueJson.put("Rows", rows);
            JSONArray orderJson = new JSONArray();
            addOrdersTrueJson.put("order", orderJson);

            orderJson.put(order);

            trueCommandJson.put("ADDORDERS", addOrdersTrueJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return addOrdersJson.toString();
    }

    /**
     * add businessInfoCommand
     */
    public static String businessInfoCommand(String pfType, String businessId, int rows, String param, String orderBy) {
        JSONObject businessInfoCommandJson = new JSONObject();

        try {
            addHeaders(businessInfoCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            businessInfoCommandJson.put("Command", trueCommandJson);

            JSONObject businessInfoJson = new JSONObject();
            // "Code" carries the businessId in this command. A null param or orderBy is left out
            // of the request.
            businessInfoJson.put("Code", businessId);
            businessInfoJson.put("PfType", pfType);
            businessInfoJson.put("Rows", rows);
            businessInfoJson.put("Param", param);
            businessInfoJson.put("OrderBy", orderBy);

            trueCommandJson.put("GETBUSINESSINFO", businessInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return businessInfoCommandJson.toString();

    }


    /**
     * add businessCircleCommand
     */
    public static String businessCircleCommand(double lat, double lng, int pfType, String code, String orderBy, int rows, String showDistance) {
        // Lat and Lng must be finite. put(String, double) throws for NaN or infinity, and the
        // catch then returns a request without GETBUSINESSCIRCLE.
        JSONObject businessNearByCommandJson = new JSONObject();

        try {
            addHeaders(businessNearByCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            businessNearByCommandJson.put("Command", trueCommandJson);

            JSONObject circleJson = new JSONObject();
            circleJson.put("Lat", lat);
            circleJson.put("Lng", lng);
            circleJson.put("PfType", pfType);
            circleJson.put("ShowDistance", showDistance);
            circleJson.put("Code", code);
            circleJson.put("OrderBy", orderBy);
            circleJson.put("Rows", rows);

            trueCommandJson.put("GETBUSINESSCIRCLE", circleJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return businessNearByCommandJson.toString();
    }

    /**
     * add businessDetailCommand, also checks whether the business is bookmarked
     */
    public static String businessDetailCommand(String businessId) {
        // One parameter object serves both GETBUSINESSDETAIL and CHECKBUSINESSISBOOKMARK, so both
        // carry the same BusinessId body.
        JSONObject businessDetailCommand = new JSONObject();
        try {
            addHeaders(businessDetailCommand);
            JSONObject trueCommandJson = new JSONObject();
            businessDetailCommand.put("Command", trueCommandJson);
            JSONObject businessDetail = new JSONObject();
            businessDetail.put("BusinessId", businessId);
            trueCommandJson.put("GETBUSINESSDETAIL", businessDetail);
            trueCommandJson.put("CHECKBUSINESSISBOOKMARK", businessDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return businessDetailCommand.toString();
    }

    /**
     * add businessFeedCommand
     */
    public static String businessFeedCommand(String business_id, String code, int rows) {

        JSONObject businessFeedCommandJson = new JSONObject();
        try {
            addHeaders(businessFeedCommandJson);

            JSONObject trueCommandJson = new JSONObject();
            businessFeedCommandJson.put("Command", trueCommandJson);

            JSONObject getBusinessFeedJson = new JSONObject();
            getBusinessFeedJson.put("BusinessId", business_id);
            getBusinessFeedJson.put("Code", code);
            getBusinessFeedJson.put("Rows", rows);

            trueCommandJson.put("GETBUSINESSFEED", getBusinessFeedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return businessFeedCommandJson.toString();

    }

    /**
     * add ratingStarCommand
     */
    public static String ratingStarCommand(String businessId, int star, int uid) {

        JSONObject ratingStarCommandJson = new JSONObject();

        try {
            addHeaders(ratingStarCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            ratingStarCommandJson.put("Command", trueCommandJson);

            // The parameters sit one level deeper, under "Rating".
            JSONObject ratingStarJson = new JSONObject();
            JSONObject ratingJson = new JSONObject();
            ratingJson.put("BusinessId", businessId);
            ratingJson.put("Uid", uid);
            ratingJson.put("Star", star);
            ratingStarJson.put("Rating", ratingJson);

            trueCommandJson.put("RATINGSTAR", ratingStarJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ratingStarCommandJson.toString();
    }

    /**
     * add hotelPriceStockCommand
     */
    public static String hotelPriceStockCommand(String goodsId, String start, String end, String code, int rows) {
        JSONObject hotelPriceStockCommandJson = new JSONObject();

        try {
            addHeaders(hotelPriceStockCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            hotelPriceStockCommandJson.put("Command", trueCommandJson);

            JSONObject hotelPriceStockJson = new JSONObject();
            hotelPriceStockJson.put("goods_id", goodsId);
            hotelPriceStockJson.put("startdate", start);
            hotelPriceStockJson.put("enddate", end);
            hotelPriceStockJson.put("Code", code);
            hotelPriceStockJson.put("Rows", rows);

            trueCommandJson.put("GETHOTELPRICESTOCK", hotelPriceStockJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hotelPriceStockCommandJson.toString();
    }

    /**
     * add businessShopCommand
     */
    public static String businessShopCommand(String tag_name, int rows) {
        JSONObject businessShopCommandJson = new JSONObject();
        try {
            addHeaders(businessShopCommandJson);

            JSONObject trueCommandJson = new JSONObject();
            businessShopCommandJson.put("Command", trueCommandJson);


            JSONObject businessShopJson = new JSONObject();
            businessShopJson.put("TagName", tag_name);
            businessShopJson.put("Rows", rows);

            trueCommandJson.put("GETBUSINESSSHOP", businessShopJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return businessShopCommandJson.toString();
    }

    /**
     * Bundles the optional credit card, member and coupon order commands;
     * "CommandOrder" lists the added commands in the order they were added.
     */
    public static String bundledOrderCommand(JSONArray jsonArray, JSONObject userMember, String favId, String token, CardBean cardBean) {

        // Each command name is appended to "CommandOrder" right after the command goes into
        // "Command". The array therefore lists only the commands present, in the fixed sequence
        // credit, member, coupon. With all three inputs null, both "Command" and "CommandOrder"
        // are empty.
        JSONObject bundledOrderCommandJson = new JSONObject();

        try {
            addHeaders(bundledOrderCommandJson);
            JSONObject trueCommandJson = new JSONObject();
            bundledOrderCommandJson.put("Command", trueCommandJson);
            JSONArray cmdOrderJson = new JSONArray();
            bundledOrderCommandJson.put("CommandOrder", cmdOrderJson);

            if (cardBean != null) {
                JSONObject addUserCreditJson = new JSONObject();
                addUserCreditJson.put("Uid", favId);
                addUserCreditJson.put("platform", cardBean.getPlatform());
                addUserCreditJson.put("token", token);

                JSONObject creditInfoJson = new JSONObject();
                creditInfoJson.put("Num", cardBean.getCardNum());
                creditInfoJson.put("ExpiryDate", cardBean.getDate());
                // credit_info is sent as a string holding JSON, not as a nested object.
                addUserCreditJson.put("credit_info", creditInfoJson.toString());
                addUserCreditJson.put("PayEvidence", PasswordManager.getInstance().getEncryptKey());
                addUserCreditJson.put("PayEvidenceType", "temporary");
                trueCommandJson.put("ADDUSERCREDIT", addUserCreditJson);
                cmdOrderJson.put("ADDUSERCREDIT");
            }

            if (userMember != null) {
                trueCommandJson.put("ADDUSERMEMBER", userMember);
                cmdOrderJson.put("ADDUSERMEMBER");
            }

            if (jsonArray != null) {
                // The coupon orders are wrapped under an "order" key, the same shape
                // addOrdersCommand uses.
                JSONObject orderJson = new JSONObject();
                orderJson.put("order", jsonArray);
                trueCommandJson.put("ADDBUSINESSCOUPON", orderJson);
                cmdOrderJson.put("ADDBUSINESSCOUPON");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundledOrderCommandJson.toString();
    }

    /**
     * add destinationCityCommand
     */
    public static String destinationCityCommand() {
        JSONObject destinationCityJSON = new JSONObject();
        try {
            addHeaders(destinationCityJSON);
            JSONObject trueCommandJson = new JSONObject();
            destinationCityJSON.put("Command", trueCommandJson);
            JSONObject citysData = new JSONObject();

            trueCommandJson.put("GETDESTINATIONCITY", citysData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return destinationCityJSON.toString();
    }

    /**
     * 目的地数据获取
     */
    public static String jlZoneDataCommand(int cityId) {
        JSONObject destinationJson = new JSONObject();
        try {
            addHeaders(destinationJson);

            JSONObject trueCommandJson = new JSONObject();
            destinationJson.put("Command", trueCommandJson);

            JSONObject destinationDataJson = new JSONObject();
            destinationDataJson.put("CityId", cityId);
            trueCommandJson.put("GETJLZONEDATA", destinationDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return destinationJson.toString();
    }
}
