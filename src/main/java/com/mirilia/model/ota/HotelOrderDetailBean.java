/*
 * Adds the hotel, the room and the per-night prices to the fields inherited from Ota_goods_detail;
 * priceinfo holds one PriceInfoBean per night entry and stays null if its key is absent.
 */
package com.mirilia.model.ota;

import java.util.List;

/**
 * 酒店订单 goods_detail 的 JSON（由 Gson 直接解析）：入住、离店、夜数、备注、入住人继承自 Ota_goods_detail，
 * 酒店、房间与每晚价格在各自的键 hotelinfo、roominfo、priceinfo 下
 */
public class HotelOrderDetailBean extends Ota_goods_detail {
	private static final long serialVersionUID = 1L;

	private OtaHotelinfo hotelinfo;

	private RoomInfoBean roominfo;

	private List<PriceInfoBean> priceinfo;

	public OtaHotelinfo getHotelinfo() {
		return hotelinfo;
	}

	public RoomInfoBean getRoominfo() {
		return roominfo;
	}

	public List<PriceInfoBean> getPriceinfo() {
		return priceinfo;
	}
}
