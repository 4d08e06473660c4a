/*
 * Groups the values of a payment transfer: customer and charge ids, amount, product, receiver,
 * currency, pay way and payment evidence, each behind a getter and setter. Unlike the other shop
 * models here, it does not implement Serializable.
 */
package com.mirilia.model.shop;

public class TransferRequest {

	private String CustomerId;//客人的CustomerId
	private String Token;
	private String ChargeId;
	/**
	 * A double amount with no rounding; CurrencyUnit and CurrencySymbols are stored separately
	 * alongside it.
	 */
	private double Money;
	private String ProductType;
	private String Receiptcode;
	/**
	 * Int receiver id that reads 0 when unset.
	 */
	private int ToUid;
	private String Ci;
	private String CurrencyUnit;//货币单位
	private String CurrencySymbols;//货币符号
	private String PayWay;
	private String PayEvidence;//支付凭证
	private String PayEvidenceType;//凭证类型
	private String Country;
	
	
	
	public String getPayWay() {
		return PayWay;
	}
	public void setPayWay(String payWay) {
		// Assigns without this. because the parameter payWay differs in case from the field
		// PayWay; every setter here relies on that difference, and naming a parameter exactly like
		// its field would turn the assignment into a self-assignment that leaves the field
		// unchanged.
		PayWay = payWay;
	}
	public int getToUid() {
		return ToUid;
	}
	public void setToUid(int toUid) {
		ToUid = toUid;
	}
	public String getReceiptcode() {
		return Receiptcode;
	}
	public void setReceiptcode(String receiptcode) {
		Receiptcode = receiptcode;
	}
	public String getProductType() {
		return ProductType;
	}
	public void setProductType(String productType) {
		ProductType = productType;
	}
	public double getMoney() {
		return Money;
	}
	public void setMoney(double money) {
		Money = money;
	}
	public String getChargeId() {
		return ChargeId;
	}
	public void setChargeId(String chargeId) {
		ChargeId = chargeId;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	public String getCustomerId() {
		return CustomerId;
	}
	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}
	public String getCi() {
		return Ci;
	}
	public void setCi(String ci) {
		Ci = ci;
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
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getCurrencyUnit() {
		return CurrencyUnit;
	}
	public void setCurrencyUnit(String currencyUnit) {
		CurrencyUnit = currencyUnit;
	}
	public String getCurrencySymbols() {
		return CurrencySymbols;
	}
	public void setCurrencySymbols(String currencySymbols) {
		CurrencySymbols = currencySymbols;
	}
	
	
	
	
}
