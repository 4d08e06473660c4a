/*
 * One tab of a limited-purchase page, holding a start time string, an end time string and the
 * Jash_Sale goods shown in it.
 */
package com.mirilia.model.shop;

import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 说明：限购
 */
public class LimitBuyTab implements Serializable {

	private String stm;

	/**
	 * @return the stm
	 */
	public String getStm() {
		// Empty or "null" in any letter case becomes "0", so a caller parsing the time always gets
		// numeric-looking text; getEtm applies the same rule.
		return StringUtils.isEmpty(stm) || ("null".equals(stm.toLowerCase())) ? "0"
				: stm;
	}

	/**
	 * @param stm
	 *            the stm to set
	 */
	public void setStm(String stm) {
		this.stm = stm;
	}

	private String etm;

	/**
	 * @return the etm
	 */
	public String getEtm() {
		return StringUtils.isEmpty(etm) || ("null".equals(etm.toLowerCase())) ? "0"
				: etm;
	}

	/**
	 * @param etm
	 *            the etm to set
	 */
	public void setEtm(String etm) {
		this.etm = etm;
	}

	private ArrayList<Jash_Sale> Goods;

	public ArrayList<Jash_Sale> getGoods() {
		// When ValidationUtils reports the list empty, a fresh ArrayList is stored and returned,
		// so callers can add goods to it and keep them.
		if (ValidationUtils.isEmpty(Goods))
			Goods = new ArrayList<Jash_Sale>();
		return Goods;
	}

	public void setGoods(ArrayList<Jash_Sale> goods) {
		Goods = goods;
	}

}
