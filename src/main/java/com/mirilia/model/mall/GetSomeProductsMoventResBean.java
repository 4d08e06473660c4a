/*
 * Reply to GETSOMEPRODUCTSMOVENT, nested the same way as GetCartMutualAidResBean.
 * GetSomeProductsMovent extends BaseCommandBean and holds one data object, whose CartMutualAidBean
 * fields are strings plus a friends list of strings. The two CartMutualAidBean classes are
 * separate nested types with the same fields, so an object of one cannot be passed where the other
 * is expected.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/**
 * 朋友的购买动态
 * 
 *
 */

@SuppressWarnings("serial")
public class GetSomeProductsMoventResBean extends BaseCommandsBean {

	@SerializedName("GETSOMEPRODUCTSMOVENT")
	private GetSomeProductsMovent GETSOMEPRODUCTSMOVENT;
	
	
	public class GetSomeProductsMovent extends BaseCommandBean {

		private CartMutualAidBean data;

		public CartMutualAidBean getData() {
			return data;
		}

		public void setData(CartMutualAidBean data) {
			this.data = data;
		}

		/**
		 * Field names double as JSON keys, so renaming any field changes its key.
		 */
		public class CartMutualAidBean {
			private String txt;
			private String roll_money;
			/**
			 * Stays null when the key is missing, so loops over friends need a null check first.
			 */
			private List<String> friends;
			private String currency_symbol;
			private String roll_over;
			private String url;

			public String getTxt() {
				return txt;
			}

			public void setTxt(String txt) {
				this.txt = txt;
			}

			public String getRoll_money() {
				return roll_money;
			}

			public void setRoll_money(String roll_money) {
				this.roll_money = roll_money;
			}

			public List<String> getFriends() {
				return friends;
			}

			public void setFriends(List<String> friends) {
				this.friends = friends;
			}

			public String getCurrency_symbol() {
				return currency_symbol;
			}

			public void setCurrency_symbol(String currency_symbol) {
				this.currency_symbol = currency_symbol;
			}

			public String getRoll_over() {
				return roll_over;
			}

			public void setRoll_over(String roll_over) {
				this.roll_over = roll_over;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

		}
	}
}
