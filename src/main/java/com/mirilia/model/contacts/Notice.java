/*
 * Serializable notice bean in which every field, ids and times included, is a String with a getter
 * and setter. No field is parsed or checked here, so each value stays exactly as the source text
 * gave it.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

/** 通知（好友申请、评论、点赞等），Gson 存入本地库 */
public class Notice implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is text, so two notices match only by equals on the exact string, not by numeric
     * value.
     */
    private String id;
    /**
     * The uids and user id are strings too; "07" and "7" count as different values.
     */
    private String fromUid;
    private String toUid;
    private String fromUserId;
    private String headPic;
    private String type;
    private String note;
    private String name;
    /**
     * dateLine and changeTime are text, so sorting them as strings orders by characters: "9" sorts
     * after "10" unless all values share one length.
     */
    private String dateLine;
    private String changeTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateLine() {
        return dateLine;
    }

    public void setDateLine(String dateLine) {
        this.dateLine = dateLine;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }
}
