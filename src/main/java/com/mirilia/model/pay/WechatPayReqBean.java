package com.mirilia.model.pay;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Request command for a prepay order: the payload is sent under GETPREPAYORDER.
 */
public class WechatPayReqBean extends BaseCommandsBean {
	@SerializedName("GETPREPAYORDER")
	private WechatPay GETPREPAYORDER;

	public void setGETPREPAYORDER(WechatPay gETPREPAYORDER) {
		GETPREPAYORDER = gETPREPAYORDER;
	}

	/** Keys follow the field names: out_trade_no, subject, type, total_amount. */
	public class WechatPay {
		private String out_trade_no;
		private String subject;
		private int type;
		private String total_amount;

		public void setOut_trade_no(String out_trade_no) {
			this.out_trade_no = out_trade_no;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setTotal_amount(String total_amount) {
			this.total_amount = total_amount;
		}
	}
}
