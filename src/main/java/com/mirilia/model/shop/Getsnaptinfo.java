/*
 * Pairs one GetAaysale item with a rate string; unlike GetAaysale it does not implement
 * Serializable.
 */
package com.mirilia.model.shop;

public class Getsnaptinfo {
	
	
	private GetAaysale getAaysale;
	
	private String  Rate;

	
	
	public GetAaysale getGetAaysale() {
		return getAaysale;
	}
	public void setGetAaysale(GetAaysale getAaysale) {
		this.getAaysale = getAaysale;
	}
	public String getRate() {
		return Rate;
	}
	public void setRate(String rate) {
		Rate = rate;
	}
	

}
