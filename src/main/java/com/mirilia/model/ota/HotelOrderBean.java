/*
 * Holds one hotel order row with most values kept as strings, even numeric ones, so callers parse
 * the status, amounts and counts themselves. The booking details sit in goods_detail as JSON text,
 * which HotelOrderDetailBean models; OtaOrder extends this class.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/**
 * 酒店订单（GETHISTORYHOTELORDER / GETHOTELORDERDETAIL 的 OrderList 项）
 */
public class HotelOrderBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 订单号 */
	private String order_id;
	/** 订单状态：8 预订中，9 已确认，10 已退款 */
	private String order_status;
	/** 下单时间（毫秒） */
	private String order_time;
	/** 退款时间（秒） */
	private int refund_time;
	/** 酒店名称 */
	private String goods_name;
	/** 房间数量 */
	private String goods_num;
	/** 订单详情的 JSON 文本（入住、离店、酒店、房间、每晚价格、入住人） */
	private String goods_detail;
	/** 原价（分） */
	private String sale_price;
	/** 实付金额（分） */
	private String act_price;
	/** 币种符号 */
	private String ratecode;
	/** 酒店图片，逗号分隔 */
	private String picnames;
	/** 付款信用卡的客户号与后四位 */
	private String customer_id;
	private String credit_last4;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_time() {
		return order_time;
	}

	/**
	 * refund_time is an int of seconds, while order_time is a string of milliseconds, so convert
	 * one before comparing them: 1000 ms is 1 s.
	 */
	public int getRefund_time() {
		return refund_time;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public String getGoods_detail() {
		return goods_detail;
	}

	public String getSale_price() {
		return sale_price;
	}

	/**
	 * Returns cents as text, so "1999" means 19.99 after dividing by 100; sale_price is read the
	 * same way.
	 */
	public String getAct_price() {
		return act_price;
	}

	public String getRatecode() {
		return ratecode;
	}

	public String getPicnames() {
		return picnames;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public String getCredit_last4() {
		return credit_last4;
	}

	public void setCredit_last4(String credit_last4) {
		this.credit_last4 = credit_last4;
	}
}
