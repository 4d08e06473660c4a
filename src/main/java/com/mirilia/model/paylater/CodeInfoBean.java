/*
 * Pairs a code with its search_data string; both start null and are only stored and returned.
 */
package com.mirilia.model.paylater;

public class CodeInfoBean {
	private String search_data;
	private String code;

	public String getSearch_data() {
		return search_data;
	}

	public void setSearch_data(String search_data) {
		this.search_data = search_data;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
