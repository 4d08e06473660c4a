/*
 * Wraps one amount held as a double and read through getNum; the field keeps Java's default of 0.0
 * unless assigned.
 */
package com.mirilia.model.pay;

import java.io.Serializable;

import org.json.JSONObject;

public class PocketMoney implements Serializable {
	private double mNum;

	public double getNum() {
		return mNum;
	}

	public String toJsonStr() {
		return null;
	}
	
	public static PocketMoney parseFromJson(String jsonStr) {
		return new PocketMoney();
	}
	
	public static PocketMoney parseFromJson(JSONObject jsonObj) {
		return new PocketMoney();
		
	}
}
