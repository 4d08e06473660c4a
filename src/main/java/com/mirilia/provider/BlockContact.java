/*
 * Serializable record of a blocked contact: its phone, name, status, block flag and the time it
 * was blocked, as a long. version() and serialVersionUID both return the constant 1.
 */
package com.mirilia.provider;

import java.io.Serializable;

public class BlockContact implements Serializable{
	private static final long serialVersionUID = 1l;
	private int status;
	private String phone;
	private String name;
	private int blockFlag;
	private long blockTime;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getBlockFlag() {
		return blockFlag;
	}
	public void setBlockFlag(int blockFlag) {
		this.blockFlag = blockFlag;
	}
	public long getBlockTime() {
		return blockTime;
	}
	public void setBlockTime(long blockTime) {
		this.blockTime = blockTime;
	}
	 /**
	  * Always returns the constant 1, independent of any instance state.
	  */
	 public static long version(){
	        return 1l;
	    }
}
