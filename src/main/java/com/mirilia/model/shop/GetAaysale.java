/*
 * Holds one sale item's display data as strings: names, pictures, store text, merchant id,
 * distance, weight, counts and two money amounts. Only two members shape values: show_currency
 * starts as "$", so an item with no currency still shows one, and getId turns an empty id or the
 * text "null" into "0". Every other getter returns exactly what was set, which may be null.
 */
package com.mirilia.model.shop;

import com.mirilia.utils.text.StringUtils;

import java.io.Serializable;

public class GetAaysale implements Serializable {
	private String BusinessArea;
	private String PicNames;
	private String id;
	private String good_name;
	private String content;
	private String good_store;
	private String BusinessId;
	private String ShowDistance;
	private String Weight;
	private String num;
	private String buy_num;
	private String pic;
	private String re_num;
	
	/**
	 * Both money amounts are kept as text; nothing here parses or compares them.
	 */
	private String use_money;
	private String buy_money;
	
	private String BusinessCircle;
	
	/**
	 * The default holds only until setShow_currency runs; passing null there replaces "$" with
	 * null, since the setter does no check.
	 */
	private String show_currency = "$";
	
	public String getBusinessArea() {
		return BusinessArea;
	}
	public void setBusinessArea(String businessArea) {
		BusinessArea = businessArea;
	}
	public String getPicNames() {
		return PicNames;
	}
	public void setPicNames(String picNames) {
		PicNames = picNames;
	}
	
	public String getGood_name() {
		return good_name;
	}
	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getGood_store() {
		return good_store;
	}
	public void setGood_store(String good_store) {
		this.good_store = good_store;
	}
	public String getBusinessId() {
		return BusinessId;
	}
	public void setBusinessId(String businessId) {
		BusinessId = businessId;
	}
	public String getShowDistance() {
		return ShowDistance;
	}
	public void setShowDistance(String showDistance) {
		ShowDistance = showDistance;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getBuy_num() {
		return buy_num;
	}
	public void setBuy_num(String buy_num) {
		this.buy_num = buy_num;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getRe_num() {
		return re_num;
	}
	public void setRe_num(String re_num) {
		this.re_num = re_num;
	}
	public String getUse_money() {
		return use_money;
	}
	public void setUse_money(String use_money) {
		this.use_money = use_money;
	}
	public String getBuy_money() {
		return buy_money;
	}
	public void setBuy_money(String buy_money) {
		this.buy_money = buy_money;
	}
	/**
	 * @return the businessCircle
	 */
	public String getBusinessCircle() {
		return BusinessCircle;
	}
	/**
	 * @param businessCircle the businessCircle to set
	 */
	public void setBusinessCircle(String businessCircle) {
		BusinessCircle = businessCircle;
	}
	public String getShow_currency() {
		return show_currency;
	}
	/**
	 * @param currency 设置币种单位 
	 */
	public void setShow_currency(String currency) {
		this.show_currency = currency;
	}
	public String getId() {
		// Maps an empty id or "null" in any case, e.g. "Null", to "0", so callers get a non-empty
		// id string; any other text, numeric or not, is returned unchanged.
		return StringUtils.isEmpty(id) || ("null".equals(id.toLowerCase()))? "0":id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
