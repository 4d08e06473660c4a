/*
 * Request wrapper that places an empty GetEcommerceSort object under the JSON key
 * GETECOMMERCESORTTYPE. Gson writes a set instance as {} and, by default, leaves out an unset one.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

@SuppressWarnings("serial")
public class GetEcommerceSortReqBean extends BaseCommandsBean {
	@SerializedName("GETECOMMERCESORTTYPE")
	private GetEcommerceSort GETECOMMERCESORTTYPE;

	public GetEcommerceSort getGETECOMMERCESORTTYPE() {
		return GETECOMMERCESORTTYPE;
	}

	public void setGETECOMMERCESORTTYPE(GetEcommerceSort gETECOMMERCESORTTYPE) {
		GETECOMMERCESORTTYPE = gETECOMMERCESORTTYPE;
	}
	
	
	public class GetEcommerceSort{
		
		
	}
}
