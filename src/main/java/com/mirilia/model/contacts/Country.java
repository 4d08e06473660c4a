/*
 * Holds one country's name, code, phone code and flag URL as plain serializable strings, with no
 * checks on their content.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/**
 * 国家对象
 */

public class Country implements Serializable{

	private static final long serialVersionUID = 1L;

	private String countryName;
	private String countryCode;
	private String phoneCode;
	private String flagUrl;
	
	/**
	 * Leaves all four fields null.
	 */
	public Country(){
	}
	
	/**
	 * Takes the country code before the name, unlike the field order; all four parameters are
	 * Strings, so swapped arguments compile.
	 */
	public Country(String countryCode,String countryName,String phoneCode,String flagUrl){
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.phoneCode = phoneCode;
		this.flagUrl= flagUrl;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getFlagUrl() {
		return flagUrl;
	}

	public void setFlagUrl(String flagUrl) {
		this.flagUrl = flagUrl;
	}

}
