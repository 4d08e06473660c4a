/*
 * Holds a wallet: balance, currency strings, receipt code, country, deposit day and deposit fee
 * minimum, maximum and percentage. parseFromJsonStr parses text and hands the object to
 * parseFromJsonObj, which maps each JSON key to a setter. reset and copyFrom clear or refresh an
 * existing instance in place.
 */
package com.mirilia.model.pay;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletBean implements Serializable {
	private double deposit_poundage_min;
	private double deposit_poundage_max;
	private double deposit_poundage_percentage;
	private int date = 1;// 每个月存款日期

	public double getDeposit_poundage_min() {
		return deposit_poundage_min;
	}

	public void setDeposit_poundage_min(double deposit_poundage_min) {
		this.deposit_poundage_min = deposit_poundage_min;
	}

	public double getDeposit_poundage_max() {
		return deposit_poundage_max;
	}

	public void setDeposit_poundage_max(double deposit_poundage_max) {
		this.deposit_poundage_max = deposit_poundage_max;
	}

	public double getDeposit_poundage_percentage() {
		return deposit_poundage_percentage;
	}

	public void setDeposit_poundage_percentage(
			double deposit_poundage_percentage) {
		this.deposit_poundage_percentage = deposit_poundage_percentage;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		// Rounds half-up to two decimals from the double's exact binary value, so 10.125, exact in
		// binary, becomes 10.13, while 1.005, stored slightly below, becomes 1.0. A NaN or
		// infinite argument makes new BigDecimal throw NumberFormatException.
		this.balance = new BigDecimal(balance).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private String currency;
	/**
	 * 货币符号 如：RM
	 */
	private String currenctUnit;
	/**
	 * 余额
	 */
	private double balance = 0;

	/** 收款码 **/
	private String receiptcode;
	private String country;

	public String getReceiptcode() {
		return receiptcode;
	}

	public void setReceiptcode(String receiptcode) {
		this.receiptcode = receiptcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Clears the balance and the four string fields to 0 and empty strings but leaves the deposit
	 * fee settings and deposit day unchanged.
	 */
	public void reset() {
		balance = 0;
		currenctUnit = "";
		currency = "";
		receiptcode = "";
		country = "";
	}

	/**
	 * Copies only currency, balance and currenctUnit; a null argument leaves this instance
	 * untouched. The balance is assigned directly, skipping the rounding in setBalance.
	 */
	public void copyFrom(WalletBean other) {
		if (other != null) {
			currency = other.currency;
			balance = other.balance;
			currenctUnit = other.currenctUnit;
		}
	}

	public static WalletBean parseFromJsonStr(String jsonStr) {
		WalletBean n = null;
		// Invalid JSON text is caught here, its stack trace printed, and null returned, the same
		// result parseFromJsonObj gives for a null object.
		try {
			JSONObject json = new JSONObject(jsonStr);
			n = parseFromJsonObj(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return n;

	}

	public static WalletBean parseFromJsonObj(JSONObject json) {
		if (json == null) {
			return null;
		}

		WalletBean mwallet = new WalletBean();
		// The one-argument optDouble returns NaN for a missing or non-numeric key, so absent fee
		// settings become NaN, not 0.
		mwallet.setDeposit_poundage_min(json.optDouble("deposit_poundage_min"));
		mwallet.setDeposit_poundage_max(json.optDouble("deposit_poundage_max"));
		mwallet.setDeposit_poundage_percentage(json
				.optDouble("deposit_poundage_percentage"));
		// optDouble falls back to 0 when "money" is missing or not numeric, matching the
		// default balance.
		mwallet.setBalance(json.optDouble("money", 0));
		mwallet.setCurrenctUnit(json.optString("currency_unit"));
		mwallet.setCurrency(json.optString("currency_symbols"));
		mwallet.setCountry(json.optString("country"));
		mwallet.setReceiptcode(json.optString("Receiptcode"));
		// optInt gives 0 for a missing depositday, replacing the field's initial value of 1.
		mwallet.setDate(json.optInt("depositday"));
		return mwallet;
	}

	public String getCurrenctUnit() {
		return currenctUnit;
	}

	public void setCurrenctUnit(String currenctUnit) {
		this.currenctUnit = currenctUnit;
	}
}
