package com.mirilia.utils.json;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.mirilia.model.mall.OrderComplaintBean;
import com.mirilia.model.paylater.QuestionBean;
import com.mirilia.net.HttpClient2;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request bodies sent to the server as JSON text. Every builder follows one shape:
 * addHeader fills the top-level fields first, then a "Command" object holds one entry whose key is
 * the command name. Its value is a parameter object or an empty string. A JSONException is printed
 * and swallowed, and the object built so far is still returned, so a failure can yield a body with
 * the header but no Command. Other exceptions are not caught and reach the caller, such as a
 * NullPointerException from a null list or bean. With org.json, put with a null value removes the
 * key, so a null String argument is left out of the request rather than sent as null.
 */
public class JsonCommandBuilder {

    public static final String PASSWORD = "Password";
    public static final String CMD_NUM_KEY = "cmdnum";
    public static final String PROTOCOL_KEY = "Protocol";
    public static final String VERSION_KEY = "Version";
    public static final String LANGUAGE = "Language";
    public static final String COMMAND_NUM_KEY = "CommandNum";
    public static final String SESSION_CODE_KEY = "SessionCode";
    public static final String SYSTEM_KEY = "System";
    public static final String GET_MY_FEED_LIST = "GETMYFEEDLIST";
    public static final String GET_PRAISES_FOR_AROUND_FEED = "GETPRAISESFORAROUNDFEED";
    public static final String GET_COMMENTS_FOR_AROUND_FEED = "GETCOMMENTSFORAROUNDFEED";
    public static final String GET_PRAISES_FOR_FEEDS = "GETPRAISESFORFEEDS";
    public static final String GET_COMMENTS_FOR_FEEDS = "GETCOMMENTSFORFEEDS";
    public static final String GET_FEED_LIST_BETA = "GETFEEDLISTBETA";
    public static final String GET_SOMEONE_FEEDS = "GETSOMEONEFEEDS";
    public static final String ADD_FEED_HISTORY = "ADDFEEDHISTORY";
    public static final String DEL_FEED_HISTORY = "DELFEEDHISTORY";
    public static final String ADD_COMMENT = "ADDCOMMENT";

    public static String payLaterBillContent() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            // Command is attached before it is filled. org.json keeps the reference, so entries
            // put into it afterwards still appear in toString.
            object.put("Command", command);
            // Commands without parameters send an empty string as their value, not an empty
            // object.
            command.put("PAYLATERBILLCONTENT", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String payLaterMonthBill(String month, String bill_no) {
        // The bill number and month are sent as given, under the lower-case keys bill_no and
        // month.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject param = new JSONObject();
            param.put("bill_no",bill_no);
            param.put("month",month);
            command.put("PAYLATERMONTHBILL", param);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String payLaterBill() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PAYLATERBILL", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String payLaterBillList() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PAYLATERBILLLIST", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String payLaterBillDetail(String billNo) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("BillNo", billNo);
            command.put("PAYLATERBILLDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    public static String getSpecial(String action) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Action", action);
            command.put("GETSPECIAL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String rmsOrderDetail(String id) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("id", id);
            command.put("RMSORDERDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String goodsList(int page, String group, String sub_group,String source,String sorttype,String keyword,
                                   String second_group) {
        // Page is put as an int, so it appears as a JSON number. A null string argument, such as
        // no keyword, leaves that key out entirely.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("group", group);
            params.put("page", page);
            params.put("sub_group", sub_group);
            params.put("source", source);
            params.put("sorttype", sorttype);
            params.put("keyword", keyword);
            params.put("second_group", second_group);
            command.put("GETGOODSLIST", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String shopList(int page, String source,String sorttype,String keyword,String business_id) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();

            params.put("page", page);
            params.put("business_id", business_id);
            params.put("source", source);
            params.put("sorttype", sorttype);
            params.put("keyword", keyword);
            command.put("SHOP", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String payLaterRPeriod(String amount) {
        // The amount is sent as the given text, so "120.50" stays a JSON string, not a number.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("amount", amount);
            command.put("PAYLATERRPERIOD", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //上传PLAID完成状态
    public static String plChangePlaidState(String PlaidState) {

        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("PlaidState", PlaidState);
            command.put("PLCHANGEPLAIDSTATE", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //上传SSN完成状态
    public static String plChangeSsnState(String SsnState,String id) {

        // The id is sent beside SsnState inside the same parameter object.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("SsnState", SsnState);
            params.put("id", id);
            command.put("PLCHANGESSNSTATE", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
    //上传手机通讯录
    public static String plContactInfo(JSONArray contacts) {

        // A null contacts array removes the key, leaving PLCONTACTINFO as an empty object.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("contacts", contacts);
            command.put("PLCONTACTINFO", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

        //获取邮箱验证码
    public static String setEmailCode(String Email,String State,String LastName) {

        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("State", State);
            params.put("LastName", LastName);
            command.put("SETEMAILCODE", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String follow(String business_id,String status) {

        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("business_id", business_id);
            params.put("status", status);
            command.put("FOLLOW", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String emailRegister(String LastName,String Email ,String Password,String Code ,String UserId,String FirstName) {

        // The argument order (LastName, Email, Password, Code, UserId, FirstName) differs from the
        // order of the puts below. Callers must follow the signature, because swapping two String
        // arguments compiles without error. Key order in the JSON text carries no meaning.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("Password", Password);
            params.put("LastName", LastName);
            params.put("FirstName", FirstName);
            params.put("UserId", UserId);
            params.put("Code", Code);
            command.put("EMAILREGISTER", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String resetEmail(String Email ,String Password,String Code) {

        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("Password", Password);
            params.put("Code", Code);
            command.put("RESETEMAIL", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String isEmail(String Email,String State,String LastName) {

        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("State", State);
            params.put("LastName", LastName);
            command.put("ISEMAIL", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String addEmail(String Email) {

        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            command.put("ADDEMAIL", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String pllPay(String install_id,String bill_id,String CustomerId) {

        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("install_id", install_id);
            params.put("bill_id", bill_id);
            params.put("CustomerId", CustomerId);
            command.put("PLLPAY", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String rmsOrderList(int page) {
        // Page goes out as a string, so page 3 gives "page":"3". goodsList and shopList put it as
        // an int, which sends the number 3.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("page", page+"");
            command.put("RMSORDERLIST", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String pllList(int page,int state) {
        // Both ints are sent as strings, and state goes out under the key "type". For example,
        // page 2 and state 1 give "page":"2","type":"1".
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("page", page+"");
            params.put("type", state+"");
            command.put("PLLLIST", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //提交问卷结果
    public static String questionAnswer(String type,List<QuestionBean> item) {

        // Answers keep the list's order, one object per QuestionBean. An empty list sends
        // "answer": [], and a null list throws before anything is returned.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("type", type);

            JSONObject jsObj=null;
            JSONArray items= new JSONArray();
            for(int i=0;i<item.size();i++){
                jsObj= new JSONObject();
                jsObj.put("question_id",item.get(i).getQuestion_id());
                jsObj.put("answer_id",item.get(i).getAnswer_id());
                // A null other would make put drop the key, so it is sent as "" to keep "other"
                // present in every answer object.
                jsObj.put("other",item.get(i).getOther()==null?"":item.get(i).getOther());
                items.put(jsObj);
            }

            params.put("answer",items);
            command.put("QUESTIONANSWER", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //提交订单评价
    public static String orderEvaluation(List<QuestionBean> questionBean, HashMap<String,String> stars) {

        // Sends two arrays. "answer" holds one {question_id, answer_id} per bean, without the
        // "other" field questionAnswer adds. "star" holds one {order_good_id, value} per map
        // entry. An empty list or map gives an empty array, not a missing key, while a null one
        // throws NullPointerException to the caller.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();

            JSONObject jsObj=null;
            JSONArray map= new JSONArray();



            for(int i=0;i<questionBean.size();i++){
                jsObj= new JSONObject();
                jsObj.put("question_id",questionBean.get(i).getQuestion_id());
                jsObj.put("answer_id",questionBean.get(i).getAnswer_id());
                map.put(jsObj);
            }

            params.put("answer", map);

            // A HashMap has no defined order, so star entries come out in hash order, not the
            // order the stars were added.
            Iterator iter = stars.entrySet().iterator();
            // The answer array already sits in params, so pointing the variable at a fresh array
            // here leaves the sent answers unchanged.
            map= new JSONArray();
            while(iter.hasNext()){
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                jsObj= new JSONObject();
                jsObj.put("order_good_id",key);
                jsObj.put("value",val);
                map.put(jsObj);
            }

            params.put("star", map);
            command.put("ORDEREVALUATION", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String orderComplaint(OrderComplaintBean bean) {

        // Top-level fields come straight from the bean, followed by one item object per entry of
        // getItem(). Each item carries its photos wrapped in a new JSONArray. A null bean or item
        // list throws NullPointerException to the caller.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();

            params.put("order_id", bean.getOrder_id());
            params.put("complaints_reason", bean.getComplaints_reason());
            params.put("description", bean.getDescription());
            params.put("contact_number", bean.getContact_number());


            JSONArray items=new JSONArray();
            JSONObject item=null;

            for(int i=0;i<bean.getItem().size();i++){
                item = new JSONObject();
                item.put("item_problem", bean.getItem().get(i).getItem_problem());
                // This is read through getGoodsId but sent under order_good_id, the same key
                // orderEvaluation uses for its star entries.
                item.put("order_good_id", bean.getItem().get(i).getGoodsId());
                item.put("photos", new JSONArray(bean.getItem().get(i).getPhotos()));
                items.put(item);
            }
            params.put("item", items);

            command.put("ORDERCOMPLAINT", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String followShop() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            // This one sends an empty parameter object {} where the other parameterless commands
            // send "".
            command.put("FOLLOWSHOP", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    public static String mailFee(String buyType,String address_id,String goods_num,
                                 String business_id,String goods_id,String cartIds) {
        // Builds the same six keys as extraFee, only under MAILFEE. All values are passed as
        // strings, so a count such as goods_num goes out as "2", not 2.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("buyType", buyType);
            params.put("address_id", address_id);
            params.put("goods_num", goods_num);
            params.put("business_id", business_id);
            params.put("goods_id", goods_id);
            params.put("cartIds", cartIds);

            command.put("MAILFEE", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String extraFee(String buyType,String address_id,String goods_num,
                                  String business_id,String goods_id,String cartIds) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("buyType", buyType);
            params.put("address_id", address_id);
            params.put("goods_num", goods_num);
            params.put("business_id", business_id);
            params.put("goods_id", goods_id);
            params.put("cartIds", cartIds);
            command.put("EXTRAFEE", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String applyRefund(String order_id,String goods_id,String num,
                                     String money,String stype,String content) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("order_id", order_id);
            params.put("goods_id", goods_id);
            params.put("num", num);
            params.put("money", money);
            params.put("stype", stype);
            params.put("content", content);

            command.put("APPLYREFUND", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String rmsHome(String rid,String mid) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("mid", mid);
            params.put("rid", rid);
            command.put("RMSHOME", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String rmsShopDetail(String id) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("id", id);
            command.put("RMSSHOPDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    /**
     * @param id 实际是cuisineId
     */
    public static String rmsShopList(Context context,String sort,String search,String id) {
        // SetLat and SetLng go on the top-level object beside the header, not into the RMSSHOPLIST
        // parameters. The prefs keys "rmslagt" and "rmslng" are read as they stand. Storing the
        // location under any other key means it is never sent.
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            String lat=SharedPrefs.getString2(context,"rmslagt");
            String lng=SharedPrefs.getString2(context,"rmslng");

            // the chosen location is only sent when both coordinates are stored
            if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                object.put("SetLat", lat);
                object.put("SetLng", lng);
            }

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("sort", sort);
            params.put("search", search);
            params.put("cuisine_id", id);
            command.put("RMSSHOPLIST", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String rmsGoodDetail(String id) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("id", id);
            command.put("RMSGOODDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //验证邮箱验证码
    public static String isEmailCode(String Email,String Code) {

        JSONObject object= new JSONObject();

        try {
            addHeader(object);

            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("Email", Email);
            params.put("Code", Code);
            command.put("ISEMAILCODE", params);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static String promoCode() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PROMOCODE", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //查询PLAID是否完成
    public static String plCheckPlaidState() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PLCHECKPLAIDSTATE", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //查询SSN是否完成
    public static String plCheckSsnState() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PLCHECKSSNSTATE", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //查询SSN是否完成
    public static String plCheckBuySsnState() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("PLCHECKBUYSSNSTATE", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //获取购物地址
    public static String goodsAddr() {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            command.put("GETGOODSADDR", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //分期详情
    public static String installmentDetail(String bill_no) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("bill_no",bill_no);
            command.put("INSTALLMENTDETAIL", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    //查询授信
    public static String advance(String customer_id) {
        JSONObject object= new JSONObject();

        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("customer_id",customer_id);
            command.put("ADVANCE", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Sends the INSTALLMENTDETAIL request and returns only the reply's entry for that command. Any
     * failure ends in the catch-all and returns null: a network error, a null reply, a reply
     * without "Command", or one whose entry is missing or is not an object. Callers must check for
     * null.
     */
    public static JSONObject fetchInstallmentDetail(Context context, String bill_no) {
        JSONObject commandObject = null;

        try {
            // Reusing installmentDetail keeps this request identical in shape to the body that
            // builder returns.
            String jsonString = JsonCommandBuilder.installmentDetail(bill_no);
            LogHelper.logDebug("JsonParse", jsonString);
            JSONObject jsonResult = HttpClient2.postJson(DomainCache.getActiveDomain().getServerUrl().toString(), jsonString);
            LogHelper.logDebug("JsonParse", jsonResult.toString());
            Log.i("JsonParse", jsonResult.toString());
            // This runs before the Command lookup, so syncServerTime sees every reply that
            // arrived, even one whose lookup below fails.
            syncServerTime(jsonResult);

            // The reply mirrors the request, with the result under Command and the same command
            // key. getJSONObject throws when a key is absent or holds a non-object, which lands in
            // the catch and leaves null as the result.
            JSONObject commandsArray = jsonResult.getJSONObject("Command");
            commandObject = commandsArray.getJSONObject("INSTALLMENTDETAIL");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return commandObject;
    }

    public static String installmentCreate(String amount, String type) {
        // Both amount and type are sent as the given strings, unconverted.
        JSONObject object= new JSONObject();
        try {
            addHeader(object);
            JSONObject command = new JSONObject();
            object.put("Command", command);
            JSONObject params = new JSONObject();
            params.put("amount", amount);
            params.put("type", type);
            command.put("INSTALLMENTCREATE", params);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
