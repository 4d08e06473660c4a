/*
 * Holds a first and last name, both starting as empty strings, and joins them for display in
 * toString.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/**
 * 联系人姓名
 */
public class Name implements Serializable {
	private static final long serialVersionUID = 1L;
	// 名
	private String firstName = "";
	// 姓
	private String lastName = "";

	public Name() {
		super();
	}

	public Name(String firstName, String lastName) {
		super();
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	@Override
	public String toString() { 
		// Adds a single space only when both parts are non-empty: first "X" and last "Y" give "X
		// Y", first "" and last "Y" give "Y", and both null or empty give "". A null part counts
		// as empty.
		StringBuffer sb = new StringBuffer();
		if (null !=firstName && !"".equals(firstName)) {
			sb.append(firstName);
			if (null !=lastName && !"".equals(lastName)) {
				sb.append(" "+lastName);
			}
		} else {
			if (null !=lastName && !"".equals(lastName)) {
				sb.append(lastName);
			} else {
				return "";
			}
		}
		return sb.toString();
	} 
}
