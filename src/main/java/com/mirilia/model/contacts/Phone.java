/*
 * Holds one phone number with a label, a type code, an optional country code and a sort order.
 * Equality and hashing use only the number.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/**
 * 联系人电话
 */
public class Phone implements Serializable {
	/**
	 * @Fields TYPE_MOBILE : 移动电话
	 */
	public static final int TYPE_MOBILE = 1;
	/**
	 * @Fields TYPE_HOME : 家庭电话
	 */
	public static final int TYPE_HOME = 2;
	/**
	 * @Fields TYPE_WORK : 工作电话
	 */
	public static final int TYPE_WORK = 3;
	private static final long serialVersionUID = 1L;
	private int sortOrder;
	/**
	 * Constructors that take no type leave it at 0, which matches none of the TYPE_ constants.
	 */
	private int type;
	private String label;
	private String number;
	private String countryCode;
	
	public Phone() {
		super();
	}

	public Phone(String label, String number) {
		super();
		this.label = label;
		this.number = number;
	}
	
	public Phone(String label, String number, String countryCode) {
		super();
		this.label = label;
		this.number = number;
		this.countryCode = countryCode;
	}
	
	public Phone(int type, String label, String number, String countryCode) {
		super();
		this.type = type;
		this.label = label;
		this.number = number;
		this.countryCode = countryCode;
	}
	
	/**
	 * Copies type, label and number only; countryCode and sortOrder of the copy keep their
	 * defaults.
	 */
	public Phone(Phone phone) {
		super();
		this.type = phone.getType();
		this.label = phone.getLabel();
		this.number = phone.getNumber();
	}
	

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Both the hash and equals depend on number alone, so two phones with the same number but
	 * different labels or types collapse to one entry in a HashSet.
	 */
	@Override
	public int hashCode() {
		return number.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		// Only objects of exactly the same runtime class compare equal, so a subclass instance
		// never equals a plain Phone.
		if (getClass() == obj.getClass() && obj instanceof Phone) {
			if (number.equals(((Phone) obj).getNumber())) {
				return true;
			}
		}
		return false;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * No separator is inserted: countryCode "+1" and number "5550100" give "+15550100". A null or
	 * empty countryCode returns the number alone.
	 */
	public String getFullNumber() {
		if (countryCode != null && !"".equals(countryCode)) {
			return countryCode + number;
		}
		return number;
	}
}
