/*
 * Room-type data held entirely as strings with plain getters and setters; unlike the other room
 * classes here it is not Serializable and has no Chinese name field, but it adds remark alongside
 * roomfacilities, ratetype and allotmenttype.
 */
package com.mirilia.model.ota;

/**
 * 房间的信息类
 */
public class RoomInfoBean{
	

    /**
     * All fields start null, unlike Room where most start as empty strings.
     */
    private String hotelid;
    private String roomtypeid;
    private String nameeng;
    private String bedtype;
    private String acreages;
    /**
     * Bed count is text here but an int in Room.
     */
    private String bedqty;
    private String bedsize;
    /**
     * Extra-bed flag and quantity as text; no link between them is checked.
     */
    private String allowaddbed;
    private String allowaddbedqty;
    private String allowaddbedsize;
    private String nosm;
    private String nettype;
    private String roomfacilities;
    /**
     * remark has no counterpart in OtaRoominfo or Room.
     */
    private String remark;
    private String floordistribution;
    private String room_pic;
    private String includebreakfastqty2;
    /**
     * ratetype and allotmenttype match the same-named Room fields but are null until set instead
     * of empty.
     */
    private String ratetype;
    private String allotmenttype;
    
	/**
	 * Accessors copy and validate nothing; each getter returns exactly what its setter last
	 * stored.
	 */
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
	public String getAcreages() {
		return acreages;
	}
	public void setAcreages(String acreages) {
		this.acreages = acreages;
	}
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
	public String getAllowaddbed() {
		return allowaddbed;
	}
	public void setAllowaddbed(String allowaddbed) {
		this.allowaddbed = allowaddbed;
	}
	public String getAllowaddbedqty() {
		return allowaddbedqty;
	}
	public void setAllowaddbedqty(String allowaddbedqty) {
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
	public String getRoomfacilities() {
		return roomfacilities;
	}
	public void setRoomfacilities(String roomfacilities) {
		this.roomfacilities = roomfacilities;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getFloordistribution() {
		return floordistribution;
	}
	public void setFloordistribution(String floordistribution) {
		this.floordistribution = floordistribution;
	}
	/**
	 * Picture value kept as one string; unlike Hotel.getPics, nothing splits it into a list.
	 */
	public String getRoom_pic() {
		return room_pic;
	}
	public void setRoom_pic(String room_pic) {
		this.room_pic = room_pic;
	}
	/**
	 * Same field name as in Room and OtaRoominfo, a String there too.
	 */
	public String getIncludebreakfastqty2() {
		return includebreakfastqty2;
	}
	public void setIncludebreakfastqty2(String includebreakfastqty2) {
		this.includebreakfastqty2 = includebreakfastqty2;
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
    
}
