/*
 * Plain bean for one entry of a product list, holding eleven string fields that run from ids and
 * title to prices, currency, picture and out_url.
 */
package com.mirilia.model.mall;

/**
 * 商品列表
 * 
 *
 */

public class ProductListBean
{
	/**
	 * id and goods_id are separate fields with separate accessors, so setting one never changes
	 * the other.
	 */
	private String id;
	private String hash_type;
	private String goods_id;
	private String title;
	private String business_id;
	private String source;
	/**
	 * Both prices are kept as text, so they are shown as received. Comparing or summing them needs
	 * parsing first, and either can be null when unset.
	 */
	private String act_price;
	private String show_currency;
	/**
	 * Every field starts null, and no getter substitutes a default.
	 */
	private String main_pic;
	private String out_url;
	private String org_price;

	public String getHash_type() {
		return hash_type;
	}

	public void setHash_type(String hash_type) {
		this.hash_type = hash_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAct_price() {
		return act_price;
	}

	public void setAct_price(String act_price) {
		this.act_price = act_price;
	}

	public String getShow_currency() {
		return show_currency;
	}

	public void setShow_currency(String show_currency) {
		this.show_currency = show_currency;
	}

	public String getMain_pic() {
		return main_pic;
	}

	public void setMain_pic(String main_pic) {
		this.main_pic = main_pic;
	}

	public String getOut_url() {
		return out_url;
	}

	public void setOut_url(String out_url) {
		this.out_url = out_url;
	}

	public String getOrg_price() {
		return org_price;
	}

	public void setOrg_price(String org_price) {
		this.org_price = org_price;
	}

}
