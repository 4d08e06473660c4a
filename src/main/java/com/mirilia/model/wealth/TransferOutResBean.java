/*
 * Gson response bean that mirrors the request's TRANSFERWEALTHOUT key. The nested object is read
 * back with a numeric error code and the amount.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

public class TransferOutResBean extends BaseCommandsBean {
	@SerializedName("TRANSFERWEALTHOUT")
	private TransferWealthOut TRANSFERWEALTHOUT;

	public TransferWealthOut getTRANSFERWEALTHOUT() {
		return TRANSFERWEALTHOUT;
	}

	public void setTRANSFERWEALTHOUT(TransferWealthOut tRANSFERWEALTHOUT) {
		TRANSFERWEALTHOUT = tRANSFERWEALTHOUT;
	}

	/**
	 * Response counterpart of the outbound transfer. It inherits BaseCommandBean's fields and adds
	 * an integer error code and the amount string.
	 */
	public class TransferWealthOut extends BaseCommandBean {

		/**
		 * When the JSON has no ErrorCode key, this keeps Java's default of 0.
		 */
		private int ErrorCode;


		private String Money;

		public int getErrorCode() {
			return ErrorCode;
		}

		public void setErrorCode(int errorCode) {
			ErrorCode = errorCode;
		}

		public String getMoney() {
			return Money;
		}

		public void setMoney(String money) {
			Money = money;
		}



	}
}
