/*
 * Holds a promo code with its copywriting text and search_data, plus a list of CodeInfoBean
 * entries that each pair a code with its own search_data. The list is returned as stored and is
 * null until set.
 */
package com.mirilia.model.paylater;

import java.util.List;

public class PromoCodeBean {
	private String copywriting;
	private String code;
	private String search_data;

	public String getSearch_data() {
		return search_data;
	}

	public void setSearch_data(String search_data) {
		this.search_data = search_data;
	}

	public String getCopywriting() {
		return copywriting;
	}

	public void setCopywriting(String copywriting) {
		this.copywriting = copywriting;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<CodeInfoBean> getCode_info() {
		return code_info;
	}

	public void setCode_info(List<CodeInfoBean> code_info) {
		this.code_info = code_info;
	}

	private List<CodeInfoBean> code_info;
}
