/*
 * Serializable pairing of a numeric account id and a status with an Account object. Every value is
 * set through the constructor and can be replaced later through the setters.
 */
package com.mirilia.provider;

import com.mirilia.model.Account;

import java.io.Serializable;

public class DBAccount implements Serializable {

	private long accountId;
	private Account account;
	private int status;
	
	public DBAccount(long accountId, Account account,int status) {
		super();
		this.accountId = accountId;
		this.account = account;
		this.status = status;
	}
	public long getAccountId() {
		return accountId;
	}
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	

	
	
}
