/*
 * Builds an order notice from a JSON string. initFromJsonStr rejects empty text, parses it with
 * org.json and passes the object to initFromJson, which copies each present key into a field
 * through the setters. The rest is plain getters and setters, so callers read the results after a
 * successful init. Keys do not all match field names: title fills name, and time fills date.
 */
package com.mirilia.model.message;

import android.text.TextUtils;

import com.mirilia.utils.json.ProtocolParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知视图的数据结构
 */
public class OrderNotice {
    private String order_id;
    private String name; //商品/user_name name
    private int status;
    private String quanList; //优惠券激活码(coupon_codes)
    private long date;//购买日期/time
    private String price;
    private String charge_price;
    private String type;
    private String refer_price;

    public String getRefer_price() {
        return refer_price;
    }

    public void setRefer_price(String refer_price) {
        this.refer_price = refer_price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getQuanList() {
        return quanList;
    }

    public void setQuanList(String quanList) {
        this.quanList = quanList;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public String getCharge_price() {
        return charge_price;
    }

    public void setCharge_price(String charge_price) {
        this.charge_price = charge_price;
    }

    /**
     * Returns true only when every key read finishes without a JSONException; a key for which
     * ProtocolParser.hasValue is false is skipped, and its field keeps its earlier value.
     */
    private boolean initFromJson(JSONObject jb) {
        boolean ret = false;
        try {
            if (ProtocolParser.hasValue(jb, "title")) {
                setName(jb.getString("title"));
            }
            if (ProtocolParser.hasValue(jb, "status")) {
                // getInt throws a JSONException when status holds non-numeric text such as "paid";
                // fields set before it, such as name, stay filled while the method returns false.
                setStatus(jb.getInt("status"));
            }
            if (ProtocolParser.hasValue(jb, "coupon_codes")) {
                setQuanList(jb.getString("coupon_codes"));
            }
            if (ProtocolParser.hasValue(jb, "price")) {
                setPrice(jb.getString("price"));
            }
            if (ProtocolParser.hasValue(jb, "time")) {
                // getLong also accepts a numeric string, so "1500" yields 1500.
                setDate(jb.getLong("time"));
            }
            if (ProtocolParser.hasValue(jb, "order_id")) {
                setOrder_id(jb.getString("order_id"));
            }
            if (ProtocolParser.hasValue(jb,"type")){
                setType(jb.getString("type"));
            }
            if (ProtocolParser.hasValue(jb,"charge_price")){
                setCharge_price(jb.getString("charge_price"));
            }
            // Runs after the price key, so payment_price wins when both exist:
            // {"price":"10","payment_price":"8"} leaves price as "8".
            if (ProtocolParser.hasValue(jb,"payment_price")){
                setPrice(jb.getString("payment_price"));
            }
            if (ProtocolParser.hasValue(jb,"refer_price")){
                setRefer_price(jb.getString("refer_price"));
            }

            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * initFromJson is private, so this is the only way callers fill the notice from JSON.
     */
    public boolean initFromJsonStr(String jsonstr) {
        boolean ret = false;
        // Null or empty text returns false without parsing and without touching any field.
        if (TextUtils.isEmpty(jsonstr)) {
            ret = false;
        } else {

            JSONObject jb = null;
            try {
                jb = new JSONObject(jsonstr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ret = initFromJson(jb);
        }
        return ret;
    }

}
