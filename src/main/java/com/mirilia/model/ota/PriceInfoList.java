/*
 * One night of a room's price: the night and its sale price, both plain strings.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/**
 * 某个房间的日期价格数据类
 */
public class PriceInfoList implements Serializable  {

	/**
     * 日期
     */
    private String night;
    /**
     * 当天价格
     */
    private String sale_price;
	public String getNight() {
		return night;
	}
	public void setNight(String night) {
		this.night = night;
	}
	/**
	 * Sale price is text, unlike Room's int sale_price, so arithmetic needs parsing first.
	 */
	public String getSale_price() {
		return sale_price;
	}
	public void setSale_price(String sale_price) {
		this.sale_price = sale_price;
	}
}
