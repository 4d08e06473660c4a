/*
 * Reply wrapper for the grocery home list. Gson reads GETGROCERYTYPESHOMEV2 into
 * GetGroeryTypesHome, whose Data key yields a GroeryTypesHomeTypeMainBean holding the list itself.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 超市首页列表
 *
 */
@SuppressWarnings("serial")
public class GetGroeryTypesHomeResBean extends BaseCommandsBean {
	
	@SerializedName("GETGROCERYTYPESHOMEV2")
	private GetGroeryTypesHome GETGROCERYTYPESHOMEV2;
	/**
	 * This accessor pair drops the V2 suffix but still reads and writes the field bound to
	 * GETGROCERYTYPESHOMEV2.
	 */
	public GetGroeryTypesHome getGETGROCERYTYPESHOME() {
		return GETGROCERYTYPESHOMEV2;
	}

	public void setGETGROCERYTYPESHOME(GetGroeryTypesHome gETGROCERYTYPESHOME) {
		GETGROCERYTYPESHOMEV2 = gETGROCERYTYPESHOME;
	}

	public class GetGroeryTypesHome {
		
		@SerializedName("Result")
		private int Result;
		
		/**
		 * The Java field is named data, while its JSON key is Data.
		 */
		@SerializedName("Data")
		private GroeryTypesHomeTypeMainBean data;

		public int getResult() {
			return Result;
		}

		public void setResult(int result) {
			Result = result;
		}

		public GroeryTypesHomeTypeMainBean getData() {
			return data;
		}

		public void setData(GroeryTypesHomeTypeMainBean data) {
			this.data = data;
		}
		
		
	}

}
