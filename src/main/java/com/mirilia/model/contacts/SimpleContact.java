/*
 * Serializable value holder for a contact with numeric ids, a resource code, name parts, a head
 * picture string and two int flags. The five-argument constructor fills userId, uid, resource,
 * name and headPic, and leaves resoUid, firstName, lastName, isRead and expire at their defaults.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/** 推荐联系人 */
public class SimpleContact implements Serializable {
    /**
     * Kept at 1L, so serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private long userId;
    private long uid;
    private int resource;
    private long resoUid;
    private String name;
    private String firstName;
    private String lastName;
    private String headPic;
    private int isRead;
    private int expire;

    public SimpleContact() {
    }

    /**
     * Copies the arguments as given, with no null or range checks. userId and uid have no setters,
     * so in this class only this constructor gives them non-zero values.
     */
    public SimpleContact(long userId, long uid, int resource, String name, String headPic) {
        this.userId = userId;
        this.uid = uid;
        this.resource = resource;
        this.name = name;
        this.headPic = headPic;
    }

    public long getUserId() {
        return userId;
    }

    public long getUid() {
        return uid;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public long getResoUid() {
        return resoUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }
}
