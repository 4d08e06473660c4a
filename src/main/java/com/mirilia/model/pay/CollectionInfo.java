/*
 * Holds what is shown for one counterparty in a collection: an amount, a currency symbol string,
 * and the other party's id, name and head picture string. It only stores and returns these values.
 */
package com.mirilia.model.pay;

public class CollectionInfo {
	private double money;
	private String HeadPic;
	private int another_id;// 对方的id
	private String another_name;

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getCurrency_symbols() {
		return currency_symbols;
	}

	public void setCurrency_symbols(String currency_symbols) {
		this.currency_symbols = currency_symbols;
	}

	/**
	 * Kept apart from money; nothing here checks that the symbol matches the amount.
	 */
	private String currency_symbols;

	public int getAnother_id() {
		return another_id;
	}

	public void setAnother_id(int another_id) {
		this.another_id = another_id;
	}

	public String getAnother_name() {
		return another_name;
	}

	public void setAnother_name(String another_name) {
		this.another_name = another_name;
	}

	public String getHeadPic() {
		return HeadPic;
	}

	public void setHeadPic(String headPic) {
		HeadPic = headPic;
	}

}
