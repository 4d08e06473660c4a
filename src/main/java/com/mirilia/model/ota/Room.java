/*
 * Serializable room offer joining room-type details, supplier, rate type, price, availability and
 * booking rules. Most text fields start as the empty string and most numbers as 0, with bedqty
 * starting at 1 and curreny at "$", so unset values rarely read as null; roomtypename,
 * ratetypename, advancedays, continuousdays and web_sale_price_unit are the exceptions and start
 * null. Per-day prices are held as a nested list of Room objects in RoomPriceList.
 */
package com.mirilia.model.ota;

import java.io.Serializable;
import java.util.List;

/**
 * 房间RoomInfo
 */
public class Room implements Serializable {
    /**
     * 标记为不可用
     */
    public static final int TAG_BLOCKED = -2;
	/**
	 * Fixed serialization version; objects serialized under another value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 供应商编号(扩展字段)
	 */
	private String supplierid = "";
	/**
	 * 酒店编号hotelid
	 */
	private String hotelid = "";
	/**
	 * 房型编号
	 */
	private String roomtypeid = "";
	/**
	 * 供应商名称
	 */
	private String supplier = "";
	/**
	 * 房型名称：中文
	 */
	private String roomtypename;
	/**
	 * 价格类型名称
	 */
	private String ratetypename;
	/**
	 * 价格类型
	 */
	private String ratetype = "";
	/**
	 * 房型图片
	 */
	private String room_pic = "";
	/**
	 * 房型名称:英文
	 */
	private String nameeng = "";
	/**
	 * 房型床型
	 */
	private String bedtype = "";

	/**
	 * 低价
	 */
	private int sale_price = 0;
	
	/**
	 * Second integer price alongside sale_price, with its unit text in web_sale_price_unit; it is
	 * set independently of sale_price and of curreny.
	 */
	private int web_sale_price = 0;
	/**
	 * 可定数量
	 */
	private int qtyable = 0;
	/**
	 * 房间面积
	 */
	private String acreages = "";
	/**
	 * 最大客房人数
	 */
	private int capacityNum = 0;
	/**
	 * 窗户数（扩展字段）
	 */
	private int windows = 0;
	/**
	 * 楼层分布
	 */
	private String floordistribution = "";
	/**
	 * 浴室数（扩展字段）
	 */
	private String bathroom = "";
	/**
	 * 床数
	 */
	private int bedqty = 1;
	/**
	 * 床的尺寸
	 */
	private String bedsize = "";
	/**
	 * 是否允许加床；1：允许；0：不允许
	 */
	private int allowaddbed = 0;
	/**
	 * 可允许加床的数量
	 */
	private int allowaddbedqty = 0;
	/**
	 * 可允许加床的尺寸
	 */
	private String allowaddbedsize = "";
	/**
	 * 全划
	 */
	private String nosm = "";
	/**
	 * 网络
	 */
	private String nettype = "";
	/** 含几份 */
	private String includebreakfastqty2 = "";
	/** 是否需要知道 */
	private String needKnow = "";
	
	private String rule = "";
	
	/**
	 * Field and accessors spell it curreny; the "$" default holds until setCurreny is called,
	 * which stores even null.
	 */
	private String curreny = "$";
	
	/** 提前天数 */
	private String advancedays;
	
	/** 连住天数 */
	private String continuousdays;
	

	/**
	 * Allotment type text, defaulting to empty like ratetype; RoomInfoBean carries the same pair.
	 */
	private String allotmenttype = "";
	
	/**
	 * Unit text for web_sale_price; its field is declared further down and starts null, unlike
	 * most other text fields.
	 */
	public String getWeb_sale_price_unit() {
		return web_sale_price_unit;
	}

	public void setWeb_sale_price_unit(String web_sale_price_unit) {
		this.web_sale_price_unit = web_sale_price_unit;
	}

	public int getWeb_sale_price() {
		return web_sale_price;
	}

	public void setWeb_sale_price(int web_sale_price) {
		this.web_sale_price = web_sale_price;
	}

	private String web_sale_price_unit;

	/**
	 * advancedays and continuousdays are stored as strings that start null, so callers must check
	 * before parsing.
	 */
	public String getAdvancedays() {
		return advancedays;
	}

	public void setAdvancedays(String advancedays) {
		this.advancedays = advancedays;
	}

	public String getContinuousdays() {
		return continuousdays;
	}

	public void setContinuousdays(String continuousdays) {
		this.continuousdays = continuousdays;
	}

	/**
	 * Returns the nested per-day list; it is null until set, and each element is itself a Room
	 * whose own RoomPriceList may be null.
	 */
	public List<Room> getRoomPriceList() {
		return RoomPriceList;
	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list show through
	 * getRoomPriceList.
	 */
	public void setRoomPriceList(List<Room> roomPriceList) {
		RoomPriceList = roomPriceList;
	}

	/** 每天价格 */
	private List<Room> RoomPriceList;

	/**
	 * roomtypename starts null while nameeng starts empty, so the two need different emptiness
	 * checks.
	 */
	public String getRoomtypename() {
		return roomtypename;
	}

	public void setRoomtypename(String roomtypename) {
		this.roomtypename = roomtypename;
	}

	public String getRatetypename() {
		return ratetypename;
	}

	public void setRatetypename(String ratetypename) {
		this.ratetypename = ratetypename;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	
	/**
	 * Supplier id and name default to empty strings and are set independently; nothing checks that
	 * they match.
	 */
	public String getSupplierid() {
		return supplierid;
	}

	public void setSupplierid(String supplierid) {
		this.supplierid = supplierid;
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

	public String getBedtype() {
		return bedtype;
	}

	public void setBedtype(String bedtype) {
		this.bedtype = bedtype;
	}

	/**
	 * Low price as an int defaulting to 0, so 0 reads the same as an unset price.
	 */
	public int getSale_price() {
		return sale_price;
	}

	public void setSale_price(int sale_price) {
		this.sale_price = sale_price;
	}

	public int getQtyable() {
		return qtyable;
	}

	public void setQtyable(int qtyable) {
		this.qtyable = qtyable;
	}

	/** 扩展类属性 */
	public String getAcreages() {
		return acreages;
	}

	public void setAcreages(String acreages) {
		this.acreages = acreages;
	}

	public int getCapacityNum() {
		return capacityNum;
	}

	public void setCapacityNum(int capacityNum) {
		this.capacityNum = capacityNum;
	}

	/**
	 * windows is an int while bathroom is a String, though both are described as counts.
	 */
	public int getWindows() {
		return windows;
	}

	public void setWindows(int windows) {
		this.windows = windows;
	}

	public String getFloordistribution() {
		return floordistribution;
	}

	public void setFloordistribution(String floordistribution) {
		this.floordistribution = floordistribution;
	}

	public String getBathroom() {
		return bathroom;
	}

	public void setBathroom(String bathroom) {
		this.bathroom = bathroom;
	}

	/**
	 * Bed count defaults to 1, the only int field here not starting at 0.
	 */
	public int getBedqty() {
		return bedqty;
	}

	public void setBedqty(int bedqty) {
		this.bedqty = bedqty;
	}

	public String getBedsize() {
		return bedsize;
	}

	public void setBedsize(String bedsize) {
		this.bedsize = bedsize;
	}

	/**
	 * Extra-bed flag as an int, 1 allowed and 0 not per the field comment; any other int is
	 * accepted unchanged.
	 */
	public int getAllowaddbed() {
		return allowaddbed;
	}

	public void setAllowaddbed(int allowaddbed) {
		this.allowaddbed = allowaddbed;
	}

	public int getAllowaddbedqty() {
		return allowaddbedqty;
	}

	public void setAllowaddbedqty(int allowaddbedqty) {
		this.allowaddbedqty = allowaddbedqty;
	}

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

	/**
	 * needKnow is a String defaulting to empty, not a boolean.
	 */
	public String getNeedKnow() {
		return needKnow;
	}

	public void setNeedKnow(String needKnow) {
		this.needKnow = needKnow;
	}

	public String getRatetype() {
		return ratetype;
	}

	public void setRatetype(String ratetype) {
		this.ratetype = ratetype;
	}

	public String getAllotmenttype() {
		return allotmenttype;
	}

	public void setAllotmenttype(String allotmenttype) {
		this.allotmenttype = allotmenttype;
	}

	public String getIncludebreakfastqty2() {
		return includebreakfastqty2;
	}

	public void setIncludebreakfastqty2(String includebreakfastqty2) {
		this.includebreakfastqty2 = includebreakfastqty2;
	}
	
	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getCurreny() {
		return curreny;
	}

	public void setCurreny(String curreny){
		this.curreny = curreny;
	}
	
}
