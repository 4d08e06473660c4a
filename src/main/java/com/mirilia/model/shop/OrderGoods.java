/*
 * Describes one line of an order: the goods identity, quantity and price, two dates, pictures and
 * the people attached to it, all held in plain fields behind getter and setter pairs with no
 * checks or derived values.
 */
package com.mirilia.model.shop;

import com.mirilia.model.ota.UserInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so serialization derives one from the class structure and any
 * change to its members changes that id.
 */
public class OrderGoods implements Serializable {

	private String goods_id;
	private String goods_describle;
	private String goods_name;
	private List<String> picnames;
	private List<UserInfoBean> peopleList;
	private int goods_num;
	/**
	 * Stored as given; nothing here multiplies it by goods_num or checks it against that count.
	 */
	private double total_price;
	
	/**
	 * Both dates are free strings with no parsing and no check that one comes before the other.
	 */
	private String int_date;
	private String out_date;
	
	private String note;
	private String type;//大分类
	/**
	 * main_pic, pictures and picnames are set independently; no method keeps them in step.
	 */
	private String main_pic;
	private String pictures;

	
	
	public String getPictures() {
		return pictures;
	}
	public void setPictures(String pictures) {
		this.pictures = pictures;
	}
	public String getMain_pic() {
		return main_pic;
	}
	public void setMain_pic(String main_pic) {
		this.main_pic = main_pic;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getInt_date() {
		return int_date;
	}
	public void setInt_date(String int_date) {
		this.int_date = int_date;
	}
	public String getOut_date() {
		return out_date;
	}
	public void setOut_date(String out_date) {
		this.out_date = out_date;
	}
	public String getGoods_describle() {
		return goods_describle;
	}
	public void setGoods_describle(String goods_describle) {
		this.goods_describle = goods_describle;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public int getGoods_num() {
		return goods_num;
	}
	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}
	public double getTotal_price() {
		return total_price;
	}
	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<String> getPicnames() {
		return picnames;
	}
	public void setPicnames(List<String> picnames) {
		this.picnames = picnames;
	}
	public List<UserInfoBean> getPeopleList() {
		return peopleList;
	}
	public void setPeopleList(List<UserInfoBean> peopleList) {
		this.peopleList = peopleList;
	}
	
	

}
