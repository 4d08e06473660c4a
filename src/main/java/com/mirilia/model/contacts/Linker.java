/*
 * Serializable holder that pairs a numeric id with a URL and a title; the no-argument constructor
 * leaves id 0 and both strings null.
 */
package com.mirilia.model.contacts;

/**
 * 联系人网络帐号
 */
public class Linker implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String url;
	private String title;

	public Linker() {
		super();
	}

	public Linker(long id, String url, String title) {
		super();
		this.id = id;
		this.url = url;
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Static accessor for the serialization constant, not a per-instance value.
	 */
	public static long serialVersionUID() {
		return serialVersionUID;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}




}
