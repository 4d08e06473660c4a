/*
 * Groups a home page's advertisement list and hotel list; both fields are package-private, and
 * each getter returns the stored list, null until set.
 */
package com.mirilia.model.shop;

import java.io.Serializable;
import java.util.ArrayList;

public class Home_Page implements Serializable {

	//广告
	ArrayList<HotGetadvData> datas;
	
	//酒店
	ArrayList<Home_Hotel> hotels; 
	
	
	public ArrayList<HotGetadvData> getDatas()
	{
		return datas;
	}

	public void setDatas(ArrayList<HotGetadvData> datas)
	{
		this.datas = datas;
	}

	public ArrayList<Home_Hotel> getHotels()
	{
		return hotels;
	}

	public void setHotels(ArrayList<Home_Hotel> hotels)
	{
		this.hotels = hotels;
	}


}
