package com.mirilia.model.share;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

/**
 * 说明：分享推荐数据
 */
public class GetReferFriendReqBean extends BaseCommandsBean
{

	/**
	 * Gson reads and writes this field under the key GETREFERFRIENDEVENT, so renaming the Java
	 * field leaves the JSON key unchanged.
	 */
	@SerializedName("GETREFERFRIENDEVENT")
	private GetReferFriendEvent GETREFERFRIENDEVENT;
	
	/**
	 * @return the gETREFERFRIENDEVENT
	 */
	public GetReferFriendEvent getGETREFERFRIENDEVENT() {
		return GETREFERFRIENDEVENT;
	}

	/**
	 * @param gETREFERFRIENDEVENT the gETREFERFRIENDEVENT to set
	 */
	public void setGETREFERFRIENDEVENT(GetReferFriendEvent gETREFERFRIENDEVENT) {
		GETREFERFRIENDEVENT = gETREFERFRIENDEVENT;
	}


	/**
	 * This is a non-static inner class, so creating one in code needs an enclosing
	 * GetReferFriendReqBean instance.
	 */
	public class GetReferFriendEvent{
		
		private String Country;
		private String City;
		/**
		 * @return the country
		 */
		public String getCountry() {
			return Country;
		}
		/**
		 * @param country the country to set
		 */
		public void setCountry(String country) {
			Country = country;
		}
		/**
		 * @return the city
		 */
		public String getCity() {
			return City;
		}
		/**
		 * @param city the city to set
		 */
		public void setCity(String city) {
			City = city;
		}
		
	}
	
}
