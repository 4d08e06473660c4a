/*
 * Models a coupon with its validity ints, status, place and type limits, amount and minimum spend,
 * stored through plain accessors. Identity is by id alone: equals and hashCode ignore every other
 * field, so hashed collections treat two coupons with the same id as one.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

public class UseCoupon implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int id;
	private String uid;
	private String title;
	private int stm;
	private int etm;
	private int status;
	private String currency;
	private String country;
	private String city;
	/**
	 * The limit fields are free strings; this class does not check an order against them.
	 */
	private String limit_goods_type;
	private String limit_business_type;
	private String limit_business_type_des;
	private String currency_unit;
	private double price;// 优惠券金额
	private double min_use_price;// 该优惠券的最低使用额
	private String to_users;
	
	
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCurrency_unit() {
		return currency_unit;
	}
	public void setCurrency_unit(String currency_unit) {
		this.currency_unit = currency_unit;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getStm() {
		return stm;
	}
	public void setStm(int stm) {
		this.stm = stm;
	}
	public int getEtm() {
		return etm;
	}
	public void setEtm(int etm) {
		this.etm = etm;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCurrency() {
		return currency;
	}
	public String getLimit_goods_type() {
		return limit_goods_type;
	}
	public void setLimit_goods_type(String limit_goods_type) {
		this.limit_goods_type = limit_goods_type;
	}
	public String getLimit_business_type() {
		return limit_business_type;
	}
	public void setLimit_business_type(String limit_business_type) {
		this.limit_business_type = limit_business_type;
	}
	public String getTo_users() {
		return to_users;
	}
	public void setTo_users(String to_users) {
		this.to_users = to_users;
	}
	/**
	 * Static accessor that returns the fixed serialization id 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getMin_use_price() {
		return min_use_price;
	}
	public void setMin_use_price(double min_use_price) {
		this.min_use_price = min_use_price;
	}

	public String getLimit_business_type_des() {
		return limit_business_type_des;
	}
	public void setLimit_business_type_des(String limit_business_type_des) {
		this.limit_business_type_des = limit_business_type_des;
	}
	
	/**
	 * Returns id directly, matching equals: equal coupons always share an id and therefore a hash.
	 * Changing id while the object is held in a HashSet or as a HashMap key leaves it in the wrong
	 * bucket, so lookups miss it.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Compares exact runtime classes, so a subclass instance never equals a UseCoupon even with
	 * the same id. Example: two coupons both with id 7 but titles A and B are equal, while ids 7
	 * and 8 are not.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null){
			return false;
		}
		if(getClass() != o.getClass()){
			return false;
		}
		UseCoupon other = (UseCoupon)o;
		if(this.id != other.getId()){
			return false;
		}
		return true;
		
	}
}
