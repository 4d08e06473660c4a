/*
 * Serializable record for one comment. It holds numeric ids for the comment, its parent and its
 * target; user fields in both int and String form; the text in content and message; a status; and
 * creation, change and update times. Every accessor stores and returns its value unchanged, and no
 * link is kept between paired fields.
 */
package com.mirilia.model.feed;

import java.io.Serializable;
import java.util.Date;

/** 评论 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long commentId;
    /**
     * parentId has only a setter and defaults to 0 on a new instance.
     */
    private long parentId;
    /**
     * targetId and target are two separate long fields with their own accessors; writing one
     * leaves the other unchanged.
     */
    private long targetId;
    private long target;
    private int targetType;
    /**
     * uid and authorId are ints while userId is a String, and nothing here converts between them
     * or keeps them consistent.
     */
    private int uid;
    private int authorId;
    private String userId;
    /**
     * userName has a getter but no setter, so within this class it stays null unless Java
     * deserialization fills it.
     */
    private String userName;
    private String remark;
    private String headPic;
    /**
     * content and message are independent strings; setting one does not change the other.
     */
    private String content;
    private String message;
    private int status;
    private int replyUid;
    /**
     * createTime is a java.util.Date held by reference, so later changes to the passed Date also
     * change this comment's value. changeTime and updateTime are plain longs with no unit applied.
     */
    private Date createTime;
    private long changeTime;
    private long updateTime;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public long getTarget() {
        return target;
    }

    public void setTarget(long target) {
        this.target = target;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
