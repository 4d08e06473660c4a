/*
 * A plain serializable holder for a set of long change times, one per data category, plus a
 * currentTime value, a version string and an int force value. Each accessor stores or returns its
 * own field with no checks, conversions or links to other fields. friendCTime, csMemberCTime,
 * schoolChangeTime, version and force have only a setter here, so this class gives no way to read
 * them back.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/** 服务端推送的各类数据的最后变更时间 */
public class ServicePushTimesTamp implements Serializable {
    /**
     * Fixed at 1L, so Java serialization still accepts older streams after fields are added or
     * removed; changing a field's type still makes reading an older stream fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every long time field starts at 0 on a new instance, so a reading of 0 cannot be told apart
     * from a time that was never set.
     */
    private long friendCTime;
    private long memberCTime;
    private long feedCTime;
    private long notificaitonCTime;
    private long visitCTime;
    private long blCTime;
    private long domainCTime;
    private long configCTime;
    private long messageCTime;
    private long csMemberCTime;
    private long schoolChangeTime;
    private long resourceChangeTime;
    private long business_movementTime;
    /**
     * Stored next to the change times, but nothing here compares it with them.
     */
    private long currentTime;
    private String version;
    /**
     * Any int is accepted, with no range check.
     */
    private int force;

    public void setFriendCTime(long friendCTime) {
        this.friendCTime = friendCTime;
    }

    public long getMemberCTime() {
        return memberCTime;
    }

    public void setMemberCTime(long memberCTime) {
        this.memberCTime = memberCTime;
    }

    public long getFeedCTime() {
        return feedCTime;
    }

    public void setFeedCTime(long feedCTime) {
        this.feedCTime = feedCTime;
    }

    public long getNotificaitonCTime() {
        return notificaitonCTime;
    }

    public void setNotificaitonCTime(long notificaitonCTime) {
        this.notificaitonCTime = notificaitonCTime;
    }

    public long getVisitCTime() {
        return visitCTime;
    }

    public void setVisitCTime(long visitCTime) {
        this.visitCTime = visitCTime;
    }

    public long getBlCTime() {
        return blCTime;
    }

    public void setBlCTime(long blCTime) {
        this.blCTime = blCTime;
    }

    public long getDomainCTime() {
        return domainCTime;
    }

    public void setDomainCTime(long domainCTime) {
        this.domainCTime = domainCTime;
    }

    public long getConfigCTime() {
        return configCTime;
    }

    public void setConfigCTime(long configCTime) {
        this.configCTime = configCTime;
    }

    public long getMessageCTime() {
        return messageCTime;
    }

    public void setMessageCTime(long messageCTime) {
        this.messageCTime = messageCTime;
    }

    public void setCsMemberCTime(long csMemberCTime) {
        this.csMemberCTime = csMemberCTime;
    }

    public void setSchoolChangeTime(long schoolChangeTime) {
        this.schoolChangeTime = schoolChangeTime;
    }

    public long getResourceChangeTime() {
        return resourceChangeTime;
    }

    public void setResourceChangeTime(long resourceChangeTime) {
        this.resourceChangeTime = resourceChangeTime;
    }

    public long getBusiness_movementTime() {
        return business_movementTime;
    }

    public void setBusiness_movementTime(long business_movementTime) {
        this.business_movementTime = business_movementTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setForce(int force) {
        this.force = force;
    }
}
