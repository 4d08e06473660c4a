/*
 * Describes one coupon order: its name, the linked BusinessTicket, the paid price, the redemption
 * window and code, a status code and two long refund fields. status is meant to hold one of the
 * five STATUS_ constants, 0 to 4, but the setter accepts any int. Because an int field starts at
 * 0, an order whose status was never set reads as STATUS_NOT_USED.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

/**
 * 优惠劵订单
 */
@SuppressWarnings("serial")
public class CouponOrder implements Serializable {
	
	/**
	 * 未使用
	 */
	public static final int STATUS_NOT_USED     = 0; 
	
	/**
	 *  已使用
	 */
	public static final int STATUS_USED         = 1;
	/**
	 * 已过期
	 */
	public static final int STATUS_EXPIRED      = 2;
	
	/**
	 * 等待商家确认
	 */
	public static final int STATUS_WAITING_DELIVERY = 3;
	/**
	 * 退款
	 */
	public static final int STATUS_REFUNDING        = 4;
	
	private String name;//优惠劵名称
	private BusinessTicket coupon ; //优惠劵信息
	/**
	 * use_time, stm and etm are doubles while the refund fields are longs, so moving a value
	 * between them needs an explicit conversion.
	 */
	private double use_time;  //使用时间
	/**
	 * Integer price, so fractional amounts cannot be stored in this field.
	 */
	private int act_price; // 实际支付价格
	
	// 兑换信息部分
	private double stm;		// 可兑换开始时间
	private double etm;		// 可兑换结束时间
	private String coupon_code;	// 兑换码

	private int status;
	
	public int getAct_price() {
		return act_price;
	}
	public void setAct_price(int act_price) {
		this.act_price = act_price;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public BusinessTicket getCoupon() {
		return coupon;
	}
	public void setCoupon(BusinessTicket coupon) {
		this.coupon = coupon;
	}
	public double getUse_time() {
		return use_time;
	}
	public void setUse_time(double use_time) {
		this.use_time = use_time;
	}
	
	public double getStm() {
		return stm;
	}
	public void setStm(double stm) {
		this.stm = stm;
	}
	public double getEtm() {
		return etm;
	}
	public void setEtm(double etm) {
		this.etm = etm;
	}
	
	
	public String getCoupon_code() {
		return coupon_code;
	}
	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	
	private long refund_apply;
	public long getRefund_apply() {
		return refund_apply;
	}
	public void setRefund_apply(long refund_apply) {
		this.refund_apply = refund_apply;
	}
	public long getRefund_review() {
		return refund_review;
	}
	public void setRefund_review(long refund_review) {
		this.refund_review = refund_review;
	}
	private long refund_review;
}
