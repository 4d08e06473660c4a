/*
 * Gson response bean for a transfer order under the key TRANSFERWEALTHORDER. The nested object
 * carries an integer error code, a message and a Data block. Data holds the transferred amount,
 * the ordering country, the posting time and the order time, all as strings as received.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

public class TransferResBean extends BaseCommandsBean {
	@SerializedName("TRANSFERWEALTHORDER")
	private TransferWealthOrder TRANSFERWEALTHORDER;

	public TransferWealthOrder getTRANSFERWEALTHORDER() {
		return TRANSFERWEALTHORDER;
	}

	public void setTRANSFERWEALTHORDER(TransferWealthOrder tRANSFERWEALTHORDER) {
		TRANSFERWEALTHORDER = tRANSFERWEALTHORDER;
	}

	/**
	 * Adds ErrorCode, Msg and Data to BaseCommandBean's fields; ErrorCode is 0 when the key is
	 * absent.
	 */
	public class TransferWealthOrder extends BaseCommandBean{

		private int ErrorCode;

		private String Msg;

		/**
		 * The field shares its name with its type; Gson reads it from the JSON key Data.
		 */
		private Data Data;

		public String getMsg() {
			return Msg;
		}

		public void setMsg(String msg) {
			Msg = msg;
		}

		public int getErrorCode() {
			return ErrorCode;
		}

		public void setErrorCode(int errorCode) {
			ErrorCode = errorCode;
		}

		public Data getData() {
			return Data;
		}

		public void setData(Data data) {
			Data = data;
		}

		/**
		 * Times are kept as raw strings, so callers must parse them themselves.
		 */
		public class Data {

			private String money; //转入金额

			private String country; //下单国家

			private String income_time; //入账时间

			private String order_time; //下单时间

			public String getMoney() {
				return money;
			}

			public void setMoney(String money) {
				this.money = money;
			}

			public String getCountry() {
				return country;
			}

			public void setCountry(String country) {
				this.country = country;
			}

			public String getIncome_time() {
				return income_time;
			}

			public void setIncome_time(String income_time) {
				this.income_time = income_time;
			}

			public String getOrder_time() {
				return order_time;
			}

			public void setOrder_time(String order_time) {
				this.order_time = order_time;
			}
		}

	}
}
