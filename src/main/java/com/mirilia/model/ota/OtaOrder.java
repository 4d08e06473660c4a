/*
 * Extends the hotel order fields with a details slot that setDetails fills; parseFromJsonStr
 * catches any parse failure and returns null instead of throwing.
 */
package com.mirilia.model.ota;

import com.google.gson.Gson;

/** 酒店历史订单：订单字段见 HotelOrderBean，另带解析好的详情 */
public class OtaOrder extends HotelOrderBean {
    private static final long serialVersionUID = 1L;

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

    public void setDetails(Ota_goods_detail details) {
        this.details = details;
    }
}
