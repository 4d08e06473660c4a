package com.mirilia.model.pay;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Request command for a signed order string: the payload is sent under ADDSDKSIGNBYALI.
 */
public class AliPayReqBean extends BaseCommandsBean {
	@SerializedName("ADDSDKSIGNBYALI")
	private AliPay ADDSDKSIGNBYALI;

	public void setADDSDKSIGNBYALI(AliPay aDDSDKSIGNBYALI) {
		ADDSDKSIGNBYALI = aDDSDKSIGNBYALI;
	}

	/** Keys follow the field names: out_trade_no, subject, total_amount. */
	public class AliPay {
		private String out_trade_no;
		private String subject;
		private String total_amount;

		public void setOut_trade_no(String out_trade_no) {
			this.out_trade_no = out_trade_no;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setTotal_amount(String total_amount) {
			this.total_amount = total_amount;
		}
	}
}
