/*
 * Holds one user's profile as a Java-serializable value: identifiers as numbers and as raw text,
 * display data such as nickname and head picture, and integer codes. Setters fill every field.
 * Getters exist only for uid, nickname, head picture, sex and last-active time.
 */
package com.mirilia.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A user as a comment or feed reply carries it: uid and user id (also as the raw texts of a
 * comment entry), nickname, head picture, birthday, sex, signature, last active time, honour,
 * school and job ids.
 */
public class ContentRecord implements Serializable {
    /**
     * Fixed so that stored instances still deserialize after compatible edits; changing it makes
     * earlier serialized records fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The text forms are set separately from the numeric uid and userId; no setter keeps the two
     * in step, so each caller must fill both.
     */
    private String uidText;
    private String userIdText;
    private int uid;
    /**
     * userId is a long while uid is an int, so only userId can hold values beyond 2147483647.
     */
    private long userId;
    private String nickName;
    private String headPic;
    /**
     * The setter stores the Date reference it is given, so later changes to that Date object show
     * through this record.
     */
    private Date birthday;
    private int sex;
    private String sign;
    private long lastTime;
    private int honour;
    private int school;
    private int job;

    public void setUidText(String uidText) {
        this.uidText = uidText;
    }

    public void setUserIdText(String userIdText) {
        this.userIdText = userIdText;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setHonour(int honour) {
        this.honour = honour;
    }

    public void setSchool(int school) {
        this.school = school;
    }

    public void setJob(int job) {
        this.job = job;
    }
}
