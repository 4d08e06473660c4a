/*
 * Serializable room-type record for order placement in which every attribute, counts and yes/no
 * flags included, is held as a String and passed through plain accessors. It mirrors many Room
 * fields, but Room uses int for the bed count and extra-bed values, so moving data between them
 * needs parsing.
 */
package com.mirilia.model.ota;

import java.io.Serializable;

/**
 * 下单原数据类 
 */
public class OtaRoominfo implements Serializable {

	/** 
	 * 酒店编号
	 */
	private String hotelid;
	
	/** 
	 * 房型编号
	 */
	private String roomtypeid;
	
	/** 
	 * 房型名称：中文
	 */
	private String namechn;
	
	/** 
	 * 床型
	 */
	private String bedtype;
	
	/** 
	 * 面积
	 */
	private String acreages;
	
	/** 
	 * 床的数量
	 */
	private String bedqty;
	
	/** 
	 * 床的尺寸
	 */
	private String bedsize;
	
	/** 
	 * 是否允许加床；1：允许；0；不允许
	 */
	private String allowaddbed;
	
	/** 
	 * 可允许加床的数量
	 */
	private String allowaddbedqty;
	
	/** 
	 * 可允许加床的尺寸  ”1m×2m“、”1.5m×20.m“形式
	 */
	private String allowaddbedsize;
	
	/** 
	 * 全划
	 */
	private String nosm;
	
	/** 
	 * 网络
	 */
	private String nettype;
	
	/** 
	 * 房型设施
	 */
	private String roomfacilities;
	
	/** 
	 * 楼层分布
	 */
	private String floordistribution;
	
	/** 
	 * 房型图片
	 */
	private String room_pic;
	
	/** 
	 * 房型名称:英文
	 */
	private String nameeng;
	
	/** 
	 * 含几份
	 */
	private String includebreakfastqty2;

	/**
	 * Explicit no-argument constructor that only calls Object's constructor, leaving every field
	 * null.
	 */
	public OtaRoominfo() {
		super();
	}

	public String getHotelid() {
		return hotelid;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}

	public String getRoomtypeid() {
		return roomtypeid;
	}

	public void setRoomtypeid(String roomtypeid) {
		this.roomtypeid = roomtypeid;
	}

	public String getNamechn() {
		return namechn;
	}

	public void setNamechn(String namechn) {
		this.namechn = namechn;
	}

	public String getBedtype() {
		return bedtype;
	}

	public void setBedtype(String bedtype) {
		this.bedtype = bedtype;
	}

	public String getAcreages() {
		return acreages;
	}

	public void setAcreages(String acreages) {
		this.acreages = acreages;
	}

	/**
	 * Bed count kept as text; Room holds the same-named field as an int defaulting to 1.
	 */
	public String getBedqty() {
		return bedqty;
	}

	public void setBedqty(String bedqty) {
		this.bedqty = bedqty;
	}

	public String getBedsize() {
		return bedsize;
	}

	public void setBedsize(String bedsize) {
		this.bedsize = bedsize;
	}

	/**
	 * Per the field comment, "1" allows an extra bed and "0" does not; the value is returned as
	 * stored, with no check that it is one of those.
	 */
	public String getAllowaddbed() {
		return allowaddbed;
	}

	public void setAllowaddbed(String allowaddbed) {
		this.allowaddbed = allowaddbed;
	}

	/**
	 * Extra-bed quantity as text; nothing ties it to allowaddbed, so a count can be present while
	 * the flag is "0".
	 */
	public String getAllowaddbedqty() {
		return allowaddbedqty;
	}

	public void setAllowaddbedqty(String allowaddbedqty) {
		this.allowaddbedqty = allowaddbedqty;
	}

	/**
	 * Size strings like the field comment's examples are stored verbatim, without parsing.
	 */
	public String getAllowaddbedsize() {
		return allowaddbedsize;
	}

	public void setAllowaddbedsize(String allowaddbedsize) {
		this.allowaddbedsize = allowaddbedsize;
	}

	public String getNosm() {
		return nosm;
	}

	public void setNosm(String nosm) {
		this.nosm = nosm;
	}

	public String getNettype() {
		return nettype;
	}

	public void setNettype(String nettype) {
		this.nettype = nettype;
	}

	public String getRoomfacilities() {
		return roomfacilities;
	}

	public void setRoomfacilities(String roomfacilities) {
		this.roomfacilities = roomfacilities;
	}

	public String getFloordistribution() {
		return floordistribution;
	}

	public void setFloordistribution(String floordistribution) {
		this.floordistribution = floordistribution;
	}

	public String getRoom_pic() {
		return room_pic;
	}

	public void setRoom_pic(String room_pic) {
		this.room_pic = room_pic;
	}

	public String getNameeng() {
		return nameeng;
	}

	public void setNameeng(String nameeng) {
		this.nameeng = nameeng;
	}

	/**
	 * Same field name as in Room and RoomInfoBean, where it is also a String.
	 */
	public String getIncludebreakfastqty2() {
		return includebreakfastqty2;
	}

	public void setIncludebreakfastqty2(String includebreakfastqty2) {
		this.includebreakfastqty2 = includebreakfastqty2;
	}
	
}
