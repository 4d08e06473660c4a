/*
 * Carries the data gathered on the order form: stay dates and night count as text, a remark, guest
 * data both as one string and as a list of OtaUser_info, and nested price, hotel and room objects.
 */
package com.mirilia.model.ota;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 填写订单里面传递数据
 */
public class Ota_goods_detail implements Serializable{
	
	/**
	 * Check-in, check-out and night are strings; no parsing or consistency check between them
	 * happens here.
	 */
	private String check_in;
	
	private String check_out;	
	
	private String night;
	
	/** 房态 */
	private String remark;
	
	/** 入住人信息 */
	private String user_info;
	
	/** OtaPriceinfo价格与日期 */
	private List<OtaPriceinfo> OtaPriceinfo;
	
	/** OtaHotelinfo酒店信息数据类 */
	private OtaHotelinfo OtaHotelinfo;
	
	/** OtaRoominfo数据类 */
	private OtaRoominfo OtaRoominfo;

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

	public String getNight() {
		return night;
	}

	public void setNight(String night) {
		this.night = night;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * user_info holds guest data as one string while user_infos holds it as a list; the two are
	 * set independently and nothing keeps them in step.
	 */
	public String getUser_info() {
		return user_info;
	}

	public void setUser_info(String user_info) {
		this.user_info = user_info;
	}

	public List<OtaPriceinfo> getOtaPriceinfo() {
		return OtaPriceinfo;
	}

	/**
	 * The field shares its name with its type, so the unqualified name on the left means the
	 * field; the parameter's lowercase first letter keeps it distinct.
	 */
	public void setOtaPriceinfo(List<OtaPriceinfo> otaPriceinfo) {
		OtaPriceinfo = otaPriceinfo;
	}

	public OtaHotelinfo getOtaHotelinfo() {
		return OtaHotelinfo;
	}

	public void setOtaHotelinfo(OtaHotelinfo otaHotelinfo) {
		OtaHotelinfo = otaHotelinfo;
	}

	public OtaRoominfo getOtaRoominfo() {
		return OtaRoominfo;
	}

	public void setOtaRoominfo(OtaRoominfo otaRoominfo) {
		OtaRoominfo = otaRoominfo;
	}
	
	/** 房间下订单,入住人信息 */
	private ArrayList<OtaUser_info> user_infos;

	public ArrayList<OtaUser_info> getUser_infos() {
		return user_infos;
	}

	public void setUser_infos(ArrayList<OtaUser_info> user_infos) {
		this.user_infos = user_infos;
	}
	
	
}
