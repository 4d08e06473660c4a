/*
 * Request wrapper that sends a GetOrderDetail, carrying Uid and order_id, under the JSON key
 * GETORDERDETAIL. ProductOrderInfoResponseBean reads the reply from the same key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

@SuppressWarnings("serial")
public class ProductOrderInfoRequestBean extends BaseCommandsBean {

	@SerializedName("GETORDERDETAIL")
	private GetOrderDetail GETORDERDETAIL;

	public GetOrderDetail getGETORDERDETAIL() {
		return GETORDERDETAIL;
	}

	public void setGETORDERDETAIL(GetOrderDetail gETORDERDETAIL) {
		GETORDERDETAIL = gETORDERDETAIL;
	}

	public class GetOrderDetail {

		/**
		 * An int, so it defaults to 0 and Gson sends it as 0 when never set.
		 */
		private int Uid;
		private String order_id;
		
		public int getUid() {
			return Uid;
		}

		public void setUid(int uid) {
			Uid = uid;
		}

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

	}
}
