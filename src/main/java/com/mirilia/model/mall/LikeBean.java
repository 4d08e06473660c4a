/*
 * Plain bean for one product entry. It holds string fields for goods_id, picture, title, source,
 * currency, subtype and both prices, plus an int org_pic declared further down.
 */
package com.mirilia.model.mall;

public class LikeBean {

	private String goods_id;
	private String main_pic;
	private String act_price;
	private String org_price;
	private String source;
	private String show_currency;
	private String title;
	private String subtype;

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	/**
	 * getOrg_pic and setOrg_pic work on the int org_pic, not on the string org_price beside them,
	 * although the two names differ by only a few letters.
	 */
	public int getOrg_pic() {
		return org_pic;
	}

	public void setOrg_pic(int org_pic) {
		this.org_pic = org_pic;
	}

	public String getOrg_price() {
		return org_price;
	}

	public void setOrg_price(String org_price) {
		this.org_price = org_price;
	}

	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int org_pic;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getShow_currency() {
		return show_currency;
	}

	public void setShow_currency(String show_currency) {
		this.show_currency = show_currency;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getMain_pic() {
		return main_pic;
	}

	public void setMain_pic(String main_pic) {
		this.main_pic = main_pic;
	}

	public String getAct_price() {
		return act_price;
	}

	public void setAct_price(String act_price) {
		this.act_price = act_price;
	}

}
