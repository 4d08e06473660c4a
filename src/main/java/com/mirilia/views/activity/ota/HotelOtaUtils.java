/*
 * Static helpers for the hotel booking flow. Some build the goods, order and payment JSON sent
 * with a booking, with money amounts multiplied by 100 and payment fields taken from the member
 * config, the current uid, the password manager and the card manager. Others scrape room offers
 * from a hotel page: fetchRoomHtml downloads the HTML and hands it to a Handler, and parseRooms
 * cuts it into per-room regions with a RoomParseRules set. That set is built by createRoomRules or
 * parsed from JSON by parseRoomRules, and extractFirstMatch pulls each field out of a region.
 * loadCachedRate reads a cached Rate from shared preferences.
 */
package com.mirilia.views.activity.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.account.UserLevelManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.MembershipBean;
import com.mirilia.model.ota.Rate;
import com.mirilia.model.ota.Room;
import com.mirilia.model.ota.ToOrder;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.RechargeAllInfo;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelOtaUtils {

    /**
     * The sum is computed entirely by RechargeAllInfo.getAllCharge_Price; nothing is added or
     * converted here.
     */
    public static double totalChargePrice(List<RechargeAllInfo.Banlace> balance_info) {
        return RechargeAllInfo.getAllCharge_Price(balance_info);
    }

    /**
     * 封装产品的JSONObject构建逻辑。
     *
     * @param goodsId     产品ID
     * @param goodsName   产品名称
     * @param goodsNum    产品数量
     * @param roomTotalPrice 酒店总价
     * @param type        产品类型
     * @param goodsDetail 产品详情
     * @return 构建好的JSONObject
     */
    public static JSONObject buildGoodsJson(String goodsId, String goodsName, int goodsNum, double roomTotalPrice, String type,
                                            String currency, JSONObject goodsDetail) throws JSONException {
        JSONObject goodsJson = new JSONObject();
        goodsJson.put("goods_id", goodsId);                     // 产品ID
        goodsJson.put("goods_name", goodsName);                 // 商品名称
        goodsJson.put("goods_num", goodsNum);                   // 商品数量
        // The price is scaled but not rounded, so 12.5 is stored as the double 1250.0; currency
        // and goodsDetail go in unchanged.
        goodsJson.put("total_price", roomTotalPrice * 100);          // 商品价格(这里是使用分为单位，具体场景具体设定)
        goodsJson.put("type", type);     // 产品类型
        goodsJson.put("currency", currency);
        goodsJson.put("goods_detail", goodsDetail);             // 产品详情
        return goodsJson;
    }

    /**
     * user_info holds the guests as a JSON-array string, not a nested array; dates, night count
     * and remark are copied straight from ToOrder.
     */
    public static JSONObject buildOrderJson(ToOrder toOrder) throws JSONException {
        JSONObject orderJson = new JSONObject();
        orderJson.put("user_info", buildUserInfoString(toOrder));   // 用户信息
        orderJson.put("check_in", toOrder.getCheck_in());           // 入住日期
        orderJson.put("check_out", toOrder.getCheck_out());         // 离店日期
        orderJson.put("night", toOrder.getNum());                   // 夜数
        orderJson.put("remark", toOrder.getSpecial());              // 备注
        return orderJson;
    }

    /**
     * 构建用户信息字符串。
     *
     * @param otaInfo 一个包含 ToOrder 对象的参数。
     * @return 构建好的用户信息字符串。
     * @throws JSONException 如果JSON转换或构建过程中发生错误，则抛出此异常。
     */
    public static String buildUserInfoString(ToOrder otaInfo) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Each map in the first list becomes one JSON object with the same entries, in list order;
        // an empty list yields "[]".
        for (int i = 0; i < otaInfo.getFirstlist().size(); i++) {
            Iterator iter = otaInfo.getFirstlist().get(i).entrySet().iterator();
            JSONObject temp = new JSONObject();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object val = entry.getValue();
                // Keys are turned into text with toString, so a non-String key is stored under its
                // text form.
                String key = entry.getKey().toString();
                temp.put(key, val);
            }

            jsonArray.put(temp);
        }
        return jsonArray.toString();
    }


    /**
     * Reads the JSON stored under OtaHotelRateJson in the App_Ota file; when that key is absent
     * the default is a serialized Rate built from "", "USD", "1" and "$", so that Rate is
     * returned.
     */
    public static Rate loadCachedRate(Context mContext) {
        Gson mGson = new Gson();
        String json = SharedPrefs.readStringFromFile(mContext, "OtaHotelRateJson", mGson.toJson(new Rate("", "USD", "1", "$")), "App_Ota");
        return mGson.fromJson(json, Rate.class);
    }

    /**
     * Returns null unless both the member rate config and the fee level are present; otherwise
     * passes country and language from the config and level and amount from the fee on, and always
     * gets a temporary pay evidence.
     */
    public static JSONObject buildPaymentJson(Context context, String customerId, MembershipBean.FeeLevel fee, double rebatePrice, double feeDiscount) {

        MembershipBean.RateConfig rateConfig = UserLevelManager.getInstance().getMemberConfig();

        if (rateConfig != null && fee != null) {
            return buildPaymentJsonForRoom(context, customerId, rateConfig.getCountry(), fee.getLevel(), rateConfig.getLng(), fee.getFee(), rebatePrice, feeDiscount);

        } else {
            return null;
        }
    }


    /**
     * Same null rule as buildPaymentJson; the flag chooses between fixed and temporary pay
     * evidence.
     */
    public static JSONObject buildPaymentJsonWithEvidence(Context context, String customerId, MembershipBean.FeeLevel fee, double rebatePrice, double feeDiscount, boolean fixedPayEvidence) {

        MembershipBean.RateConfig rateConfig = UserLevelManager.getInstance().getMemberConfig();

        if (rateConfig != null && fee != null) {
            return buildPaymentJsonForRoomWithEvidence(context, customerId, rateConfig.getCountry(), fee.getLevel(), rateConfig.getLng(), fee.getFee(), rebatePrice, feeDiscount, fixedPayEvidence);

        } else {
            return null;
        }
    }

    /**
     * All amounts are written as strings in hundredths, and the fee is first truncated to whole
     * units. If the rebate covers the original fee, pay_money is the whole fee and balance_price
     * is 0. Otherwise balance is payFee minus rebate, truncated, and pay_money is what remains.
     * Example: fee 150.7 and rebate 40 give balance 110 and pay_money 40, written as "15000",
     * "4000" and "11000". Returns null if building the object throws.
     */
    public static JSONObject buildPaymentJsonForRoom(Context context, String customerId, String country, int level, String language, double fee, double rebatePrice, double feeDiscount) {

        int payFee = (int) fee;
        int balance = 0;
        int pay_money = 0;
        int uid = 0;

        /** 生成用户可付款信息 */
        if (rebatePrice >= fee) {
            pay_money = payFee;
        } else {
            balance = (int) (payFee - rebatePrice);
            pay_money = payFee - balance;
        }
        // The uid is also the key for the default card lookup below.
        uid = AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid();

        try {
            /** 获取支付金额信息的json */
            JSONObject paymentJson = new JSONObject();
            paymentJson.put("uid", "" + uid);
            paymentJson.put("fee", "" + Math.round(payFee * 100));
            paymentJson.put("pay_money", "" + Math.round(pay_money * 100));
            paymentJson.put("balance_price", "" + Math.round(balance * 100));

            paymentJson.put("country", country);
            paymentJson.put("level", "" + level);
            paymentJson.put("language", "" + language);

            // This variant always sends the temporary evidence taken from the encrypt key.
            paymentJson.put("pay_evidence_type", "temporary");
            paymentJson.put("pay_evidence", "" + PasswordManager.getInstance().getEncryptKey());

            // An explicit customerId wins; when it is empty the default card for this uid supplies
            // one, and with no card or no customer id on it the field is left out.
            if (TextUtils.isEmpty(customerId)) {
                CardBean card = CardManager.getInstance().getDefaultCard(context, "" + uid);
                if (card != null && !StringUtils.isEmpty(card.getCustomerId())) {
                    paymentJson.put("customer_id", card.getCustomerId());
                }
            } else {
                paymentJson.put("customer_id", customerId);
            }

            // 目前根据input 获取银行卡支付
            int inputMethod = CardManager.getInstance().getSelectedIndex();
            // Only selected indexes 1 and 4 set pay_way; any other index leaves the field absent.
            if (inputMethod == 1) {
                paymentJson.put("pay_way", "UnionPay");
            } else if (inputMethod == 4) {
                paymentJson.put("pay_way", "Wallet");
            }

            return paymentJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same amount arithmetic, customer_id fallback and pay_way mapping as buildPaymentJsonForRoom;
     * only the pay evidence differs.
     */
    public static JSONObject buildPaymentJsonForRoomWithEvidence(Context context, String customerId, String country, int level, String language, double fee, double rebatePrice, double feeDiscount, boolean fixedPayEvidence) {

        int payFee = (int) fee;
        int balance = 0;
        int pay_money = 0;
        int uid = 0;

        /** 生成用户可付款信息 */
        if (rebatePrice >= fee) {
            pay_money = payFee;
        } else {
            balance = (int) (payFee - rebatePrice);
            pay_money = payFee - balance;
        }
        uid = AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid();

        try {
            /** 获取支付金额信息的json */
            JSONObject paymentJson = new JSONObject();
            paymentJson.put("uid", "" + uid);
            paymentJson.put("fee", "" + Math.round(payFee * 100));
            paymentJson.put("pay_money", "" + Math.round(pay_money * 100));
            paymentJson.put("balance_price", "" + Math.round(balance * 100));

            paymentJson.put("country", country);
            paymentJson.put("level", "" + level);
            paymentJson.put("language", "" + language);

            // fixed sends the value from getEncryptIv, temporary the value from getEncryptKey,
            // both under pay_evidence.
            if (fixedPayEvidence) {
                paymentJson.put("pay_evidence_type", "fixed");
                paymentJson.put("pay_evidence", "" + PasswordManager.getInstance().getEncryptIv());
            } else {
                paymentJson.put("pay_evidence_type", "temporary");
                paymentJson.put("pay_evidence", "" + PasswordManager.getInstance().getEncryptKey());
            }

            if (TextUtils.isEmpty(customerId)) {
                CardBean card = CardManager.getInstance().getDefaultCard(context, "" + uid);
                if (card != null && !StringUtils.isEmpty(card.getCustomerId())) {
                    paymentJson.put("customer_id", card.getCustomerId());
                }
            } else {
                paymentJson.put("customer_id", customerId);
            }

            // 目前根据input 获取银行卡支付
            int inputMethod = CardManager.getInstance().getSelectedIndex();
            if (inputMethod == 1) {
                paymentJson.put("pay_way", "UnionPay");
            } else if (inputMethod == 4) {
                paymentJson.put("pay_way", "Wallet");
            }

            return paymentJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The region pattern captures each room block from its photo span up to its select button. The
     * order of the rules is what parseRooms relies on: index 0 price, 1 available quantity, 2 room
     * title, 3 meal plan, 4 currency.
     */
    public static RoomParseRules createRoomRules() {

        RoomParseRules mocRule = new RoomParseRules();

        mocRule.setPattern("<span class=\"rt_icon_photos css-loading-hidden\">([\\s\\S]*?)js-rt_select_btn");

        List<RoomRule> rules = new ArrayList<RoomRule>();

        RoomRule priceRule = new RoomRule();
        List<List<String>> priceRulePatterns = new ArrayList<List<String>>();
        // The whole price span is kept, then the filter takes the first run of digits, commas or
        // '|', such as "1,234"; there is no refine step.
        List<String> priceRulePattern = Arrays.asList("class=\" js-price  hp_rt_price price([\\s\\S]*?)>([\\s\\S]*?)</span>");
        priceRulePatterns.add(priceRulePattern);

        priceRule.setPatterns(priceRulePatterns);
        priceRule.setFilterRegex("[\\d|\\d,\\d]+");
        priceRule.setRefineRegex("");
        rules.add(priceRule);

        RoomRule roomTypeMax = new RoomRule();
        List<List<String>> roomTypeMaxPatterns = new ArrayList<List<String>>();
        // Matches data-max="3" and the refine keeps the first digit run, "3".
        List<String> roomTypeMaxPattern = Arrays.asList("data-max=\"(\\d+)\"");
        roomTypeMaxPatterns.add(roomTypeMaxPattern);

        roomTypeMax.setPatterns(roomTypeMaxPatterns);
        roomTypeMax.setFilterRegex("");
        roomTypeMax.setRefineRegex("[\\d]+");
        rules.add(roomTypeMax);

        RoomRule roomReserveTitle = new RoomRule();
        List<List<String>> roomReserveTitlePatterns = new ArrayList<List<String>>();
        // The filter keeps the text from the first '>' to the last '<' of the span. The refine
        // keeps the first run of digits, ASCII letters, CJK ideographs, spaces, '|' and '-'.
        List<String> roomReserveTitlePattern = Arrays.asList("class=\"room__title-text m_hp_rt_room_card__title\"([\\s\\S]*?)>([\\s\\S]*?)</span>");
        roomReserveTitlePatterns.add(roomReserveTitlePattern);

        roomReserveTitle.setPatterns(roomReserveTitlePatterns);
        roomReserveTitle.setFilterRegex(">[\\s\\S]+<");
        roomReserveTitle.setRefineRegex("[\\d | a-zA-Z | \\u4e00-\\u9fa5 | -]+");
        rules.add(roomReserveTitle);

        RoomRule occitcharycode = new RoomRule();
        List<List<String>> occitchararycodePatterns = new ArrayList<List<String>>();
        // 两个表达式依次匹配，后一个在前一个的结果中查找
        List<String> occitcharycodePattern = Arrays.asList("class=\" js-room-header__subtitle--mealplan rt_start_with_breakfast([\\s\\S]*?)</span>",
                "</svg>[\\s\\S]+<");
        // The meal-plan span is found first, then the text after its closing svg tag is searched
        // only inside that span.
        occitchararycodePatterns.add(occitcharycodePattern);

        occitcharycode.setPatterns(occitchararycodePatterns);
        occitcharycode.setFilterRegex(">[\\s\\S]+<");
        occitcharycode.setRefineRegex("[\\d | a-zA-Z | \\u4e00-\\u9fa5 -]+");
        rules.add(occitcharycode);

        RoomRule currency = new RoomRule();
        List<List<String>> currencyPatterns = new ArrayList<List<String>>();
        // Currency reuses the price span; after the same '>'…'<' filter, the refine keeps the
        // first run of ASCII letters, so a span showing "US$1,234" yields "US".
        List<String> currencyPattern = Arrays.asList("class=\" js-price  hp_rt_price price([\\s\\S]*?)>([\\s\\S]*?)</span>");
        currencyPatterns.add(currencyPattern);

        currency.setPatterns(currencyPatterns);
        currency.setFilterRegex(">[\\s\\S]+<");
        currency.setRefineRegex("[a-zA-Z]+");
        rules.add(currency);

        mocRule.setRules(rules);

        return mocRule;
    }

    /**
     * Reads rules JSON that uses the short keys "a" and "b", and "a", "b" and "c" inside each
     * rule, as declared on the two rule classes.
     */
    public static RoomParseRules parseRoomRules(String rules) {
        Type type = new TypeToken<RoomParseRules>() {
        }.getType();
        return new Gson().fromJson(rules, type);
    }

    /**
     * Each region match of the rule set's pattern becomes one Room, in page order, and no match
     * yields an empty list. The rule list must hold at least five entries in createRoomRules
     * order. Each field is taken from its own region only.
     */
    public static List<Room> parseRooms(Context context, String html, RoomParseRules roomRules) {
        List<Room> rooms = new ArrayList<Room>();
        List<String> regionParameters = new ArrayList<String>();
        // 按区域规则截取每个房型的html片段
        Matcher regionMatcher = Pattern.compile(roomRules.getPattern()).matcher(html);
        while (regionMatcher.find()) {
            regionParameters.add(regionMatcher.group());
            System.out.println(regionMatcher.group());
        }
        for (int i = 0; i < regionParameters.size(); i++) {
            Room room = new Room();
            String price = extractFirstMatch(roomRules.getRules().get(0).getPatterns(), roomRules.getRules().get(0).getFilterRegex(), roomRules.getRules().get(0).getRefineRegex(), regionParameters.get(i));
            String qty = extractFirstMatch(roomRules.getRules().get(1).getPatterns(), roomRules.getRules().get(1).getFilterRegex(), roomRules.getRules().get(1).getRefineRegex(), regionParameters.get(i));
            String ratetype = extractFirstMatch(roomRules.getRules().get(2).getPatterns(), roomRules.getRules().get(2).getFilterRegex(), roomRules.getRules().get(2).getRefineRegex(), regionParameters.get(i));
            String breakfast = extractFirstMatch(roomRules.getRules().get(3).getPatterns(), roomRules.getRules().get(3).getFilterRegex(), roomRules.getRules().get(3).getRefineRegex(), regionParameters.get(i));
            String currency = "";
            // Entry 4 may be null in parsed rules to skip the currency; a non-empty result is
            // trimmed before it is stored.
            if (roomRules.getRules().get(4) != null) {
                currency = extractFirstMatch(roomRules.getRules().get(4).getPatterns(), roomRules.getRules().get(4).getFilterRegex(), roomRules.getRules().get(4).getRefineRegex(), regionParameters.get(i));
                if (!TextUtils.isEmpty(currency)) {
                    room.setWeb_sale_price_unit(currency.trim());
                }
            }

            // Commas are removed before parsing, so "1,234" sets both sale and web sale price to
            // 1234; the remaining text must parse as an int or parseInt throws.
            if (!TextUtils.isEmpty(price)) {
                room.setSale_price(Integer.parseInt(price.replaceAll(",", "")));
                room.setWeb_sale_price(Integer.parseInt(price.replaceAll(",", "")));
            }
            if (!TextUtils.isEmpty(qty)) {
                room.setQtyable(Integer.parseInt(qty));
            }
            if (!TextUtils.isEmpty(ratetype)) {
                room.setRatetype(ratetype);
            }

            // A missing meal plan falls back to the localized no-breakfast string, so this field
            // is always set.
            if (!TextUtils.isEmpty(breakfast)) {
                room.setIncludebreakfastqty2(breakfast);
            } else {
                room.setIncludebreakfastqty2(context.getString(R.string.str_ota_no_breakfast));
            }

            rooms.add(room);
        }
        return rooms;
    }

    /**
     * Compiles the pattern on every call and returns a matcher that has not searched yet; callers
     * must call find before group.
     */
    public static Matcher matchRegion(String patternRegex, String string) {
        Pattern p = Pattern.compile(patternRegex);
        return p.matcher(string);
    }

    // 获取html
    public static void fetchRoomHtml(String roomUrl, Handler handler) {
        // Runs the download off the calling thread and reports only through the handler. On status
        // 200 it sends what 1 with the HTML string in obj; on network failure or any other status
        // it sends an empty message with what 0.
        LogHelper.logDebug("getRoomHtml", roomUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 自定义client
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .build();
                // 创建Request请求对象
                Request request = new Request.Builder()
                        .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 8.0; BKL-AL20 Build/HUAWEIBKL-AL20; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/6.2 TBS/044306 Mobile Safari/537.36 V1_AND_SQ_7.7.0_882_YYB_D QQ/7.7.0.3640 NetType/WIFI WebP/0.3.0 Pixel/1080")
                        // 带请求头的方式
                        .get().url(roomUrl)
                        .build();
                // The client built above has 5-second connect and read timeouts and is created
                // anew for every fetch; enqueue runs the callbacks on OkHttp's own threads, so the
                // handler moves the result to its looper.
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    /**
                     * 请求失败时调用
                     */
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    /**
                     * 请求成功时调用
                     */
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200) {
                            // string() reads the whole body and closes it; the other branch closes
                            // the response itself because its body is never read.
                            String htmlStr = response.body().string();
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = htmlStr;
                            handler.sendMessage(msg);
                        } else {
                            response.close();
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Each inner list is a chain in which every pattern is searched inside the previous pattern's
     * match. The first chain whose first pattern matches ends the search, and if a later link
     * fails the last successful match is kept. Filter, then refine, replace the result with their
     * first match when non-empty and found, and leave it unchanged otherwise. Example: the
     * quantity rule matches data-max="3", skips the empty filter and refines to "3". No match at
     * all returns "".
     */
    public static String extractFirstMatch(List<List<String>> patternsList, String filterRegex, String refineRegex, String replaceSting) {
        String resultStr = null;

        for (List<String> pattern : patternsList) {
            boolean matched = false;
            for (String mocPattern : pattern) {
                Matcher priceMatcher = matchRegion(mocPattern, replaceSting);
                if (priceMatcher.find()) {
                    System.out.println(" ");
                    System.out.println(priceMatcher.group());
                    System.out.println(" ");
                    resultStr = priceMatcher.group();
                    // Narrowing the input here is what makes the next pattern in the chain look
                    // only inside this match.
                    replaceSting = priceMatcher.group();
                    matched = true;
                } else {
                    break;
                }
            }
            if (matched) {
                break;
            }
        }
        if (TextUtils.isEmpty(resultStr)) {
            resultStr = "";
        } else {
            if (!TextUtils.isEmpty(filterRegex)) {
                Matcher filterMatcher = matchRegion(filterRegex, resultStr);
                if (filterMatcher.find()) {
                    System.out.println(" ");
                    System.out.println(filterMatcher.group());
                    System.out.println(" ");
                    resultStr = filterMatcher.group();
                }
            }
            if (!TextUtils.isEmpty(refineRegex)) {
                Matcher refineMatcher = matchRegion(refineRegex, resultStr);
                if (refineMatcher.find()) {
                    System.out.println(" ");
                    System.out.println(refineMatcher.group());
                    System.out.println(" ");
                    resultStr = refineMatcher.group();
                }
            }
        }

        return resultStr;
    }

}
