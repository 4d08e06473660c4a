/*
 * Holds a cart reply that Gson reads from the JSON key FLASHSHOPPINGCARTNEW, with the inner
 * FlashShopCardNew carrying ErrorCode, Result and the gList of ShopCartBean entries.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/**
 * X新特卖购物车信息
 * 
 */
@SuppressWarnings("serial")
public class FlashShopCartNewResBean extends BaseCommandsBean {

	@SerializedName("FLASHSHOPPINGCARTNEW")
	private FlashShopCardNew FLASHSHOPPINGCARTNEW;

	public FlashShopCardNew getFLASHSHOPPINGCARTNEW() {
		return FLASHSHOPPINGCARTNEW;
	}

	public void setFLASHSHOPPINGCARTNEW(FlashShopCardNew fLASHSHOPPINGCARTNEW) {
		FLASHSHOPPINGCARTNEW = fLASHSHOPPINGCARTNEW;
	}

	public class FlashShopCardNew {

		/**
		 * Primitive ints stay 0 when their key is missing, so a missing value and an explicit 0
		 * look the same.
		 */
		@SerializedName("ErrorCode")
		private int ErrorCode;
		@SerializedName("Result")
		private int Result;
		/**
		 * Has no SerializedName, so under Gson's default naming its JSON key is gList. A missing
		 * key leaves it null, not empty.
		 */
		private List<ShopCartBean> gList;

		public List<ShopCartBean> getgList() {
			return gList;
		}

		public void setgList(List<ShopCartBean> gList) {
			this.gList = gList;
		}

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

	}
}
