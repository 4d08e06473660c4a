/*
 * Holds one shop order as a mutable bean: scalar order data, its price totals, the linked
 * business, applied coupons and purchased goods, each reached through a plain getter and setter
 * pair. No method computes or checks anything, so act_price, sale_price and reduce_price agree
 * with each other only if callers set them that way. An Order serializes together with its
 * business, couponList and goodsList, and that only succeeds when every object they reference is
 * serializable too.
 */
package com.mirilia.model.shop;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

	/**
	 * Fixed stream version id; keeping it at 1L lets orders serialized earlier still deserialize
	 * after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Reads 0 when never set, since an int field cannot hold null.
	 */
	private int order_state;
	private String order_number;
	private String logistics;//物流
	private String order_status_des;
	
	
	public String getLogistics() {
		return logistics;
	}
	public void setLogistics(String logistics) {
		this.logistics = logistics;
	}
	public String getOrder_status_des() {
		return order_status_des;
	}
	public void setOrder_status_des(String order_status_des) {
		this.order_status_des = order_status_des;
	}
	public String getCredit_last4() {
		return credit_last4;
	}
	public void setCredit_last4(String credit_last4) {
		this.credit_last4 = credit_last4;
	}

	private String credit_last4;
	
	private Business business;
	
	private List<CouponOrder> couponList;
	private String pay_way;
	/**
	 * Defaults to "$", so a new Order reports that symbol until setCurrency runs; passing null
	 * replaces it with null rather than restoring the default.
	 */
	private String currency = "$";
	
	
	/**
	 * Kept as a raw long with no conversion here; it reads 0 when unset.
	 */
	private long order_date;
	private int refund_num;
	private List<OrderGoods> goodsList;
	private double sale_price;//原商品总价
	private double act_price;//实付总价
	private double reduce_price;//优惠金额
	private double plat_coupon_price;
	private int business_id;
	private String type;
	
	
	private int shanhui_id;
	

	
	public Business getBusiness() {
		return business;
	}
	public void setBusiness(Business business) {
		this.business = business;
	}
	public List<CouponOrder> getCouponList() {
		return couponList;
	}
	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getCouponList; setGoodsList behaves the same way.
	 */
	public void setCouponList(List<CouponOrder> couponList) {
		this.couponList = couponList;
	}
	public String getPay_way() {
		return pay_way;
	}
	public void setPay_way(String pay_way) {
		this.pay_way = pay_way;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public int getOrder_state() {
		return order_state;
	}
	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public long getOrder_date() {
		return order_date;
	}
	public void setOrder_date(long order_date) {
		this.order_date = order_date;
	}
	public List<OrderGoods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<OrderGoods> goodsList) {
		this.goodsList = goodsList;
	}
	public int getBusiness_id() {
		return business_id;
	}
	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}
	public int getRefund_num() {
		return refund_num;
	}
	public void setRefund_num(int refund_num) {
		this.refund_num = refund_num;
	}
	public double getAct_price() {
		return act_price;
	}
	public void setAct_price(double act_price) {
		this.act_price = act_price;
	}
	public double getSale_price() {
		return sale_price;
	}
	public void setSale_price(double sale_price) {
		this.sale_price = sale_price;
	}
	public double getPlat_coupon_price() {
		return plat_coupon_price;
	}
	public void setPlat_coupon_price(double plat_coupon_price) {
		this.plat_coupon_price = plat_coupon_price;
	}
	public int getShanhui_id() {
		return shanhui_id;
	}
	public void setShanhui_id(int shanhui_id) {
		this.shanhui_id = shanhui_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public double getReduce_price() {
		return reduce_price;
	}
	public void setReduce_price(double reduce_price) {
		this.reduce_price = reduce_price;
	}
	
	
}
