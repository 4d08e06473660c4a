/*
 * Gson payload whose only own field is a nested object written under the JSON key
 * TRANSFERWEALTHOUT. The outer bean inherits its remaining fields from BaseCommandsBean. The inner
 * object carries the goods id, amount, fee and payment-evidence values, all as strings, so they
 * travel exactly as set. With Gson's default naming, each inner field's JSON key is its Java name
 * as written.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class TransferOutReqBean extends BaseCommandsBean {
	/**
	 * The annotation fixes the wire key, so renaming this field does not change the JSON.
	 */
	@SerializedName("TRANSFERWEALTHOUT")
	private TransferWealthOut TRANSFERWEALTHOUT;

	public TransferWealthOut getTRANSFERWEALTHOUT() {
		return TRANSFERWEALTHOUT;
	}

	public void setTRANSFERWEALTHOUT(TransferWealthOut tRANSFERWEALTHOUT) {
		TRANSFERWEALTHOUT = tRANSFERWEALTHOUT;
	}

	public class TransferWealthOut {
		/**
		 * 重写了javabean的getter、setter方法 注意：凡是与api中涉及到的字段同名
		 * 可以保证映射（如果有错可能是 服务端的字段返回为null）.
		 */
		private String gid;// 商品ID

		private String money;// 钱数

		private String fee;// 手续费

		/**
		 * With no SerializedName, the capitalised field name is itself the key, so renaming it
		 * changes the JSON.
		 */
		private String PayEvidence; // 支付凭证

		private String PayEvidenceType; // 支付凭证类型

		public String getFee() {
			return fee;
		}

		public void setFee(String fee) {
			this.fee = fee;
		}

		public String getPayEvidence() {
			return PayEvidence;
		}

		public void setPayEvidence(String payEvidence) {
			PayEvidence = payEvidence;
		}

		public String getPayEvidenceType() {
			return PayEvidenceType;
		}

		public void setPayEvidenceType(String payEvidenceType) {
			PayEvidenceType = payEvidenceType;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getGid() {
			return gid;
		}

		public void setGid(String gid) {
			this.gid = gid;
		}

	}
}
