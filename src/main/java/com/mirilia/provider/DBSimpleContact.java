/*
 * Serializable local record of a contact: row id, owner user id, type, time, read and expiry
 * states, and the SimpleContact itself. The full constructor also writes the read and expiry
 * states into the wrapped contact, so that object and this record report the same values. The
 * short constructor leaves time, isRead and expire at 0 and leaves the contact unchanged.
 */
package com.mirilia.provider;

import com.mirilia.model.contacts.SimpleContact;

import java.io.Serializable;

/**
 * 本地数据库联系人记录
 */
public class DBSimpleContact implements Serializable{
	private static final long serialVersionUID = 1l;
	private SimpleContact contact;
	private Long id;
	private Long userId;
	private int type;
	private int isRead;
    private long time;
    private int expire;


    public DBSimpleContact(Long id, Long userId, int type, SimpleContact contact) {
		this.id = id;
		this.userId = userId;
		this.type = type;
		this.contact = contact;

	}

	/**
	 * Needs a non-null contact, because isRead and expire are written into it. The later setters
	 * update only this record, not the contact.
	 */
	public DBSimpleContact(Long id, Long userId, int type, long time, SimpleContact contact, int isRead, int expire) {
		this.id = id;
		this.userId = userId;
		this.type = type;
		this.time = time;
		this.contact = contact;
		this.isRead = isRead;
		this.contact.setIsRead(isRead);
        this.contact.setExpire(expire);
        this.expire = expire;

	}
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public SimpleContact getContact() {
		return contact;
	}

	public void setContact(SimpleContact contact) {
		this.contact = contact;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}
	
	public static long version(){
        return 1l;
    }

}
