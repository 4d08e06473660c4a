/*
 * Wraps the shop's order, coupon, refund, event and message services as JSON POST calls that
 * return at once and report their results later. Each public method builds an envelope: the common
 * head, plus a "Command" object holding one service key that maps to the request body. It posts
 * the envelope to the active domain through HttpClient2. The okhttp Callback reads the reply,
 * passes the parsed root to JsonCommandBuilder.syncServerTime, and takes the section stored under
 * Command and the same key. It then hands a ResponseData holding the Result code and payload to
 * the shared RequestCallback, tagged with the caller's requestCode.
 */
package com.mirilia.webservice.shop;

import com.mirilia.api.HttpClient2;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Event;
import com.mirilia.model.shop.EventComparator;
import com.mirilia.model.shop.MyNewCoupons;
import com.mirilia.model.shop.Order;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.ProducerWebService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one presenter, and every callback goes to the RequestCallback given at
 * construction. When several requests are in flight at once, the presenter can tell them apart
 * only by the requestCode each method passes back.
 */
public class CouponOrderApi {

    /**
     * Log tag shared by the verbose request and response logs of the methods below.
     */
    private static final String TAG = "CouponOrderPresenter";

    /**
     * Each key names one service command. It is the field placed under Command in the request and
     * the field read back from Command in the response, so the request side and the parsing side
     * of a method must use the same key.
     */
    private static final String ORDERS_HISTORY_KEY = "GETORDERSHISTORY";//我的票夹订单列表的服务接口key
    private static final String ORDER_DETAIL_KEY = "GETORDERDETAIL";//我的票夹订单详情的服务接口key
    private static final String USER_BUSINESS_COUPON_KEY = "GETUSERBUSINESSCOUPON";//我的票夹商家票/集券的服务接口key
    private static final String ADD_REFUND_KEY = "ADDREFUND";//申请退票的服务接口key
    private static final String DEL_REFUND_KEY = "DELREFUND";//取消退款的服务接口key
    private static final String REFUND_DETAIL_KEY = "GETREFUNDETAIL";//退款详情的服务接口key
    /**
     * Shared by loadEvents and loadNewCoupons. Both send identical bodies under this key and
     * differ only in how they read the reply.
     */
    private static final String EVENT_INFO_KEY = "GETEVENTINFO";//获取活动信息的服务接口key


    /**
     * Receives every reported outcome of this class. It is set once in the constructor and never
     * replaced.
     */
    private RequestCallback presenter;

    public CouponOrderApi(RequestCallback presenter){
        this.presenter = presenter;
    }

    /**
     * 获取订单
     * @param userId
     * @param type
     * @param rows
     * @param code
     */
    public void loadOrderHistory(final int userId, final String type, final int rows, final  String code, final int requestCode){
        // Only a JSONException thrown while building the request is caught here, and it is only
        // printed. In that case the presenter gets no callback, because requestCode is reported
        // only from inside the HTTP Callback.
        try {
            JSONObject root = new JSONObject();
            // Common head fields go on the root first. Command is attached before it is filled;
            // this works because org.json stores the object reference, so later puts into command
            // still appear in root.
            JsonCommandBuilder.putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject body = new JSONObject();
            body.put("Uid", userId);
            // An empty type falls back to "all". For example, type null or "" sends Type:"all",
            // while type "paid" is sent as Type:"paid".
            if(!StringUtils.isEmpty(type)){
                body.put("Type", type);
            }else{
                body.put("Type", "all");
            }
            body.put("Rows",rows);
            // Code is sent as given. org.json removes a key whose value is null, so a null code
            // leaves Code out of the body instead of sending a null.
            body.put("Code",code);


            // 向command对象中添加一个子对象
            command.put(ORDERS_HISTORY_KEY, body);

            // Posts to whichever domain DomainCache marks active at the time of the call. The
            // method returns immediately and every outcome arrives through this Callback.
            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport-level failure, such as no connection or a timeout, is reported
                    // as a network error carrying the caller's requestCode.
                    e.printStackTrace();
                    presenter.onNetErro(requestCode);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check, so it is consumed and logged even
                    // for error statuses. okhttp's string() can be called only once per response,
                    // so later code must reuse responseBody.
                    String responseBody = response.body().string();
                    LogHelper.logVerbose(TAG,"getCouponOrderList responseBody = "+responseBody);
                    // A non-2xx status also goes to onNetErro. This is the same path as a
                    // transport failure, so the presenter cannot tell the two apart.
                    if(response.isSuccessful()){
                        try {
                            ResponseData<List<Order>> result = new ResponseData<>();

                            JSONObject jo_root = new JSONObject(responseBody);

                            // Server time is synced from the reply before the command section is
                            // inspected. A reply whose section later fails to parse has therefore
                            // already updated it.
                            JsonCommandBuilder.syncServerTime(jo_root);

                            // getJSONObject throws when Command or the ORDERS_HISTORY_KEY section
                            // is missing. The exception lands in the catch below and becomes
                            // onDataParseErro.
                            JSONObject jo_command = jo_root.getJSONObject("Command");


                            JSONObject jo = jo_command.getJSONObject(ORDERS_HISTORY_KEY);


                            // Result defaults to 0 when absent, so such a reply is still delivered
                            // through onSuccesful with code 0. Callers must check the code rather
                            // than rely on which callback fired.
                            int code= 0;
                            if (ProtocolParser.hasValue(jo,"Result")){
                                code = jo.getInt("Result");
                            }

                            result.setCode(code);

                            List<Order> orderList = new ArrayList<>();
                            // parseOrders receives the whole response text rather than jo, so it
                            // parses from the root again. When OrderList is absent, an empty list
                            // is delivered instead of null.
                            result.setData(ProtocolParser.hasValue(jo,"OrderList") ? JsonCommandBuilder.parseOrders(responseBody) : orderList);

                            presenter.onSuccesful(requestCode , result);


                        }catch (Exception e){
                            // Any exception inside the try becomes onDataParseErro, including one
                            // thrown from the presenter's own onSuccesful. A presenter that throws
                            // there therefore also receives onDataParseErro for the same
                            // requestCode.
                            e.printStackTrace();
                            presenter.onDataParseErro(requestCode);
                        }
                    }else{
                        presenter.onNetErro(requestCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取订单详情
     * @param userId
     * @param orderId
     */
    public void loadOrderDetail(final int userId, final String orderId, final int requestCode){
        try {
            JSONObject root = new JSONObject();
            JsonCommandBuilder.putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject body = new JSONObject();
            // The body identifies the order with the snake_case key order_id next to Uid. The
            // refund calls below use the same spelling, while loadBusinessCoupons sends OrderId.
            body.put("order_id", orderId);
            body.put("Uid", userId);
            // 向command对象中添加一个子对象
            command.put(ORDER_DETAIL_KEY, body);

            LogHelper.logTrace(root.toString());
            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    presenter.onNetErro(requestCode);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    if(response.isSuccessful()){
                        try {
                            ResponseData<Order> result = new ResponseData<>();
                            LogHelper.logSafely(responseBody);
                            JSONObject jo_root = new JSONObject(responseBody);

                            JsonCommandBuilder.syncServerTime(jo_root);

                            JSONObject jo_command = jo_root.getJSONObject("Command");


                            JSONObject jo = jo_command.getJSONObject(ORDER_DETAIL_KEY);


                            int code= 0;
                            if (ProtocolParser.hasValue(jo,"Result")){
                                code = jo.getInt("Result");
                            }

                            result.setCode(code);


                            Order order = new Order();
                            // Here OrderList is read as a single object, not an array; an array or
                            // other non-object value makes getJSONObject throw and ends in
                            // onDataParseErro. When OrderList is absent, a blank Order is
                            // delivered rather than null.
                            result.setData(ProtocolParser.hasValue(jo,"OrderList") ? JsonCommandBuilder.parseOrder(jo.getJSONObject("OrderList")):order);
                            presenter.onSuccesful(requestCode , result);


                        }catch (Exception e){
                            e.printStackTrace();
                            presenter.onDataParseErro(requestCode);
                        }
                    }else{
                        presenter.onNetErro(requestCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商家集券零信息
     * @param userId
     * @param orderId
     */
    public void loadBusinessCoupons(final int userId, final  String orderId, final  String couponId, final int requestCode){
        try {
            JSONObject root = new JSONObject();
            JsonCommandBuilder.putCommonHead(root);

            JSONObject command = new JSONObject();
            root.put("Command", command);

            JSONObject body = new JSONObject();
            // Keys here are OrderId, CouponId and Uid in PascalCase. They must match the server's
            // spelling for this command exactly.
            body.put("OrderId", orderId);
            body.put("CouponId" , couponId);
            body.put("Uid",userId);
            // 向command对象中添加一个子对象
            command.put(USER_BUSINESS_COUPON_KEY, body);

            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    presenter.onNetErro(requestCode);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    LogHelper.logSafely(responseBody);
                    if(response.isSuccessful()){
                        try {
                            // All reply parsing is delegated to parseBusinessCoupons. Any
                            // exception it throws, and any thrown by onSuccesful, becomes
                            // onDataParseErro.
                            presenter.onSuccesful(requestCode , parseBusinessCoupons(responseBody));
                        }catch (Exception e){
                            e.printStackTrace();
                            presenter.onDataParseErro(requestCode);
                        }
                    }else{
                        presenter.onNetErro(requestCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * parse jsonString to ResponseData<List<CouponOrder>>
     * @param responseBody
     * @return
     * @throws Exception
     */
    private ResponseData<List<CouponOrder>> parseBusinessCoupons(String responseBody) throws Exception {
        // Builds the coupon list only when Result is 1. For any other code, the returned
        // ResponseData carries the code and its data is never set here, so callers must check the
        // code before reading data.
        ResponseData<List<CouponOrder>> result = new ResponseData<>();

        JSONObject jo_root = new JSONObject(responseBody);

        JsonCommandBuilder.syncServerTime(jo_root);

        JSONObject jo_command = jo_root.getJSONObject("Command");


        JSONObject jo = jo_command.getJSONObject(USER_BUSINESS_COUPON_KEY);


        // Unlike the other replies, Result is read with getInt and no presence check. A reply
        // without Result therefore throws instead of defaulting to 0.
        int rs_code= jo.getInt("Result");

        result.setCode(rs_code);

        if (rs_code == 1){
            // With code 1, List is required: getJSONArray throws if it is missing or not an array,
            // which fails the whole parse. An empty array gives an empty list.
            JSONArray jsonArray = jo.getJSONArray("List");
            List<CouponOrder> list = new ArrayList<>();
            if (jsonArray != null && jsonArray.length()>0){
                LogHelper.logSafely(jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CouponOrder aLbum = new CouponOrder();

                    list.add(aLbum);
                    // Only the coupon block below is guarded per entry. A present stm, etm,
                    // use_time, coupon_code, status or act_price of the wrong type throws out of
                    // the method and discards the whole list.
                    if(ProtocolParser.hasValue(jsonObject,"stm")){
                        aLbum.setStm(jsonObject.getDouble("stm"));
                    }
                    if(ProtocolParser.hasValue(jsonObject,"etm")){
                        aLbum.setEtm(jsonObject.getDouble("etm"));
                    }
                    if(ProtocolParser.hasValue(jsonObject,"use_time")){
                        aLbum.setUse_time(jsonObject.getDouble("use_time"));
                    }
                    if(ProtocolParser.hasValue(jsonObject,"coupon_code")){
                        aLbum.setCoupon_code(jsonObject.getString("coupon_code"));
                    }
                    if(ProtocolParser.hasValue(jsonObject,"status")){
                        aLbum.setStatus(jsonObject.getInt("status"));
                    }
                    if(ProtocolParser.hasValue(jsonObject,"act_price")){
                        // act_price is read with getInt, so a fractional value such as 9.9 is
                        // truncated to 9 by org.json's number conversion.
                        aLbum.setAct_price(jsonObject.getInt("act_price"));
                    }
                    BusinessTicket businessTicket = null;
                    try {
                        if(ProtocolParser.hasValue(jsonObject,"coupon")){
                            LogHelper.logVerbose("parserBusinessTicket", "Sp_id:start");
                            // The coupon value is read as a string and parsed into its own
                            // JSONObject before ProducerWebService.parseBusinessTicket maps it.
                            // Any exception in this block is caught for that entry alone, leaving
                            // its coupon unset while the rest of the list survives.
                            JSONObject businessTicketJson = new JSONObject(jsonObject.getString("coupon"));
                            businessTicket = ProducerWebService.parseBusinessTicket(businessTicketJson);
                            aLbum.setCoupon(businessTicket);
                            LogHelper.logVerbose("parserBusinessTicket", "Sp_id:" + businessTicket.getSp_id());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            result.setData(list);
        }

        return result;
    }

    public void submitRefund(final int userId, final String orderId, final float totalMoney, final Collection coupons, final Collection reasons, final int requestCode){
        try {
            JSONObject root = new JSONObject();
            JsonCommandBuilder.putCommonHead(root);

            JSONObject body = new JSONObject();
            JSONObject command= new JSONObject();
            JSONArray ja_coupons = new JSONArray();

            // The collections are raw, so each element is sent as its toString() text. A null
            // coupons or reasons throws NullPointerException out of the method, because only
            // JSONException is caught and no callback fires.
            Iterator<Object> couponsit = coupons.iterator();
            while(couponsit.hasNext()){
                ja_coupons.put(couponsit.next().toString());
            }

            JSONArray ja_refund_reasons = new JSONArray();
            Iterator<Object> reasonsit = reasons.iterator();
            while(reasonsit.hasNext()){
                ja_refund_reasons.put(reasonsit.next().toString());
            }


            body.put("Uid",userId);
            body.put("order_id", orderId);
            body.put("Money" , totalMoney);
            // Both arrays are sent as JSON text inside string fields rather than as nested arrays.
            // For example, coupons A1 and B2 give CouponCodes:"[\"A1\",\"B2\"]", and an empty
            // collection gives "[]".
            body.put("CouponCodes",ja_coupons.toString());
            body.put("Reasons", ja_refund_reasons.toString());

            command.put(ADD_REFUND_KEY, body);
            // Command is attached after it is filled here. The resulting envelope has the same
            // shape as in the load calls, with ADD_REFUND_KEY as its only command.
            root.put("Command", command);
            LogHelper.logVerbose(TAG,"submitRefund requestBody = "+root.toString());
            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    presenter.onNetErro(requestCode);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    LogHelper.logVerbose(TAG,"submitRefund responseBody = "+responseBody);
                    if(response.isSuccessful()){
                        try {
                            ResponseData<String> result = new ResponseData<>();

                            JSONObject jo_root = new JSONObject(responseBody);

                            JsonCommandBuilder.syncServerTime(jo_root);

                            JSONObject jo_command = jo_root.getJSONObject("Command");


                            JSONObject jo = jo_command.getJSONObject(ADD_REFUND_KEY);


                            int code= 0;
                            if (ProtocolParser.hasValue(jo,"Result")){
                                code = jo.getInt("Result");
                            }

                            result.setCode(code);

                            // The reply's msg becomes the data, or an empty string when msg is
                            // absent. getString never returns null, so data is never null on this
                            // path.
                            result.setData(ProtocolParser.hasValue(jo,"msg")? jo.getString("msg"):"");

                            // onSuccesful here means only that the reply parsed. Whether the
                            // refund was accepted is carried by the Result code.
                            presenter.onSuccesful(requestCode , result);


                        }catch (Exception e){
                            e.printStackTrace();
                            presenter.onDataParseErro(requestCode);
                        }
                    }else{
                        presenter.onNetErro(requestCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void cancelRefund(final int userId, final String orderId, final float totalMoney, final List<String> coupons, final int requestCode){
        try {
            JSONObject root = new JSONObject();
            JsonCommandBuilder.putCommonHead(root);


            JSONObject command= new JSONObject();

            JSONObject body = new JSONObject();
            JSONArray ja_coupons = new JSONArray();

            // Same serialisation as submitRefund, but indexed over a List and without reasons. For
            // example, coupons ["A1"] give CouponCodes:"[\"A1\"]"; a null list throws
            // NullPointerException before any request is sent.
            for(int i = 0; i<coupons.size(); i++){
                ja_coupons.put(coupons.get(i));
            }

            body.put("Uid",userId);
            body.put("order_id", orderId);
            body.put("Money" , totalMoney);
            body.put("CouponCodes",ja_coupons.toString());

            // The body carries Money and CouponCodes just as the refund request does, under
            // DEL_REFUND_KEY.
            command.put(DEL_REFUND_KEY, body);
            root.put("Command", command);
            LogHelper.logVerbose(TAG,"cancleRefund requestBody = "+root.toString());
            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    presenter.onNetErro(requestCode);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    LogHelper.logVerbose(TAG,"cancleRefund responseBody = "+responseBody);
                    if(response.isSuccessful()){
                        try {
                            ResponseData<String> result = new ResponseData<>();

                            JSONObject jo_root = new JSONObject(responseBody);

                            JsonCommandBuilder.syncServerTime(jo_root);

                            JSONObject jo_command = jo_root.getJSONObject("Command");


                            JSONObject jo = jo_command.getJSONObject(DEL_REFUND_KEY);


                            int code= 0;
                            if (ProtocolParser.hasValue(jo,"Result")){
                                code = jo.getInt("Result");
                            }

                            result.setCode(code);

                            result.setData(ProtocolParser.hasValue(jo,"msg")? jo.getString("msg"):"");

                            presenter.onSuccesful(requestCode , result);


                        }catch (Exception e){
                            e.printStackTrace();
                            presenter.onDataParseErro(requestCode);
                        }
                    }else{
                        presenter.onNetErro(requestCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Identifies the refund by order_id plus coupon_code, so each coupon within an order is
     * queried separately.
     */
    public void loadRefundDetail(final int userId, final String orderId, final String couponCode, final int requestCode){
        //退款详情
        try {
            JSONObject root = new JSONObject();
            JsonCommandBuilder.putCommonHead(root);
            JSONObject command= new JSONObject();

            JSONObject body = new JSONObject();

            body.put("Uid", userId);
            body.put("order_id", orderId);
            body.put("coupon_code", couponCode);
            // Command is filled before it is attached to the root, as in the refund calls.
            command.put(REFUND_DETAIL_KEY, body);
            root.put("Command", command);
            LogHelper.logVerbose(TAG,"getRefunds request_object->"+root.toString());
            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    presenter.onNetErro(requestCode);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    LogHelper.logVerbose(TAG,"getRefunds responseBody = "+responseBody);
                    if(response.isSuccessful()){
                        try {
                            ResponseData<Order> result = new ResponseData<>();
                            JSONObject jo_root = new JSONObject(responseBody);

                            JsonCommandBuilder.syncServerTime(jo_root);

                            JSONObject jo_command = jo_root.getJSONObject("Command");


                            JSONObject jo = jo_command.getJSONObject(REFUND_DETAIL_KEY);


                            int code= 0;
                            if (ProtocolParser.hasValue(jo,"Result")){
                                code = jo.getInt("Result");
                            }

                            result.setCode(code);

                            Order order = new Order();
                            // The Refund object is mapped with the same parseOrder used for order
                            // details, so the presenter receives an Order. When Refund is absent,
                            // a blank Order is delivered.
                            result.setData(ProtocolParser.hasValue(jo,"Refund") ? JsonCommandBuilder.parseOrder(jo.getJSONObject("Refund")) : order);

                            presenter.onSuccesful(requestCode , result);


                        }catch (Exception e){
                            e.printStackTrace();
                            presenter.onDataParseErro(requestCode);
                        }
                    }else{
                        presenter.onNetErro(requestCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 此接口已被loadNewCoupons(final int userId, final int requestCode)取代
     * @param userId
     * @param requestCode
     */
    @Deprecated
    public void loadEvents(final int userId, final int requestCode){
        try {
            JSONObject root = new JSONObject();
            JsonCommandBuilder.putCommonHead(root);

            JSONObject body = new JSONObject();

            // Paging is fixed: every call sends an empty Code and Rows 10, so there is no way to
            // ask for a later page.
            body.put("Uid", userId);
            body.put("Code", "");
            body.put("Rows", 10);

            JSONObject command = new JSONObject();
            command.put(EVENT_INFO_KEY, body);
            root.put("Command", command);
            LogHelper.logVerbose(TAG,"getEvents request_object->"+root.toString());
            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    presenter.onNetErro(requestCode);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    LogHelper.logVerbose(TAG,"getEvents responseBody = "+responseBody);
                    if(response.isSuccessful()){
                        try {
                            ResponseData<List<Event>> result = new ResponseData<>();
                            JSONObject jo_root = new JSONObject(responseBody);

                            JsonCommandBuilder.syncServerTime(jo_root);

                            JSONObject jo_command = jo_root.getJSONObject("Command");


                            JSONObject jo= jo_command.getJSONObject(EVENT_INFO_KEY);


                            int code= 0;
                            if (ProtocolParser.hasValue(jo,"Result")){
                                code = jo.getInt("Result");
                            }

                            result.setCode(code);

                            List<Event> list = new ArrayList<Event>();
                            // Event is optional. Without it, the presenter gets an empty list
                            // along with the Result code.
                            if (ProtocolParser.hasValue(jo,"Event")){
                                JSONArray ja = jo.getJSONArray("Event");

                                if(ja!=null&&ja.length()>0){
                                    for(int i = 0; i<ja.length(); i++){
                                        // Fields absent from an entry keep Event's defaults. A
                                        // present field of the wrong type throws and fails the
                                        // whole reply, not just that entry.
                                        Event event = new Event();
                                        JSONObject e_jo = ja.getJSONObject(i);
                                        LogHelper.logVerbose(TAG,"getEvents e_jo = "+e_jo.toString());
                                        if(ProtocolParser.hasValue(e_jo,"id")){
                                            event.setId(e_jo.getInt("id"));
                                        }
                                        if(ProtocolParser.hasValue(e_jo,"main_pic")){
                                            event.setMain_pic(e_jo.getString("main_pic"));
                                        }
                                        if(ProtocolParser.hasValue(e_jo,"title")){
                                            event.setTitle(e_jo.getString("title"));
                                        }
                                        if(ProtocolParser.hasValue(e_jo,"url")){
                                            event.setUrl(e_jo.getString("url"));
                                        }
                                        if(ProtocolParser.hasValue(e_jo,"url")){
                                            event.setUrl(e_jo.getString("url"));
                                        }
                                        if(ProtocolParser.hasValue(e_jo,"etm")){
                                            // etm and stm are read as longs and stored as end and
                                            // start times. EventComparator, applied below, orders
                                            // the list.
                                            event.setEndTime(e_jo.getLong("etm"));
                                        }
                                        if(ProtocolParser.hasValue(e_jo,"stm")){
                                            event.setStarTime(e_jo.getLong("stm"));
                                        }

                                        list.add(event);
                                    }
                                }
                            }
                            // Sorting is skipped for an empty or single-element list. With two or
                            // more events, Collections.sort reorders the list in place before it
                            // is delivered.
                            if(!ValidationUtils.isEmpty(list)&&list.size()>1){
                                Collections.sort(list,new EventComparator());
                            }
                            result.setData(list);
                            presenter.onSuccesful(requestCode , result);

                        }catch (Exception e){
                            e.printStackTrace();
                            presenter.onDataParseErro(requestCode);
                        }
                    }else{
                        presenter.onNetErro(requestCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other request builders, a JSONException while building this request is
            // reported as onDataParseErro, so the presenter still hears back.
            presenter.onDataParseErro(requestCode);

        }
    }

    /**
     * 获取新人代金券
     * @param userId
     * @param requestCode
     */
    public void loadNewCoupons(final int userId, final int requestCode){
        try {
            JSONObject root = new JSONObject();
            JsonCommandBuilder.putCommonHead(root);

            JSONObject body = new JSONObject();

            // Sends the same GETEVENTINFO body as loadEvents: Uid, an empty Code and Rows 10. Only
            // the reading of the reply differs.
            body.put("Uid", userId);
            body.put("Code", "");
            body.put("Rows", 10);

            JSONObject command = new JSONObject();
            command.put(EVENT_INFO_KEY, body);
            root.put("Command", command);
            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    presenter.onNetErro(requestCode);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    LogHelper.logVerbose(TAG,"getNewCoupons responseBody = "+responseBody);
                    if(response.isSuccessful()){
                        try {
                            ResponseData<MyNewCoupons> result = new ResponseData<>();
                            JSONObject jo_root = new JSONObject(responseBody);

                            JsonCommandBuilder.syncServerTime(jo_root);

                            JSONObject jo_command = jo_root.getJSONObject("Command");


                            JSONObject jo= jo_command.getJSONObject(EVENT_INFO_KEY);


                            int code= 0;
                            if (ProtocolParser.hasValue(jo,"Result")){
                                code = jo.getInt("Result");
                            }

                            result.setCode(code);

                            // Every field is optional. A reply with none of them still delivers an
                            // empty MyNewCoupons object rather than null.
                            MyNewCoupons myNewCoupons = new MyNewCoupons();
                            if(ProtocolParser.hasValue(jo,"Title")){
                                myNewCoupons.setTitle(jo.getString("Title"));
                            }
                            if(ProtocolParser.hasValue(jo,"TotalMoney")){
                                // TotalMoney is read with getString, while TotalNum is read with
                                // getInt, so a present TotalNum that is not numeric fails the
                                // parse.
                                myNewCoupons.setTotalMoney(jo.getString("TotalMoney"));
                            }
                            if(ProtocolParser.hasValue(jo,"TotalNum")){
                                myNewCoupons.setTotalNum(jo.getInt("TotalNum"));
                            }
                            if(ProtocolParser.hasValue(jo,"CouponList")){
                                // CouponList must be an array; its entries are mapped by
                                // JsonCommandBuilder.parseUseCoupons. When CouponList is absent,
                                // the coupon list keeps MyNewCoupons' default.
                                myNewCoupons.setCouponList(JsonCommandBuilder.parseUseCoupons(jo.getJSONArray("CouponList")));
                            }
                            result.setData(myNewCoupons);
                            presenter.onSuccesful(requestCode , result);

                        }catch (Exception e){
                            e.printStackTrace();
                            presenter.onDataParseErro(requestCode);
                        }
                    }else{
                        presenter.onNetErro(requestCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // As in loadEvents, a failure while building the request still reaches the presenter
            // as onDataParseErro.
            presenter.onDataParseErro(requestCode);

        }
    }
    /**
     * Takes no requestCode and never calls the presenter on any path, so the caller cannot learn
     * the outcome of this request.
     */
    public void loadPublicMessage(final int userId, final String eventType){
        try {
            JSONObject root = new JSONObject();
            JsonCommandBuilder.putCommonHead(root);


            JSONObject command= new JSONObject();

            root.put("Command", command);

            JSONObject body = new JSONObject();

            body.put("Uid", userId);
            body.put("EventType",  eventType);

            // The command key is written inline rather than as a constant. The response lookup
            // below repeats the same literal and must stay in step with it.
            command.put("GETPUBLICMSG",body);
            LogHelper.logVerbose(TAG,"submitOnBackground object.toString() = "+root.toString());
            HttpClient2.post(DomainCache.getActiveDomain().getUrl().toString(), root.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure is only printed.
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    LogHelper.logVerbose(TAG,"submitOnBackground responseBody = "+responseBody);
                    if(response.isSuccessful()){
                        try {
                            JSONObject jo_root = new JSONObject(responseBody);

                            // The reply is used only to sync server time. Result is read and not
                            // kept, and a non-2xx status skips parsing without any report.
                            JsonCommandBuilder.syncServerTime(jo_root);

                            JSONObject jo_command = jo_root.getJSONObject("Command");


                            JSONObject jo = jo_command.getJSONObject("GETPUBLICMSG");

                            if (ProtocolParser.hasValue(jo,"Result")){
                                jo.getInt("Result");
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
