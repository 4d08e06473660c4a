/*
 * Serializable hotel record carrying identity, star level, address, coordinates, minimum price,
 * description texts and a list of Room entries, all through plain getters and setters. Coordinates
 * are doubles and the minimum price an int, unlike the all-text OtaHotelinfo. The one derived
 * value is the picture list: getPics rebuilds it from the comma-separated hotel_pic whenever
 * StringUtils.isEmpty does not report that string empty, so hotel_pic takes priority over anything
 * given to setPics.
 */
package com.mirilia.model.ota;

import com.mirilia.utils.text.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 酒店
 */
public class Hotel implements Serializable {
	/**
	 * Fixed serialization version; objects serialized under a different value fail to deserialize
	 * into this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 酒店
	 */
    private int hotelId;
    /**
     * 酒店名称
     */
    private String name;
    /**
     * 星级编号
     */
    private int starNum;
    /**
     * 星级描述
     */
    private String starDes;
    /**
     * 级别(如：四星级)
     */
    private String lev;
    /**
     * 地址
     */
    private String address;
    /**
     * 纬度
     */
    private double lat;
    /**
     * 经度
     */
    private double lng;
    /**
     * 区域
     */
    private String zone;
    /**
     * 最低价
     */
    private int min_price;
    /**
     * 图片
     */
    private String hotel_pic;
    /**
     * 使用方法备注
     */
  	private String use_remark;
  	/**
  	 * 酒店介绍
  	 */
	private String introducechn;
	/**
	 * 拼音
	 */
	private String pinyin;
	/**
	 * 根据儿童的岁数可安排房间
	 */
	private String acceptcustom;
	
	private String website;
	
	/**
	 * Country as an int code, 0 when never set.
	 */
	private int country;
    
    private String match_name;
    
    private String site;
    
    public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getMatch_name() {
		return match_name;
	}
	public void setMatch_name(String match_name) {
		this.match_name = match_name;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	/**
	 * Room entries for this hotel; the setter stores the caller's list itself, so later changes to
	 * that list show through getRoom_info.
	 */
	private List<Room> room_info;

	public List<Room> getRoom_info() {
		return room_info;
	}
	public void setRoom_info(List<Room> room_info) {
		this.room_info = room_info;
	}
	public int getHotelId() {
		return hotelId;
	}
	public void setHotelId(int hotelId) {
		this.hotelId = hotelId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStarNum() {
		return starNum;
	}
	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}
	public String getStarDes() {
		return starDes;
	}
	public void setStarDes(String starDes) {
		this.starDes = starDes;
	}
	public String getLev() {
		return lev;
	}
	public void setLev(String lev) {
		this.lev = lev;
	}
	/**
	 * 图片列表，hotel_pic 不为空时按逗号拆分重新生成
	 */
	public List<String> getPics() {
		// Only a non-empty hotel_pic triggers a rebuild; otherwise the list last passed to setPics
		// is returned, or null if none was set.
		if(!StringUtils.isEmpty(hotel_pic)){
			// String.split drops trailing empty pieces but keeps inner ones, e.g. "a.jpg,,b.jpg,"
			// gives ["a.jpg", "", "b.jpg"]; nothing is trimmed, so spaces after commas stay in the
			// names.
			String[] pic = hotel_pic.split(",");
			// A fresh list replaces pics on every such call, so edits made to a previously
			// returned list, or to a list given to setPics, are discarded.
			pics = new ArrayList<String>();
			Collections.addAll(pics, pic);
		}
		return pics;
	}
	public void setPics(List<String> pics) {
		this.pics = pics;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Latitude and longitude are plain doubles defaulting to 0.0, so an unset position reads the
	 * same as the point 0,0.
	 */
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Declared here among the accessors, but an ordinary instance field like those at the top.
	 */
	private String tel;
	private List<String> pics;
	/**
	 * Static accessor returning the serialization version constant, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public int getMin_price() {
		return min_price;
	}
	public void setMin_price(int min_price) {
		this.min_price = min_price;
	}
	public String getHotel_pic() {
		return hotel_pic;
	}
	public void setHotel_pic(String hotel_pic) {
		this.hotel_pic = hotel_pic;
	}
	public String getUse_remark() {
		return use_remark;
	}
	public void setUse_remark(String use_remark) {
		this.use_remark = use_remark;
	}
	public String getIntroducechn() {
		return introducechn;
	}
	public void setIntroducechn(String introducechn) {
		this.introducechn = introducechn;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getAcceptcustom() {
		return acceptcustom;
	}
	public void setAcceptcustom(String acceptcustom) {
		this.acceptcustom = acceptcustom;
	}
	private String zone_name;
	
	public String getZone_name() {
		return zone_name;
	}
	public void setZone_name(String zone_name) {
		this.zone_name = zone_name;
	}
	public String getFacilities() {
		return facilities;
	}
	public void setFacilities(String facilities) {
		this.facilities = facilities;
	}
	//酒店设施
	private String facilities;
	public int getCountry() {
		return country;
	}
	public void setCountry(int country) {
		this.country = country;
	}
}
