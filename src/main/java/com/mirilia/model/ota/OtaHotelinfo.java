/*
 * Text-only hotel record used when placing an order: every field, including the id, minimum price,
 * jingdu and weidu, is a String set and read through plain accessors with no conversion or checks.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/**
 * 下单信息——hotelinfo
 */
public class OtaHotelinfo implements Serializable {
	
	/**
	 * Hotel id kept as text, whereas Hotel stores its id as an int, so moving data between the two
	 * needs parsing.
	 */
	private String hotelid;
	
	
	private String nameeng;
	
	
	private String star;
	
	/**
	 * 区域编号
	 */
	private String zone;
	
	/**
	 * 最低价
	 */
	private String min_price;
	
	/**
	 * 图片
	 */
	private String hotel_pic;
	
	/**
	 * The accessors follow this field's spelling: getAdresseng and setAdresseng.
	 */
	private String adresseng;
	
	/**
	 * 前台电话
	 */
	private String centraltel;
	
	/**
	 * 备注
	 */
	private String acceptcustom;
	
	private String facilities;
	
	private String introducechn;
	
	
	private String use_remark;
	
	private String pinyin;
	
	/**
	 * jingdu and weidu are raw strings with no range or format check.
	 */
	private String jingdu;
	
	private String weidu;

	/**
	 * Setters store values as given, null included; nothing here trims or validates.
	 */
	public String getHotelid() {
		return hotelid;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}

	public String getNameeng() {
		return nameeng;
	}

	public void setNameeng(String nameeng) {
		this.nameeng = nameeng;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	/**
	 * Returns the minimum price exactly as stored text; no numeric parsing happens here, so a
	 * malformed value passes through unnoticed.
	 */
	public String getMin_price() {
		return min_price;
	}

	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}

	public String getHotel_pic() {
		return hotel_pic;
	}

	public void setHotel_pic(String hotel_pic) {
		this.hotel_pic = hotel_pic;
	}

	public String getAdresseng() {
		return adresseng;
	}

	public void setAdresseng(String adresseng) {
		this.adresseng = adresseng;
	}

	public String getCentraltel() {
		return centraltel;
	}

	public void setCentraltel(String centraltel) {
		this.centraltel = centraltel;
	}

	public String getAcceptcustom() {
		return acceptcustom;
	}

	public void setAcceptcustom(String acceptcustom) {
		this.acceptcustom = acceptcustom;
	}

	public String getFacilities() {
		return facilities;
	}

	public void setFacilities(String facilities) {
		this.facilities = facilities;
	}

	public String getIntroducechn() {
		return introducechn;
	}

	public void setIntroducechn(String introducechn) {
		this.introducechn = introducechn;
	}

	public String getUse_remark() {
		return use_remark;
	}

	public void setUse_remark(String use_remark) {
		this.use_remark = use_remark;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getJingdu() {
		return jingdu;
	}

	public void setJingdu(String jingdu) {
		this.jingdu = jingdu;
	}

	public String getWeidu() {
		return weidu;
	}

	public void setWeidu(String weidu) {
		this.weidu = weidu;
	}

    
}
