/*
 * Gson payload for a transfer order, nested under the JSON key TRANSFERWEALTHORDER, while the
 * outer bean inherits its remaining fields from BaseCommandsBean. The inner object holds every
 * order value as a string: goods id, amount, fee, payment evidence and its type, customer id,
 * goods unit, payment channel, currency and a rate code. Callers fill the inner object through its
 * setters and attach it with setTRANSFERWEALTHORDER before serialising. The field names mix casing
 * (CustomerId, payWay, currency_symbols, ratecode), and with Gson's default naming each one is
 * sent exactly as spelled.
 */
package com.mirilia.model.wealth;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

public class TransferReqBean extends BaseCommandsBean {
	@SerializedName("TRANSFERWEALTHORDER")
	private TransferWealthOrder TRANSFERWEALTHORDER;

	public TransferWealthOrder getTRANSFERWEALTHORDER() {
		return TRANSFERWEALTHORDER;
	}

	public void setTRANSFERWEALTHORDER(TransferWealthOrder tRANSFERWEALTHORDER) {
		TRANSFERWEALTHORDER = tRANSFERWEALTHORDER;
	}

	/**
	 * The amount and fee are strings, so no number formatting or rounding happens here.
	 */
	public class TransferWealthOrder {
		/**
		 * 重写了javabean的getter、setter方法 注意：凡是与api中涉及到的字段同名
		 * 可以保证映射（如果有错可能是 服务端的字段返回为null）.
		 */
		private String gid;// 商品ID

		private String money;// 钱数

		private String fee;// 手续费

		private String PayEvidence; // 支付凭证

		private String PayEvidenceType; // 支付凭证类型

		/**
		 * Serialised under the capitalised key CustomerId; renaming the field would change the
		 * key.
		 */
		private String CustomerId;

		private String Unit;//商品单位字段

		private String payWay;//支付渠道

		private String currency_symbols;//商品币种

		/**
		 * Sent under the key ratecode. Nothing in this bean reads or checks it.
		 */
		private String ratecode;
		public String getRatecode() {
			return ratecode;
		}

		public void setRatecode(String ratecode) {
			this.ratecode = ratecode;
		}

		public String getPayWay() {
			return payWay;
		}

		public void setPayWay(String payWay) {
			this.payWay = payWay;
		}

		public String getCustomerId() {
			return CustomerId;
		}

		public void setCustomerId(String customerId) {
			CustomerId = customerId;
		}

		public String getUnit() {
			return Unit;
		}

		public void setUnit(String unit) {
			Unit = unit;
		}

		public String getCurrency_symbols() {
			return currency_symbols;
		}

		public void setCurrency_symbols(String currency_symbols) {
			this.currency_symbols = currency_symbols;
		}

		public String getFee() {
			return fee;
		}

		public void setFee(String fee) {
			this.fee = fee;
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

	}
}
