/*
 * Holds repayment figures as Strings: the minimum and total repayment, each with a matching text
 * field, plus next_free and one_change. It only stores and returns values, and with only String
 * fields an instance can be written by Java serialization as is.
 */
package com.mirilia.model.paylater;

import java.io.Serializable;

public class RepayInfoBean implements Serializable {

	private String next_free;
	private String one_change;
	/**
	 * min_repay and total_repay are separate from their _text fields; nothing here keeps a value
	 * and its text consistent.
	 */
	private String min_repay;
	private String total_repay_text;
	private String min_repay_text;
	private String total_repay;

	public String getNext_free() {
		return next_free;
	}

	public void setNext_free(String next_free) {
		this.next_free = next_free;
	}

	public String getOne_change() {
		return one_change;
	}

	public void setOne_change(String one_change) {
		this.one_change = one_change;
	}

	public String getMin_repay() {
		return min_repay;
	}

	public void setMin_repay(String min_repay) {
		this.min_repay = min_repay;
	}

	public String getTotal_repay_text() {
		return total_repay_text;
	}

	public void setTotal_repay_text(String total_repay_text) {
		this.total_repay_text = total_repay_text;
	}

	public String getMin_repay_text() {
		return min_repay_text;
	}

	public void setMin_repay_text(String min_repay_text) {
		this.min_repay_text = min_repay_text;
	}

	public String getTotal_repay() {
		return total_repay;
	}

	public void setTotal_repay(String total_repay) {
		this.total_repay = total_repay;
	}
}
