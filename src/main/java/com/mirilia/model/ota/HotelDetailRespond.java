/*
 * Holds the parts of one hotel detail reply; hotelFacilities can be set but has no getter here.
 */
package com.mirilia.model.ota;

import java.util.HashMap;
import java.util.List;

/**
 * 酒店详情返回（GETJLHOTELDETAIL）：酒店信息、酒店与房间的设施、按房型分组的房间价格
 */
public class HotelDetailRespond {

	private Hotel hotel;

	private HashMap<String, Facility> hotelFacilities;

	private HashMap<String, Facility> roomFacilities;

	/**
	 * rooms is nested, so getRooms().get(i).get(j) is the j-th Room of group i; an empty outer
	 * list means there are no groups.
	 */
	private List<List<Room>> rooms;

	public Hotel getHotel() {
		return hotel;
	}

	public void setHotel(Hotel hotel) {
		this.hotel = hotel;
	}

	public void setHotelFacilities(HashMap<String, Facility> hotelFacilities) {
		this.hotelFacilities = hotelFacilities;
	}

	public HashMap<String, Facility> getRoomFacilities() {
		return roomFacilities;
	}

	public void setRoomFacilities(HashMap<String, Facility> roomFacilities) {
		this.roomFacilities = roomFacilities;
	}

	public List<List<Room>> getRooms() {
		return rooms;
	}

	public void setRooms(List<List<Room>> rooms) {
		this.rooms = rooms;
	}
}
