/*
 * Request wrapper that puts an empty GetSomeProductsMovent object under GETSOMEPRODUCTSMOVENT, so
 * the command name is the only content sent. Leaving it null omits the key under Gson's default
 * settings.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

@SuppressWarnings("serial")
public class GetSomeProductsMoventReqBean extends BaseCommandsBean {
	
	@SerializedName("GETSOMEPRODUCTSMOVENT")
	private GetSomeProductsMovent GETSOMEPRODUCTSMOVENT;
	
	public GetSomeProductsMovent getGETSOMEPRODUCTSMOVENT() {
		return GETSOMEPRODUCTSMOVENT;
	}

	public void setGETSOMEPRODUCTSMOVENT(
			GetSomeProductsMovent gETSOMEPRODUCTSMOVENT) {
		GETSOMEPRODUCTSMOVENT = gETSOMEPRODUCTSMOVENT;
	}

	public class GetSomeProductsMovent{
		
		
		
	}
	
}
