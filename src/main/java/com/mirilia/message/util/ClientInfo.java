/*
 * Mutable client report record. A code, and optionally a token, are set at construction. Level,
 * platform, client type and status start as 1, "Android", 3 and 0, and callers may change them.
 */
package com.mirilia.message.util;

/**
 * 上报客户端的DTO
 * 
 */
public class ClientInfo{
	private int code = 0;
	private int level = 1;
	private String platform = "Android";
	private int clientType = 3;
	private String token;
    
	/**
	 * The four KIND values 0 to 3 are static and shared by all instances; status is public and is
	 * also reachable through getStatus and setStatus.
	 */
	public static short KIND_0 = 0x0;
    public static short KIND_1 = 0x1;
    public static short KIND_2 = 0x2;
    public static short KIND_3 = 0x3;
    public short status = 0;
    
    public ClientInfo(int code) {
    	this.code = code;
    }
    
    public ClientInfo(int code, String token) {
    	this.code = code;
    	this.token = token;
    }
    
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public int getClientType() {
		return clientType;
	}
	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
	
	public short getStatus() {
		return this.status;
	}
	
	public void setStatus(short status) {
		this.status = status;
	}

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
