/*
 * Local account record kept as a Serializable bean: an int id, strings for name, token, email,
 * phone and avatar, two long times and three int codes. getUid and getIndex both return accountId,
 * and getSchema returns flag, so these are aliases of existing fields, not separate values.
 */
package com.mirilia.model;

import java.io.Serializable;

/**
 * 本地账号（account 表：uid,userid,miriliaId,weibouid,token,sessionId,name,headpic,isdefault,password,type,resid）
 */
public class Account implements Serializable {

    /**
     * Fixed at 1, so adding fields keeps older serialized accounts readable, with the new fields
     * at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * uid
     */
    private int accountId;
    /**
     * userid
     */
    private String name;
    /**
     * miriliaId
     */
    private long timestamp;
    /**
     * weibouid：登录时间
     */
    private long lastLogin;
    private String token;
    /**
     * sessionId
     */
    private String email;
    /**
     * name：显示名
     */
    private String phone;
    /**
     * headpic
     */
    private String avatar;
    /**
     * password：1 已设置密码，0 未设置
     */
    private int level;
    private int type;
    /**
     * resid
     */
    private int flag;

    /**
     * Leaves the strings null and the numbers 0 until the setters fill them.
     */
    public Account() {
    }

    /**
     * Parameter order differs from field order: type comes before level, so check the arguments by
     * position when calling.
     */
    public Account(int accountId, String name, long timestamp, long lastLogin, String token, String email,
                   String phone, String avatar, int type, int level, int flag) {
        this.accountId = accountId;
        this.name = name;
        this.timestamp = timestamp;
        this.lastLogin = lastLogin;
        this.token = token;
        this.email = email;
        this.phone = phone;
        this.avatar = avatar;
        this.type = type;
        this.level = level;
        this.flag = flag;
    }

    public int getAccountId() {
        return accountId;
    }

    /**
     * Also changes what getUid and getIndex return, since they read the same field.
     */
    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    /**
     * 同 getAccountId()
     */
    public int getUid() {
        // Same value as accountId.
        return accountId;
    }

    /**
     * 账号目录的序号：同 getAccountId()
     */
    public int getIndex() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * 资源方案（resid）：同 getFlag()
     */
    public int getSchema() {
        // Reads flag, so setFlag also changes this result.
        return flag;
    }
}
