/*
 * Gson-mapped order detail response: the JSON key GETHOTELORDERDETAIL fills a nested object
 * holding an int result and the list of hotel orders.
 */
package com.mirilia.model.ota;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/**
 * Ota订单号返回bean类
 */
public class OtaOrderInfoResBean extends BaseCommandsBean{

	/** 订单号信息数据 */
	@SerializedName("GETHOTELORDERDETAIL")
	private GetHotelOrderDetail GETHOTELORDERDETAIL;

	public GetHotelOrderDetail getGETHOTELORDERDETAIL() {
		return GETHOTELORDERDETAIL;
	}

	public void setGETHOTELORDERDETAIL(GetHotelOrderDetail GETHOTELORDERDETAIL) {
		this.GETHOTELORDERDETAIL = GETHOTELORDERDETAIL;
	}
	
	/**订单号信息数据类*/
	public class GetHotelOrderDetail {
		
		/**
		 * Filled from JSON key Result; stays 0 when the key is absent.
		 */
		@SerializedName("Result")
		 private int Result;
		 
		 /**
		  * The payload key is OrderList, not the Java field name, so renaming hotelOrderList does
		  * not change the mapping.
		  */
		 @SerializedName("OrderList")
		/** 订单数据列表 */
		private List<HotelOrderBean> hotelOrderList;

		public int getResult() {
			return Result;
		}

		public void setResult(int result) {
			Result = result;
		}

		public List<HotelOrderBean> getHotelOrderList() {
			return hotelOrderList;
		}

		public void setHotelOrderList(List<HotelOrderBean> hotelOrderList) {
			this.hotelOrderList = hotelOrderList;
		}
	}
}
