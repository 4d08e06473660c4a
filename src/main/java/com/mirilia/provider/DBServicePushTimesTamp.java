/*
 * Serializable wrapper that pairs a push timestamp object with a boxed counter. Both values are
 * set through the constructor and can be replaced through the setters.
 */
package com.mirilia.provider;

import com.mirilia.model.contacts.ServicePushTimesTamp;

import java.io.Serializable;

public class DBServicePushTimesTamp implements Serializable{
	
	private static final long serialVersionUID = 1l;
	/**
	 * The 0 initialiser is replaced by whatever the constructor receives, which may be null.
	 */
	private Integer times = 0;
	private ServicePushTimesTamp timestamp;
	
	public DBServicePushTimesTamp(Integer times,
			ServicePushTimesTamp timestamp) {
		super();
		this.times = times;
		this.timestamp = timestamp;
	}

	public ServicePushTimesTamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(ServicePushTimesTamp timestamp) {
		this.timestamp = timestamp;
	}

	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}
	

	
}
