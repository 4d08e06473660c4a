/*
 * Models a bank card used for withdrawals, with accessors for its id, bank code and name, account
 * number, holder name and branch code and address. parseFromJson builds a new instance and fills
 * it through initFromJson. initFromJson reads only the four keys bank_code, bank_account,
 * bank_name and debit_id, so the holder name and branch fields stay null until their setters are
 * called.
 */
package com.mirilia.model.pay;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 提现的银行卡
 */
public class Debit implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "Debit";
	/**
	 * 默认的pull key id
	 */
	public static final String KEY_DEFAULT_ID = "default_c_id";
	/**
	 * 银行卡代码
	 */
	private String debit_id;
	private String bank_code;
	/**
	 * 银行名字
	 */
	private String bank_name;
	/**
	 * 银行卡号
	 */
	private String bank_account;
	/**
	 * 银行卡持卡人姓名 Name as in bank account
	 */
	private String bank_account_name;
	/**
	 *  分行代码Branch code
	 */
	private String bank_branch_code;
	/**
	 * 分行名称Branch address
	 */
	private String bank_branch_addr;

	public String getDebit_id() {
		return debit_id;
	}

	public void setDebit_id(String debit_id) {
		this.debit_id = debit_id;
	}

	public String getBank_code() {
		return bank_code;
	}

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public String getBank_account() {
		return bank_account;
	}

	public void setBank_account(String bank_account) {
		this.bank_account = bank_account;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	/**
	 * Overwrites four fields on this instance. optString yields an empty string for a missing key,
	 * so absent values become "" rather than null, and fields not read here keep their current
	 * values.
	 */
	public void initFromJson(JSONObject json) {
		bank_code = json.optString("bank_code");
		bank_account = json.optString("bank_account");
		bank_name = json.optString("bank_name");
		debit_id = json.optString("debit_id");
	}

	public static Debit parseFromJson(JSONObject json) {
		// A null object gives null instead of an empty card, so callers must check the result.
		if (json == null) {
			return null;
		}
		Debit res = new Debit();
		res.initFromJson(json);
		return res;
	}

	public String getBank_account_name() {
		return bank_account_name;
	}

	public void setBank_account_name(String bank_account_name) {
		this.bank_account_name = bank_account_name;
	}

	public String getBank_branch_addr() {
		return bank_branch_addr;
	}

	public void setBank_branch_addr(String bank_branch_addr) {
		this.bank_branch_addr = bank_branch_addr;
	}

	public String getBank_branch_code() {
		return bank_branch_code;
	}

	public void setBank_branch_code(String bank_branch_code) {
		this.bank_branch_code = bank_branch_code;
	}
}
