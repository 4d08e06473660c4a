/*
 * Reply to the GETECOMMERCESORTTYPE command, read through the same JSON key the request wrapper
 * uses. GetEcommerceSort pairs a Result code with the Data list of SortBean entries.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/*
 * 获取用户的跨境列表
 */
@SuppressWarnings("serial")
public class GetEcommerceSortResBean extends BaseCommandsBean {
	
	@SerializedName("GETECOMMERCESORTTYPE")
	private GetEcommerceSort GETECOMMERCESORTTYPE;

	public GetEcommerceSort getGETECOMMERCESORTTYPE() {
		return GETECOMMERCESORTTYPE;
	}

	public void setGETECOMMERCESORTTYPE(GetEcommerceSort getEcommerceSort) {
		this.GETECOMMERCESORTTYPE = getEcommerceSort;
	}

	public class GetEcommerceSort {

		/**
		 * Null rather than empty when the reply has no Data key; in that case Result keeps its
		 * default of 0.
		 */
		@SerializedName("Data")
		private List<SortBean> Data;
		
		@SerializedName("Result")
		private int Result;

		public int getResult() {
			return Result;
		}

		public void setResult(int result) {
			Result = result;
		}

		public List<SortBean> getData() {
			return Data;
		}

		public void setData(List<SortBean> data) {
			Data = data;
		}
	}

}
