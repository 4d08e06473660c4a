/*
 * Represents an offer record with its amount limits, validity fields, counters and usage flags,
 * mostly as plain getter and setter pairs. Two members do more: canUse_plat_coupon turns the
 * stored int flag into a boolean, and toString prints a fixed subset of fields for display or
 * logging. The canUse flag is independent of use_plat_coupon and changes only through setCanUse.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

public class ShanHui implements Serializable{

	/**
	 * Fixed serialization id; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 123L;
	private int id;
	private String title;
	private int business_id; 
	private int get_num; 
	private int got_num;
	private String currency;
	private int discount;
	private float reduce_max_price;
	private String no_use_limit_period;
	
	private int use_plat_coupon;
	/**
	 * Only the exact value 1 means true; 0, 2 or -1 all return false, and there is no getter for
	 * the raw int.
	 */
	public boolean canUse_plat_coupon(){
		return use_plat_coupon == 1;
	}
	public void setUse_plat_coupon(int use_plat_coupon) {
		this.use_plat_coupon = use_plat_coupon;
	}
	public String getUse_limit_period() {
		return use_limit_period;
	}

	public void setUse_limit_period(String use_limit_period) {
		this.use_limit_period = use_limit_period;
	}

	private String use_limit_period;
	private int status;
	
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public float getReduce_max_price() {
		return reduce_max_price;
	}
	public void setReduce_max_price(float reduce_max_price) {
		this.reduce_max_price = reduce_max_price;
	}
	public float getUse_min_price() {
		return use_min_price;
	}
	public void setUse_min_price(float use_min_price) {
		this.use_min_price = use_min_price;
	}

	private float use_min_price;
	/**
	 * stm and etm are plain ints that read 0 when unset; nothing here compares them with each
	 * other.
	 */
	private int stm;
	
		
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

	private int etm;
	
		
	public String getNo_use_limit_period() {
		return no_use_limit_period;
	}
	public void setNo_use_limit_period(String no_use_limit_period) {
		this.no_use_limit_period = no_use_limit_period;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getUse_remark() {
		return use_remark;
	}
	public void setUse_remark(String use_remark) {
		this.use_remark = use_remark;
	}

	private String use_remark;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getBusiness_id() {
		return business_id;
	}
	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}
	public int getGet_num() {
		return get_num;
	}
	public void setGet_num(int get_num) {
		this.get_num = get_num;
	}
	public int getGot_num() {
		return got_num;
	}
	public void setGot_num(int got_num) {
		this.got_num = got_num;
	}

	/**
	 * Not derived from status, the time fields or use_plat_coupon; it holds whatever setCanUse
	 * last stored, false by default.
	 */
	private boolean canUse;

	public boolean isCanUse() {
		return canUse;
	}
	public void setCanUse(boolean canUse) {
		this.canUse = canUse;
	}

	/**
	 * Lists only title, reduce_max_price, use_min_price, discount and no_use_limit_period, one per
	 * line with each ending in a newline; floats print in Java form, so 5 shows as 5.0, and the
	 * label after discount carries an ideographic space.
	 */
	@Override
	public String toString() {
		return "title   "+title+"\n"+
			"reduce_max_price   "+reduce_max_price+"\n"+
		    "use_min_price   "+use_min_price+"\n"+
			"discount\u3000   "+discount+"\n"+
		    "No_use_limit_period   "+no_use_limit_period+"\n";
	}

	private String moventId;

	public String getMoventId() {
		return moventId;
	}
	public void setMoventId(String moventId) {
		this.moventId = moventId;
	}
	
	
	
}
