/*
 * Adds nothing to PriceInfoList; only the type name differs.
 */
package com.mirilia.model.ota;

/** 酒店订单中一晚的价格（night、sale_price） */
public class OtaPriceinfo extends PriceInfoList {
    private static final long serialVersionUID = 1L;

}
