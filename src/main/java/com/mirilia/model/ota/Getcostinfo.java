/*
 * Holds one cost result: a list of per-night price entries and a rate kept as text, with setters
 * that keep the caller's list reference rather than a copy.
 */
package com.mirilia.model.ota;

import java.io.Serializable;
import java.util.List;

public class Getcostinfo implements Serializable {

	private List<PriceInfoList> PriceInfoList;
	
	private String Rate;

	public List<PriceInfoList> getPriceInfoList() {
		return PriceInfoList;
	}

	public void setPriceInfoList(List<PriceInfoList> priceInfoList) {
		this.PriceInfoList = priceInfoList;
	}

	public String getRate() {
		return Rate;
	}

	public void setRate(String rate) {
		this.Rate = rate;
	}
	
	
    
}
