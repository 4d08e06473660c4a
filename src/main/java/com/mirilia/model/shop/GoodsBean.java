/*
 * Holds one product's listing data as strings: id, thumbnail, title, actual, original and cut
 * prices, sales and stock counts, source, subtype and currency. Every accessor stores or returns
 * its field as is, with no defaults or parsing.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

/**
 * 说明：商品
 */
public class GoodsBean implements Serializable
{
	private String goods_id; //商品ID
	private String main_pic; //商品缩略图片
	private String title; //商品标题
	private String act_price; //商品券实际价格
	private String sales_num; //商品销售数量
	private String num; //商品总数量
	private String source;	// 来源网址、来源名称
	private String org_price; // 原价
	/**
	 * org_price, act_price and cut_price are independent strings; nothing here derives one from
	 * another, so a caller showing a discount must keep them consistent.
	 */
	private String cut_price; // 折扣率

	// 子分类
	private String subtype;
	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	
	// 币种单位&符号
	private String show_currency;

	/**
	 * show_currency has no default, unlike the "$" start value in GetAaysale, so this getter
	 * returns null until set.
	 */
	public String getShow_currency() {
		return show_currency;
	}

	public void setShow_currency(String show_currency) {
		this.show_currency = show_currency;
	}

	public String getOrg_price()
	{
		return org_price;
	}

	public void setOrg_price(String org_price)
	{
		this.org_price = org_price;
	}

	public String getCut_price()
	{
		return cut_price;
	}

	public void setCut_price(String cut_price)
	{
		this.cut_price = cut_price;
	}

	public String getGoods_id()
	{
		return goods_id;
	}

	public void setGoods_id(String goods_id)
	{
		this.goods_id = goods_id;
	}

	public String getMain_pic()
	{
		return main_pic;
	}

	public void setMain_pic(String main_pic)
	{
		this.main_pic = main_pic;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAct_price()
	{
		return act_price;
	}

	public void setAct_price(String act_price)
	{
		this.act_price = act_price;
	}

	public String getNum()
	{
		return num;
	}

	public void setNum(String num)
	{
		this.num = num;
	}

	public String getSales_num()
	{
		return sales_num;
	}

	public void setSales_num(String sales_num)
	{
		this.sales_num = sales_num;
	}
	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	
	
	
}
