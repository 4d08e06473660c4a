package com.mirilia.provider;

import com.mirilia.model.contacts.Contact;

import java.io.Serializable;

/**
 * 本地数据库联系人记录: a row of the contact table, its id (the contact's uid, or 0 for the signed-in
 * user's own row) and the contact.
 */
public class DBContact implements Serializable {
	private static final long serialVersionUID = 1l;
	private Integer id;
	private Contact contact;

	public DBContact(Integer id, Contact contact) {
		this.id = id;
		this.contact = contact;
	}

	public Integer getId() {
		return id;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
