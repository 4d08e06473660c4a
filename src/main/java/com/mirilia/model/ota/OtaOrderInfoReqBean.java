/*
 * To build the request, set an order id on a GetHotelOrderDetail and pass it to
 * setGETHOTELORDERDETAIL. GetHotelOrderDetail is an inner class, so it is created from an instance
 * of this bean.
 */
package com.mirilia.model.ota;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Ota订单详情请求bean类（GETHOTELORDERDETAIL）
 */
public class OtaOrderInfoReqBean extends BaseCommandsBean {

	@SerializedName("GETHOTELORDERDETAIL")
	private GetHotelOrderDetail GETHOTELORDERDETAIL;

	public void setGETHOTELORDERDETAIL(GetHotelOrderDetail GETHOTELORDERDETAIL) {
		this.GETHOTELORDERDETAIL = GETHOTELORDERDETAIL;
	}

	/** 订单号 */
	public class GetHotelOrderDetail {
		private String order_id;

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
	}
}
