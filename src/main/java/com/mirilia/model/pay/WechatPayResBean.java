/*
 * Wraps a Gson-mapped response whose "GETPREPAYORDER" entry is read into a WechatPay holding an
 * integer result and a CommonDataBean payload.
 */
package com.mirilia.model.pay;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;
import com.mirilia.model.common.CommonDataBean;

public class WechatPayResBean extends BaseCommandsBean{

	@SerializedName("GETPREPAYORDER")
	private WechatPay GETPREPAYORDER;

	public WechatPay getGETPREPAYORDER() {
		return GETPREPAYORDER;
	}

	public void setGETPREPAYORDER(WechatPay gETPREPAYORDER) {
		GETPREPAYORDER = gETPREPAYORDER;
	}

	/**
	 * A non-static inner class, so code creating one directly needs an enclosing WechatPayResBean
	 * instance; getResult and setResult are overridden to use this class's own result field.
	 */
	public class WechatPay extends BaseCommandBean {
		@SerializedName("result")
		private int result;
		private CommonDataBean data;

		@Override
		public int getResult() {
			return result;
		}

		public CommonDataBean getData() {
			return data;
		}

		public void setData(CommonDataBean data) {
			this.data = data;
		}

		@Override
		public void setResult(int result) {
			this.result = result;
		}

	}

}
