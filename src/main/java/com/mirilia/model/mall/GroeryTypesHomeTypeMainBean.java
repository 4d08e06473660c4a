/*
 * Wraps the home-page entries in one list field that stays null, not empty, when absent.
 */
package com.mirilia.model.mall;

import java.util.List;

/**
 * 超市首页数据
 */
public class GroeryTypesHomeTypeMainBean {
	
	private List<GroeryTypesHomeTypeBean> list;

	public List<GroeryTypesHomeTypeBean> getList() {
		return list;
	}

	public void setList(List<GroeryTypesHomeTypeBean> list) {
		this.list = list;
	}
	
	

}
