/*
 * Holds a hotel entry with an id, picture names, a nameeng string and a star count.
 */
package com.mirilia.model.shop;

import java.io.Serializable;

//酒店
public class Home_Hotel implements Serializable{
	private String hotelid;

	public String getHotelid() {
		return hotelid;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}
	
	private String picnames;

	public String getPicnames() {
		return picnames;
	}

	public void setPicnames(String picnames) {
		this.picnames = picnames;
	}
	
	private String nameeng;

	public String getNameeng() {
		return nameeng;
	}

	public void setNameeng(String nameeng) {
		this.nameeng = nameeng;
	}
	
	/**
	 * star is an int defaulting to 0, so an unset rating reads as zero stars.
	 */
	private int star;

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}
}
