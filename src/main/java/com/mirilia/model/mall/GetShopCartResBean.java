/*
 * Reply to the cart request sent under GETSHOPPINGCARTNEW. The outer bean holds one GetShopCard,
 * which carries a Result code, an ErrorCode and the gList of ShopCartBean entries, the same shape
 * FlashShopCartNewResBean uses under another key.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/**
 * X特卖购物车信息
 * 
 */
@SuppressWarnings("serial")
public class GetShopCartResBean extends BaseCommandsBean {

	@SerializedName("GETSHOPPINGCARTNEW")
	private GetShopCard GETSHOPPINGCARTNEW;

	public GetShopCard getGETSHOPPINGCARTNEW() {
		return GETSHOPPINGCARTNEW;
	}

	public void setGETSHOPPINGCARTNEW(GetShopCard gETSHOPPINGCARTNEW) {
		GETSHOPPINGCARTNEW = gETSHOPPINGCARTNEW;
	}

	public class GetShopCard {

		@SerializedName("Result")
		private int Result;

		@SerializedName("ErrorCode")
		private int ErrorCode;
		/**
		 * Keyed by its own field name under Gson defaults, and null when the reply omits it.
		 */
		private List<ShopCartBean> gList;

		public int getResult() {
			return Result;
		}

		public void setResult(int result) {
			Result = result;
		}

		public int getErrorCode() {
			return ErrorCode;
		}

		public void setErrorCode(int errorCode) {
			ErrorCode = errorCode;
		}

		public List<ShopCartBean> getgList() {
			return gList;
		}

		public void setgList(List<ShopCartBean> gList) {
			this.gList = gList;
		}

	}
}
