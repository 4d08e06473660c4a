/*
 * Carries the data for the booking page: the hotel and room chosen, check-in and check-out
 * strings, a count, a sale price and currency code, the accept, bed_food and special strings, a
 * String-to-Facility map and a list of string maps. It has no logic. Every getter returns the
 * field as stored and every setter overwrites it, so values stay null, 0 or 0.0 until set.
 */
package com.mirilia.model.ota;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 去预订页面的类
 *
 */
public class ToOrder implements Serializable {

	/**
	 * Java serialization compares this value when reading, so changing it makes previously
	 * serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String accept;
	private String bed_food;
	private Room room;
	/**
	 * Serializing an instance also writes this map, the room and the hotel, so those values must
	 * be Serializable or writing fails with NotSerializableException.
	 */
	private HashMap<String, Facility> roomHashMap;
	private String check_in;
	private String check_out;
	/**
	 * Defaults to 0 when unset; nothing here bounds it or relates it to the check-in and check-out
	 * strings.
	 */
	private int num;
	/**
	 * 金额
	 */
	private double sale_price;
	private Hotel hotel;

	public String getAccept() {
		return accept;
	}
	public void setAccept(String accept) {
		this.accept = accept;
	}
	public String getBed_food() {
		return bed_food;
	}
	public void setBed_food(String bed_food) {
		this.bed_food = bed_food;
	}
	public Room getRoom() {
		return room;
	}
	public void setRoom(Room room) {
		this.room = room;
	}
	public String getCheck_in() {
		return check_in;
	}
	public void setCheck_in(String check_in) {
		this.check_in = check_in;
	}
	public String getCheck_out() {
		return check_out;
	}
	public void setCheck_out(String check_out) {
		this.check_out = check_out;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	/**
	 * Returns the map itself, so changes a caller makes to it show up in this instance.
	 */
	public HashMap<String, Facility> getRoomHashMap() {
		return roomHashMap;
	}
	public void setRoomHashMap(HashMap<String, Facility> roomHashMap) {
		this.roomHashMap = roomHashMap;
	}
	public double getSale_price() {
		return sale_price;
	}
	public void setSale_price(double sale_price) {
		this.sale_price = sale_price;
	}
	public ArrayList<HashMap<String, String>> getFirstlist() {
		return firstlist;
	}
	public void setFirstlist(ArrayList<HashMap<String, String>> firstlist) {
		this.firstlist = firstlist;
	}
	private ArrayList<HashMap<String, String>> firstlist;
	public String getSpecial() {
		return Special;
	}
	public void setSpecial(String special) {
		Special = special;
	}
	private String Special;
	public Hotel getHotel() {
		return hotel;
	}
	public void setHotel(Hotel hotel) {
		this.hotel = hotel;
	}
	public String getCurrency_code() {
		return currency_code;
	}
	public void setCurrency_code(String currency_code) {
		this.currency_code = currency_code;
	}
	private String currency_code;

}
