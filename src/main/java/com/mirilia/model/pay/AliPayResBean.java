/*
 * Wraps the ADDSDKSIGNBYALI reply; its payload adds nothing to BaseCommandBean, and
 * getADDSDKSIGNBYALI returns null when the reply lacks that key.
 */
package com.mirilia.model.pay;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * Reply to ADDSDKSIGNBYALI: Result 1.
 */
public class AliPayResBean extends BaseCommandsBean {
	@SerializedName("ADDSDKSIGNBYALI")
	private AliPay ADDSDKSIGNBYALI;

	public AliPay getADDSDKSIGNBYALI() {
		return ADDSDKSIGNBYALI;
	}

	public class AliPay extends BaseCommandBean {
	}
}
