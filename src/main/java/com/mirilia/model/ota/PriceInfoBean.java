/*
 * Adds num, kept as text, to the fields of PriceInfoList.
 */
package com.mirilia.model.ota;

/** 酒店订单中一晚的价格（night、sale_price）与房间数 num */
public class PriceInfoBean extends PriceInfoList {
	private static final long serialVersionUID = 1L;

	private String num;

	public String getNum() {
		return num;
	}
}
