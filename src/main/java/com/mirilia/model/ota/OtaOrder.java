package com.mirilia.model.ota;

import com.google.gson.Gson;

import java.io.Serializable;

/** 酒店历史订单 */
public class OtaOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String goods_detail;
    private String credit_last4;
    private Ota_goods_detail details;

    /**
     * 由订单的 JSON 文本解析（键同字段名）；无法解析时返回 null
     */
    public static OtaOrder parseFromJsonStr(String json) {
        try {
            return new Gson().fromJson(json, OtaOrder.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getGoods_detail() {
        return goods_detail;
    }

    public void setGoods_detail(String goods_detail) {
        this.goods_detail = goods_detail;
    }

    public String getCredit_last4() {
        return credit_last4;
    }

    public void setCredit_last4(String credit_last4) {
        this.credit_last4 = credit_last4;
    }

    public Ota_goods_detail getDetails() {
        return details;
    }

    public void setDetails(Ota_goods_detail details) {
        this.details = details;
    }
}
