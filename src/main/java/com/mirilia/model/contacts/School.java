/*
 * Serializable school record with an int id, a name and a type; unlike FacebookInfo.School, its id
 * is numeric and it has no year or hide field.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

public class School implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String type;
	
	public School() {
		super();
	}

	public School(int id, String name, String type) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
